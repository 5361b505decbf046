/*
 * Runs the app's long-lived background service, which keeps the ME messaging connection alive and
 * does periodic account work. Static helpers such as subscribeOnline, refreshToken and
 * checkVersion start the service with an action string. The handler fields in mCommandAction are
 * tagged with those same strings and are handed to findCommandAction. Channel and IM token pulls
 * run on a private HandlerThread and reschedule themselves by expiry. A shake detector on the
 * accelerometer sends ACTION_UNLOCK back to the service, which then tries a Wi-Fi-prefix unlock or
 * a default-gate unlock. AppClientDemon, the memory callbacks and ME state events restart the ME
 * service when it is lost.
 */
package com.evtetec.smarthome.context;

import android.annotation.inject.FindAction;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.assist.Utility;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.Setting;
import android.framework.context.SuperSevice;
import android.framework.entity.VersionEntity;
import android.framework.pullover.DataPullover;
import android.framework.push.MEBridge;
import android.framework.push.MEOptions;
import android.framework.push.MEState;
import android.framework.push.OnMEArrivedSubscriber;
import android.framework.push.entity.MessageMEEntity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.io.FileUtils;
import android.log.Log;
import android.math.Maths;
import android.net.wifi.WifiInfo;
import android.network.NetState;
import android.network.http.HTTPUtils;
import android.network.http.URLBuilder;
import android.network.wifi.WifiAdmin;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.entity.ChannelTokenEntity;
import com.evtetec.smarthome.entity.IMTokenEntity;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.me.NotifyWebMEEntity;
import com.evtetec.smarthome.me.OnlineMEEntity;
import com.evtetec.smarthome.me.ReGetHomeDataEntity;
import com.evtetec.smarthome.me.UpdateGateMEMessge;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.security.SecurityUtils;
import com.evtetec.smarthome.security.entity.AlarmMEEntity;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.shell.VersionActivity;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.unlock.UnlockHandle;
import com.evtetec.smarthome.unlock.UnlockUtils;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.smarthome.common.Environment;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.LoginEntity.LoginInfo;
import com.smarthome.common.mq.MECons;

import java.lang.reflect.Array;
import java.util.Calendar;

public class AppClientService extends SuperSevice {
	private static final String TAG = "AppClientService";
	
	public static final String CHECK_VERSION_EVENT_BUS_NAME = "__check_version_bus";
	public static final String FROM_APP_CLIENT = "app_client";
	public static final String TAG_APP_CLIENT_ACTION = "__APP_CLIENT_ACTION";
	public static final String TAG_NOTIFY_BY_ME = "com.evtetec.smarthome.NOTIFY_BY_ME";
	
	public static final String TAG_FORCE = "__force";
	
	public static final String ACTION_SUBSCRIBE_ONLINE = "com.evtetec.smarthome.SUBSCRIBE_ONLINE_TOPIC";
	public static final String ACTION_REFRESH_TOKEN = "com.evtetec.smarthome.REFRESH_TOKEN";
	public static final String ACTION_CHECK_VERSION = "com.evtetec.smarthome.CHECK_VERSION";
	public static final String ACTION_DOWNLOAD_NEW_APK = "com.evtetec.smarthome.DOWNLOAD_NEW_APK";
	public static final String ACTION_REGISTER_SENSOR = "com.evtetec.smarthome.REGISTER_SENSOR";
	public static final String ACTION_UNREGISTER_SENSOR = "com.evtetec.smarthome.UNREGISTER_SENSOR";
	public static final String ACTION_UNLOCK = "com.evtetec.smarthome.UNLOCK_ACTION";
	public static final String ACTION_START_SERVICE_FORGROUND = "com.evtetec.smarthome.START_SERVICE_FORGROUND";
	public static final String ACTION_STOP_SERVICE_FORGROUND = "com.evtetec.smarthome.STOP_SERVICE_FORGROUND";
	public static final String ACTION_REGET_IM_TOKEN = "com.evtetec.smarthome.IM_TOKEN";
	
	private static final String TAG_SHARK_LOCK_SETTING = "shark_lock";

	
	/**
	 * Delay in milliseconds between retries after a failed channel-token pull;
	 * MAX_PULL_TOKEN_COUNT caps how many of these retries are scheduled.
	 */
	private static final long RELOAD_TOKEN_REFRESH_CYCLE 	=		20*1000	;//毫秒
	/**
	 * Shortest delay between two successful token pulls (ten minutes), used whenever 90% of the
	 * reported expiry comes out smaller.
	 */
	private static final long DEFAULT_TOKEN_REFRESH_CYCLE	=		1000*60*10 	;//毫秒
	private static final int MAX_PULL_TOKEN_COUNT = 5;
	/**
	 * Value of the "deamon_flag" extra that makes handleStartCommand rerun handleStartSevice; the
	 * value 1 only resets the demon's ME retry interval.
	 */
	public static final int FLAG_HANDLE_DEAMON= 1001;
	
	public enum AppClientAction { REFRESH_TOKEN, UNSUBSCRIBE_ONLINE, }
	
