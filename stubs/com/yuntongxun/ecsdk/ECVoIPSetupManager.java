/*
 * Stand-in for the Yuntongxun VoIP SDK's ECVoIPSetupManager (com.yuntongxun.ecsdk): the call settings.
 * No audio or video engine is rebuilt, so the settings are kept and read back; the camera list comes from
 * the device's cameras. Written from the app's callers (VoipSettingHelper).
 */
package com.yuntongxun.ecsdk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ECVoIPSetupManager {

    public enum AudioType {
        /** 回音消除 */
        AUDIO_EC,
        /** 自动增益 */
        AUDIO_AGC,
        /** 降噪 */
        AUDIO_NS
    }

    public enum AudioMode {
        EC_Conference
    }

    public enum Codec {
        Codec_PCMU,
        Codec_PCMA,
        Codec_G729,
        Codec_OPUS,
        Codec_H264
    }

    public enum Rotate {
        ROTATE_AUTO,
        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270
    }

    private boolean mLoudSpeaker;
    private boolean mMute;
    private int mCameraIndex = -1;
    private int mPreviewFormatIndex;
    private int mFrameRate;
    private Rotate mRotate = Rotate.ROTATE_AUTO;
    private boolean mCheckOrientation;
    private VoIPCallUserInfo mUserInfo;
    private final Map<AudioType, AudioMode> mAudioConfig = new EnumMap<>(AudioType.class);
    private final Set<Codec> mCodecs = EnumSet.allOf(Codec.class);
    private boolean mDisconnectSound = true;
    private String mOutGoingRingUrl;
    private boolean mOutGoingRingOnSdCard;
    private String mInComingRingUrl;
    private boolean mInComingRingOnSdCard;
    private boolean mBusyRingTone = true;
    private String mBusyRingToneUrl;

    ECVoIPSetupManager() {
    }

    public synchronized void enableLoudSpeaker(boolean enable) {
        mLoudSpeaker = enable;
    }

    public synchronized boolean getLoudSpeakerStatus() {
        return mLoudSpeaker;
    }

    public synchronized void setMute(boolean on) {
        mMute = on;
    }

    public synchronized boolean getMuteStatus() {
        return mMute;
    }

    public CameraInfo[] getCameraInfos() {
        int count = android.hardware.Camera.getNumberOfCameras();
        CameraInfo[] infos = new CameraInfo[count];
        for (int i = 0; i < count; i++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, info);
            infos[i] = new CameraInfo(i, info.facing);
        }
        return infos;
    }

    public synchronized void selectCamera(int cameraIndex, int previewFormatIndex, int frameRate, Rotate rotate,
                                          boolean checkOrientation) {
        mCameraIndex = cameraIndex;
        mPreviewFormatIndex = previewFormatIndex;
        mFrameRate = frameRate;
        mRotate = rotate != null ? rotate : Rotate.ROTATE_AUTO;
        mCheckOrientation = checkOrientation;
    }

    public synchronized void setVoIPCallUserInfo(VoIPCallUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /** 开启或关闭一项音频处理；关闭后 getAudioConfigMode 返回 null */
    public synchronized void setAudioConfigEnabled(AudioType type, boolean enabled, AudioMode mode) {
        if (enabled) {
            mAudioConfig.put(type, mode);
        } else {
            mAudioConfig.remove(type);
        }
    }

    public synchronized AudioMode getAudioConfigMode(AudioType type) {
        return mAudioConfig.get(type);
    }

    public synchronized void setCodecEnabled(Codec codec, boolean enabled) {
        if (enabled) {
            mCodecs.add(codec);
        } else {
            mCodecs.remove(codec);
        }
    }

    public synchronized boolean getCodecEnabled(Codec codec) {
        return mCodecs.contains(codec);
    }

    public synchronized void setDisconnectSoundEnabled(boolean enabled) {
        mDisconnectSound = enabled;
    }

    public synchronized void setOutGoingRingUrl(boolean onSdCard, String url) {
        mOutGoingRingOnSdCard = onSdCard;
        mOutGoingRingUrl = url;
    }

    /** 被叫铃音；url 为空时不响铃 */
    public synchronized void setInComingRingUrl(boolean onSdCard, String url) {
        mInComingRingOnSdCard = onSdCard;
        mInComingRingUrl = url;
    }

    public synchronized void setBusyRingTone(boolean enabled, String url) {
        mBusyRingTone = enabled;
        mBusyRingToneUrl = url;
    }
}
