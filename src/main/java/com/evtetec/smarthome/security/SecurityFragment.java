/*
 * Runs the security home screen: a live camera panel played through LibVLC on a TextureView, a
 * horizontal strip of camera thumbnails, and a short list of recent alarms. Setup builds the media
 * player, then pulls the camera list and the first page of alarms. The first camera becomes both
 * selected and playing, and autoPlayMonitor starts it once the surface, visibility and Wi‑Fi
 * conditions all hold. play() is a three-stage chain driven by bit flags: a mobile-network
 * confirmation, a fetch of a fresh stream URL and duration, and then the media start with a timed
 * stop. Delayed UI work goes through mHandler messages, and two inner helpers hold the selection,
 * play and per-camera state that these paths share.
 */
package com.evtetec.smarthome.security;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.bus.OnEBArrivedListener;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.builder.FilePathBuilder;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.log.Log;
import android.media.AudioManager;
import android.net.Uri;
import android.network.NetState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.security.entity.AlarmEntity;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.security.entity.MonitorEntity;
import com.evtetec.smarthome.security.entity.NewMonitorPlayEntity;
import com.evtetec.smarthome.view.AlarmTimeLineItemView;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.view.NewConfirmWrapperDialog;
import com.evtetec.smarthome.view.TriangleView;
import com.evtetec.smarthome.vlc.VLCInstance;
import com.smarthome.common.SuperSession;
import com.smarthome.common.entity.LoginEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The annotation wires these ids to onClick; the player controls and share/deploy panels are wired
 * by hand in onPrepareViewClick, so both sets end in the same switch.
 */
