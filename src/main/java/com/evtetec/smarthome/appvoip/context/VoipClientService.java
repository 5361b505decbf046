/*
 * Handles incoming-call intents. It builds a call record from the intent's extras and either
 * rejects the call at once or fetches call details with mDataPullover before opening the entrance
 * call-in screen. Each fetch gets a Carrier that ties together the request's Future, a ten-second
 * timer and a hangup subscriber. Success, error, timeout or a building hangup each stop the timer
 * and drop the subscriber; timeout and hangup also cancel the request.
 */
package com.evtetec.smarthome.appvoip.context;

import android.assist.TextLinker;
import android.bus.annotation.EventSubscribe;
import android.content.Intent;
import android.framework.context.ActivityManager;
import android.framework.context.SuperSevice;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.log.Log;
import android.os.Parcelable;

import com.evtetec.smarthome.appvoip.VoipClient;
import com.evtetec.smarthome.appvoip.activity.EntranceCallInActivity;
import com.evtetec.smarthome.appvoip.call.VoipCallIn;
import com.evtetec.smarthome.appvoip.call.VoipUtil;
import com.evtetec.smarthome.appvoip.entity.CallInEntity;
import com.evtetec.smarthome.appvoip.entity.GetCallInfoEntity;
import com.evtetec.smarthome.appvoip.utils.URLProvider;
import com.smarthome.common.voip.event.BuildingHangUpMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

public class VoipClientService extends SuperSevice {

