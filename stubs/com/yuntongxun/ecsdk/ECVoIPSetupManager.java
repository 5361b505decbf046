/*
 * Stand-in for the Yuntongxun VoIP SDK's ECVoIPSetupManager (com.yuntongxun.ecsdk): the call settings.
 * No audio or video engine is rebuilt: the settings the app reads back are kept, the others (camera,
 * user info, tones) have nothing to act on; the camera list comes from the device's cameras. Written from the app's callers (VoipSettingHelper).
 */
package com.yuntongxun.ecsdk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ECVoIPSetupManager {

    public enum AudioType {
        /** 回音消除 */
        AUDIO_EC
    }

    public enum AudioMode {
        EC_Conference
    }

    public enum Codec {
    }

    public enum Rotate {
    }

    private boolean mLoudSpeaker;
    private boolean mMute;
    private final Map<AudioType, AudioMode> mAudioConfig = new EnumMap<>(AudioType.class);
    private final Set<Codec> mCodecs = EnumSet.allOf(Codec.class);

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
    }

    public synchronized void setVoIPCallUserInfo(VoIPCallUserInfo userInfo) {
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
    }

    public synchronized void setOutGoingRingUrl(boolean onSdCard, String url) {
    }

    public synchronized void setInComingRingUrl(boolean onSdCard, String url) {
    }

    public synchronized void setBusyRingTone(boolean enabled, String url) {
    }
}
