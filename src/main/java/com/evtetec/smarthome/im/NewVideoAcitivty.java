/*
 * Records one short video clip with the back camera and hands it back to the caller. Surface
 * callbacks open and release the camera, the record button toggles startRecording and
 * stopRecording, and mTimeTask refreshes the elapsed-time label while recording. The camera is
 * shared with MediaRecorder by unlocking it before recording and locking it again in
 * releaseRecorder. mIsRecording guards stopRecording, so whichever of the button, the duration
 * limit, onPause, surfaceDestroyed or onDestroy stops a recording first does the work, and later
 * calls return at once; on a kept clip returnVideo saves the first frame as a JPEG and finishes.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.assist.DateFormatUtils;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.framework.builder.FilePathBuilder;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.log.Log;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.view.NavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 拍摄小视频: 相机预览, 点按开始/停止录制(最长 10 秒), 录好后取第一帧作截图, 视频和截图存在 vedio_dir;
 * 返回结果码 ChatNewActivity.RESULT_TAKE_VEDIO_OK 及 duration、videoType、picType、picHeight、picWidth、
 * picFilePath、videoFilePath。
 */
public class NewVideoAcitivty extends SuperIMForegroundActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = NewVideoAcitivty.class.getSimpleName();

    /** 最长录制时间(毫秒) */
    private static final int MAX_DURATION = 10 * 1000;
    /** 最短录制时间(毫秒) */
    private static final int MIN_DURATION = 1000;
    /**
     * Used both as the snapshot file extension and as the picType extra.
     */
    private static final String PIC_TYPE = "jpg";

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.sv_video_preview)
    private SurfaceView mSurfaceView;

    @FindView(R.id.btn_video_record)
    private Button mBtnRecord;

    @FindView(R.id.tv_video_time)
    private TextView mTvTime;

    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * True only between a successful recorder start and the next stopRecording.
     */
    private boolean mIsRecording = false;
    /**
     * elapsedRealtime keeps counting through wall-clock changes, so measured durations stay
     * correct.
     */
    private long mStartTime;
    private String mStrVideoPath;
    private String mStrVideoType;

    /**
     * Reposts itself every 500 ms while recording; 4300 ms in, the label shows 4 of 10 seconds. It
     * stops once mIsRecording is false, and stopRecording also removes any pending run.
     */
    private final Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mIsRecording) {
                long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
                mTvTime.setText(getString(R.string.im_video_time, seconds, MAX_DURATION / 1000));
                mContextHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_new_video);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setLeftLabel(R.string.im_video_title);
        mNavigationBar.setOnLeftClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mTvTime.setText(getString(R.string.im_video_time, 0, MAX_DURATION / 1000));
        mSurfaceHolder = mSurfaceView.getHolder();
        // The camera waits for surfaceCreated because its preview needs a ready surface.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnRecord) {
            if (mIsRecording) {
                stopRecording(true);
            } else {
                startRecording();
            }
        } else {
            // Any other click, here the navigation bar's left item, cancels without a result.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is stopped before the camera is released, since the recorder is using it.
        stopRecording(false);
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开界面时放弃正在录的视频
        stopRecording(false);
    }

    @Override
    protected void onDestroy() {
        mContextHandler.removeCallbacks(mTimeTask);
        stopRecording(false);
        releaseCamera();
        super.onDestroy();
    }

    private void openCamera() {
        // A second surfaceCreated, as after the surface is recreated, keeps the camera already
        // open.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() gives null when there is no back-facing camera; throwing sends that
            // case through the same catch.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back camera");
            }
            // Turns the preview to portrait; setOrientationHint(90) below marks the recorded file
            // the same way.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera error:" + e.getMessage());
            // Releases whatever was opened, then leaves the screen with RESULT_CANCELED.
            releaseCamera();
            ToastConsole.show(R.string.toast_start_carmera_failed);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.d(TAG, "stop preview:" + e.getMessage());
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void startRecording() {
        // Reopens the camera if it was released and returns if that fails, since openCamera has
        // then already shown a toast and finished the screen.
        if (mCamera == null) {
            openCamera();
            if (mCamera == null) {
                return;
            }
        }
        try {
            String dir = FilePathBuilder.create().append(IMConstants.file.vedio_dir).toFilePath();
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // 480p when the device has that profile, otherwise the lowest quality.
            CamcorderProfile profile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(CamcorderProfile.QUALITY_480P) : CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            // The extension follows the profile's container: MPEG-4 gives mp4, any other format
            // 3gp.
            mStrVideoType = profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? "mp4" : "3gp";
            // The file is named yyyyMMdd_HHmmss from the current time, plus the extension chosen
            // above.
            mStrVideoPath = FilePathBuilder.create().append(IMConstants.file.vedio_dir)
                    .append(DateFormatUtils.format(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss"))
                    .join("." + mStrVideoType).toFilePath();

            // MediaRecorder can use the camera only after this process unlocks it; releaseRecorder
            // locks it again.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs the sources set before setProfile, and the profile before the
            // output file and prepare; reordering these calls throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setProfile(profile);
            mRecorder.setOrientationHint(90);
            // At 10 000 ms the recorder stops by itself and reports MAX_DURATION_REACHED to the
            // listener below.
            mRecorder.setMaxDuration(MAX_DURATION);
            mRecorder.setOutputFile(mStrVideoPath);
            mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到最长时间自动停止并返回
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording(true);
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            // Set only after start succeeds, so after a failed start stopRecording does nothing.
            mIsRecording = true;
            mStartTime = SystemClock.elapsedRealtime();
            mBtnRecord.setText(R.string.im_video_stop);
            mContextHandler.post(mTimeTask);
        } catch (Exception e) {
            Log.e(TAG, "start record error:" + e.getMessage());
            // Releasing also relocks the camera, and the half-written file is deleted.
            releaseRecorder();
            deleteVideo();
            ToastConsole.show(R.string.im_video_record_failed);
        }
    }

    /**
     * 停止录制; send 为 true 且时长够时生成截图并返回结果, 否则删除视频
     */
    private void stopRecording(boolean send) {
        if (!mIsRecording) {
            return;
        }
        // Cleared first, so a call made during the steps below returns at once.
        mIsRecording = false;
        mContextHandler.removeCallbacks(mTimeTask);
        // Measured before stop(), which can take time.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        boolean stopped = true;
        try {
            // Detached before stop so no info event arrives during teardown.
            mRecorder.setOnInfoListener(null);
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据
            Log.e(TAG, "stop record error:" + e.getMessage());
            stopped = false;
        }
        releaseRecorder();
        mBtnRecord.setText(R.string.im_video_start);
        mTvTime.setText(getString(R.string.im_video_time, 0, MAX_DURATION / 1000));
        // Without send, the clip is always discarded, whatever its length.
        if (!send) {
            deleteVideo();
            return;
        }
        // A clip of 600 ms, or one whose stop() failed, is deleted with a too-short message.
        if (!stopped || duration < MIN_DURATION) {
            deleteVideo();
            ToastConsole.show(R.string.im_video_too_short);
            return;
        }
        // Rounds to whole seconds: 1400 ms gives 1, 2500 ms gives 3 and 9600 ms gives 10.
        returnVideo((int) Math.max(1, Math.round(duration / 1000.0)));
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset before release returns the recorder to its idle state first.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                // Gives the camera back to this process so a later recording can unlock it again.
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.d(TAG, "lock camera:" + e.getMessage());
            }
        }
    }

    private void deleteVideo() {
        if (mStrVideoPath != null) {
            new File(mStrVideoPath).delete();
            // Nulling the path makes a second call do nothing.
            mStrVideoPath = null;
        }
    }

    /**
     * 取视频第一帧存为截图, 返回视频信息
     */
    private void returnVideo(int durationSeconds) {
        // Same base name with the jpg extension: clip.mp4 becomes clip.jpg in the same folder.
        String picPath = mStrVideoPath.substring(0, mStrVideoPath.lastIndexOf('.') + 1) + PIC_TYPE;
        Bitmap snapshot = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mStrVideoPath);
            snapshot = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Log.e(TAG, "get snapshot error:" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.d(TAG, "release retriever:" + e.getMessage());
            }
        }
        // Without a frame, or when saving fails, the video is deleted and the screen stays open
        // for another try.
        if (snapshot == null || !saveSnapshot(snapshot, picPath)) {
            deleteVideo();
            ToastConsole.show(R.string.im_video_record_failed);
            return;
        }
        Intent data = new Intent();
        data.putExtra("duration", durationSeconds);
        data.putExtra("videoType", mStrVideoType);
        data.putExtra("picType", PIC_TYPE);
        // Width and height are read before recycle() below frees the bitmap.
        data.putExtra("picHeight", snapshot.getHeight());
        data.putExtra("picWidth", snapshot.getWidth());
        data.putExtra("picFilePath", picPath);
        data.putExtra("videoFilePath", mStrVideoPath);
        snapshot.recycle();
        setResult(ChatNewActivity.RESULT_TAKE_VEDIO_OK, data);
        finish();
    }

    private boolean saveSnapshot(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG at quality 80; the result of compress decides success.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e(TAG, "save snapshot error:" + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(TAG, "close snapshot:" + e.getMessage());
                }
            }
        }
    }
}