    public static final String FROM_APP_CLIENT = "app_client";
    /**
     * ECCDeamonSevice reads these two constants to move the core call service into and out of the
     * foreground.
     */
    public static final String ACTION_START_VOIP_SERVICE_FORGROUND = "com.evtetec.smarthome.voip.START_SERVICE_FORGROUND";
    public static final String ACTION_STOP_VOIP_SERVICE_FORGROUND = "com.evtetec.smarthome.voip_STOP_SERVICE_FORGROUND";
    private static final String TAG = "SuperSevice";
    /**
     * Ten seconds in milliseconds: the longest the call-info fetch may run before the timer
     * abandons it.
     */
    private static final long TIME_CALL_IN_LIMIT = 10 * 1000;
    DataPullover mDataPullover;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and reused for every call-info fetch and reject
        // request.
        if (null == mDataPullover) {
            mDataPullover = new DataPullover();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void handleStartCommand(Intent intent) {
        super.handleStartCommand(intent);
        if (null != intent) {
            final String action = intent.getAction();
            // Only the incoming-call action gets extra handling here; other actions stop at the
            // parent class's handling.
            if ("com.evtetec.smarthome.CALL_IN".equals(action)) {
                handleCallIn(intent);
            }

        }
    }

    private void handleCallIn(Intent intent) {
        final CallInEntity callInEntity = new CallInEntity();
        callInEntity.byCaller = intent.getStringExtra("com.ccp.phone.caller");
        callInEntity.meCallId = intent.getStringExtra("com.ccp.phone.callId");
        callInEntity.callType = (ECVoIPCallManager.CallType)
                intent.getSerializableExtra("com.ccp.phone.call_type");
        String[] infos = intent.getStringArrayExtra("com.ccp.phone.remote");
        //关联业务字段
        if (null != infos && infos.length > 0) {
            for (String str : infos) {
                if (str.startsWith("tel")) {
                    callInEntity.photoSessionId =
                            VoipUtil.getLastwords(str, "=");
                } else if (str.startsWith("nickname")) {
                    callInEntity.homeId = VoipUtil.getLastwords(str, "=");
                }
            }
        }

        // While the call-in screen is already on top, a new incoming call is rejected at once.
        if (ActivityManager.isTopActivity(EntranceCallInActivity.class)) {
            VoipClient.getInstance().rejectCall(callInEntity.meCallId);
        } else if (callInEntity.checkCallIn() && null != mDataPullover) {
            // A matching key means an auto-hangup push for this session and caller has already
            // arrived, so the call is rejected instead of shown.
            if (VoipCallIn.mCallAutoHangupCache.isContain(TextLinker.create()
                    .append(callInEntity.photoSessionId)
                    .append(callInEntity.byCaller)
                    .toString())) {
                VoipClient.getInstance().rejectCall(callInEntity.meCallId);
            } else {

                final Carrier carrier = new Carrier();
                carrier.meArrivedSubscriber = new OnMEArrivedSubscriber() {
                    @EventSubscribe
                    public void onBuildingHangupMEArrived(BuildingHangUpMessage hangupMesssge) {
                        if (null != carrier) {
                            carrier.cancelFuture();
                            carrier.cancelTimer();
                            MEBridge.unsubscribeMEEvent(carrier.meArrivedSubscriber);
                        }
                    }
                };

                // The hangup subscriber is registered before the fetch starts, so a hangup pushed
                // while the request is in flight cancels the request and the timer.
                MEBridge.subscribeMEEvent(carrier.meArrivedSubscriber);
                carrier.future = mDataPullover.pullData(URLProvider.getCallInfoByClientURL(callInEntity.photoSessionId, callInEntity.byCaller), GetCallInfoEntity.class, new Pullover.OnPullListener<GetCallInfoEntity>() {
                    @Override
                    public void onPulled(int position, GetCallInfoEntity entity, String url) {
                        if (null != entity
                                && null != callInEntity) {

                            callInEntity.gateId = entity.gid;
                            callInEntity.homeName = entity.hname;
                            callInEntity.gateName = entity.gname;

                            // The screen opens only when checkCallInfo accepts the filled-in
                            // record; the record is logged either way.
                            if (callInEntity.checkCallInfo()) {
                                Intent intent = new Intent(VoipClientService.this, EntranceCallInActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("action_from", FROM_APP_CLIENT);
                                intent.putExtra("call_in_info", (Parcelable) callInEntity);
                                startActivity(intent);
                                Log.i(TAG, "AC: start entrance callin activity", new Object[0]);
                            }

                            Log.i(TAG, "AC: [CallInfo]: " + callInEntity.toString(), new Object[0]);
                        }

                        // On success the timer and subscriber are released, but the Future is left
                        // alone because the request has finished.
                        if (null != carrier) {
                            carrier.cancelTimer();
                            MEBridge.unsubscribeMEEvent(carrier.meArrivedSubscriber);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorContent) {
                        if (null != mDataPullover && null != callInEntity) {
                            // A failed fetch sends a reject request with the home and gate ids and
                            // attaches no listener for its result.
                            mDataPullover.pullData(URLProvider.getRejectIncomingCall(callInEntity.homeId, callInEntity.gateId), ResultEntity.class, null);
                        }
                        if (null != carrier) {
                            carrier.cancelTimer();
                            MEBridge.unsubscribeMEEvent(carrier.meArrivedSubscriber);
                        }
                    }
                });

                // The timer is armed only after pullData returns; if a callback has already
                // cancelled it, schedule sees mIsTimerCanceled and does nothing.
                if (null != carrier) {
                    carrier.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (null != carrier) {
                                carrier.cancelFuture();
                                carrier.cancelTimer();
                                MEBridge.unsubscribeMEEvent(carrier.meArrivedSubscriber);
                            }
                        }
                    }, TIME_CALL_IN_LIMIT);
                }

            }
        } else {
            Log.e(TAG, "AC: [CallIn]: " + callInEntity.toString(), new Object[0]);
        }
    }

    /**
     * A per-call holder shared by the fetch callbacks, the hangup subscriber and the timeout task,
     * so any one of them can stop the others.
     */
    class Carrier {

        public final Timer mLimitTimer;
        public boolean mIsTimerCanceled;
        public Future<?> future;
        public OnMEArrivedSubscriber meArrivedSubscriber;

        public Carrier() {
            // The timer runs on a daemon thread.
            this.mLimitTimer = new Timer(true);
        }

        /**
         * Skips scheduling once the timer is cancelled, because java.util.Timer throws
         * IllegalStateException when a task is scheduled on a cancelled timer.
         */
        private void schedule(TimerTask task, long time) {
            if (null != mLimitTimer && !mIsTimerCanceled) {
                mLimitTimer.schedule(task, time);
            }
        }

        private void cancelFuture() {
            // Cancels with interruption allowed, and does nothing until pullData has returned a
            // Future.
            if (null != future)
                future.cancel(true);
        }

        /**
         * Several paths may call this more than once; the flag records the cancel so schedule will
         * not use the timer afterwards.
         */
        private void cancelTimer() {
            if (null != mLimitTimer && !mIsTimerCanceled) {
                mLimitTimer.cancel();
            }
            mIsTimerCanceled = true;
        }

    }
}
