/*
 * Incoming door-station call screen. It rings and vibrates, shows the caller's address and a door
 * photo, and offers answer, ignore, reject and unlock. onCreate starts ringing and a 30 s
 * auto-ignore timer, onPrepareData checks the CallInEntity from the intent and subscribes to both
 * buses, and onPrepareView binds the views and starts the photo download. Buttons, the back key,
 * timers and pushed messages all end in phoneOffNow. It reads the isPushHangup, isAnswered,
 * isIgnore and isRejectAll flags to push a hang-up, release or reject the VoIP call, or send a
 * server reject. finishCallin and close then stop timers and finish.
 */
package com.evtetec.smarthome.appvoip.activity;

import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.bus.EventBusUtils;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.context.SuperActivity;
import android.framework.entity.FindJNode;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.framework.push.entity.MessageMEEntity;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.log.Log;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.reflect.Inner;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.smarthome.appvoip.R;
import com.evtetec.smarthome.appvoip.VoipClient;
import com.evtetec.smarthome.appvoip.call.CallFailReason;
import com.evtetec.smarthome.appvoip.call.VoipConfig;
import com.evtetec.smarthome.appvoip.entity.AppHangUpMessage;
import com.evtetec.smarthome.appvoip.entity.AutoHangUpCallMessage;
import com.evtetec.smarthome.appvoip.entity.BuildingAnswerMessage;
import com.evtetec.smarthome.appvoip.entity.CallInEntity;
import com.evtetec.smarthome.appvoip.entity.QueryResultMEEntity;
import com.evtetec.smarthome.appvoip.utils.URLProvider;
import com.smarthome.common.Constants;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.helper.SystemHelp;
import com.smarthome.common.mq.MECons;
import com.smarthome.common.mq.MQMessageType;
import com.smarthome.common.voip.event.BuildingHangUpMessage;
import com.smarthome.common.voip.event.CallFailed;
import com.smarthome.common.voip.event.CallRelease;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EntranceCallInActivity extends SuperActivity implements View.OnClickListener, View.OnTouchListener {
	private static String TAG = EntranceCallInActivity.class.getSimpleName();

	/** 响铃超时自动忽略时间:30秒 */
	private static final int IGNORE_DELAY = 30 * 1000;
	/** 门铃超时自动拒接时间:3分钟 */
	private static final int TURN_OFF_DELAY = 3 * 60 * 1000;
	/**
	 * Base drawable names for the answer panel background; setPannelPressedStateBackground appends
	 * "_02" to them once the call is answered.
	 */
	private static final String BG_PANNEL_DEFAULT = "bg_pannel_def";
	private static final String BG_PANNEL_REJECT = "bg_pannel_reject";
	private static final String BG_PANNEL_UNLOCK = "bg_pannel_unlock";
	private static final String BG_PANNEL_ANSWER = "bg_pannel_answer";
	private static final String BG_PANNEL_IGNORE = "bg_pannel_ignore";
	/** 加载图片最大次数,10次 */
	private static final int LOAD_IMAGE_MAX_TIMES = 10;
	/**
	 * Built in onPrepareData as homeName, or homeName-gateName when gateName is not empty, e.g.
	 * "Room 101" and "Gate 2" give "Room 101-Gate 2".
	 */
	private String mHomeAddr;
	/** 音乐播放器，来电响铃 */
	private MediaPlayer mMediaPlayer;
	/** 手机振动器 */
	private Vibrator vibrator;
	/** 来电信息 */
	private CallInEntity mCallInEntity;
	/**
	 * Logged-in user read from the session in onPrepareData; its sipNum is the identity sent in
	 * both account queries, and when it is null neither query runs.
	 */
	private LoginEntity mLoginEntity;
	/** 门口机图片加载器 */
	private DrawablePullover mDrawablePullover;
	/**
	 * Sends the server reject request and the HTTP unlock request.
	 */
	private DataPullover mDataPullover;
	/**
	 * Spin animation run on the refresh button while a photo download is in flight.
	 */
	private Animation mIBRefreshAnimation;
	private ProximitySensor mProximitySensor;
	/** 是否已经接听电话 */
	private boolean isAnswered;
	/** 成功接听过对方物业发来的接听请求 */
	private boolean isReceiveAnswer = false;
	/** 主动挂断电话 */
	private boolean isRejectAll;
	/** 主动忽略电话 */
	private boolean isIgnore;
	/** 收到门口机推送的挂断消息 */
	private boolean isPushHangup;
	/** 定时器，获取物业同意接听的线程池 */
	private ScheduledExecutorService mLoopAnswerService = null;
	/**
	 * Pending photo download, cancelled before each new loadCallImg so only the latest one is
	 * outstanding.
	 */
	private Future<?> mImgFuture;
	/**
	 * Set once any download returns an image; only read by the log line.
	 */
	private boolean isImageLoaded;
	/**
	 * Count of downloads that returned no image; never reset, so it caps automatic retries over
	 * the whole life of the screen at LOAD_IMAGE_MAX_TIMES.
	 */
	private int loadImageFailureTimes;
	/**
	 * Registered with EventBusUtils in onPrepareData and unregistered in onDestroy.
	 */
	private OnEBArrivedListener mEBArrivedListener;

	private RelativeLayout rlAnswerPannel;
	private TextView tvHomeAddr;
	private Chronometer chrTime;
	private ImageButton ibRefresh;
	private ImageView ivEntrancePhoto;
	private Button btnReject;
	private Button btnUnlock;
	private Button btnAnswer;
	private Button btnIgnore;
	/**
	 * Black overlay shown while the proximity sensor reports something near; see ProximitySensor.
	 */
	private ImageView ivBlack;
	private ImageView ivIgnoreDisable;
	private ImageView ivAnswerDisable;

	private ImageView hintRefresh;
	private ImageView hintUnlock;
	private ImageView hintHandUp;
	private ImageView hintIgnore;
	private ImageView hintAnswer; // 接听引导提示
	private ImageView hintHandsFree;
	/**
	 * Persisted record of which guide hints the user has already acted on.
	 */
	private HintPreference hintPreference;

	/**
	 * Main-thread handler for the 30 s and 3 min time limits, photo retries and the delayed
	 * finish; onDestroy clears all of its messages.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Re-sends acceptCall every 2 s after the user answers, until isReceiveAnswer turns true on a
	 * matching BuildingAnswerMessage or in unInit. It runs on the scheduler's worker thread;
	 * shutdownNow interrupts that thread, and the interrupted check then skips the accept.
	 */
	private final Runnable mLoopAnswerRunnable = new Runnable() {
		@Override
		public void run() {
			// 线程未被中断时才继续接听
			if (!Thread.interrupted()) {
				if (!isReceiveAnswer && checkCallInfo()) {
					VoipClient.getInstance().acceptCall(mCallInEntity.meCallId);
				}
			}
		}
	};
	// 30秒钟未操作，主动忽略本次门口机来电请求
	private final Runnable mStartTimeLimitRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isIgnore) {
				isIgnore = true;
				phoneOffNow();
			}
		}
	};

	// 3分钟无主动挂断指令，超时自动忽略本次门口机来电请求
	private final Runnable mAnswerTimeLimitRunnable = new Runnable() {
		@Override
		public void run() {
			phoneOffNow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showWhenLocked();
		setContentView(R.layout.act_entrance_answer);

		// Ringing and the 30 s timer start before any call data is checked; if onPrepareData later
		// finishes the screen, onDestroy stops the ringtone and the timer through stopRingVibrator
		// and unInit.
		startRingVibrator();
		startTimeLimitByRing();
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		mProximitySensor = new ProximitySensor();
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mIBRefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.progress);
		mEBArrivedListener = new OnEBArrivedListener();
		// Both buses are subscribed before the intent is read, so a finish() below is still
		// balanced by the unregister calls in onDestroy.
		EventBusUtils.register(mEBArrivedListener);
		MEBridge.subscribeMEEvent(mOnMEArrivedSubscriber);

		String actionFrom = "";
		Intent intent = getIntent();
		if (intent != null) {
			actionFrom = intent.getStringExtra("action_from");
			mCallInEntity = intent.getParcelableExtra("call_in_info");
			Log.i(TAG, "AC: from: " + actionFrom + ", " + mCallInEntity.toString());
		}
		// The screen proceeds only when the call info is valid and the intent carries action_from
		// "app_client"; any other source finishes at once.
		if (checkCallInfo() && "app_client".equals(actionFrom)) {
			mHomeAddr = Assert.notEmpty(mCallInEntity.gateName) ?
					mCallInEntity.homeName + "-" + mCallInEntity.gateName : mCallInEntity.homeName;
			mLoginEntity = (LoginEntity) SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
			// Checks the caller's account in the background; see startQueryCallNO.
			startQueryCallNO(mCallInEntity.byCaller);
		} else {
			finish();
		}
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		chrTime = (Chronometer) findViewById(R.id.chr_time);
		tvHomeAddr = (TextView) findViewById(R.id.tv_home_addr);
		ivEntrancePhoto = (ImageView) findViewById(R.id.iv_entrance_photo);
		ibRefresh = (ImageButton) findViewById(R.id.ib_refresh);

		rlAnswerPannel = (RelativeLayout) findViewById(R.id.rl_answer_pannel);
		btnReject = (Button) findViewById(R.id.btn_reject);
		btnUnlock = (Button) findViewById(R.id.btn_unlock);
		btnAnswer = (Button) findViewById(R.id.btn_answer);
		btnIgnore = (Button) findViewById(R.id.btn_ignore);
		ivBlack = (ImageView) findViewById(R.id.iv_black);
		ivIgnoreDisable = (ImageView) findViewById(R.id.iv_ignore_disable);
		ivAnswerDisable = (ImageView) findViewById(R.id.iv_answer_disable);

		hintRefresh = (ImageView) findViewById(R.id.hint_refresh);
		hintUnlock = (ImageView) findViewById(R.id.hint_unlock);
		hintHandUp = (ImageView) findViewById(R.id.hint_handup);
		hintIgnore = (ImageView) findViewById(R.id.hint_ignore);
		hintAnswer = (ImageView) findViewById(R.id.hint_answer);
		hintHandsFree = (ImageView) findViewById(R.id.hint_handsfree);

		ibRefresh.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		btnUnlock.setOnClickListener(this);
		btnAnswer.setOnClickListener(this);
		btnIgnore.setOnClickListener(this);

		// The call timer stays hidden until the user answers.
		chrTime.setVisibility(View.INVISIBLE);
		btnReject.setOnTouchListener(this);
		btnUnlock.setOnTouchListener(this);
		btnAnswer.setOnTouchListener(this);
		btnIgnore.setOnTouchListener(this);

		updateHomeAddr();
		initHintView();

		// The overlay consumes every touch, so while it covers the screen the buttons beneath get
		// none.
		if (ivBlack != null) {
			ivBlack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		// Start with the overlay hidden and not full screen; the proximity sensor toggles both.
		ViewUtils.gone(ivBlack);
		ViewUtils.unfullScreen(this);
		// The download starts only after the views are bound, since its callback updates ibRefresh
		// and ivEntrancePhoto.
		loadCallImg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Wakes and unlocks the screen on every resume; the proximity sensor listens only between
		// onResume and onPause.
		startWeakScreenAndUnlock();
		if (mProximitySensor != null) {
			mProximitySensor.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 释放弱锁并锁定屏幕
		stopWeakScreenAndUnlock();
		if (mProximitySensor != null) {
			mProximitySensor.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRingVibrator();
		unInit();
		// Drops pending timeouts, photo retries and the delayed finish posted by close.
		mHandler.removeCallbacksAndMessages(null);
		MEBridge.unsubscribeMEEvent(mOnMEArrivedSubscriber);
		EventBusUtils.unregister(mEBArrivedListener);
	}

	/** 检测来电信息有效性 */
	private boolean checkCallInfo() {
		return mCallInEntity != null && mCallInEntity.checkCallInfo();
	}

	/**
	 * Publishes an AppHangUpMessage with the photo session id to the caller's project topic;
	 * nothing is sent when the call info is invalid, the session id is empty or the message yields
	 * no JSON.
	 */
	private void pushBuildingHangup() {
		if (checkCallInfo() && Assert.notEmpty(mCallInEntity.photoSessionId)) {
			AppHangUpMessage appHangUpMessage = new AppHangUpMessage();
			appHangUpMessage.sessionId = mCallInEntity.photoSessionId;
			JSONObject dataJsonObject = appHangUpMessage.toJSONObject();
			if (dataJsonObject != null) {
				String data = dataJsonObject.toString();
				MEBridge.publish(MECons.getProjectTopicName(mCallInEntity.byCaller), data, 1);
			}
		}
	}

	/** 设置地址 */
	private void updateHomeAddr() {
		if (tvHomeAddr != null && Assert.notEmpty(mHomeAddr)) {
			tvHomeAddr.setText(mHomeAddr);
		}
	}

	/** 初始化引导提示界面 */
	private void initHintView() {
		// Each hint stays visible until its action has been performed once; the hands-free hint is
		// never shown here.
		hintPreference = new HintPreference(this);
		if (!hintPreference.refreshPerformed) {
			hintRefresh.setVisibility(View.VISIBLE);
		}
		if (!hintPreference.unlockPerformed) {
			hintUnlock.setVisibility(View.VISIBLE);
		}
		if (!hintPreference.handUpPerformed) {
			hintHandUp.setVisibility(View.VISIBLE);
		}
		if (!hintPreference.ignorePerformed) {
			hintIgnore.setVisibility(View.VISIBLE);
		}
		if (!hintPreference.answerPerformed) {
			hintAnswer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Schedules the accept loop with a 2 s initial delay and 2 s between runs. Once stopLoopAnswer
	 * has set isReceiveAnswer this does nothing, so the loop cannot restart on this screen.
	 */
	private synchronized void startLoopAnswer() {
		if (!isReceiveAnswer) {
			if (mLoopAnswerService == null) {
				mLoopAnswerService = Executors.newScheduledThreadPool(1);
			}
			mLoopAnswerService.scheduleWithFixedDelay(mLoopAnswerRunnable, 2, 2, TimeUnit.SECONDS);
		}
	}

	/**
	 * Sets isReceiveAnswer before shutdownNow, so a run already in progress skips acceptCall and
	 * later startLoopAnswer calls are refused; synchronized with startLoopAnswer so the flag and
	 * executor change together.
	 */
	private synchronized void stopLoopAnswer() {
		isReceiveAnswer = true;
		if (mLoopAnswerService != null) {
			mLoopAnswerService.shutdownNow();
		}
	}

	private void startTimeLimitByRing() {
		if (mHandler != null && mStartTimeLimitRunnable != null) {
			mHandler.postDelayed(mStartTimeLimitRunnable, IGNORE_DELAY);
		}
	}

	/**
	 * Removing a runnable that is not pending has no effect, so unInit calls both stop methods
	 * unconditionally.
	 */
	private void stopTimeLinitByRing() {
		if (mHandler != null && mStartTimeLimitRunnable != null) {
			mHandler.removeCallbacks(mStartTimeLimitRunnable);
		}
	}

	private void startTimeLimitByAnswer() {
		if (mHandler != null && mAnswerTimeLimitRunnable != null) {
			mHandler.postDelayed(mAnswerTimeLimitRunnable, TURN_OFF_DELAY);
		}
	}

	private void stopTimeLinitByAnswer() {
		if (mAnswerTimeLimitRunnable != null && mHandler != null) {
			mHandler.removeCallbacks(mAnswerTimeLimitRunnable);
		}
	}

	/** 门铃来电挂断处理
	 * 1.收到门口机推送的挂断消息：断开VoIP通话后关闭页面；
	 * 2.未接听且未忽略：驳回来电请求，选择驳回所有来电时还要给门口机推送挂断消息；
	 * 3.已接听或已忽略：已接听时给门口机推送挂断消息，断开VoIP通话后关闭页面 */
	public boolean phoneOffNow() {
		// Returns false only when the call info is invalid; the screen is then closed without
		// touching VoIP.
		boolean result = true;
		if (checkCallInfo()) {
			// Hang-up pushed by the door station: end the local VoIP call (release if answered,
			// reject otherwise) without pushing a hang-up back.
			if (isPushHangup) {
				// 收到挂断消息，不用再推送挂断消息
				if (VoipClient.getInstance().isVoipConnected()) {
					if (isAnswered) {
						VoipClient.getInstance().releaseCall(mCallInEntity.meCallId);
					} else {
						VoipClient.getInstance().rejectCall(mCallInEntity.meCallId);
					}
					mCallInEntity.meCallId = null;
				}
				finishCallin();
			} else if (isAnswered || isIgnore) {
				if (isAnswered) {
					pushBuildingHangup();
				}
				// 断开VoIP
				if (VoipClient.getInstance().isVoipConnected()) {
					if (isAnswered) {
						VoipClient.getInstance().releaseCall(mCallInEntity.meCallId);
					} else {
						VoipClient.getInstance().rejectCall(mCallInEntity.meCallId);
					}
					mCallInEntity.meCallId = null;
				}
				finishCallin();
			} else if (isRejectAll) {
				pushBuildingHangup();
				ignoreRequest();
			} else {
				isAnswered = true;
				ignoreRequest();
			}
		} else {
			finishCallin();
			result = false;
		}
		return result;
	}

	/** 加载呼入图片 */
	private void loadCallImg() {
		if (checkCallInfo()) {
			Log.i(TAG, "[loadCallImg]: mVoipAccount=" + mCallInEntity.byCaller + ",mPhotoSessionId=" + mCallInEntity.photoSessionId);
			if (mDrawablePullover != null) {
				// Cancels the previous future before starting a new download, so rapid refresh
				// taps leave one request per view update.
				Pullover.cancel(mImgFuture);
				if (ibRefresh != null) {
					ibRefresh.setEnabled(false);
					ibRefresh.startAnimation(mIBRefreshAnimation);
				}
				// The start time only feeds the duration in the log line.
				final long beginDownloadTime = System.currentTimeMillis();
				mImgFuture = mDrawablePullover.pullDrawable(null, URLProvider.getPhotographURL(mCallInEntity.byCaller,
						mCallInEntity.photoSessionId), 0, new Pullover.OnPullListener<Drawable>() {
					@Override
					public void onPulled(int position, Drawable image, String url) {
						long endDownloadTime = System.currentTimeMillis();
						if (mIBRefreshAnimation != null) {
							mIBRefreshAnimation.cancel();
						}
						if (ibRefresh != null) {
							ibRefresh.setEnabled(true);
							ibRefresh.clearAnimation();
						}
						if (image != null) {
							isImageLoaded = true;
							if (ivEntrancePhoto != null) {
								ivEntrancePhoto.setImageDrawable(image);
							}
						} else {
							// A null image counts as a failure and is retried after 1500 ms while
							// the count stays below LOAD_IMAGE_MAX_TIMES: failures 1 to 9 each
							// schedule a retry and the 10th does not, so at most 10 automatic
							// attempts run; the refresh button can still start more.
							loadImageFailureTimes++;
							if (loadImageFailureTimes < LOAD_IMAGE_MAX_TIMES && mHandler != null) {
								Log.d(TAG, "未获取到图片" + loadImageFailureTimes + "次");
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadCallImg();
									}
								}, 1500);
							}
						}
						Log.d(TAG, "ImageLoaded: " + isImageLoaded + ", t: " + (endDownloadTime - beginDownloadTime));
					}

					// A download error only restores the refresh button; it is not retried.
					@Override
					public void onError(int errorCode, String message) {
						if (mIBRefreshAnimation != null) {
							mIBRefreshAnimation.cancel();
						}
						if (ibRefresh != null) {
							ibRefresh.setEnabled(true);
							ibRefresh.clearAnimation();
						}
					}
				});
			}
		} else {
			Log.i(TAG, "[loadCallImg]: mVoipAccount = null, mPhotoSessionId = null");
		}
	}

	/**
	 * Closes unconditionally, since a null CallRelease satisfies the check in
	 * finishCallin(CallRelease).
	 */
	private void finishCallin() {
		finishCallin(null);
	}

	/** 结束接听 */
	private void finishCallin(CallRelease callRelease) {
		// Closes when there is no valid call info, no release event, a release with an empty id,
		// or one whose id equals meCallId; a CallRelease naming another call id is ignored and the
		// screen stays open.
		if (!checkCallInfo() || callRelease == null
				|| Assert.isEmpty(callRelease.callId) || callRelease.callId.equals(mCallInEntity.meCallId)) {
			stopRingVibrator();
			if (chrTime != null) {
				chrTime.stop();
			}
			close();
		}
	}

	/** 关闭当前页面 */
	private void close() {
		// Timers and the accept loop stop at once, while finish() is posted 1000 ms later;
		// onDestroy removes it if the activity is destroyed first.
		unInit();
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

	/** 停止循环接听和定时器 */
	private void unInit() {
		stopLoopAnswer();
		stopTimeLinitByRing();
		stopTimeLinitByAnswer();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key hangs up through the same decision as the buttons and still passes the
		// event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			phoneOffNow();
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 忽略来电 */
	private void ignoreRequest() {
		// Sends the server reject request for this home and gate; the screen closes on both reply
		// and error, with a toast when the reply is null or its result is not 0.
		if (checkCallInfo() && mDataPullover != null) {
			mDataPullover.pullData(URLProvider.getRejectIncomingCall(mCallInEntity.homeId, mCallInEntity.gateId),
					ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
						@Override
						public void onPulled(int position, ResultEntity data, String url) {
							finishCallin();
							if (data == null || data.result != 0) {
								ToastConsole.show(getResources().getString(R.string.toast_reject_faile));
							}
						}

						@Override
						public void onError(int errorCode, String message) {
							if (Assert.notEmpty(message)) {
								ToastConsole.show(message);
							} else {
								ToastConsole.show(getResources().getString(R.string.toast_reject_faile));
							}
							finishCallin();
						}
					});
		} else {
			finishCallin();
		}
	}

	/** 开锁 */
	private void unlockRequest(final boolean finishCallIn) {
		// finishCallIn true (unlock while ringing) sends the BEFORE_ANSWER type and closes the
		// screen after a reply; false (during a call) sends AFTER_ANSWER and keeps the call. Any
		// reply shows the success toast; errors show the server message or a default text.
		if (checkCallInfo() && mDataPullover != null) {
			mDataPullover.pullData(URLProvider.getOpenDoorUrl(mCallInEntity.homeId, mCallInEntity.gateId,
					finishCallIn ? Constants.UnlockType.BEFORE_ANSWER : Constants.UnlockType.AFTER_ANSWER),
					ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
						@Override
						public void onPulled(int position, ResultEntity data, String url) {
							ToastConsole.show(R.string.toast_unlock_success);
							if (finishCallIn) {
								finishCallin();
							}
						}

						@Override
						public void onError(int errorCode, String message) {
							ToastConsole.show((!Assert.notEmpty(message)
									? getString(R.string.toast_unlock_faile) : message));
						}
					});
		} else {
			ToastConsole.show(R.string.toast_unlock_faile);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ib_refresh) {
			loadCallImg();
			if (hintPreference != null && !hintPreference.refreshPerformed) {
				hintPreference.setRefreshPerformed(true);
				hintRefresh.setVisibility(View.GONE);
			}
		} else if (viewId == R.id.btn_ignore) {
			setPannelPressedStateBackground(BG_PANNEL_DEFAULT);
			isIgnore = true;
			phoneOffNow();
			if (hintPreference != null && !hintPreference.ignorePerformed) {
				hintPreference.setIgnorePerformed(true);
				ViewUtils.gone(hintIgnore);
			}
		} else if (viewId == R.id.btn_reject) {
			setPannelPressedStateBackground(BG_PANNEL_DEFAULT);
			isRejectAll = true;
			phoneOffNow();
			if (!hintPreference.handUpPerformed) {
				hintPreference.setHandUpPerformed(true);
				hintHandUp.setVisibility(View.GONE);
			}
		} else if (viewId == R.id.btn_unlock) {
			setPannelPressedStateBackground(BG_PANNEL_DEFAULT);
			// During a call the unlock runs on its own thread because queryCallNO blocks for up to
			// TIME_QUERY_TO_UNLOCK (6 000 ms). A reply confirming the caller's account sends DTMF
			// '#' on the live call; no login, VoIP down, no reply, another code or a negative
			// result falls back to the HTTP unlock.
			if (isAnswered) {
				ThreadPoolManager.startSingleThread(new Runnable() {
					@Override
					public void run() {
						if (null == mLoginEntity || null == mCallInEntity || !checkCallInfo()
								|| !VoipClient.getInstance().isVoipConnected()) {
							unlockRequest(false);
						} else {
							QueryResultMEEntity queryEntity = queryCallNO(mLoginEntity.sipNum,
									mLoginEntity.sipNum, mCallInEntity.byCaller, TIME_QUERY_TO_UNLOCK);
							if (queryEntity != null && queryEntity.code == MQMessageType.CODE_QUERY_RESULT) {
								if (queryEntity.result) {
									ECDevice.getECVoIPCallManager().sendDTMF(mCallInEntity.meCallId, DTMF_UNLOCK);
								} else {
									unlockRequest(false);
								}
							} else {
								unlockRequest(false);
							}
						}
					}
				}, "QUERY_CALL_NO_THREAD");
			} else {
				// While ringing, unlock over HTTP and close the screen once it replies.
				unlockRequest(true);
			}
			if (!hintPreference.unlockPerformed) {
				hintPreference.setUnlockPerformed(true);
				hintUnlock.setVisibility(View.GONE);
			}
		} else if (viewId == R.id.btn_answer) {
			setPannelPressedStateBackground(BG_PANNEL_DEFAULT);
			// The 30 s auto-ignore is cancelled even when the answer below fails.
			stopTimeLinitByRing();
			if (checkCallInfo() && !isAnswered) {
				stopRingVibrator();
				// After this first acceptCall, startLoopAnswer keeps resending it every 2 s until
				// the door station confirms with a BuildingAnswerMessage.
				VoipClient.getInstance().acceptCall(mCallInEntity.meCallId);
				if (chrTime != null) {
					chrTime.setVisibility(View.VISIBLE);
					chrTime.setBase(SystemClock.elapsedRealtime());
					chrTime.start();
				}
				isAnswered = true;
				// 屏蔽忽略和接听按键
				ViewUtils.visible(ivIgnoreDisable);
				if (btnIgnore != null) {
					btnIgnore.setEnabled(false);
				}
				ViewUtils.visible(ivAnswerDisable);
				if (btnAnswer != null) {
					btnAnswer.setEnabled(false);
				}
				startTimeLimitByAnswer();
				if (hintPreference != null && !hintPreference.answerPerformed) {
					hintPreference.setAnswerPerformed(true);
					ViewUtils.gone(hintAnswer);
				}
				if (hintPreference != null && !hintPreference.ignorePerformed) {
					ViewUtils.gone(hintIgnore);
				}
				startLoopAnswer();
			} else {
				Log.e(TAG, "CI: call error");
				phoneOffNow();
				ToastConsole.show(R.string.toast_voip_line_off);
			}
		}
	}

	/** 设置面板按下状态背景 */
	private void setPannelPressedStateBackground(String resName) {
		// Appends "_02" once answered, e.g. BG_PANNEL_ANSWER gives "bg_pannel_answer" while
		// ringing and "bg_pannel_answer_02" during the call.
		if (rlAnswerPannel != null) {
			if (isAnswered) {
				rlAnswerPannel.setBackgroundResource(android.framework.E.getIdentifier(resName + "_02", "drawable"));
			} else {
				rlAnswerPannel.setBackgroundResource(android.framework.E.getIdentifier(resName, "drawable"));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer-index bits so multi-touch actions compare as plain down and
		// up.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			int viewId = v.getId();
			if (viewId == R.id.btn_reject) {
				setPannelPressedStateBackground(BG_PANNEL_REJECT);
			} else if (viewId == R.id.btn_unlock) {
				setPannelPressedStateBackground(BG_PANNEL_UNLOCK);
			} else if (viewId == R.id.btn_answer) {
				setPannelPressedStateBackground(BG_PANNEL_ANSWER);
			} else if (viewId == R.id.btn_ignore) {
				setPannelPressedStateBackground(BG_PANNEL_IGNORE);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			setPannelPressedStateBackground(BG_PANNEL_DEFAULT);
		}

		// Returning false leaves the event unconsumed, so the button still gets its click and
		// onClick runs after this background change.
		return false;
	}

	/** 开启振动和响铃 */
	private void startRingVibrator() {
		try {
			// Plays the default ringtone on the ring stream in a loop; a failure is only logged
			// and the vibration still starts.
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		try {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Durations are in ms and alternate off and on; repeat index 2 means after the first
			// 800 off and 150 on pass it loops from index 2, i.e. 400 ms off and 130 ms on until
			// cancelled.
			long[] pattern = {800, 150, 400, 130}; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, 2);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/** 结束振动和响铃 */
	private void stopRingVibrator() {
		// Both fields are set to null after stopping, so the later calls from finishCallin,
		// callFailed, answer and onDestroy do nothing.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (vibrator != null) {
			try {
				vibrator.cancel();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			vibrator = null;
		}
	}

	/** 开启了弱锁并且唤醒了屏幕 */
	private void startWeakScreenAndUnlock() {
		try {
			SystemHelp.weakUpScreenOn(this);
			SystemHelp.unlockScreen(this);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/** 释放弱锁并锁定屏幕 */
	private void stopWeakScreenAndUnlock() {
		// Calls SystemHelp.lockScreen before releaseWeakLock; exceptions are only logged so
		// onPause always completes.
		try {
			SystemHelp.lockScreen(this);
			SystemHelp.releaseWeakLock();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/** 暂停弱锁 */
	private void pauseWeakScreenAndUnlock() {
		// Only releases, without locking the screen as stopWeakScreenAndUnlock does.
		try {
			SystemHelp.releaseWeakLock();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/** 开始推送消息查询VOIP账号是否有效 */
	private void startQueryCallNO(final String byCaller) {
		// Runs on its own thread because queryCallNO blocks for up to TIME_QUERY_CALL_ID (10 000
		// ms). The screen closes only when the user has not answered and the reply carries
		// CODE_QUERY_RESULT with a false result; no reply or another code leaves the call ringing.
		ThreadPoolManager.startSingleThread(new Runnable() {
			@Override
			public void run() {
				if (mLoginEntity != null) {
					QueryResultMEEntity queryEntity = queryCallNO(mLoginEntity.sipNum,
							mLoginEntity.sipNum, byCaller, TIME_QUERY_CALL_ID);
					if (!isAnswered && queryEntity != null && queryEntity.code == MQMessageType.CODE_QUERY_RESULT) {
						if (!queryEntity.result) {
							ToastConsole.show(R.string.toast_voip_line_off);
							finishCallin();
						}
					}
				} else {
					Log.e(TAG, "LE: LoginEntity is null");
				}
			}
		}, "QUERY_CALL_NO_THREAD");
	}

	/**
	 * Publishes a QueryRequestEntity to the caller's project topic naming the user topic as reply
	 * topic, then waits in MEBridge.waittingForTopicMessage for a QueryResultMEEntity with
	 * waitTime as limit. Returns null when any argument is empty; a timeout of 0 or less becomes
	 * 10 000 ms.
	 */
	private QueryResultMEEntity queryCallNO(String userId, String sipNO, String byCaller, int timeout) {
		QueryResultMEEntity queryEntity = null;
		if (Assert.notEmpty(userId) && Assert.notEmpty(sipNO) && Assert.notEmpty(byCaller)) {
			String subscribeTopic = MECons.getUserTopicName(userId);
			String publishTopic = MEBridge.formatProjectTopicName(byCaller);
			String publishMessage = (new QueryRequestEntity(sipNO, subscribeTopic)).toJSONObject().toString();
			long startTime = System.currentTimeMillis();
			int waitTime = timeout <= 0? TIME_QUERY_CALL_ID : timeout;
			queryEntity = MEBridge.waittingForTopicMessage(publishTopic, publishMessage, subscribeTopic,
					QueryResultMEEntity.class, waitTime);
			Log.d(TAG, "AC: queryCallNO: " + (System.currentTimeMillis() - startTime));
		}
		return queryEntity;
	}

	/**
	 * Request sent by queryCallNO: querySIPId holds the SIP number to check and replyTopic the
	 * topic to answer on, bound to the JSON paths $qsip and $reply.
	 */
	@Inner
	private class QueryRequestEntity extends MessageMEEntity {
		private static final long serialVersionUID = 1L;

		@FindJNode(jpath = "$qsip")
		public String querySIPId;

		@FindJNode(jpath = "$reply")
		public String replyTopic;

		public QueryRequestEntity(String sipId, String replyTopic) {
			super();
			this.code = -201;
			this.t = System.currentTimeMillis();
			this.querySIPId = sipId;
			this.replyTopic = replyTopic;
		}
	}

	/**
	 * Pushed-message handlers; each acts only when the message's session id equals this call's
	 * photoSessionId and an account id also matches, so messages for other calls are ignored.
	 */
	public final OnMEArrivedSubscriber mOnMEArrivedSubscriber = new OnMEArrivedSubscriber() {
		@EventSubscribe
		public void buildingHangupMEArrived(BuildingHangUpMessage hangupMesssge) {
			Log.d(TAG, "hang up by building");
			if (hangupMesssge != null && Assert.notEmpty(hangupMesssge.sessionId) && Assert.notEmpty(hangupMesssge.deviceVoip)
					&& mCallInEntity != null && hangupMesssge.deviceVoip.equals(mCallInEntity.byCaller)
					&& hangupMesssge.sessionId.equals(mCallInEntity.photoSessionId)) {
				// isPushHangup makes phoneOffNow end the call locally without pushing a hang-up
				// back.
				isPushHangup = true;
				phoneOffNow();
			}
		}

		@EventSubscribe
		public void AutoHangupMEArrived(AutoHangUpCallMessage hangUpMessage) {
			Log.d(TAG, "auto hang up by building");
			// Matches on the session id and this phone's own VoIP account rather than the door
			// station's.
			if (hangUpMessage != null && Assert.notEmpty(hangUpMessage.sessionId) && hangUpMessage.sessionId.equals(mCallInEntity.photoSessionId)
					&& Assert.notEmpty(hangUpMessage.voipId) && hangUpMessage.voipId.equals(VoipConfig.voipAccount)) {
				isPushHangup = true;
				phoneOffNow();
			}
		}

		@EventSubscribe
		public void BuildingAnswerMEArrived(BuildingAnswerMessage answerMessage) {
			Log.d(TAG, "receive answer by building");
			if (answerMessage != null && Assert.notEmpty(answerMessage.sessionId) && answerMessage.sessionId.equals(mCallInEntity.photoSessionId)
					&& Assert.notEmpty(answerMessage.deviceVoip) && answerMessage.deviceVoip.equals(mCallInEntity.byCaller)
					&& Assert.notEmpty(answerMessage.voipId) && answerMessage.voipId.equals(VoipConfig.voipAccount)) {
				// The door station confirmed the answer, so the accept retry loop stops for good.
				stopLoopAnswer();
			}
		}
	};

	/**
	 * Call lifecycle events, delivered on the main thread.
	 */
	private class OnEBArrivedListener {
		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void callReleased(CallRelease callRelease) {
			finishCallin(callRelease);
		}

		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void callFailed(CallFailed callFailed) {
			// Same matching rule as finishCallin: closes unless the failure names a different call
			// id, showing the failure reason as a toast.
			if (!checkCallInfo() || callFailed == null || !Assert.notEmpty(callFailed.getCallId())
					|| callFailed.getCallId().equals(mCallInEntity.meCallId)) {
				if (callFailed != null) {
					ToastConsole.show(CallFailReason.getCallFailReason(callFailed.getFailedReason()));
				}
				stopRingVibrator();
				if (chrTime != null) {
					chrTime.stop();
				}
				close();
			}
		}
	}

	/**
	 * Blanks the screen while something is near the proximity sensor; started in onResume and
	 * stopped in onPause.
	 */
	private class ProximitySensor implements SensorEventListener {
		private final SensorManager mSensorManager;
		private Sensor mSensor;
		private float mMaxRange;

		public ProximitySensor() {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}

		public void start() {
			if (!(mSensorManager == null)) {
				try {
					if (mSensor == null) {
						mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					}
					// The near threshold is half the sensor's maximum range, e.g. 5.0 gives 2.5; a
					// range of 0 never registers, and without a sensor the exception is logged.
					mMaxRange = mSensor.getMaximumRange() / 2.0f;
					if (mMaxRange > 0) {
						mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
					}
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
		}

		public void stop() {
			// Unregisters only when start registered; clearing mSensor makes the next start look
			// it up again.
			if (!(mSensorManager == null || mMaxRange <= 0 || mSensor == null)) {
				mSensorManager.unregisterListener(this);
				mSensor = null;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// A reading below the threshold, e.g. 0 against 2.5, shows the black overlay in
				// full screen; any other reading or a malformed event hides it.
				if (event != null && event.values != null && event.values.length > 0
						&& mMaxRange > 0 && event.values[0] < mMaxRange) {
					ViewUtils.visible(ivBlack);
					ViewUtils.fullScreen(EntranceCallInActivity.this);
				} else {
					ViewUtils.gone(ivBlack);
					ViewUtils.unfullScreen(EntranceCallInActivity.this);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Per-hint flags in a private SharedPreferences file. The fields are read once in the
	 * constructor; setters commit to storage synchronously but leave the fields unchanged, so a
	 * new value shows on the next screen.
	 */
	private class HintPreference {
		private static final String FILE_NAME = "com.evtetec.smart_community.hint_preference";

		private static final String KEY_REFRESH = "KEY_REFRESH";
		private static final String KEY_UNLOCK = "KEY_UNLOCK";
		private static final String KEY_HAND_UP = "KEY_HAND_UP";
		private static final String KEY_IGNORE = "KEY_IGNORE";
		private static final String KEY_ANSWER = "KEY_ANSWER";
		private static final String KEY_HANDS_FREE = "KEY_HANDS_FREE";

		private SharedPreferences sp;
		private boolean refreshPerformed;
		private boolean unlockPerformed;
		private boolean handUpPerformed;
		private boolean ignorePerformed;
		private boolean answerPerformed;
		private boolean handsFreePerformed;

		public HintPreference(Context context) {
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			refreshPerformed = sp.getBoolean(KEY_REFRESH, false);
			unlockPerformed = sp.getBoolean(KEY_UNLOCK, false);
			handUpPerformed = sp.getBoolean(KEY_HAND_UP, false);
			ignorePerformed = sp.getBoolean(KEY_IGNORE, false);
			answerPerformed = sp.getBoolean(KEY_ANSWER, false);
			handsFreePerformed = sp.getBoolean(KEY_HANDS_FREE, false);
		}

		public void setRefreshPerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_REFRESH, value).commit();
			}
		}

		public boolean getRefreshPerformed() {
			return refreshPerformed;
		}

		public void setUnlockPerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_UNLOCK, value).commit();
			}
		}

		public boolean getUnlocPerformed() {
			return unlockPerformed;
		}

		public void setHandUpPerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_HAND_UP, value).commit();
			}
		}

		public boolean getHandUpPerformed() {
			return handUpPerformed;
		}

		public void setIgnorePerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_IGNORE, value).commit();
			}
		}

		public boolean getIgnorePerformed() {
			return ignorePerformed;
		}

		public void setAnswerPerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_ANSWER, value).commit();
			}
		}

		public boolean getAnswerPerformed() {
			return answerPerformed;
		}

		public void setHandsFreePerformed(boolean value) {
			if (sp != null) {
				sp.edit().putBoolean(KEY_HANDS_FREE, value).commit();
			}
		}

		public boolean getHandsFreePerformed() {
			return handsFreePerformed;
		}
	}

	private static final String KEY_NAME = "nickname";
	private static final String KEY_TEL = "tel";
	/**
	 * Wait limit for the account query made while ringing, also the default in queryCallNO.
	 */
	private static final int TIME_QUERY_CALL_ID = 10 * 1000;
	/**
	 * Shorter wait limit for the query made when unlocking during a call.
	 */
	private static final int TIME_QUERY_TO_UNLOCK = 6 * 1000;
	/**
	 * Tone sent on the live call to unlock once the caller's account is confirmed.
	 */
	private static final char DTMF_UNLOCK = '#';
}