@SetOnClickListener({R.id.ib_vedio_play, R.id.ib_setting, R.id.alarm_list_more, R.id.ll_no_vedio} )
public class SecurityFragment extends NavigationFragment implements View.OnClickListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "SecurityFragment";
    // Message codes handled by mHandler; each delayed action is queued under its own code so it
    // can be cancelled with removeMessages before being rescheduled.
    private static final int MAG_SHOW_MEDIA_CONTROLLER_PANEL = 1;
    private static final int MAG_HIDE_MEDIA_CONTROLLER_PANEL = 2;
    private static final int MAG_SWITCH_MONITOR              = 3;
    private static final int MAG_DELAY_CLEAR_LOADING         = 4;
    private static final int MAG_DELAY_SNAPSHOT              = 5;
    private static final int MAG_DELAY_STOP_PLAY             = 6;
    // Number of alarms requested for the home list; the full list is opened from the "more" link.
    private static final int ALARM_LIST_PAGE_SIZE            = 5;

    // Bit flags for play(flag); they are OR-ed as the chain advances, e.g. 0x1 | 0x2 = 0x3 means
    // "network already confirmed and URL already fetched", which reaches the final start branch.
    public static final byte MONITOR_NO_FORCE_PLAY = 0x0;
    public static final byte MONITOR_FORCE_PLAY = 0x1;
    public static final byte MONITOR_GET_URL = 0x2;

    // Read from the session in onPrepareData; its resident id goes into the monitor-list and
    // share/cancel-share URLs, so onPrepareData must run before any of those requests.
    LoginEntity mLoginEntity;

    // Both dialogs are created lazily on first use and then reused, with their positive listener
    // replaced on every show.
    private NewConfirmWrapperDialog mAlertDialog, mConfirmDialog;

    // Created in onPrepareData; refreshMonitorData, refreshAlarmData and every play/share/deploy
    // request depend on it existing first.
    private DataPullover mDataPullOver;

    @FindView(R.id.fl_vedio_panel)
    FrameLayout mFlVedioPanel;
    @FindView(R.id.ib_vedio_play)
    private ImageButton       mIbVedioPlay;
    @FindView(R.id.ib_thumb_play)
    private ImageButton       mIbThumbPlay;
    @FindView(R.id.ib_slience)
    private ImageButton       mIbSlience;
    @FindView(R.id.tv_vedio_title)
    private TextView          mTvVedioTitle;
    @FindView(R.id.ib_full_screen)
    private ImageButton       mIbFullScreen;
    @FindView(R.id.ll_sub)
    private LinearLayout      mLLSub;

    @FindView(R.id.iv_is_share)
    private ImageView         mIvIsShare;
    @FindView(R.id.iv_monitor_depoly)
    private ImageView         mIvMonitorDeploy;
    @FindView(R.id.tv_monitor_deploy)
    private TextView          mTvMonitorDeploy;
    @FindView(R.id.tv_monitor_share)
    private TextView          mTvMonitorShare;

    @FindView(R.id.sf_vedio)
    private TextureView mSfVedio;

    @FindView(R.id.ll_load_failed_panel)
    private LinearLayout      mLLLoadFailedPanel;
    @FindView(R.id.tv_vedio_load_failed)
    private TextView          mTvVedioLoadFailed;
    @FindView(R.id.iv_vedio_refresh)
    private ImageView         mIvVedioRefresh;
    @FindView(R.id.img_data_loading)
    private ImageView         mIMGDataLoading;

    @FindView(R.id.rl_hub)
    private RelativeLayout    mRlHub;
    @FindView(R.id.ll_panel_share)
    private LinearLayout      mLLPanelShare;
    @FindView(R.id.ll_panel_deploy)
    private LinearLayout      mLLPanelDeploy;
    @FindView(R.id.ll_monitor_control)
    private LinearLayout      mLLMonitorControl;

    @FindView(R.id.hsv_all_vedio)
    private HorizontalScrollView mHsvAllVedio;
    @FindView(R.id.ll_all_vedio)
    private LinearLayout      mLLAllVedio;

    @FindView(R.id.ll_empty_alarm)
    LinearLayout mLLEmptyAlarm;

    @FindView(R.id.ll_no_vedio)
    private LinearLayout      llNoVedio;

    @FindView(R.id.ib_setting)
    private ImageButton       mIbSetting;

    @FindView(R.id.ll_alarm_content)
    private LinearLayout      mLLAlarmContent;

    @FindView(R.id.ll_alarm_more)
    private LinearLayout      mLLAlarmMore;
    @FindView(R.id.alarm_list_more)
    TextView mTvAlarmListMore;

    @FindView(R.id.sv_root)
    private ScrollView mScrollView;

    // Video output of mediaPlayer; it is attached to mSfVedio when the surface appears and
    // detached by pausePlay(true).
    private IVLCVout vlcVout;
    // Layout callback that records the decoded video size and refits the TextureView; it is added
    // to the vout only when the surface becomes available.
    private IVLCVout.Callback callback;
    private MediaPlayer mediaPlayer;

    // Kept as a field because stopMediaPlayer clears the player's listener and play()/resumePlay
    // must put this same instance back.
    private MediaPlayer.EventListener eventListener;

    // Spinner animation for the refresh icon; isVedioLoading tells "loading" apart from "failed"
    // by whether this exact instance is attached.
    Animation accelateAnim;

    // Last read orientation; it is refreshed from the configuration right before each
    // orientation-specific icon is chosen.
    int ori = 1;

    // Set once either surface callback has run; no shown code resets it, so it marks "a surface
    // existed at least once" and gates autoplay and resumePlay.
    boolean mIsSurfaceAvilable = false;

    // Null until the camera list arrives (and again during a refresh), so every lookup in
    // MonitorPlayStatusAssist returns null in that window.
    private MonitorEntity mMonitorEntity;

    // Alarms currently listed; addAlarmDetailView uses its emptiness to decide whether the
    // placeholder must be cleared, so it has to stay in step with mLLAlarmContent.
    private final Vector<AlarmMeta> mAlarmMetaList = new Vector<>();

    // Per-camera state of the stream being played: share/deploy flags, pause/playing flags and the
    // decoded video size.
    MonitorProperty mMonitorProperty = new MonitorProperty();
    // Selection and play indexes, stop sign and user toggles such as silence, full screen and
    // mobile-network permission.
    MonitorPlayStatusAssist mMonitorAssist = new MonitorPlayStatusAssist();

    /**
     * Message Handler
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on the main thread, so every branch may touch views directly.
            switch (msg.what) {
                case MAG_SHOW_MEDIA_CONTROLLER_PANEL:
                    mRlHub.setVisibility(View.VISIBLE);
                    // The share/deploy control column is shown only for monitor type 1; other
                    // types get just the bottom hub.
                    mLLMonitorControl.setVisibility(mMonitorProperty.mMonitorType == 1 ? View.VISIBLE : View.GONE);
                    break;
                case MAG_HIDE_MEDIA_CONTROLLER_PANEL:
                    mRlHub.setVisibility(View.GONE);
                    mLLMonitorControl.setVisibility(View.GONE);
                    break;
                // arg1 is the previously selected index and arg2 the newly tapped one; the
                // snapshot is taken only if the old one is still the playing camera, so its
                // thumbnail keeps the last frame before the switch.
                case MAG_SWITCH_MONITOR:
                    int srcSwitchPos = msg.arg1;
                    int destSwitchPos = msg.arg2;
                    MonitorEntity.MonitorMeta selMonitorMeta = null;
                    if(msg.obj != null) {
                        selMonitorMeta = (MonitorEntity.MonitorMeta)msg.obj;
                    }
                    if(mMonitorAssist.getPlayMonitorIndex() == srcSwitchPos) {
                        mMonitorProperty.takeMonitorSnapshot();
                    }
                    mMonitorAssist.playMonitor(destSwitchPos);
                    play(selMonitorMeta);
                    break;
                // Queued 5 s after the Playing event by hideAllVedioCenterPanel, to hide the
                // spinner once the stream has settled.
                case MAG_DELAY_CLEAR_LOADING:
                    mLLLoadFailedPanel.setVisibility(View.GONE);
                    mIvVedioRefresh.setVisibility(View.GONE);
                    mIvVedioRefresh.clearAnimation();
                    break;
                // Queued 3 s after video output appears; if the user switched cameras in between,
                // the playing index no longer equals arg1 and no snapshot is taken, so a frame is
                // never saved under the wrong camera.
                case MAG_DELAY_SNAPSHOT:
                    int pos = msg.arg1;
                    if(pos == mMonitorAssist.getPlayMonitorIndex()){
                        takeSnapshot(pos);
                    }
                    break;
                // The stop message carries the sign made when the stream started; play() makes a
                // new sign (it includes the current time) on every start, so a stop left over from
                // an earlier stream never matches and is ignored.
                case MAG_DELAY_STOP_PLAY:
                    if(msg.obj != null){
                        String sign = String.valueOf(msg.obj);
                        if(Assert.notEmpty(sign) && sign.equals(mMonitorAssist.getSign())){
                            stopPlay();
                        }
                    }
                    break;
            }
        }
    };

    // Opens the detail screen for a tapped alarm row; only AlarmTimeLineItemView rows carry an
    // AlarmMeta.
    private View.OnClickListener mAlarmItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Assert.isInstanceOf(AlarmTimeLineItemView.class, v)) {
                SecurityUtils.startAlarmDetailActivity(getContext(), ((AlarmTimeLineItemView) v).getAlarmMeta());
            }
        }
    };

    // Handles taps on a thumbnail in the camera strip.
    private View.OnClickListener mMonitorItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The item's index is stored as text in a tv_pos view by updateThumbVedioItem, and
            // read back here.
            TextView tvPos = (TextView) v.findViewById(R.id.tv_pos);
            String viewIndex = tvPos.getText().toString();
            if (Assert.notEmpty(viewIndex)) {
                try {
                    int vi = Integer.valueOf(viewIndex);
                    // Re-tapping the selected camera does nothing, and a switch needs an existing
                    // selection, so taps made before the list has loaded are ignored.
                    if (vi != mMonitorAssist.getSelectMonitorIndex() && mMonitorAssist.hasSelectMonitor()) {
                        updateThumbVedioItem(mMonitorAssist.getSelectMonitorIndex(), false);
                        updateThumbVedioItem(vi, true);
                        MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getMonitorMeta(vi);
                        updateVedioPlayPanel(selMonitorMeta);

                        // Pending switches are dropped and the new one delayed by 1 s, so quick
                        // taps across several thumbnails only start the last one; arg1 is read
                        // before selectMonitor(vi) so it still holds the old index.
                        mHandler.removeMessages(MAG_SWITCH_MONITOR);
                        Message msg = Message.obtain();
                        msg.what = MAG_SWITCH_MONITOR;
                        msg.arg1 = mMonitorAssist.getSelectMonitorIndex();
                        msg.arg2 = vi;
                        msg.obj = selMonitorMeta;
                        mHandler.sendMessageDelayed(msg, 1000);

                        mMonitorAssist.selectMonitor(vi);
                    }
                } catch (Exception e) {
                    android.log.Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    // Public so the event bus registration in onActivityCreated can reach the @EventSubscribe
    // method; it is unregistered in onDestroy.
    public final OnEBArrivedListener mAlarmArrivedListener = new OnEBArrivedListener() {

        @SuppressWarnings("unused")
        @EventSubscribe
        public void onAlarmMetaArrived(AlarmMeta alarmMeta) {

            // The view is added before the list insert on purpose: while mAlarmMetaList is still
            // empty, addAlarmDetailView first clears the empty placeholder, so the first live
            // alarm replaces it.
            addAlarmDetailView(0, alarmMeta);
            if (alarmMeta != null) {
                mAlarmMetaList.add(0, alarmMeta);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the @FindView fields are bound from this layout before
        // onPrepareView uses them.
        return inflater.inflate(R.layout.fragment_security_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subscribes to live alarm pushes so new alarms appear at the top without a refresh.
        SecurityUtils.register(mAlarmArrivedListener);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isRecreate) throws Exception {
        super.onPrepareData(extraBundle, isRecreate);

        // Created before onPrepareView, which uses it immediately for the monitor and alarm
        // requests.
        mDataPullOver = new DataPullover();
        mLoginEntity = SuperSession.getAppSessionByKey("userInfo", LoginEntity.class);
    }

    @Override
    public void onPrepareView() throws Exception {
        // Builds the player and its listeners, then starts both data pulls; the player must exist
        // before the pulls, because their callbacks can reach play().
        super.onPrepareView();

        onPrepareViewClick();

        accelateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.accelerate_progress);
        // The LibVLC instance comes from VLCInstance; this player is released and the instance
        // torn down in onDestroy.
        mediaPlayer = new MediaPlayer(LibVLC());
        vlcVout = mediaPlayer.getVLCVout();
        eventListener = new MediaPlayer.EventListener() {
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    // Opening shows the pause icon and the spinner while the stream connects.
                    case MediaPlayer.Event.Opening:
                        ori = getResources().getConfiguration().orientation;
                        mIbThumbPlay.setImageResource( ori == Configuration.ORIENTATION_LANDSCAPE
                                ? R.drawable.icon_video_suspend_ls : R.drawable.icon_video_suspend );
                        showVedioLoading();
                        break;
                    // Playing hides the centre panels and schedules the spinner clear.
                    case MediaPlayer.Event.Playing:
                        ori = getResources().getConfiguration().orientation;
                        mIbThumbPlay.setImageResource( ori == Configuration.ORIENTATION_LANDSCAPE
                                ? R.drawable.icon_video_suspend_ls : R.drawable.icon_video_suspend );
                        hideAllVedioCenterPanel();

                        mMonitorProperty.playing();
                        // isPaused is cleared by resumePlay right after play() starts the media,
                        // so it is true here only if the user pressed pause while the stream was
                        // still opening; the player is then paused as soon as it starts.
                        if(mMonitorProperty.isPause() && mediaPlayer != null){
                            mediaPlayer.pause();
                        }
                        break;
                    case MediaPlayer.Event.Paused:
                        ori = getResources().getConfiguration().orientation;
                        mIbThumbPlay.setImageResource( ori == Configuration.ORIENTATION_LANDSCAPE
                                ? R.drawable.icon_video_play_ls : R.drawable.icon_video_play );
                        showVedioPlay();
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        showVedioLoadFailed();
                        break;
                    // These events share one branch; only EndReached acts, restarting the playing
                    // camera through play(), which fetches a new URL, since a fetched stream ends
                    // after its duration.
                    case MediaPlayer.Event.EndReached:
                    case MediaPlayer.Event.TimeChanged:
                    case MediaPlayer.Event.PositionChanged:
                    case MediaPlayer.Event.SeekableChanged:
                    case MediaPlayer.Event.PausableChanged:
                    case MediaPlayer.Event.ESAdded:
                    case MediaPlayer.Event.ESDeleted:
                        if(MediaPlayer.Event.EndReached == event.type
                                && mMonitorAssist.getPlayMonitorIndex() >= 0){
                            MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getPlayMonitorMeta();
                            play(selMonitorMeta);
                        }
                        break;
                    // Once frames are rendered, a thumbnail snapshot of the playing camera is
                    // scheduled 3 s later, so the saved frame is not an empty first frame.
                    case MediaPlayer.Event.Vout:
                        Message msg = Message.obtain();
                        msg.what = MAG_DELAY_SNAPSHOT;
                        msg.arg1 = mMonitorAssist.getPlayMonitorIndex();
                        mHandler.sendMessageDelayed(msg, 3000);
                        break;
                }
            }
        };

        // Keeps the screen awake while the video view is shown.
        mSfVedio.setKeepScreenOn(true);
        mSfVedio.setSurfaceTextureListener(this);
        mediaPlayer.setEventListener(eventListener);
        // onNewLayout stores the video size, then resetPlayVedio refits the TextureView to the
        // panel while keeping the aspect ratio.
        callback = new IVLCVout.Callback() {

            @Override
            public void onNewLayout(IVLCVout vout, int width, int height, int arg3, int arg4, int arg5, int arg6) {
                try {
                    mMonitorProperty.videoWidth = width;
                    mMonitorProperty.videoHight = height;
                    resetPlayVedio();
                } catch (Exception ex) {
                    android.log.Log.e(TAG, ex.getMessage(), ex);
                }
            }

            @Override
            public void onSurfacesCreated(IVLCVout ivlcVout) {

            }

            @Override
            public void onSurfacesDestroyed(IVLCVout ivlcVout) {

            }
        };

        // Both pulls run concurrently; the monitor result drives selection and autoplay, the alarm
        // result fills the list.
        refreshMonitorData();

        refreshAlarmData();
    }


    // Clears the thumbnail strip and the entity before pulling, so index lookups return null until
    // the new list arrives.
    private void refreshMonitorData() {
        mLLAllVedio.removeAllViewsInLayout();
        mMonitorEntity = null;
        mDataPullOver.pullData(SecurityUtils.getMonitorListURL(0, mLoginEntity.getResidentId(), 0),
                MonitorEntity.class,
                new Pullover.OnPullListener<MonitorEntity>() {
                    @Override
                    public void onPulled(int position, MonitorEntity monitorEntity, String nestedUrl) {
                        // Stored before onHandleMonitors, which reads it through
                        // MonitorPlayStatusAssist.
                        mMonitorEntity = monitorEntity;
                        onHandleMonitors(mMonitorEntity);
                    }

                    @Override
                    public void onError(int statusCode, String desc) {
                        ToastConsole.show(R.string.toast_get_monitors_fail);
                    }
                }
        );
    }

    // Resets to the empty placeholder first; onHandleAlarms replaces it only when the pull returns
    // alarms.
    private void refreshAlarmData() {
        mAlarmMetaList.clear();
        mLLAlarmContent.removeAllViewsInLayout();
        mLLAlarmContent.addView(mLLEmptyAlarm);
        mDataPullOver.pullData( SecurityUtils.getAlarmListURL(0, ALARM_LIST_PAGE_SIZE),
                AlarmEntity.class,
                new Pullover.OnPullListener<AlarmEntity>() {
                    @Override
                    public void onPulled(int position, AlarmEntity alarmEntity, String nestedUrl) {
                        onHandleAlarms(alarmEntity);
                    }

                    @Override
                    public void onError(int statusCode, String desc) {
                        ToastConsole.show(R.string.toast_get_alarms_fail);
                    }
                }
        );
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        android.log.Log.d(TAG, "onSurfaceTextureSizeChanged");

        if (!vlcVout.areViewsAttached()) {
            vlcVout.setVideoView(mSfVedio);
            vlcVout.attachViews();
        }
        if (callback != null) {
            vlcVout.addCallback(callback);
        }
        if (mMonitorAssist.hasSelectMonitor()) {
            showVedioPlay();
        }
        // Set before autoPlayMonitor, which checks it before starting playback.
        mIsSurfaceAvilable = true;

        autoPlayMonitor();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        android.log.Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        android.log.Log.d(TAG, "onSurfaceTextureDestroyed");

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        android.log.Log.d(TAG, "onSurfaceTextureUpdated");

        if (!vlcVout.areViewsAttached()) {
            vlcVout.setVideoView(mSfVedio);
            vlcVout.attachViews();
            if (callback != null) {
                vlcVout.addCallback(callback);
            }
            if (mMonitorAssist.hasSelectMonitor()) {
                showVedioPlay();
            }
        }
        mIsSurfaceAvilable = true;

        autoPlayMonitor();
    }

    // Static accessor so both the player and each Media share the VLCInstance library object.
    private static LibVLC LibVLC() {
        return VLCInstance.get();
    }


    // Entry point with no flags: the chain starts at the mobile-network check.
    private void play(MonitorEntity.MonitorMeta monitorMeta) {
        play(monitorMeta, MONITOR_NO_FORCE_PLAY);
    }



    // Recursive three-stage start. Example on a mobile link: play(m,0) shows the dialog;
    // confirming calls play(m,1), which fetches the URL; the pull callback calls play(m,3), which
    // starts the media. On Wi‑Fi, play(m,0) goes straight to the fetch and then to play(m,2).
    private void play(final MonitorEntity.MonitorMeta monitorMeta, final int playFlag) {

        // Asks only when the link is mobile, no force flag is set and the user has not already
        // allowed mobile data; after one confirmation, later plays skip the dialog for this
        // fragment's lifetime.
        if ( (playFlag & MONITOR_FORCE_PLAY) != MONITOR_FORCE_PLAY
                && !mMonitorAssist.isAllowMobileNetwork()
                && NetState.isConnected()
                && NetState.isWAPConnected()) {

            showMobileNetworkTips(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is recorded before recursing, and the force bit is OR-ed in so
                    // the recursive call cannot reach this dialog again.
                    mMonitorAssist.allowMobileNetwork();
                    play(monitorMeta, MONITOR_FORCE_PLAY | playFlag );

                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }
            });

        } else if ( ( playFlag & MONITOR_GET_URL ) != MONITOR_GET_URL){
            // Avoids restarting the spinner animation if Opening or an earlier call already
            // started it.
            if(!isVedioLoading()){
                showVedioLoading();
            }
            mDataPullOver.pullData(SecurityUtils.getMonitorNewPLayUrl(monitorMeta.code),
                    NewMonitorPlayEntity.class,
                    new Pullover.OnPullListener<NewMonitorPlayEntity>() {
                        @Override
                        public void onError(int statusCode, String desc) {
                            // A failed URL fetch ends the chain here with the failure panel; no
                            // playback is attempted.
                            showVedioLoadFailed();
                        }

                        @Override
                        public void onPulled(int position, NewMonitorPlayEntity playEntity, String nestUrl) {
                            // Written onto the shared MonitorMeta object, so getPlayMonitorMeta
                            // and the thumbnail list see the latest URL and duration.
                            monitorMeta.stream = playEntity.newMonitorUrl;
                            monitorMeta.duration = playEntity.duration;

                            play(monitorMeta, MONITOR_GET_URL | playFlag  );
                        }
                    }
            );
        } else {

            // New sign per start, checked by MAG_DELAY_STOP_PLAY so only the stop scheduled below
            // can end this stream.
            mMonitorAssist.setSign(mMonitorAssist.generateMonitorSign(monitorMeta));

            // Resets pause and playing flags and copies share, deploy and type from the meta
            // before the panel is redrawn from them.
            mMonitorProperty.init(monitorMeta);
            // The deploy button is hidden when the camera reports an unknown deploy status.
            mLLPanelDeploy.setVisibility(mMonitorProperty.isDeployStatusUnknown() ? View.GONE : View.VISIBLE);
            updateVedioControlPanel();

            String vedioUrl = "";
            int duration = -1;

            if (monitorMeta != null) {
                mTvVedioTitle.setText(Assert.notEmpty(monitorMeta.name) ? monitorMeta.name : "");
                vedioUrl = Assert.notEmpty(monitorMeta.stream) ? monitorMeta.stream : "";
                duration = monitorMeta.duration;
            } else {
                mTvVedioTitle.setText("");
            }

            // Stops and releases the previous media first; this also removes the event listener,
            // which is set again just below before the new media starts.
            stopMediaPlayer();

            // An empty stream URL skips the player and shows the not-available text.
            if(Assert.notEmpty(vedioUrl)) {
                Media media = new Media(LibVLC(), Uri.parse(vedioUrl));
                mediaPlayer.setEventListener(eventListener);
                mediaPlayer.setMedia(media);
                media.release();
                mediaPlayer.play();
                // Marks the stream as in progress and unpaused; the Playing handler and
                // takeMonitorSnapshot read these flags.
                mMonitorProperty.resumePlay();
                if( mHandler != null) {
                    mHandler.removeMessages(MAG_DELAY_STOP_PLAY);
                    // The duration is in seconds and is scheduled in milliseconds, e.g. 60 gives a
                    // stop after 60000 ms; a duration of 0 or less schedules no stop, and any
                    // earlier stop was removed just above.
                    if(duration > 0) {
                        Message msg = Message.obtain();
                        msg.what = MAG_DELAY_STOP_PLAY;
                        msg.obj = mMonitorAssist.getSign();
                        mHandler.sendMessageDelayed(msg, duration * 1000);
                    }
                }
            } else {
                // Also reached when the camera meta is null, since vedioUrl stays empty then.
                showVedioNotExists();
            }

        }
    }

    // Timed stop: shows the play button and play icon, snapshots, then stops.
    private void stopPlay() {
        hideMediaControllerPanel(false);
        showVedioPlay();
        ori = getResources().getConfiguration().orientation;
        mIbThumbPlay.setImageResource( ori == Configuration.ORIENTATION_LANDSCAPE
                ? R.drawable.icon_video_play_ls : R.drawable.icon_video_play );

        // The snapshot has to come before pausePlay, which clears isPlaying; takeMonitorSnapshot
        // needs both isProcessPlay and isPlaying.
        mMonitorProperty.takeMonitorSnapshot();
        // Cancels a pending camera switch so it cannot restart playback after the stop.
        mHandler.removeMessages(MAG_SWITCH_MONITOR);
        mMonitorProperty.pausePlay();

        stopMediaPlayer();
    }

    // Clears the event listener before stop() so that stopping fires no Paused or error events
    // into the UI, then detaches and releases the old media.
    private void stopMediaPlayer(){
        if(mediaPlayer != null){
            Media preMedia = mediaPlayer.getMedia();
            mediaPlayer.setEventListener(null);
            mediaPlayer.stop();
            mediaPlayer.setMedia(null);

            if(preMedia != null){
                preMedia.setEventListener(null);
                preMedia.release();
            }
        }
    }


    // Used on onPause and onDestroy; snapshots first, for the same ordering reason as stopPlay,
    // and then stops the player.
    private void pausePlay(boolean needSaveMonitor) {
        mMonitorProperty.takeMonitorSnapshot();
        mHandler.removeMessages(MAG_SWITCH_MONITOR);
        mMonitorProperty.pausePlay();
        showVedioPlay();
        stopMediaPlayer();

        // With true, the surface is also detached and both listeners dropped, so surface callbacks
        // cannot restart playback while away; resumePlay(true) reinstalls them.
        if(needSaveMonitor) {
            mMonitorProperty.unProcessPlay();
            if(vlcVout != null){
                vlcVout.detachViews();
                if(callback != null) {
                    vlcVout.removeCallback(callback);
                }
            }
            mSfVedio.setSurfaceTextureListener(null);
            mediaPlayer.setEventListener(null);
        }
    }

    // Restores listeners and the title only; it starts no stream, so after the first autoplay the
    // user restarts playback with the centre play button that pausePlay left visible.
    private void resumePlay(boolean needRestoreMonitor) {
        // If no surface ever existed, nothing was detached and the surface callbacks will still
        // arrive on their own.
        if(mIsSurfaceAvilable) {
            if (needRestoreMonitor) {
                mSfVedio.setSurfaceTextureListener(this);
                mediaPlayer.setEventListener(eventListener);
            }

            if(mMonitorAssist.hasSelectMonitor()) {
                MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getSelectMonitorMeta();

                mTvVedioTitle.setText(Assert.notEmpty(selMonitorMeta.name) ? selMonitorMeta.name : "");
            }
        }
    }



    @Override
    public void onPrepareNavigationBar() {
        // The security home screen is drawn without the shared navigation bar.
        super.onPrepareNavigationBar();

        hideNavigationBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the video reveals the controller only for a selected camera with a stream in
            // progress; the controller then hides itself after 5 s.
            case R.id.fl_vedio_panel:
                if(mMonitorAssist.hasSelectMonitor() && mMonitorProperty.isProcessPlay()) {
                    showMediaControllerPanel();
                }
                break;
            case R.id.ib_setting:
                // Settings need both a loaded list and a selection index inside it.
                if(mMonitorEntity != null && mMonitorAssist.validSelectMonitor() ){
                    SecurityUtils.startMonitorDetailActivity(getContext(),
                            mMonitorAssist.getSelectMonitorMeta()
                    );
                }
                break;
            // Plays the selected camera, which can differ from the playing one while a switch is
            // still pending.
            case R.id.ib_vedio_play:
                if(mMonitorAssist.hasSelectMonitor()) {
                    MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getSelectMonitorMeta();
                    showVedioPlayTitle(selMonitorMeta);

                    play(selMonitorMeta);
                }

                break;
            // Toggles full screen: on entry it hides the sub content and controls, sets window
            // full-screen flags, forces landscape and sizes the panel to the display; on exit it
            // reverses this with the portrait panel height.
            case R.id.ib_full_screen:
                mMonitorAssist.reverseFullScreen();
                showMediaControllerPanel();
                if (mMonitorAssist.isFullScreen()) {
                    mLLSub.setVisibility(View.GONE);
                    mIbFullScreen.setImageResource(R.drawable.icon_video_full_out);
                    mRlHub.setVisibility(View.GONE);
                    mLLMonitorControl.setVisibility(View.GONE);
                    mIbSetting.setVisibility(View.GONE);

                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getActivity().getWindow().setAttributes(params);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    ViewGroup.LayoutParams flp = mFlVedioPanel.getLayoutParams();
                    flp.width = point.x;
                    flp.height = point.y;
                    mFlVedioPanel.setLayoutParams(flp);
                    // Refits the video inside the newly sized panel using the stored video size.
                    resetPlayVedio();
                } else {
                    mLLSub.setVisibility(View.VISIBLE);
                    mIbFullScreen.setImageResource(R.drawable.icon_video_fullscreen);
                    mRlHub.setVisibility(View.VISIBLE);
                    mLLMonitorControl.setVisibility(mMonitorProperty.mMonitorType == 1 ? View.VISIBLE : View.GONE);
                    mIbSetting.setVisibility(View.VISIBLE);

                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getActivity().getWindow().setAttributes(params);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    ViewGroup.LayoutParams flp = mFlVedioPanel.getLayoutParams();
                    flp.width = point.x;
                    flp.height = (int) android.framework.E.getDimension(R.dimen.security_index_surface);
                    mFlVedioPanel.setLayoutParams(flp);
                    resetPlayVedio();
                }
                break;
            // Pause acts on the player directly and keeps the URL; resume runs play() on the
            // playing camera, which fetches a new URL and restarts the stream.
            case R.id.ib_thumb_play:
                hideMediaControllerPanel(true);

                if (!mMonitorProperty.isPause()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    mMonitorProperty.pause();
                    // Snapshot after pause() because takeMonitorSnapshot checks isPlaying, which
                    // pause() leaves set.
                    mMonitorProperty.takeMonitorSnapshot();
                } else {
                    mMonitorProperty.unPause();

                    play(mMonitorAssist.getPlayMonitorMeta());
                }
                break;
            // Silence toggle; the icon is picked for the current orientation.
            case R.id.ib_slience:
                hideMediaControllerPanel(true);
                mMonitorAssist.reverseSlience();
                ori = getResources().getConfiguration().orientation;
                mIbSlience.setImageResource( mMonitorAssist.isSlience() ? (ori == Configuration.ORIENTATION_LANDSCAPE
                        ? R.drawable.icon_video_voiced_no_ls : R.drawable.icon_video_voiced_no)
                        : (ori == Configuration.ORIENTATION_LANDSCAPE
                        ? R.drawable.icon_video_voiced_ls : R.drawable.icon_video_voiced)
                );

                if (mediaPlayer != null) {
                    AudioManager am = (AudioManager) android.framework.E.sAppContext.getSystemService(Context.AUDIO_SERVICE);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Maps the system music volume to the player, e.g. current 5 of max 15 gives 5
                    // * 200 / 15 = 66, and 0 while silenced.
                    mediaPlayer.setVolume( mMonitorAssist.isSlience() && max != 0 ? 0 : current * 200 / max);
                }

                break;
            // Share toggle: a shared camera is unshared with one request; an unshared camera is
            // shared only after the confirmation dialog.
            case R.id.ll_panel_share:
                if(mMonitorAssist.hasSelectMonitor() || !mMonitorAssist.validSelectMonitor()){
                    hideMediaControllerPanel(true);
                    ori = getResources().getConfiguration().orientation;

                    MonitorEntity.MonitorMeta currMeta = mMonitorAssist.getSelectMonitorMeta();
                    if(currMeta != null){
                        if(mMonitorProperty.isShare()){
                            mDataPullOver.pullData(SecurityUtils.getMonitorCancelSharedURL(currMeta.code, mLoginEntity.getResidentId()),
                                    ResultEntity.class,
                                    new Pullover.OnPullListener<ResultEntity>() {
                                        @Override
                                        public void onPulled(int position, ResultEntity data, String nestedUrl) {
                                            // Local state is flipped only after the server call
                                            // succeeds, then the panel is redrawn and a toast
                                            // shown.
                                            mMonitorProperty.reverseShare();
                                            resetMonitorControlPanel( mMonitorProperty.isShare(), mMonitorProperty.isDeploy());
                                            SecurityFragment.showShareToast(mMonitorProperty.isShare());

                                            if(mMonitorAssist.validSelectMonitor()
                                                    && mMonitorAssist.hasSelectMonitor()){
                                                MonitorEntity.MonitorMeta meta = mMonitorAssist.getSelectMonitorMeta();
                                                // The new state is written back to the list meta so
                                                // reselecting this camera later shows it correctly.
                                                meta.isShared = mMonitorProperty.isShare();
                                            }

                                        }

                                        @Override
                                        public void onError(int statusCode, String desc) {
                                            ToastConsole.show(R.string.toast_cancel_share_monitor_fail);
                                        }
                                    }
                            );

                        } else {
                            showCameraShareTips(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mConfirmDialog != null) {
                                        mConfirmDialog.dismiss();
                                    }
                                    MonitorEntity.MonitorMeta meta = mMonitorAssist.getSelectMonitorMeta();

                                    mDataPullOver.pullData(SecurityUtils.getMonitorSharedURL(meta.code, mLoginEntity.getResidentId()),
                                            ResultEntity.class,
                                            new Pullover.OnPullListener<ResultEntity>() {
                                                @Override
                                                public void onPulled(int position, ResultEntity data, String nestedUrl) {
                                                    mMonitorProperty.reverseShare();
                                                    SecurityFragment.showShareToast(mMonitorProperty.isShare());
                                                    resetMonitorControlPanel(mMonitorProperty.isShare(),
                                                            mMonitorProperty.isDeploy());

                                                    if(mMonitorAssist.validSelectMonitor() && mMonitorAssist.hasSelectMonitor()){
                                                        MonitorEntity.MonitorMeta meta = mMonitorAssist.getSelectMonitorMeta();
                                                        meta.isShared = mMonitorProperty.isShare();
                                                    }

                                                }

                                                @Override
                                                public void onError(int statusCode, String desc) {
                                                    ToastConsole.show(R.string.toast_share_monitor_fail);
                                                }
                                            }
                                    );
                                }
                            });


                        }
                    } else {
                        // Without a selected camera meta, a failure toast matching the intended
                        // action is shown instead of a request.
                        ToastConsole.show( mMonitorProperty.isShare() ? R.string.toast_cancel_share_monitor_fail : R.string.toast_share_monitor_fail);
                    }

                }
                break;
            // Deploy toggle: sends deploy or cancel-deploy for the selected camera with no
            // confirmation.
            case R.id.ll_panel_deploy:
                if(mMonitorAssist.hasSelectMonitor() || !mMonitorAssist.validSelectMonitor()){
                    hideMediaControllerPanel(true);

                    final MonitorEntity.MonitorMeta meta = mMonitorAssist.getSelectMonitorMeta();
                    if (meta != null) {
                        if (mMonitorProperty.isDeploy()) {
                            mDataPullOver.pullData(SecurityUtils.getCancleDeployCameraURL(meta.code), ResultEntity.class,
                                    new Pullover.OnPullListener<ResultEntity>() {
                                        @Override
                                        public void onPulled(int position, ResultEntity data, String nestedUrl) {
                                            ToastConsole.show(R.string.toast_cancel_deploy_monitor_succ);
                                            // On success the flag is flipped and the icon drawn
                                            // from it, while the label is fixed per branch.
                                            mMonitorProperty.reverseDeploy();
                                            mIvMonitorDeploy.setImageResource(mMonitorProperty.isDeploy() ? R.drawable.icon_monitor : R.drawable.icon_monitor_no);
                                            mTvMonitorDeploy.setText(R.string.label_monitor_no_deploy);
                                        }

                                        @Override
                                        public void onError(int statusCode, String desc) {
                                            ToastConsole.show(R.string.toast_cancel_deploy_monitor_fail);
                                        }
                                    }
                            );
                        } else {
                            mDataPullOver.pullData(SecurityUtils.getDeployCameraURL(meta.code), ResultEntity.class,
                                    new Pullover.OnPullListener<ResultEntity>() {
                                        @Override
                                        public void onPulled(int position, ResultEntity data, String nestedUrl) {
                                            ToastConsole.show(R.string.toast_deploy_monitor_succ);
                                            mMonitorProperty.reverseDeploy();
                                            mIvMonitorDeploy.setImageResource( mMonitorProperty.isDeploy() ? R.drawable.icon_monitor : R.drawable.icon_monitor_no);
                                            mTvMonitorDeploy.setText(R.string.label_monitor_deploy);
                                        }

                                        @Override
                                        public void onError(int statusCode, String desc) {
                                            ToastConsole.show(R.string.toast_deploy_monitor_fail);
                                        }
                                    }
                            );
                        }
                    }
                }
                break;
            // Opens the full alarm list screen.
            case R.id.alarm_list_more:
                SecurityUtils.startAlarmListActivity(getContext());
                break;

        }
    }

    // Resizes and restyles the share/deploy column for the current orientation, using the larger
    // _ls dimensions in landscape, and sets icons and labels from the given states.
    private void resetMonitorControlPanel(boolean isShare, boolean isDeploy) {
        ori = getResources().getConfiguration().orientation;
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            FrameLayout.LayoutParams lp = new  FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, (int)android.framework.E.getDimension(R.dimen.margin_interval_d2_2), 0 );
            lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mLLMonitorControl.setLayoutParams(lp);

            ViewGroup.LayoutParams splp = mLLPanelShare.getLayoutParams();
            splp.height = (int)android.framework.E.getDimension( R.dimen.panel_video_share_ls);
            splp.width = (int)android.framework.E.getDimension( R.dimen.panel_video_share_ls);
            mLLPanelShare.setLayoutParams(splp);

            ViewGroup.LayoutParams silp = mIvIsShare.getLayoutParams();
            silp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_width_ls);
            silp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_height_ls);
            mIvIsShare.setLayoutParams(silp);
            mIvIsShare.setImageResource(isShare ? R.drawable.icon_video_share_see_ls : R.drawable.icon_video_share_unseen_ls);
            mTvMonitorShare.setText(isShare ? R.string.label_monitor_share : R.string.label_monitor_no_share);
            mTvMonitorShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, android.framework.E.getDimension( R.dimen.label_text_size_f1_1));

            LinearLayout.LayoutParams dplp = new LinearLayout.LayoutParams((int)android.framework.E.getDimension( R.dimen.panel_video_share_ls),
                    (int)android.framework.E.getDimension( R.dimen.panel_video_share_ls)
            );
            dplp.gravity = Gravity.CENTER;
            dplp.setMargins(0, (int)android.framework.E.getDimension(R.dimen.margin_interval_d1_5), 0, 0);
            mLLPanelDeploy.setLayoutParams(dplp);

            ViewGroup.LayoutParams dilp = mIvMonitorDeploy.getLayoutParams();
            dilp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_width_ls);
            dilp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_height_ls);
            mIvMonitorDeploy.setLayoutParams(dilp);
            mIvMonitorDeploy.setImageResource(isDeploy ? R.drawable.icon_monitor_ls : R.drawable.icon_monitor_no_ls);
            mTvMonitorDeploy.setText(isDeploy ? R.string.label_monitor_deploy : R.string.label_monitor_no_deploy);
            mTvMonitorDeploy.setTextSize(TypedValue.COMPLEX_UNIT_PX, android.framework.E.getDimension( R.dimen.label_text_size_f1_1));
        } else {
            FrameLayout.LayoutParams lp = new  FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, (int)android.framework.E.getDimension(R.dimen.margin_interval_d1_2), 0 );
            lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mLLMonitorControl.setLayoutParams(lp);

            ViewGroup.LayoutParams splp = mLLPanelShare.getLayoutParams();
            splp.height = (int)android.framework.E.getDimension( R.dimen.panel_video_share);
            splp.width = (int)android.framework.E.getDimension( R.dimen.panel_video_share);
            mLLPanelShare.setLayoutParams(splp);

            ViewGroup.LayoutParams silp = mIvIsShare.getLayoutParams();
            silp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_width);
            silp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_height);
            mIvIsShare.setLayoutParams(silp);
            mIvIsShare.setImageResource(isShare ? R.drawable.icon_video_share_see : R.drawable.icon_video_share_unseen);
            mTvMonitorShare.setText(isShare ? R.string.label_monitor_share : R.string.label_monitor_no_share);
            mTvMonitorShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, android.framework.E.getDimension( R.dimen.label_text_size_f0_7));

            LinearLayout.LayoutParams dplp = new LinearLayout.LayoutParams((int)android.framework.E.getDimension( R.dimen.panel_video_share),
                    (int)android.framework.E.getDimension( R.dimen.panel_video_share)
            );
            dplp.gravity = Gravity.CENTER;
            dplp.setMargins(0, (int)android.framework.E.getDimension(R.dimen.margin_interval_d1), 0, 0);
            mLLPanelDeploy.setLayoutParams(dplp);

            ViewGroup.LayoutParams dilp = mIvMonitorDeploy.getLayoutParams();
            dilp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_width);
            dilp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_height);
            mIvMonitorDeploy.setLayoutParams(dilp);
            mIvMonitorDeploy.setImageResource(isDeploy ? R.drawable.icon_monitor : R.drawable.icon_monitor_no);
            mTvMonitorDeploy.setText(isDeploy ? R.string.label_monitor_deploy : R.string.label_monitor_no_deploy);
            mTvMonitorDeploy.setTextSize(TypedValue.COMPLEX_UNIT_PX, android.framework.E.getDimension( R.dimen.label_text_size_f0_7));
        }
    }

    // Fits the video inside the panel while keeping its aspect ratio. If the panel is relatively
    // taller than the video, the width is filled: panel 1080x810 with video 1920x1080 gives 1080 x
    // ceil(1080*1080/1920) = 1080x608. Otherwise the height is filled: panel 1080x600 gives
    // ceil(1920*600/1080) x 600 = 1067x600.
    private void resetPlayVedio() {
        ViewGroup.LayoutParams lp = mFlVedioPanel.getLayoutParams();
        int vedioPanelWidth = lp.width;
        int vedioPanelHeight = lp.height;
        int vedioPlayWidth, vedioPlayHeight;

        if(((float)vedioPanelHeight / (float)vedioPanelWidth)
            >= ((float)mMonitorProperty.videoHight / (float)mMonitorProperty.videoWidth) ){
            vedioPlayWidth = vedioPanelWidth;
            vedioPlayHeight = (int)Math.ceil((float)mMonitorProperty.videoHight * vedioPanelWidth / mMonitorProperty.videoWidth);
        } else {
            vedioPlayWidth = (int)Math.ceil((float)mMonitorProperty.videoWidth * vedioPanelHeight / mMonitorProperty.videoHight);
            vedioPlayHeight = vedioPanelHeight;

        }

        ViewGroup.LayoutParams layoutParams = mSfVedio.getLayoutParams();
        layoutParams.width = vedioPlayWidth;
        layoutParams.height = vedioPlayHeight;
        mSfVedio.setLayoutParams(layoutParams);

    }

    // Grabs the current TextureView frame at thumbnail size and saves it on a pool thread as the
    // cached thumbnail for the camera at snapshotIndex.
    private void takeSnapshot(final int snapshotIndex) {
        if(mSfVedio != null){
            try {
                Bitmap snapshot = mSfVedio.getBitmap((int)android.framework.E.getDimension(R.dimen.security_index_vedio_thumb_item_width),
                        (int)android.framework.E.getDimension(R.dimen.security_index_vedio_thumb_item_height));
                MonitorEntity.MonitorMeta meta = mMonitorAssist.getMonitorMeta(snapshotIndex);
                if(meta != null && snapshot != null) {
                    // Thumbnails are stored per camera code as image/<code>.png, so a new snapshot
                    // overwrites the older one.
                    final String filePath = FilePathBuilder.create().append("image").append(meta.code).toFilePath() + ".png";
                    final Bitmap fSnapshot = snapshot;

                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            saveVedioThumbnailBitmap(fSnapshot, filePath, snapshotIndex);
                        }
                    });
                }
            } catch (Exception ex){
                Log.e(ex);
            }
        }
    }

    // Writes the bitmap as PNG (the quality value has no effect for this lossless format), closes
    // the stream, recycles the bitmap, then refreshes the thumbnail on the main thread.
    private void saveVedioThumbnailBitmap(Bitmap bitmap,String filePath, final int snapshotIndex) {

        FileOutputStream fos = null;
        if(bitmap != null || !Assert.isEmpty(filePath)){
            try {
                fos = new FileOutputStream(new File(filePath));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception ex){
                Log.e(TAG, ex);
            } finally {
                if(fos != null){
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception ioex){
                        Log.e(TAG, ioex);
                    }
                }

                if(bitmap != null){
                    bitmap.recycle();
                }

                // Runs in finally, so the thumbnail view is reloaded even when writing failed;
                // updateVedioThumb only shows the file if it exists.
                ViewUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        updateVedioThumb(snapshotIndex);

                    }
                });
            }
        }
    }

    // Redraws the control panel plus the pause/play and sound icons from the current state and
    // orientation; play() calls it after init.
    private void updateVedioControlPanel() {
        ori = getResources().getConfiguration().orientation;

        resetMonitorControlPanel(mMonitorProperty.isShare(), mMonitorProperty.isDeploy());

        mIbThumbPlay.setImageResource(mMonitorProperty.isPause() ?  (ori == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.icon_video_play_ls : R.drawable.icon_video_play)
                : (ori == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.icon_video_suspend_ls : R.drawable.icon_video_suspend)
        );

        mIbSlience.setImageResource(mMonitorAssist.isSlience() ? ( ori == Configuration.ORIENTATION_LANDSCAPE
                ? R.drawable.icon_video_voiced_no_ls : R.drawable.icon_video_voiced_no) : (ori == Configuration.ORIENTATION_LANDSCAPE
                ? R.drawable.icon_video_voiced_ls : R.drawable.icon_video_voiced)
        );
    }

    // Hides the big play button and shows the camera name, used when playback is about to start.
    private void showVedioPlayTitle(MonitorEntity.MonitorMeta selMonitorMeta) {

        mIbVedioPlay.setVisibility(View.GONE);
        mTvVedioTitle.setText(Assert.notEmpty(selMonitorMeta.name) ? selMonitorMeta.name : "");
    }

    // Idle state: play button shown, failure text and spinner hidden.
    private void showVedioPlay() {
        mIbVedioPlay.setVisibility(View.VISIBLE);
        mLLLoadFailedPanel.setVisibility(View.GONE);
        mTvVedioLoadFailed.setVisibility(View.GONE);
        mIvVedioRefresh.setVisibility(View.GONE);
        mIvVedioRefresh.clearAnimation();
    }

    // Error state: the refresh icon is shown without animation, which isVedioLoading reads as "not
    // loading".
    private void showVedioLoadFailed() {
        mIbVedioPlay.setVisibility(View.GONE);

        mTvVedioLoadFailed.setText(R.string.label_load_vedio_failed);
        mLLLoadFailedPanel.setVisibility(View.VISIBLE);
        mTvVedioLoadFailed.setVisibility(View.VISIBLE);
        mIvVedioRefresh.setVisibility(View.VISIBLE);
        mIvVedioRefresh.clearAnimation();
    }

    // Shown when the camera has no stream URL; it reuses the no-share message text.
    private void showVedioNotExists() {
        mIbVedioPlay.setVisibility(View.GONE);

        mTvVedioLoadFailed.setText(R.string.toast_no_share_monitor );
        mLLLoadFailedPanel.setVisibility(View.VISIBLE);
        mTvVedioLoadFailed.setVisibility(View.VISIBLE);
        mIvVedioRefresh.setVisibility(View.VISIBLE);
        mIvVedioRefresh.clearAnimation();
    }

    // Removes a pending loading-clear so a clear queued by an earlier Playing event cannot hide
    // this new spinner.
    private void showVedioLoading() {
        mIbVedioPlay.setVisibility(View.GONE);
        mLLLoadFailedPanel.setVisibility(View.VISIBLE);
        mTvVedioLoadFailed.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(MAG_DELAY_CLEAR_LOADING);
        mIvVedioRefresh.setVisibility(View.VISIBLE);
        mIvVedioRefresh.startAnimation(accelateAnim);
    }

    // True only while the refresh icon is visible and carries this exact animation; the failure
    // states show the same icon with no animation.
    private boolean isVedioLoading() {
        return mIvVedioRefresh != null
            && accelateAnim != null
            && mIvVedioRefresh.getVisibility() == View.VISIBLE
            && accelateAnim.equals(mIvVedioRefresh.getAnimation())
            ;
    }

    // Hides the panels at once but leaves the spinner running for 5 s, when
    // MAG_DELAY_CLEAR_LOADING hides it.
    private void hideAllVedioCenterPanel() {
        mIbVedioPlay.setVisibility(View.GONE);
        mLLLoadFailedPanel.setVisibility(View.GONE);
        mTvVedioLoadFailed.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(MAG_DELAY_CLEAR_LOADING);
        Message msg = Message.obtain();
        msg.what = MAG_DELAY_CLEAR_LOADING;
        mHandler.sendMessageDelayed(msg, 5000);
    }

    // Shows the controller at once and restarts the 5 s auto-hide timer, since any pending hide is
    // removed first.
    private void showMediaControllerPanel() {
        mHandler.removeMessages(MAG_HIDE_MEDIA_CONTROLLER_PANEL);

        Message msg = Message.obtain();
        msg.what = MAG_SHOW_MEDIA_CONTROLLER_PANEL;
        mHandler.sendMessage(msg);

        msg = Message.obtain();
        msg.what = MAG_HIDE_MEDIA_CONTROLLER_PANEL;
        mHandler.sendMessageDelayed(msg, 5000);

    }

    // true hides after 5 s, false hides as soon as the queue runs; either way earlier hides are
    // replaced.
    private void hideMediaControllerPanel(boolean delay) {
        mHandler.removeMessages(MAG_HIDE_MEDIA_CONTROLLER_PANEL);

        Message msg = Message.obtain();
        msg.what = MAG_HIDE_MEDIA_CONTROLLER_PANEL;

        mHandler.sendMessageDelayed(msg, delay ? 5000 : 0);
    }

    // Wires the controls that the class annotation leaves out; called from onPrepareView after
    // views are bound.
    private void onPrepareViewClick() {
        mFlVedioPanel.setOnClickListener(this);
        mIbSlience.setOnClickListener(this);
        mIbThumbPlay.setOnClickListener(this);
        mIbFullScreen.setOnClickListener(this);
        mLLPanelShare.setOnClickListener(this);
        mLLPanelDeploy.setOnClickListener(this);
    }

    // Rebuilds the alarm list from a pulled page; with no alarms the placeholder added by
    // refreshAlarmData stays and the "more" link is hidden.
    private void onHandleAlarms(AlarmEntity alarmEntity) {
        mAlarmMetaList.clear();

        ViewUtils.gone(mIMGDataLoading);
        if (mLLAlarmContent != null) {

            mLLAlarmContent.setVisibility(View.VISIBLE);
            if (alarmEntity != null && Assert.notEmpty(alarmEntity.dataList)) {
                mLLAlarmContent.removeAllViewsInLayout();
                // Filled before the rows are added, so addAlarmDetailView sees a non-empty list
                // and appends rather than clearing the container.
                mAlarmMetaList.addAll(alarmEntity.dataList);

                mTvAlarmListMore.setVisibility(View.VISIBLE);
                for (AlarmMeta meta : alarmEntity.dataList) {
                    addAlarmDetailView(meta);
                }

            } else {
                mTvAlarmListMore.setVisibility(View.GONE);
            }
        }
    }

    private void addAlarmDetailView(AlarmMeta meta) {
        addAlarmDetailView(-1, meta);
    }

    // Adds one alarm row, appended for -1 or inserted at the index. While mAlarmMetaList is empty
    // the container is cleared first, which removes the placeholder, so callers must add the view
    // before adding the meta.
    private void addAlarmDetailView(int index, AlarmMeta meta) {
        if (meta != null && mLLAlarmContent != null) {
            AlarmTimeLineItemView view = new AlarmTimeLineItemView(getActivity());
            view.setMeta(meta);
            view.setOnClickListener(mAlarmItemClickListener);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            if (Assert.isEmpty(mAlarmMetaList)) {
                mLLAlarmContent.removeAllViewsInLayout();
            }

            if(index == -1) {
                mLLAlarmContent.addView(view, param);
            } else {
                mLLAlarmContent.addView(view, index, param);
            }


        }
    }

    // Builds one thumbnail per camera. The first is made both selected and playing, which enables
    // the settings button and starts an autoplay attempt; the strip or the no-video panel is then
    // shown according to whether any camera came back.
    private void onHandleMonitors(MonitorEntity monitorEntity ) {

        if (monitorEntity != null && Assert.notEmpty(monitorEntity.dataList)) {
            boolean isFirst = true;
            for (int ind = 0; ind < monitorEntity.dataList.size(); ind ++) {
                View view = android.framework.E.inflate(R.layout.view_thumb_vedio_item);
                view.setOnClickListener(mMonitorItemClickListener);

                // Index 0 is always the first iteration, so on each pull the selection and play
                // index reset to the first camera.
                if (isFirst) {
                    mMonitorAssist.selectMonitor(ind);
                    mMonitorAssist.playMonitor(ind);
                    updateThumbVedioItem(view, ind, true);
                    updateVedioThumb(view, ind);

                    isFirst = false;
                    mIbSetting.setVisibility(View.VISIBLE);

                    autoPlayMonitor();

                } else {
                    updateThumbVedioItem(view,  ind, false);
                    updateVedioThumb(view, ind);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                );
                // A left margin between items; every item, the first included, gets it.
                layoutParams.setMargins((int)android.framework.E.getDimension(R.dimen.margin_interval_d0_8), 0, 0, 0);
                mLLAllVedio.addView(view, layoutParams);
            }
            llNoVedio.setVisibility(View.GONE);
            mHsvAllVedio.setVisibility(View.VISIBLE);
        } else {
            llNoVedio.setVisibility(View.VISIBLE);
            mHsvAllVedio.setVisibility(View.GONE);

        }
        // The title and play button reflect the selection; the selection can remain from before an
        // empty pull, since an empty result does not reset it.
        if(mMonitorAssist.hasSelectMonitor()){
            MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getSelectMonitorMeta();
            showVedioPlay();
            mTvVedioTitle.setText(Assert.notEmpty(selMonitorMeta.name) ? selMonitorMeta.name : "");
        }
    }

    // Starts the playing camera once, on Wi‑Fi only, and only while visible. It is called from the
    // surface callbacks, setUserVisibleHint and onHandleMonitors, so it fires on whichever of
    // surface, visibility and data arrives last.
    private void autoPlayMonitor() {
        if(mMonitorAssist.isAutoPlay()
            && NetState.isConnected()
            && NetState.isWIFIConnected()
            && mMonitorAssist.getPlayMonitorIndex() >= 0
                && mIsVisibleToUser
            ){
            MonitorEntity.MonitorMeta selMonitorMeta = mMonitorAssist.getPlayMonitorMeta();
            if(selMonitorMeta != null){

                showVedioPlayTitle(selMonitorMeta);

                // Without a surface only the title is shown, and the autoplay flag stays set so
                // the surface callback retries; unAutoPlay runs only when playback really starts.
                if (mIsSurfaceAvilable) {
                    mMonitorAssist.unAutoPlay();
                    play(selMonitorMeta);
                }
            }
        }
    }

    // Prepares the panel for a newly tapped camera ahead of the delayed switch: share state from
    // its meta, the portrait play icon, control panel and title.
    private void updateVedioPlayPanel(MonitorEntity.MonitorMeta meta) {
        if(meta != null){
            mMonitorProperty.setShare(meta.isShared );

            mIbThumbPlay.setImageResource(R.drawable.icon_video_play);

            resetMonitorControlPanel(mMonitorProperty.isShare(), mMonitorProperty.isDeploy());

            mTvVedioTitle.setText(Assert.notEmpty(meta.name) ? meta.name : "");
        }
    }

    // Looks up the strip item by child index, which equals the camera index because items are
    // added in list order.
    private void updateThumbVedioItem(int selPos,  boolean isSel) {

        View selView = mLLAllVedio.getChildAt(selPos);

        updateThumbVedioItem(selView, selPos, isSel);
    }

    // Styles a strip item as selected or not and writes selPos into the tv_pos text that the item
    // click listener parses; the corner mark is shown for monitor type 2.
    private void updateThumbVedioItem(View view, int selPos, boolean isSel) {
        MonitorEntity.MonitorMeta meta = mMonitorAssist.getMonitorMeta(selPos);
        FrameLayout llThumbPanel = (FrameLayout)view.findViewById(R.id.ll_thumb_panel);
        TriangleView trlView = (TriangleView)view.findViewById(R.id.trv_tips);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_vedio_title);
        TextView tvPos = (TextView)view.findViewById(R.id.tv_pos);
        ImageView ivCornerMark = (ImageView)view.findViewById(R.id.iv_corner_mark);
        if(isSel){
            llThumbPanel.setBackgroundResource(R.drawable.bg_vedio_thumb_sel);
            tvTitle.setText( Assert.notEmpty(meta.name) ? meta.name : "");
            tvPos.setText(String.valueOf(selPos));
            trlView.setVisibility(View.VISIBLE);
        } else {
            llThumbPanel.setBackgroundResource(R.drawable.bg_vedio_thumb_normal);
            tvTitle.setText(Assert.notEmpty(meta.name)
                ? meta.name : "");
            tvPos.setText(String.valueOf(selPos));
            trlView.setVisibility(View.INVISIBLE);
        }
        ivCornerMark.setVisibility(meta.monitorType == 2 ? View.VISIBLE : View.GONE);
    }

    // Bounds-checks the index against the strip, since a snapshot can finish after the strip has
    // been rebuilt.
    private void updateVedioThumb(int selPos) {
        if( !ViewUtils.checkIndex(mLLAllVedio, selPos)){
            return;
        }

        View selView = mLLAllVedio.getChildAt(selPos);

        updateVedioThumb(selView, selPos);
    }

    // Loads the cached snapshot for the camera's code, if one exists, into the thumbnail; if not,
    // the item keeps its current image.
    private void updateVedioThumb(View view, int selPos) {
        MonitorEntity.MonitorMeta meta = mMonitorAssist.getMonitorMeta(selPos);

        ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_vedio_thumb);
        String thumbnailFilePath = FilePathBuilder.create().append("image").append(meta.code).join(".png").toFilePath();
        File thumbnailFile = new File(thumbnailFilePath);
        if(thumbnailFile.exists()){
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.outWidth = (int) android.framework.E.getDimension(R.dimen.security_index_vedio_thumb_item_image_width);
            op.outHeight = (int) android.framework.E.getDimension(R.dimen.security_index_vedio_thumb_item_image_height);
            Bitmap thumbBitMap = BitmapFactory.decodeFile(thumbnailFilePath, op);
            ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumb.setImageBitmap(thumbBitMap);
        }

    }

    // Mobile-data confirmation; the positive listener continues the play chain, and cancelling
    // simply leaves playback unstarted.
    private void showMobileNetworkTips(View.OnClickListener posListener) {
        if (mAlertDialog == null) {
            mAlertDialog = NewConfirmWrapperDialog.newDialog(getActivity());
        }

        mAlertDialog.initViewContent(
                android.framework.E.getString(R.string.title_mobile_network_tips),
                android.framework.E.getString(R.string.label_mobile_network_content),
                android.framework.E.getString(R.string.btn_yes),
                android.framework.E.getString(R.string.btn_no),
                posListener
        );
        mAlertDialog.setDialogCenterVertical();
        mAlertDialog.show();
    }


    // Confirmation before sharing; its positive listener dismisses the dialog and sends the share
    // request.
    private void showCameraShareTips(View.OnClickListener posListener) {
        if (mConfirmDialog == null) {
            mConfirmDialog = NewConfirmWrapperDialog.newDialog(getActivity());
        }
        mConfirmDialog.initViewContent( android.framework.E.getString(R.string.title_camera_share_tips),
                android.framework.E.getString(R.string.label_carmer_share_content),
                android.framework.E.getString(R.string.btn_yes),
                android.framework.E.getString(R.string.btn_no),
                posListener
        );
        mConfirmDialog.setDialogCenterVertical();
        mConfirmDialog.show();
    }

    /**
     * Shows a toast telling whether the camera is now shared.
     *
     * @param isShare share state
     */
    public static void showShareToast(final boolean isShare) {

        // Posted to the main thread so it can be called from network callbacks; it shows a custom
        // centered toast with the new share state.
        ViewUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        View toastView = android.framework.E.inflate(R.layout.view_camera_share);
                        TextView tvShareResult = (TextView) toastView.findViewById(R.id.tv_share_result);

                        Toast toast = new Toast(android.framework.E.sAppContext);
                        toast.setView(toastView);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        tvShareResult.setText(isShare ? R.string.label_camera_share_open : R.string.label_camera_share_close);
                        toast.show();
                    }
                }
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible can be the last missing autoplay condition, so the attempt is repeated
        // here.
        super.setUserVisibleHint(isVisibleToUser);
        autoPlayMonitor();
    }

    // Switches the player controls to the landscape sizes and _ls icons, keeping the pause and
    // silence state.
    private void resizeVedioControlPanelLandscape(){
        ViewGroup.LayoutParams lpvp = mIbVedioPlay.getLayoutParams();
        lpvp.height = (int)android.framework.E.getDimension( R.dimen.security_index_play_ls);
        lpvp.width = (int)android.framework.E.getDimension( R.dimen.security_index_play_ls);
        mIbVedioPlay.setImageResource( R.drawable.bg_vedio_play_ls);
        mIbVedioPlay.setLayoutParams(lpvp);
        ViewGroup.LayoutParams rlLp = mRlHub.getLayoutParams();
        rlLp.height = (int)android.framework.E.getDimension( R.dimen.security_index_control_panel_height_ls);
        mRlHub.setLayoutParams(rlLp);
        mRlHub.setBackgroundResource( R.drawable.bg_video_bottom_ls);
        ViewGroup.LayoutParams lp = mIbThumbPlay.getLayoutParams();
        lp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        lp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        mIbThumbPlay.setImageResource( !mMonitorProperty.isPause() ? R.drawable.icon_video_suspend_ls
                : R.drawable.icon_video_play_ls);
        mIbThumbPlay.setLayoutParams(lp);

        ViewGroup.LayoutParams lps = mIbSlience.getLayoutParams();
        lps.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        lps.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        mIbSlience.setImageResource(mMonitorAssist.isSlience() ? R.drawable.icon_video_voiced_no_ls : R.drawable.icon_video_voiced_ls);
        mIbSlience.setLayoutParams(lps);

        resetMonitorControlPanel(mMonitorProperty.isShare(), mMonitorProperty.isDeploy());

        ViewGroup.LayoutParams lpfs = mIbFullScreen.getLayoutParams();
        lpfs.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        lpfs.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon_ls);
        mIbFullScreen.setImageResource(R.drawable.icon_video_full_out);
        mIbFullScreen.setLayoutParams(lpfs);
    }

    // Portrait counterpart of resizeVedioControlPanelLandscape, with the base sizes and icons.
    private void resizeVedioControlPanelPortrait(){
        ViewGroup.LayoutParams lpvp = mIbVedioPlay.getLayoutParams();
        lpvp.height = (int)android.framework.E.getDimension( R.dimen.security_index_play);
        lpvp.width = (int)android.framework.E.getDimension( R.dimen.security_index_play);
        mIbVedioPlay.setImageResource( R.drawable.bg_vedio_play);
        mIbVedioPlay.setLayoutParams(lpvp);
        ViewGroup.LayoutParams rlLp = mRlHub.getLayoutParams();
        rlLp.height = (int)android.framework.E.getDimension( R.dimen.security_index_control_panel_height);
        mRlHub.setLayoutParams(rlLp);
        mRlHub.setBackgroundResource( R.drawable.bg_video_bottom);
        ViewGroup.LayoutParams lp = mIbThumbPlay.getLayoutParams();
        lp.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        lp.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        mIbThumbPlay.setImageResource( !mMonitorProperty.isPause() ? R.drawable.icon_video_suspend
                : R.drawable.icon_video_play);
        mIbThumbPlay.setLayoutParams(lp);

        ViewGroup.LayoutParams lps = mIbSlience.getLayoutParams();
        lps.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        lps.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        mIbSlience.setImageResource(mMonitorAssist.isSlience() ? R.drawable.icon_video_voiced_no : R.drawable.icon_video_voiced);
        mIbSlience.setLayoutParams(lps);

        resetMonitorControlPanel(mMonitorProperty.isShare(), mMonitorProperty.isDeploy());

        ViewGroup.LayoutParams lpfs = mIbFullScreen.getLayoutParams();
        lpfs.width = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        lpfs.height = (int)android.framework.E.getDimension(R.dimen.security_index_control_icon);
        mIbFullScreen.setImageResource(R.drawable.icon_video_fullscreen);
        mIbFullScreen.setLayoutParams(lpfs);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager am = (AudioManager) android.framework.E.sAppContext.getSystemService(Context.AUDIO_SERVICE);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (mediaPlayer != null) {
                    mediaPlayer.setVolume( mMonitorAssist.isSlience() && max != 0 ? 0 : ( current < max ? current + 1 : max ) * 200 / max);
                }
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // The silence flag follows the real stream volume, so reaching 0 with the keys
                // shows the muted icon.
                mMonitorAssist.setSlience(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
                ori = getResources().getConfiguration().orientation;
                mIbSlience.setImageResource( mMonitorAssist.isSlience()
                        ? ( ori == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.icon_video_voiced_no_ls
                            : R.drawable.icon_video_voiced_no)
                        : (ori == Configuration.ORIENTATION_LANDSCAPE
                            ? R.drawable.icon_video_voiced_ls
                            : R.drawable.icon_video_voiced)
                );
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am = (AudioManager) android.framework.E.sAppContext.getSystemService(Context.AUDIO_SERVICE);
                current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (mediaPlayer != null) {
                    mediaPlayer.setVolume( mMonitorAssist.isSlience() && max != 0 ?
                            0 : ( current > 0 ? current - 1 : 0 ) * 200 / max);
                }
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                mMonitorAssist.setSlience(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
                ori = getResources().getConfiguration().orientation;
                mIbSlience.setImageResource( mMonitorAssist.isSlience()
                        ? ( ori == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.icon_video_voiced_no_ls
                            : R.drawable.icon_video_voiced_no)
                        : (ori == Configuration.ORIENTATION_LANDSCAPE
                            ? R.drawable.icon_video_voiced_ls
                            : R.drawable.icon_video_voiced)
                );
                break;

            default:
                // Other keys go to the base class, which decides whether they are handled.
                handle = super.onKeyDown(keyCode, event);
                break;
        }

        return handle;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The screen state mirrors onPause: views are restored only when onPause detached them
            // because the screen was still on.
            resumePlay(isScreenOn());
        } catch (Exception ex) {
            android.log.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    // Above API 19 the screen counts as on when the device is interactive and the default display
    // reports STATE_ON; older versions use PowerManager.isScreenOn.
    private boolean isScreenOn(){
        boolean isScreenOn = false;
        PowerManager powerManager = (PowerManager) android.framework.E.sAppContext.getSystemService(Context.POWER_SERVICE);
        if(Build.VERSION.SDK_INT > 19) {
            WindowManager windowManager = (WindowManager) android.framework.E.sAppContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            if(powerManager.isInteractive() && display.getState() == Display.STATE_ON) {
                isScreenOn = true;
            }
        } else {
           if( powerManager.isScreenOn()){
               isScreenOn = true;
           }
        }
        return isScreenOn;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // If the screen is still on (the user left the screen) the surface is detached; if it
            // turned off, only the stream stops and the vout stays attached.
            pausePlay(isScreenOn());
        } catch (Exception ex) {
            android.log.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            android.log.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters alarm pushes, stops and detaches playback, then releases the player and the
        // shared VLC instance; errors are logged so teardown does not throw.
        super.onDestroy();

        try {
            SecurityUtils.unregister(mAlarmArrivedListener);
            pausePlay(true);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            VLCInstance.release();
        } catch (Exception ex) {
            android.log.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait resize the controls; other orientation values leave them
        // unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            resizeVedioControlPanelLandscape();
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            resizeVedioControlPanelPortrait();
        }
    }

    // Keeps two indexes: the selection changes immediately on a tap, while the play index changes
    // when the delayed switch runs, so the two differ for about 1 s.
    class MonitorPlayStatusAssist {
        /**
         * -1 means no camera; hasSelectMonitor and the playing-index checks compare against 0 for
         * this.
         */
        private static final int INDEX_UNKNOW = -1;

        private boolean mIsFullScreen ;

        private boolean mIsAllowMobileNetwork = false;
        /**
         * Volatile because it is read and written from the different callbacks that attempt
         * autoplay.
         */
        private volatile boolean mIsAutoPlay = true;

        int mPlayMonitorPos = INDEX_UNKNOW;
        int mSelPos = INDEX_UNKNOW;
        /**
         * Identifies the current stream for the timed stop; it starts empty, which Assert.notEmpty
         * in the handler rejects.
         */
        String sign = "";

        private boolean mIsSlience = false;

        /**
         * All three lookups return null when the list is missing or the index is out of range, so
         * callers only need a null check.
         */
        private MonitorEntity.MonitorMeta getSelectMonitorMeta() {
            return mMonitorEntity != null
                    && Assert.notEmpty(mMonitorEntity.dataList)
                    && mMonitorEntity.dataList.size() > mSelPos
                    && mSelPos >= 0 ? mMonitorEntity.dataList.get(mSelPos): null;
        }

        private MonitorEntity.MonitorMeta getPlayMonitorMeta() {
            return mMonitorEntity != null
                && Assert.notEmpty(mMonitorEntity.dataList)
                    && mMonitorEntity.dataList.size() > mPlayMonitorPos
                    && mPlayMonitorPos >= 0 ? mMonitorEntity.dataList.get(mPlayMonitorPos): null;
        }

        private MonitorEntity.MonitorMeta getMonitorMeta(int index){
            return mMonitorEntity != null
                    && Assert.notEmpty(mMonitorEntity.dataList)
                    && mMonitorEntity.dataList.size() > index
                    && index >= 0 ? mMonitorEntity.dataList.get(index): null;
        }

        /**
         * Checks only that an index was set, not that it lies in the current list;
         * validSelectMonitor adds the bounds check.
         */
        public boolean hasSelectMonitor() {
            return mSelPos >= 0;
        }

        public boolean validSelectMonitor() {
            return mMonitorEntity != null
                    && Assert.notEmpty(mMonitorEntity.dataList)
                    && Assert.checkIndex(mMonitorEntity.dataList, mSelPos);
        }

        public void selectMonitor(int index) {
            mSelPos = index;
        }

        public int getSelectMonitorIndex() {
            return mSelPos;
        }

        public String generateMonitorSign(int ind){
            MonitorEntity.MonitorMeta meta = getMonitorMeta(ind);
            return generateMonitorSign(meta);
        }

        /**
         * Joins code, duration and the current time, e.g. code "A1", duration 60 and time 1700
         * give "A1601700"; the time part makes consecutive starts of the same camera differ, and a
         * null meta gives null.
         */
        public String generateMonitorSign(MonitorEntity.MonitorMeta meta) {
            return meta == null ? null : (meta.code + String.valueOf(meta.duration) + String.valueOf(System.currentTimeMillis()));
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void playMonitor(int index) {
            mPlayMonitorPos = index;
        }

        public int getPlayMonitorIndex() {
            return mPlayMonitorPos;
        }

        public void allowMobileNetwork() {
            mIsAllowMobileNetwork = true;
        }

        public boolean isAllowMobileNetwork() {
            return mIsAllowMobileNetwork;
        }

        public void unAutoPlay(){
            mIsAutoPlay = false;
        }

        public void autoPlay(){
            mIsAutoPlay = true;
        }

        public boolean isAutoPlay(){
            return mIsAutoPlay;
        }

        public boolean isFullScreen() {
            return mIsFullScreen;
        }

        public void reverseFullScreen() {
            mIsFullScreen = !mIsFullScreen;
        }

        public void reverseSlience() {
            mIsSlience = !mIsSlience;
        }

        public boolean isSlience(){
            return mIsSlience;
        }
        public void setSlience(boolean isSlience){
            mIsSlience = isSlience;
        }
    }

    // State of the camera in the player, reset by init on each start and changed by share/deploy
    // results and the pause button.
    class MonitorProperty {
        /**
         * Deploy status codes as sent in the meta; only STATUS_DEPLOY counts as deployed, and
         * STATUS_UNKNOWN hides the deploy button.
         */
        public static final int STATUS_UNKNOWN = 0;
        public static final int STATUS_DEPLOY = 1;
        public static final int STATUS_UNDEPLOY = 2;

        public static final int STATUS_SELF = 1;
        public static final int STATUS_SHARE = 2;

        private int       mDeployStatus = STATUS_UNKNOWN;
        /**
         * Defaults to 1, the type for which the control column is shown.
         */
        int mMonitorType = 1;

        private boolean   isShare;
        private boolean   isDeploy;
        private boolean   isPaused;
        private boolean   isPlaying;
        private boolean isProcessPlay = false;

        /**
         * Decoded video size, set by the vout layout callback and used by resetPlayVedio.
         */
        int videoWidth, videoHight;

        void init(MonitorEntity.MonitorMeta monitorMeta) {
            isPlaying = false;
            isProcessPlay = false;
            isPaused = true;
            isShare = monitorMeta.isShared;
            mDeployStatus = monitorMeta.deployStatus;
            isDeploy = mMonitorProperty.mDeployStatus == STATUS_DEPLOY;
            mMonitorType = monitorMeta.monitorType;
        }

        boolean isDeployStatusUnknown(){
            return mDeployStatus == STATUS_UNKNOWN;
        }

        boolean isShare() {
            return isShare;
        }

        void setShare(boolean isShare) {
            this.isShare = isShare;
        }

        boolean isDeploy() {
            return isDeploy;
        }

        void pause() {
            isPaused = true;
        }

        void unPause() {
            isPaused = false;
        }

        boolean isPause() {
            return isPaused;
        }

        void playing(){
            isPlaying = true;
        }

        void unPlaying(){
            isPlaying = false;
        }

        void processPlay() {
            isProcessPlay = true;
        }

        void unProcessPlay() {
            isProcessPlay = false;
        }

        boolean isProcessPlay() {
            return isProcessPlay;
        }

        void reverseShare() {
            isShare = !isShare;
        }

        void reverseDeploy() {
            isDeploy = !isDeploy;
        }

        /**
         * Snapshots only a stream that was started and has reached Playing, so a stopped or
         * still-opening player yields no thumbnail.
         */
        void takeMonitorSnapshot() {
            if(isProcessPlay && isPlaying) {
                takeSnapshot(mMonitorAssist.getPlayMonitorIndex());
            }
        }

        /**
         * Clears isPlaying, so any takeMonitorSnapshot call must come before this.
         */
        void pausePlay(){
            this.pause();
            this.unPlaying();
        }

        /**
         * Marks the stream as in progress and unpaused; play() calls it right after starting the
         * media.
         */
        void resumePlay(){
            this.processPlay();
            this.unPause();
        }
    }
}
