/*
 * Stand-in for the Tencent IM SDK's TIMSnapshot (com.tencent): the still picture of a video element,
 * uploaded to the in-process IM cloud with its message; getImage downloads it to a file (through the
 * first-commit hi). Written from the app's callers (ChatNewActivity).
 */
package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

public class TIMSnapshot {
    private long mWidth;
    String uuid = "";

    /** 类型与高度没有人读回，不保存 */
    public void setType(String type) {
    }

    public void setHeight(long height) {
    }

    public void setWidth(long width) {
        mWidth = width;
    }

    public long getWidth() {
        return mWidth;
    }

    public String getUuid() {
        return uuid;
    }

    /** 下载截图到 path */
    public void getImage(String path, TIMCallBack cb) {
        TIMManager.getInstance().requestDownload(uuid, new hi(this, cb, path, new QualityReportHelper()));
    }
}
