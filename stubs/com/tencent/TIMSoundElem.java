/*
 * Stand-in for the Tencent IM SDK's TIMSoundElem (com.tencent): a voice element of duration seconds. Its
 * data is uploaded to the in-process IM cloud when the message is sent; getSound downloads it as bytes
 * (through the first-commit hk) and getSoundToFile to a file (through hj). Written from the app's callers
 * (ChatNewActivity).
 */
package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

public class TIMSoundElem extends TIMElem {
    private byte[] mData;
    private long mDuration;
    String uuid = "";
    long dataSize;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void setData(byte[] data) {
        mData = data;
        dataSize = data != null ? data.length : 0;
    }

    byte[] getData() {
        return mData;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getUuid() {
        return uuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** 下载语音到内存 */
    public void getSound(TIMValueCallBack<byte[]> cb) {
        TIMManager.getInstance().requestDownload(uuid, new hk(this, cb, new QualityReportHelper()));
    }

    /** 下载语音到 path */
    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMManager.getInstance().requestDownload(uuid, new hj(this, cb, path, new QualityReportHelper()));
    }
}