	/**
	 * The 100 ms delayed post on the main looper means a caller on any thread can use this.
	 * Binding with BIND_AUTO_CREATE as well as starting the service lets onServiceConnected call
	 * keepOn, which schedules an ME event retry five seconds later.
	 */
	public static void start() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (E.sAppContext != null) {
					Intent service = new Intent(E.sAppContext, AppClientService.class);
					service.setAction("START_SEVICE");
					E.sAppContext.startService(service);
					E.sAppContext.bindService(service, new ServiceConnection() {
						
						@Override
						public void onServiceDisconnected(ComponentName name) {
							Log.e(TAG, "AC: AppClientService disconnected");
						}
						
						@Override
						public void onServiceConnected(ComponentName name, IBinder service) {
							try {
								AppClientBinder.Stub.asInterface(service).keepOn();
							} catch(Exception e) {
								Log.e(TAG, e);
							}
						}
					}, Context.BIND_AUTO_CREATE);
				}	
			}
		}, 100);
	}
	
	public static void subscribeOnline() {
		startAppClientSevice(ACTION_SUBSCRIBE_ONLINE);
	}
	
	/**
	 * Unlike the other helpers, this sends no intent. It posts on the TAG_APP_CLIENT_ACTION bus,
	 * so it reaches the service only after handleStartSevice has registered mEBArrivedListener.
	 */
	public static void unsubscribeOnline() {
		EventBusUtils.post(TAG_APP_CLIENT_ACTION, AppClientAction.UNSUBSCRIBE_ONLINE);
	}
	
	/**
	 * With force true the channel token is pulled at once; with false, handleStartRefreshToken
	 * only schedules the next pull.
	 */
	public static void refreshToken(boolean force) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(TAG_FORCE, force);
		startAppClientSevice(ACTION_REFRESH_TOKEN, bundle);
	}

	public static void checkVersion() {
		startAppClientSevice(ACTION_CHECK_VERSION);
	}
	
	public static void startDownloadNewAPK(VersionEntity versionEntity) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("version_entity", versionEntity);
		startAppClientSevice(ACTION_DOWNLOAD_NEW_APK, bundle);
	}
	
	/**
	 * Does nothing when the action is empty or the application context is not yet set. The bundle
	 * is attached only when non-empty, and a second startService on a running service just
	 * delivers another command.
	 */
	public static void startAppClientSevice(String action, Bundle bundle) {
		if (Assert.notEmpty(action) && E.sAppContext != null) {
			Intent service = new Intent(E.sAppContext, AppClientService.class);
			service.setAction(action);
			
			if (Assert.notEmpty(bundle)) {
				service.putExtras(bundle);
			}
			
			E.sAppContext.startService(service);
		}
	}
	
	public static void startAppClientSevice(String action) {
		startAppClientSevice(action, null);
	}

	/**
	 * Returns the login name stored under the "userInfo" session key, or null when nobody is
	 * logged in; callers skip topic work on null.
	 */
	private static String getUserId_2() {
		String strId = null;
		LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
		if (loginEntity != null) {
			strId = loginEntity.loginName;
		} else {
			Log.e(TAG, "LE: LoginEntity is null");
		}
		return strId;
	}
	
	public static void registerSensor() {
		startAppClientSevice(ACTION_REGISTER_SENSOR);
	}
	
	/**
	 * Foreground mode is requested only for a logged-in user whose VoIP flag is off;
	 * stopAppClientServiceForground uses the same test.
	 */
	public static void startAppClientServiceForground() {
		LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
		if (loginEntity != null && !loginEntity.isVoipEnabled()) {
			startAppClientSevice(ACTION_START_SERVICE_FORGROUND);
		}
	}
	
	public static void stopAppClientServiceForground() {
		LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
		if (loginEntity != null && !loginEntity.isVoipEnabled()) {
			startAppClientSevice(ACTION_STOP_SERVICE_FORGROUND);
		}
	}
	
	public static void regetIMToken() {
		startAppClientSevice(ACTION_REGET_IM_TOKEN);
	}

	public static void unregisterSensor() {
		startAppClientSevice(ACTION_UNREGISTER_SENSOR);
	}
	
	/**
	 * Cached copy of the shake-lock setting: 1 means on and 2 means off. A missing setting reads
	 * as 1, so the feature is on until the user turns it off.
	 */
	private static int mFlagSharkLock = 0;
	public static boolean isSharkLockOpen() {
		mFlagSharkLock = Setting.create().get(TAG_SHARK_LOCK_SETTING, 1);
		return mFlagSharkLock == 1;
	}
	/**
	 * Persists the choice and at once registers or unregisters the accelerometer listener inside
	 * the service.
	 */
	public static void setSharkLock(boolean isSharkLockopen) {
		if (isSharkLockopen) {
			mFlagSharkLock = 1;
			registerSensor();
		} else {
			mFlagSharkLock = 2;
			unregisterSensor();
		}
			
		Setting.create().put(TAG_SHARK_LOCK_SETTING, mFlagSharkLock);
	}
	
	/**
	 * Zero-length arrays used only as identity tokens on mThradHandler. Channel-token and IM-token
	 * posts carry different tokens, so removeCallbacksAndMessages can cancel one schedule without
	 * touching the other.
	 */
	private static final byte[] M_TOKEN_HANDLE_TOKEN = new byte[0];
	private static final byte[] M_IM_TOKEN_HANDLE_TOKEN = new byte[0];
	private final AppClientDemon mAppClientDemon = new AppClientDemon();
	/**
	 * Thread on which the self-rescheduling token pulls run; onCreate starts it before building
	 * mThradHandler from its looper.
	 */
	private final HandlerThread mHandlerThread = new HandlerThread("FIND_ACTION_THREAD");
	private Handler mThradHandler;
	private MEBridge mAppMEBridge;
	/**
	 * Number of 20-second retries scheduled since the last handleStartRefreshToken call, which is
	 * the only place it is reset.
	 */
	private int mPullTokenCount;
	private long mLastLowMemoryTime;
	
	/**
	 * Binder handed out by onBind. keepOn, called from start() after binding, asks the demon to
	 * retry the ME event action five seconds from now.
	 */
	private final AppClientBinder.Stub mAppClientBinder = new AppClientBinder.Stub() {
		
		@Override
		public void keepOn() throws RemoteException {
			if (mAppClientDemon != null) {
				String action = IRuntime.obtainMEEventAction();
				mAppClientDemon.setRetryInterval(action, System.currentTimeMillis() + 5 * 1000);
			}
		}
	};
	
	
	/**
	 * Each run does one blocking pull and then asks handleRepeatPullChannelToken to schedule the
	 * next run from the outcome, so the chain continues until it is cancelled or retries run out.
	 */
	private Runnable mStartChannelTokenRunnable = new Runnable() {
		
		@Override
		public void run() {
			boolean result = pullToken();
			handleRepeatPullChannelToken(this, result);
		}
		
		// Succeeds only when the fetched entity passes Assert.check; it then stores the token and
		// its expiry in Environment and tells bus listeners about the refresh. A failed fetch
		// leaves the old token in place.
		private boolean pullToken() {
			boolean result = false;
			String loginName = LoginInfo.obtainLoginInfo().account;
			ChannelTokenEntity channelTokenEntity = DataPullover.getData(
					URLProvider.getChannelToken(Environment.sChannelFlag, loginName), ChannelTokenEntity.class
				);
			if (Assert.check(channelTokenEntity)) {
				Environment.sToken = channelTokenEntity.token;
				Environment.sTokenExpiredTime = channelTokenEntity.expire;
				EventBusUtils.post(TAG_APP_CLIENT_ACTION, AppClientAction.REFRESH_TOKEN);
				result = true;
			}
			return result;
		}
	};
	
	private Vibrator mVibrator;
	private SensorManager mSensorManager;
	private Sensor mAccelerometerSensor;
	//摇动手机开锁处理
	private final UnlockHandle.OnUnlockListener mUnlockListener = new UnlockHandle.OnUnlockListener() {
		
		// Receives the result of the asynchronous default-gate unlock and only shows the matching
		// toast.
		@Override
		public void onResult(UnlockHandle.UnlockResult result) {
			UnlockUtils.showUnlockToast(result);
		}
	};
	
	/**
	 * Detects a shake from three accelerometer samples in a row that are fast enough, then asks
	 * the service to unlock. The method is synchronized because it updates the counter and the
	 * last readings together.
	 */
	private final SensorEventListener mSensorEventListener = new SensorEventListener() {
		// Time of the last sample that was accepted, not of every sensor event.
		private volatile long mLastUpdateTime = 0;
		// Time of the last shake that triggered an unlock; for 1500 ms after it all samples are
		// ignored, so one shake cannot fire twice.
		private volatile long mLastUnlockTime = 0;
		
		private float mLastX;
		private float mLastY;
		private float mLastZ;
		
		private static final int ACTION_COUNT = 3;
		private static final int SPEED_SHRESHOLD = 155;
		private static final long UPTATE_INTERVAL_TIME = 300;
		private static final long OUT_OF_PERIOD_VALIDITY = 1500;
		private int mActionCount;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		@Override
		public synchronized void onSensorChanged(SensorEvent event) {
			// Events closer than 300 ms to the last accepted sample are dropped, which limits how
			// often the speed is worked out.
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = (currentUpdateTime - mLastUpdateTime);
			if (timeInterval > UPTATE_INTERVAL_TIME
					&& (currentUpdateTime - mLastUnlockTime) > OUT_OF_PERIOD_VALIDITY) 
			{
				// A gap of more than 1500 ms since the last accepted sample breaks the series, so
				// earlier fast samples no longer count toward the three.
				if (timeInterval > OUT_OF_PERIOD_VALIDITY) {
					mActionCount = 0;
				}
				
				mLastUpdateTime = currentUpdateTime;
				
				float x = event.values[0];
				float deltaX = x - mLastX;
				
				float y = event.values[1];
				float deltaY = y - mLastY;
				
				float z = event.values[2];
				float deltaZ = z - mLastZ;
				
				// Speed is the distance between this reading and the last one, divided by the gap
				// in ms and scaled by 10000. For example, a change of (3, 4, 0) over 310 ms gives
				// 5 / 310 × 10000 ≈ 161, which reaches the 155 threshold. The first accepted
				// sample is measured against the starting zeros.
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
				
				if (speed >= SPEED_SHRESHOLD) {
					// A third fast sample in a row triggers the unlock; any slow sample in between
					// sets the count back to zero.
					++mActionCount;
					if (mActionCount >= ACTION_COUNT) {
						mLastUnlockTime = currentUpdateTime;
						mActionCount = 0;
						
						// The unlock goes through the service's own ACTION_UNLOCK handler. Setting
						// the package keeps the intent inside the app, and the handler refuses it
						// unless app_id equals E.sAppId.
						Intent intent = new Intent(ACTION_UNLOCK);
						intent.setPackage(IRuntime.getPackageName());
						intent.putExtra("app_id", E.sAppId);
						startService(intent);
						
						if (mVibrator != null) {
							try {
								// A 100 ms vibration tells the user that the shake was recognised,
								// before the unlock result arrives.
								mVibrator.vibrate(100); 
							} catch (Exception e) {
								Log.w(TAG, e);
							}
						}
					}
				} else {
					mActionCount = 0;
				}
				
				mLastX = x;
				mLastY = y;
				mLastZ = z;
			}
		}
	};
	
	private final OnEBArrivedListener mEBArrivedListener = new OnEBArrivedListener() {
		
		@EventSubscribe
		public void onEBArrived(AppClientAction appClientAction) {
			if (appClientAction == AppClientAction.UNSUBSCRIBE_ONLINE) {
				final String userId = getUserId_2();
				// Undoes the setup done by the subscribe-online handler on a separate thread. The
				// user id is read before the thread starts, so the topics match the user who was
				// logged in when the event arrived. The sensor and channel-token cleanup run even
				// when no user id is found.
				ThreadPoolManager.startSingleThread(new Runnable() {
					
					@Override
					public void run() {
						if (Assert.notEmpty(userId)) {
							String userTopicName = MECons.getUserTopicName(userId);
							MEBridge.unsubscribe(userTopicName, mUserMEArrivedSubscriber);
							MEBridge.unsubscribeMEEvent(mUserMEArrivedSubscriber);
							
							String projectTopicName = MECons.getProjectTopicName(userId);
							MEBridge.unsubscribe(projectTopicName, mNotifyMEArrivedSubscriber);
							MEBridge.unsubscribeMEEvent(mNotifyMEArrivedSubscriber);
						}
						
						handleUnregisterSensor();
						handleStopChannelToken();
					}
				}, "EB_ARRIVED_UNSUBSCRIBE_ONLINE_THREAD");
			}
		}
	};
	
	private final MEState.OnMEStateChangedSubscriber mMEStateChangedListener = new MEState.OnMEStateChangedSubscriber() {
		
		// Runs on the main thread. On a lost connection it restarts the ME service and replaces
		// mAppMEBridge, and it ignores all other state codes.
		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void onMEState(MEState meState) {
			if (meState.code == MEState.CONNECTION_LOST) {
				MEBridge.startMEService(AppClientService.this, MEOptions.obtain());
				mAppMEBridge = MEBridge.createAppMEBridge();
			}
		}
	};
	
	private final OnMEArrivedSubscriber mUserMEArrivedSubscriber = new OnMEArrivedSubscriber() {
		
		@EventSubscribe
		public void onOnlineMEArrived(OnlineMEEntity meMesssge) {
			Session.showLogoutInfo();
			Session.onLogout();
			Log.i(TAG, "ME: force Logout by another");
		}

		@EventSubscribe
		public void onReGetHomeDataMEArrived(ReGetHomeDataEntity meMesssge) {
			Log.i(TAG, "ME: receive reGet home data message");
		}
		
		@EventSubscribe
		public void onUpdateGateMEArrived(UpdateGateMEMessge meMesssge) {
			Log.i(TAG, "ME: receive update home gate message");	
		}
	};
	
	private final OnMEArrivedSubscriber mNotifyMEArrivedSubscriber = new OnMEArrivedSubscriber() {

		@EventSubscribe
		public void onNotifyWebMEArrived(NotifyWebMEEntity meMesssge) {
			WebViewActivity.notice(AppClientService.this, meMesssge);
		}
		
		@EventSubscribe
		public void onNotifySecurityAlarmMEArrived(AlarmMEEntity alarmEntity) {
			if (Assert.check(alarmEntity)) {
				AlarmMeta alarmMeta = alarmEntity.toAlarmMeta();
				SecurityUtils.post(alarmMeta);
				SecurityUtils.notice(AppClientService.this, alarmMeta);
			}
		}
	};
	
	private final OnFindActionListener mCommandAction = new OnFindActionListener() {

		///////////////////////////	订阅消息		///////////////////////////
		@FindAction(ACTION_SUBSCRIBE_ONLINE)
		private final OnCommandActionHandler mSubscribeOnlineActionHandler = new OnCommandActionHandler() {
			
			// Array.newInstance with MessageMEEntity.class.getClass() (that is, Class.class)
			// builds an array of Class objects. It lists the three message types given to
			// MEBridge.subscribe for the user topic; ON_NOTIFY_ARRIVED_CLAZZ does the same for the
			// project topic.
			@SuppressWarnings("unchecked")
			private final Class<? extends MessageMEEntity>[] ON_ARRIVED_CLAZZ = 
				(Class<? extends MessageMEEntity>[]) Array.newInstance(MessageMEEntity.class.getClass(), 3);
			{
				ON_ARRIVED_CLAZZ[0] = OnlineMEEntity.class;
				ON_ARRIVED_CLAZZ[1] = ReGetHomeDataEntity.class;
				ON_ARRIVED_CLAZZ[2] = UpdateGateMEMessge.class;
			}
			
			@SuppressWarnings("unchecked")
			private final Class<? extends MessageMEEntity>[] ON_NOTIFY_ARRIVED_CLAZZ = 
				(Class<? extends MessageMEEntity>[]) Array.newInstance(MessageMEEntity.class.getClass(), 2);
			{
				ON_NOTIFY_ARRIVED_CLAZZ[0] = NotifyWebMEEntity.class;
				ON_NOTIFY_ARRIVED_CLAZZ[1] = AlarmMEEntity.class;
			}
			
			// Subscribes the user topic and the project topic only when a user id exists, and
			// always goes on to register the shake sensor, schedule the channel token without
			// forcing a pull, and check the version without a callback when no update is needed.
			@Override
			public void onAction(@NonNull Intent intent) {
				String userId = getUserId_2();
				if (Assert.notEmpty(userId)) {
					String userTopicName = MECons.getUserTopicName(userId);
					MEBridge.subscribe(userTopicName, 2, true, 
										mUserMEArrivedSubscriber, true, ON_ARRIVED_CLAZZ);
					
					String projectTopicName = MECons.getProjectTopicName(userId);
					MEBridge.subscribe(projectTopicName, 2, true, 
										mNotifyMEArrivedSubscriber, true, ON_NOTIFY_ARRIVED_CLAZZ);
				}
				
				handleRegisterSensor();
				handleStartRefreshToken(false);
				handleCheckVersion(false);
			}
		};
		
		///////////////////////////	前台服务		///////////////////////////
		@FindAction(ACTION_START_SERVICE_FORGROUND)
		private final OnCommandActionHandler mStartForgroundActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				// Called with R.id.app_client_sevice as the id and false as the second argument;
				// the notification content comes from initNotification.
				startForeground(R.id.app_client_sevice, false);
			}
		};
		
		@FindAction(ACTION_STOP_SERVICE_FORGROUND)
		private final OnCommandActionHandler mStopForgroundActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				stopForeground();
			}
		};
		
		///////////////////////////	摇一摇开锁		///////////////////////////
		@FindAction(ACTION_REGISTER_SENSOR)
		private final OnCommandActionHandler mRegisterSensorActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				handleRegisterSensor();
			}
		};
		
		@FindAction(ACTION_UNREGISTER_SENSOR)
		private final OnCommandActionHandler mUnRegisterSensorActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				handleUnregisterSensor();
			}
		};
	
		@FindAction(ACTION_UNLOCK)
		private final OnCommandActionHandler mUnLockActionHandler = new OnCommandActionHandler() {
			
			// Entry point for every unlock attempt, including the one sent by the shake detector.
			// A missing or foreign app_id ends at once with an authority-error toast.
			@Override
			public void onAction(@NonNull Intent intent) {
				String appId = intent.getStringExtra("app_id");
				if (!Assert.notEmpty(appId) || !appId.equals(E.sAppId)) {
					UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_ERROR_AUTHORITY);
					return;
				}
				
				LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
				if (loginEntity != null) {
					// On a Wi-Fi network a logged-in user first tries the local unlock picked by
					// the Wi-Fi prefix. JZGM is tested before JZG because any name that starts
					// with JZGM also starts with JZG. Only a success returns here; every other
					// outcome falls through to the default-gate unlock below.
					if (NetState.isWIFINetworkType(NetState.getActiveNetworkType())) {
						WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
						if (wifiInfo != null) {
							int flagUnlock = UnlockHandle.UNLOCK_ERROR;
							String phone = LoginEntity.LoginInfo.getAccount();
							if (WifiScaner.startsWith(wifiInfo, "JZGM")) {
								flagUnlock = UnlockUtils.handleMicroTypeUnlock(phone);
							} else if (WifiScaner.startsWith(wifiInfo, "JZG")) {
								flagUnlock = UnlockUtils.handleABTypeUnlock(phone);
							} 
							
							if (flagUnlock == UnlockHandle.UNLOCK_SUCCESS) {
								UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_SUCCESS);
								return;
							}
						}
					} 
					
					// Also reached off Wi-Fi. The default gate stored for the user's home is
					// unlocked asynchronously and the result comes back through mUnlockListener;
					// with no stored gate the user is sent to the login screen.
					TDefGate defGate = DBHelper.getInstance().getDefGateByHome(loginEntity.getHomeId());
					if (defGate != null) {
						UnlockUtils.unlockAsync(loginEntity, defGate.toGateMeta(), false, mUnlockListener);
					} else {
						UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_TO_LOGIN);
						Session.showLoginActivity(AppClientService.this);
					}
				} else {
					// Without a login only the Wi-Fi-prefix unlock can succeed. Another connected
					// Wi-Fi gives a login prompt, an unconnected Wi-Fi gives the unmatched-Wi-Fi
					// toast, and not being on Wi-Fi at all gives the no-network toast.
					if (NetState.isWIFINetworkType(NetState.getActiveNetworkType())) {
						WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
						if (wifiInfo != null) {
							String phone = LoginEntity.LoginInfo.getAccount();
							int flagUnlock = UnlockHandle.UNLOCK_TO_LOGIN;
							if (WifiScaner.startsWith(wifiInfo, "JZGM")) {
								flagUnlock = UnlockUtils.handleMicroTypeUnlock(phone);
							} else if (WifiScaner.startsWith(wifiInfo, "JZG")) {
								flagUnlock = UnlockUtils.handleABTypeUnlock(phone);
							} else if (NetState.isWIFIConnected()) {
								flagUnlock = UnlockHandle.UNLOCK_TO_LOGIN;
							} else{
								flagUnlock = UnlockHandle.UNLOCK_UNMATCH_JZG_WIFI;
							}
							
							if (flagUnlock == UnlockHandle.UNLOCK_SUCCESS) {
								UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_SUCCESS);
							} else if (flagUnlock == UnlockHandle.UNLOCK_TO_LOGIN) {
								// forceLogin and its toast are posted to the main looper, so they
								// run on the main thread whatever thread this handler was called
								// on.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										Session.forceLogin(false);
										UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_TO_LOGIN);
									}
								});
							} else if (flagUnlock ==UnlockHandle.UNLOCK_UNMATCH_JZG_WIFI){
								UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_UNMATCH_JZG_WIFI);
							} else {
								UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_ERROR_AUTHORITY);
							}
						}
					} else {
						UnlockUtils.showUnlockToast(UnlockHandle.UNLOCK_NOT_NETWORK);
					}
				}
			}
		};
		
		///////////////////////////	IM Token 		///////////////////////////
		@FindAction(ACTION_REGET_IM_TOKEN)
		private final OnCommandActionHandler mRegetIMTokenActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				handleStartRefreshIMToken();
			}
		};
		///////////////////////////	频道  Token		///////////////////////////
		@FindAction(ACTION_REFRESH_TOKEN)
		private final OnCommandActionHandler mChannelTokenActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				// The force flag defaults to false, so an intent without TAG_FORCE only schedules
				// the next pull.
				boolean force = intent.getBooleanExtra(TAG_FORCE, false);
				handleStartRefreshToken(force);
			}
		};
		
		///////////////////////////	APP 版本更新检测		///////////////////////////
		@FindAction(ACTION_CHECK_VERSION)
		private final OnCommandActionHandler mCheckVersionActionHandler = new OnCommandActionHandler() {
			
			@Override
			public void onAction(@NonNull Intent intent) {
				// The callback is requested here, so a caller that asked for a check hears back
				// through CHECK_VERSION_EVENT_BUS_NAME even when no update is needed.
				handleCheckVersion(true);
			}	
		};
		
		@FindAction(ACTION_DOWNLOAD_NEW_APK)
		private final OnCommandActionHandler mDownloadNewApkActionHandler = new OnCommandActionHandler() {

			// Progress listener that is registered only while a download runs; its handler has an
			// empty body.
			private final FileUtils.OnProgressChangeListener mDownloadAPKEBArrivedListener = new FileUtils.OnProgressChangeListener() {
				
				@EventSubscribe(tmode = ThreadMode.MainThread)
				public void onProgressMessageEBArrived(@NonNull FileUtils.ProgressMessage progressMessage) {
				}
			};
			
			// The download runs on the thread that calls onAction and blocks it until it finishes.
			// The APK is saved under a temp path named from verCode with ".apk", then installed,
			// or a toast reports the failure. The listener is unregistered in both cases.
			@Override
			public void onAction(@NonNull Intent intent) {
				VersionEntity versionEntity = (VersionEntity) intent.getParcelableExtra("version_entity");
				if (Assert.check(versionEntity)) {
					FileUtils.register(mDownloadAPKEBArrivedListener);
					
					String apkFilePath = IRuntime.createTempFilePathBuilder().append(versionEntity.verCode).join(".apk").toFilePath();
					boolean bDown = HTTPUtils.download(
							HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, versionEntity.url), 
							apkFilePath
						);
					if (bDown) {
	                    Utility.installApk(E.sAppContext, apkFilePath);
	                } else {
	                	ToastConsole.show(R.string.toast_download_apk_error);
	                }
					
					FileUtils.unregister(mDownloadAPKEBArrivedListener);
				}
			}
		}; 
	};
	////////////////////////////////////	Service implements Method	 ////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();
		// Raises the priority of the thread that runs onCreate.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		// The handler thread must be started before getLooper is called and before any token pull
		// is posted to mThradHandler.
		mHandlerThread.start();
		mThradHandler = new Handler(mHandlerThread.getLooper());
		
		// A failure to set up the sensors is only logged, so the service still starts without
		// shake unlock.
		try {
			initAccelerometerSensor();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		
		handleStartSevice();
		setSleepClock();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed; recreation goes
		// through onCreate and its setup again.
		return START_STICKY;	//AppClientService连接断开后,会尝试重启
	}

	/**
	 * Only intents whose action equals IRuntime.obtainAPPClientAction are read here. deamon_flag 1
	 * resets the demon's ME retry, FLAG_HANDLE_DEAMON reruns handleStartSevice, and any other
	 * value does nothing.
	 */
	@Override
	protected void handleStartCommand(Intent intent) {
		super.handleStartCommand(intent);
		if (intent != null) {
			String action = intent.getAction();
			String appClientAction = IRuntime.obtainAPPClientAction();
			if (appClientAction.equals(action)) {
				int flagDeamon = intent.getIntExtra("deamon_flag", 0);
				if (flagDeamon == 1) {
					if (mAppClientDemon != null) {
						mAppClientDemon.setMESeviceDeamonRetryInterval();
					}
				} else if (flagDeamon == FLAG_HANDLE_DEAMON) {
					handleStartSevice();
				}
				
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAppClientBinder;
	}
	
	/**
	 * Restarts the ME service and schedules a retry five seconds later. The mLastLowMemoryTime
	 * check makes repeated callbacks within five seconds do nothing.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "ME: MEService: %s", MEBridge.isMEClientConnected() ? " CNN" : "LOESED");
		long now = System.currentTimeMillis();
		if ((now - mLastLowMemoryTime) > 5 * 1000) {
			mLastLowMemoryTime = now;
			MEBridge.startMEService(this);
			if (mAppClientDemon != null) {
				String action = IRuntime.obtainMEEventAction();
				mAppClientDemon.setRetryInterval(action, now + 5 * 1000);
			}
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_MODERATE and higher levels, such as TRIM_MEMORY_COMPLETE, restart the ME
		// service and schedule an ME event retry five seconds later.
		if (level >= TRIM_MEMORY_MODERATE) {
			MEBridge.startMEService(this);
			if (mAppClientDemon != null) {
				String action = IRuntime.obtainMEEventAction();
				mAppClientDemon.setRetryInterval(action, System.currentTimeMillis() + 5 * 1000);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Drops the bus and state listeners, stops the demon and the sensor, then quits the
		// handler thread. Quitting the looper throws away pending channel and IM token pulls.
		super.onDestroy();
		MEState.unregister(mMEStateChangedListener);
		EventBusUtils.unregister(TAG_APP_CLIENT_ACTION, mEBArrivedListener);
		if (mAppClientDemon != null) {
			mAppClientDemon.stop();
		}
		handleUnregisterSensor();
		mHandlerThread.quit();
	}
	
	@Override
	public void initNotification(NotificationCompat.Builder nb) {
		// Icon, title and text come from Host by name; only the icon has an app fallback,
		// R.drawable.icon.
		nb.setSmallIcon(Host.getDrawableId("me_logo", R.drawable.icon))
				.setContentTitle(Host.getString("me_content_title"))
				.setContentText(Host.getString("me_content_text"));
	}
	
	/**
	 * The ME service is started and the bridge created only when the client is not connected, and
	 * only then is the state listener registered. The handler lookup and the bus registration run
	 * on every call.
	 */
	private void handleStartSevice() {
		if (!MEBridge.isMEClientConnected()) {
			MEState.register(mMEStateChangedListener);
			MEBridge.startMEService(this, MEOptions.obtain());
			mAppMEBridge = MEBridge.createAppMEBridge();	
		}
		
		findCommandAction(mCommandAction);
		EventBusUtils.register(TAG_APP_CLIENT_ACTION, mEBArrivedListener);
	}
	
	/**
	 * Cancels any pending channel pull and resets the retry count. A forced call pulls at once on
	 * the caller's thread. A normal call schedules the next pull: after the normal cycle if a
	 * token is already present, or after 20 seconds, counted as the first retry, if not.
	 */
	private void handleStartRefreshToken(boolean force) {
		if (mThradHandler != null) {
			mThradHandler.removeCallbacksAndMessages(M_TOKEN_HANDLE_TOKEN);
		}
		
		mPullTokenCount = 0;
		
		if (force) {
			mStartChannelTokenRunnable.run();
		} else {
			handleRepeatPullChannelToken(mStartChannelTokenRunnable, Assert.notEmpty(Environment.sToken));	
		}
	}
	
	private void handleRepeatPullChannelToken(Runnable runnable, boolean result) {
		// Pulls are scheduled only when Environment.sChannelFlag equals 11; for any other value
		// the chain stops after the current run.
		if (runnable != null && Environment.sChannelFlag == 11) {
			long tokenRefreshCycle;
			if (result) {
				// The next pull comes at 90% of the stored expiry, used as milliseconds, with a
				// floor of ten minutes. An expiry of 1,000,000 gives 900,000 ms, while 300,000
				// gives 270,000, which is raised to 600,000. The int cast clamps very large
				// products to Integer.MAX_VALUE.
				tokenRefreshCycle = (int)(Environment.sTokenExpiredTime * 0.9f);
				if (tokenRefreshCycle < DEFAULT_TOKEN_REFRESH_CYCLE) {
					tokenRefreshCycle = DEFAULT_TOKEN_REFRESH_CYCLE;
				}
			} else {
				tokenRefreshCycle = RELOAD_TOKEN_REFRESH_CYCLE;
				// After a failure another pull is scheduled in 20 seconds only while fewer than
				// five retries have been used. The sixth failure schedules nothing until
				// handleStartRefreshToken is called again.
				if (mPullTokenCount < MAX_PULL_TOKEN_COUNT) {
					++mPullTokenCount;
					result = true;
				} else {
					result = false;
				}
			}
			if (result && mThradHandler != null) {
				// postAtTime uses the uptime clock, which does not advance in deep sleep, so the
				// real gap can be longer than the cycle.
				mThradHandler.postAtTime(runnable, M_TOKEN_HANDLE_TOKEN, SystemClock.uptimeMillis() + tokenRefreshCycle);
			}
		}
	}
	
	/**
	 * Cancels the pending IM schedule, then runs the first pull at once on the caller's thread.
	 * Later pulls run on mThradHandler, 90% of the IM token survival time apart, with a ten-minute
	 * floor. A failed pull keeps the schedule going; logging out stops it at the next run.
	 */
	private void handleStartRefreshIMToken() {
		if (mThradHandler != null) {
			mThradHandler.removeCallbacksAndMessages(M_IM_TOKEN_HANDLE_TOKEN);
		}
		new Runnable() {
			
			@Override
			public void run() {
				if (Session.isLogined()) {
					pullToken();
					
					long tokenRefreshCycle = (int)(Environment.sIMTokenSurvivalTime * 0.9f);
					if (tokenRefreshCycle < DEFAULT_TOKEN_REFRESH_CYCLE) {
						tokenRefreshCycle = DEFAULT_TOKEN_REFRESH_CYCLE;
					}
					
					if (mThradHandler != null) {
						mThradHandler.postAtTime(this, M_IM_TOKEN_HANDLE_TOKEN, SystemClock.uptimeMillis() + tokenRefreshCycle);
					}
				}
			}
			
			// Posts a success or failure IM status on the event bus each time. The stored IM token
			// and survival time change only on success.
			private void pullToken() {
				String loginName = LoginInfo.obtainLoginInfo().account;
				IMTokenEntity channelTokenEntity = DataPullover.getData(
						URLProvider.getIMToken(loginName), IMTokenEntity.class
					);
				
				if (Assert.check(channelTokenEntity)) {
					Environment.sIMToken = channelTokenEntity.IMUserSig;
					Environment.sIMTokenSurvivalTime = channelTokenEntity.expire;
					EventBusUtils.post(IMMessage.IM_STATUS.IM_GET_TOKEN.succ());
				} else {
					EventBusUtils.post(IMMessage.IM_STATUS.IM_GET_TOKEN.failed());
				}
			}
		}.run();
	}
	
	/**
	 * Cancels the channel pull schedule and clears the token state, setting expiry to -1 and
	 * removing "token" from URLBuilder's general metadata.
	 */
	private void handleStopChannelToken() {
		if (mThradHandler != null) {
			mThradHandler.removeCallbacksAndMessages(M_TOKEN_HANDLE_TOKEN);
		}
		
		Environment.sToken = "";
		Environment.sTokenExpiredTime = -1;
		URLBuilder.removeGeneralMeta("token");
	}

	/**
	 * Tracks whether the shake listener is registered, so that register and unregister calls that
	 * repeat do nothing.
	 */
	private boolean mIsRegisterSensor;
	private void handleRegisterSensor() {
		// The listener is added only while a Wi-Fi name that isJZGWIFIConnected accepts is
		// connected and the shake lock is on. Both are checked again on every call, because the
		// user may have switched either one off.
		if (WifiScaner.isJZGWIFIConnected() &&  isSharkLockOpen()) {
			if (!mIsRegisterSensor 
				&& mSensorManager != null
				&& mAccelerometerSensor != null
				&& mSensorEventListener != null) {
				try {
					mSensorManager.registerListener(mSensorEventListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
					Log.w(TAG, e);
					ToastConsole.show(0);
				}
				mIsRegisterSensor = true;
				Log.d(TAG, "AC: Register Sensor");
			}
		}
	}
	
	private void handleUnregisterSensor() {
		if (mIsRegisterSensor 
			&& mSensorManager != null
			&& mAccelerometerSensor != null
			&& mSensorEventListener != null) {
			try {
				mSensorManager.unregisterListener(mSensorEventListener, mAccelerometerSensor);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			
			mIsRegisterSensor = false;
			Log.d(TAG, "AC: UNRegister Sensor");
		}
	}
	
	/**
	 * Fetches the version for the user's home on its own thread and stores the result, even null,
	 * in Environment.sVersionEntity. Without a login it only logs.
	 */
	private void handleCheckVersion(final boolean postCallback) {
		ThreadPoolManager.startSingleThread(new Runnable() {
			
			@Override
			public void run() {
				LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
				if (loginEntity != null) {
					VersionEntity versionEntity = DataPullover.getData(URLProvider.getCheckedVersion(loginEntity.homeId), VersionEntity.class);
					Environment.sVersionEntity = versionEntity;
					
					// An available update is always announced on the bus and opens
					// VersionActivity. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
					// started from a service context rather than from an activity.
					if (Assert.check(versionEntity) && versionEntity.needToUpdate()) {
						EventBusUtils.post(CHECK_VERSION_EVENT_BUS_NAME, versionEntity);
						Intent intent = new Intent(AppClientService.this, VersionActivity.class);
						intent.putExtra("version_entity", (Parcelable) versionEntity);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (postCallback) {
						EventBusUtils.post(CHECK_VERSION_EVENT_BUS_NAME, versionEntity);
					}
				} else {
					Log.e(TAG, "LE: LoginEntity is null");
				}
			}
		}, "HANDLE_CHECK_VERSION_THREAD");
	}
	
	/**
	 * Any of these may stay null on a device without the service or sensor; the register,
	 * unregister and vibrate code checks for null before use.
	 */
	private void initAccelerometerSensor() throws Exception {
		mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			int sensorType = Sensor.TYPE_ACCELEROMETER;
			mAccelerometerSensor = mSensorManager.getDefaultSensor(sensorType);
		}
	}
	
	/**
	 * Starts the demon and sets two alarms for tomorrow: SLEEP at 00:00 and WAKEUP at 05:00, both
	 * at the same random second. The lenient Calendar moves a day-of-year past the year's end into
	 * January.
	 */
	private void setSleepClock() {
		if (mAppClientDemon != null) {
			mAppClientDemon.start(this);
			Calendar calender = Calendar.getInstance();
			calender.set(Calendar.DAY_OF_YEAR, calender.get(Calendar.DAY_OF_YEAR) + 1);
			calender.set(Calendar.MINUTE, 0);
			calender.set(Calendar.SECOND, Maths.random(0, 59));
			calender.set(Calendar.HOUR_OF_DAY, 0);
			
			mAppClientDemon.setRetryInterval("com.evtetec.smarthome.action.APP_CLIENT_SLEEP", calender.getTimeInMillis());
			// Only the hour is changed, so WAKEUP shares the date, minute and random second of the
			// SLEEP time, five hours later.
			calender.set(Calendar.HOUR_OF_DAY, 5);
			mAppClientDemon.setRetryInterval("com.evtetec.smarthome.action.APP_CLIENT_WAKEUP", calender.getTimeInMillis());
		}
	}
}
