/*
 * Ties the application lifecycle to VoIP. onCreate registers a bus listener for app state events,
 * and onTerminate unregisters it. Each event is acted on only on an ARM device for a logged-in
 * user with VoIP enabled. Going online connects the VoIP client. Going offline unsubscribes the
 * home call topics and logs out on worker threads. A fresh home list is compared with the old one
 * to change topic subscriptions. Call push messages from those topics reach one shared subscriber,
 * which records auto-hung-up calls so VoipClientService can reject them.
 */
package com.evtetec.smarthome.appvoip.context;

import android.assist.Assert;
import android.assist.TextLinker;
import android.assist.ThreadPoolManager;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.annotation.EventSubscribe;
import android.framework.context.SuperApplication;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.framework.push.entity.MessageMEEntity;
import android.log.Log;
import android.os.Build;

import com.evtetec.smarthome.appvoip.VoipClient;
import com.evtetec.smarthome.appvoip.call.VoipCallIn;
import com.evtetec.smarthome.appvoip.call.VoipConfig;
import com.evtetec.smarthome.appvoip.entity.AutoHangUpCallMessage;
import com.evtetec.smarthome.appvoip.entity.BuildingAnswerMessage;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.smarthome.common.mq.MECons;
import com.smarthome.common.voip.event.AppStateEvent;
import com.smarthome.common.voip.event.BuildingHangUpMessage;
import com.smarthome.common.voip.event.CallOnlinePushMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class VoipApplication extends SuperApplication {

    private static final String TAG = VoipApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        //注册 EBBus
        EventBusUtils.register(mEBArrivedListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        EventBusUtils.unregister(mEBArrivedListener);
        super.onTerminate();
    }

    /**
     * Reports whether any ABI the device lists contains ARM. The names are joined with commas,
     * upper-cased and searched, so arm64-v8a or armeabi-v7a gives true, while a list holding only
     * x86 gives false. Before Lollipop only the primary and secondary ABI fields exist, so those
     * two are checked instead.
     */
    private boolean isArmBuild() {
        String[] mArchStr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mArchStr = Build.SUPPORTED_ABIS;
        } else {
            mArchStr = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        StringBuilder mArchStringBuilder = new StringBuilder();
        for (String s : mArchStr) {
            mArchStringBuilder.append(s).append(',');
        }
        return mArchStringBuilder.toString().toUpperCase().contains("ARM");
    }

    /**
     * Registered in onCreate and unregistered in onTerminate, so state events are handled only
     * between those two calls.
     */
    private final OnEBArrivedListener mEBArrivedListener = new OnEBArrivedListener() {
        @EventSubscribe
        public void onEBArrived(AppStateEvent event) {
            // All VoIP work is skipped on devices that list no ARM ABI.
            if (null == event
                    || !isArmBuild()) {
                return;
            }

            // Reads the logged-in user from the app session; when there is no user, or VoIP is
            // disabled for that user, the event is ignored.
            LoginEntity mLoginEntity = (LoginEntity) SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
            if (null == mLoginEntity
                    || !mLoginEntity.isVoipEnabled()) {
                return;
            }

            switch (event.getState()) {
                case KIDE_OFF:
                    VoipClient.getInstance().kickOff();
                    break;
                case ONLINE:
                    //conn ccp
                    //订阅topic {online_call_moudle}
                    VoipClient.subscribe();
                    // Reconnects only when the client is not connected or has logged out, so a
                    // repeated online event leaves a live connection alone.
                    if (!VoipClient.getInstance().isVoipConnected()
                            || VoipClient.getInstance().isVoipLogout()) {
                        VoipClient.getInstance().initial(true);
                    }
                    break;
                case OFFLINE:
                    //取消订阅topic:{online_call_moudle}
                    mUnSubscribeCallActionHandler.onAction();
                    VoipClient.unSubscribe();
                    ThreadPoolManager.startSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            //disconnect ccp
                            VoipClient.getInstance().logout();
                        }
                    }, "DISCONN_CCP_THREAD");
                    break;
                case USER_HOME_PULLED:
                    //sub and unsub topic:{online_call_moudle}
                    mSubscribeCallActionHandler.onAction();
                    break;
            }
        }
    };

    /**
     * A single-method action, implemented by the two handlers below that subscribe and unsubscribe
     * home call topics.
     */
    public interface VoipEventActionHandler {
        void onAction();
    }


    private VoipEventActionHandler mUnSubscribeCallActionHandler = new VoipEventActionHandler() {
        @Override
        public void onAction() {
            // The home list is read here on the calling thread; only the unsubscribe calls run on
            // the worker thread.
            final ArrayList<UserHomeEntity> userHomeDatas =
                    (ArrayList) SuperSession.getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);

            ThreadPoolManager.startSingleThread(new Runnable() {
                @Override
                public void run() {
                    if (Assert.notEmpty(userHomeDatas)) {
                        for (UserHomeEntity homeMeta : userHomeDatas) {
                            if (null != homeMeta) {
                                if (Assert.notEmpty(homeMeta.homeId)) {
                                    // Each home with a non-empty id has its call topic released,
                                    // and the shared subscriber is also removed from the message
                                    // event bus.
                                    MEBridge.unsubscribe(MECons.getCallTopicName(homeMeta.homeId),
                                            mCallPushMEArrivedSubscriber);
                                    MEBridge.unsubscribeMEEvent(mCallPushMEArrivedSubscriber);
                                }
                            }
                        }
                    }
                }
            }, "EB_ARRIVED_UNSUBSCRIBE_CALL_THREAD");

        }
    };

    private final VoipEventActionHandler mSubscribeCallActionHandler = new VoipEventActionHandler() {

        // The message types the topic subscription delivers to mCallPushMEArrivedSubscriber, one
        // for each of its handler methods.
        private final Class<? extends MessageMEEntity>[] ON_ARRIVED_CLAZZ = new Class[]{
                CallOnlinePushMessage.class,
                BuildingHangUpMessage.class,
                AutoHangUpCallMessage.class,
                BuildingAnswerMessage.class
        };

        @Override
        public void onAction() {
            ArrayList<UserHomeEntity> userHomeDatas = (ArrayList) SuperSession.getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);
            // The expired entry under the same session key serves as the previous home list for
            // the comparison.
            ArrayList<UserHomeEntity> oldUserHomeDatas = (ArrayList) SuperSession.getExpireAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);

            // Linked sets drop duplicate ids and keep list order, so each topic is handled once,
            // in the order the homes were listed.
            LinkedHashSet<String> homeIds = new LinkedHashSet<>();
            LinkedHashSet<String> oldHomeIds = new LinkedHashSet<>();
            if (Assert.notEmpty(userHomeDatas)) {
                for (UserHomeEntity homeMeta : userHomeDatas) {
                    homeIds.add(homeMeta.getHomeId());
                }
            }

            if (Assert.notEmpty(oldUserHomeDatas)) {
                for (UserHomeEntity homeMeta : oldUserHomeDatas) {
                    oldHomeIds.add(homeMeta.getHomeId());
                }
            }

            // Example: old homes {A, B} and new homes {B, C} give removed {A} and new {C}, so A's
            // topic is unsubscribed, C's is subscribed, and B is left as it is.
            LinkedHashSet<String> removedHomeIds = getRemovedHomeId(homeIds, oldHomeIds);
            if (Assert.notEmpty(removedHomeIds)) {
                for (String homeId : removedHomeIds) {
                    if (Assert.notEmpty(homeId)) {
                        MEBridge.unsubscribe(MECons.getCallTopicName(homeId),
                                mCallPushMEArrivedSubscriber);
                    }
                }
                // The subscriber is removed from the event bus once, after all removed topics, and
                // only when at least one home was removed.
                MEBridge.unsubscribeMEEvent(mCallPushMEArrivedSubscriber);
            }

            LinkedHashSet<String> newHomeIds = getNewHomeIds(homeIds, oldHomeIds);
            if (Assert.notEmpty(newHomeIds)) {
                for (String homeId : newHomeIds) {
                    if (Assert.notEmpty(homeId)) {
                        MEBridge.subscribe(MECons.getCallTopicName(homeId),
                                1,
                                false,
                                mCallPushMEArrivedSubscriber,
                                true,
                                ON_ARRIVED_CLAZZ);
                    }
                }

            }
            // The expired list is dropped only after both comparisons are applied, since both
            // depend on it.
            SuperSession.removeExpireAppSessionByKey("homeAddrAndIds");
        }


        // Returns the ids present now but not before, in current order; a null old set makes every
        // current id new.
        private LinkedHashSet<String> getNewHomeIds(LinkedHashSet<String> homeIds, LinkedHashSet<String> oldHomeIds) {
            LinkedHashSet<String> newHomeIds = new LinkedHashSet<>();
            for (String homeId : homeIds) {
                if (oldHomeIds != null && oldHomeIds.contains(homeId)) {
                    continue;
                } else {
                    newHomeIds.add(homeId);
                }
            }
            return newHomeIds;
        }

        // Returns the ids present before but not now, in old order; the old set must not be null,
        // and onAction always passes a set it built.
        private LinkedHashSet<String> getRemovedHomeId(LinkedHashSet<String> homeIds, LinkedHashSet<String> oldHomeIds) {
            LinkedHashSet<String> removedHomeIds = new LinkedHashSet<>();
            for (String homeId : oldHomeIds) {
                if (homeIds != null && homeIds.contains(homeId)) {
                    continue;
                } else {
                    removedHomeIds.add(homeId);
                }
            }
            return removedHomeIds;
        }
    };

    /**
     * One subscriber instance is shared by every home topic, so a message from any home reaches
     * these handlers.
     */
    private final OnMEArrivedSubscriber mCallPushMEArrivedSubscriber = new OnMEArrivedSubscriber() {

        @EventSubscribe
        public void onCallMEArrived(CallOnlinePushMessage meMesssge) {
        }

        /**
         * 处理单元机挂断推送
         */
        @EventSubscribe
        public void onBuildingHangupMEArrived(BuildingHangUpMessage hangupMesssge) {
            Log.i(VoipApplication.TAG, "ME: receive building hangup message", new Object[0]);
        }


        /**
         * 处理单元机接听推送
         */
        @EventSubscribe
        public void onBuildingAnswerMEArrived(BuildingAnswerMessage hangupMesssge) {
            Log.i(VoipApplication.TAG, "ME: receive building answer message", new Object[0]);
        }

        /**
         * 处理呼入未接听挂断推送
         */
        @EventSubscribe
        public void onAutoHangupMEArrived(AutoHangUpCallMessage hangUpMessage) {
            Log.i(VoipApplication.TAG, "ME: receive building auto hangup message", new Object[0]);
            // Only a message with a session id and a VoIP id equal to VoipConfig.voipAccount is
            // recorded. The cache key joins sessionId and deviceVoip in the same order that
            // VoipClientService.handleCallIn joins the session id and caller, so that later
            // incoming call is rejected.
            if (hangUpMessage != null) {
                if (Assert.notEmpty(hangUpMessage.sessionId) && Assert.notEmpty(hangUpMessage.voipId)) {
                    if (hangUpMessage.voipId.equals(VoipConfig.voipAccount)) {
                        VoipCallIn.mCallAutoHangupCache.push(TextLinker.create()
                                .append(hangUpMessage.sessionId)
                                .append(hangUpMessage.deviceVoip)
                                .toString());
                    }
                }
            }
        }

    };

}
