/*
 * Stand-in for the Tencent IM SDK's TIMVideo (com.tencent): the video of a video element, uploaded to the
 * in-process IM cloud with its message; getVideo downloads it to a file (through the first-commit hl).
 * Written from the app's callers (ChatNewActivity; setDuaration keeps the SDK's spelling).
 */
package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

public class TIMVideo {
    private String mType = "";
    private long mDuaration;
    String uuid = "";

    public void setType(String type) {
        mType = type != null ? type : "";
    }

    public String getType() {
        return mType;
    }

    /** 时长（秒） */
    public void setDuaration(long duaration) {
        mDuaration = duaration;
    }

    public long getDuaration() {
        return mDuaration;
    }

    public String getUuid() {
        return uuid;
    }

    /** 下载视频到 path */
    public void getVideo(String path, TIMCallBack cb) {
        TIMManager.getInstance().requestDownload(uuid, new hl(this, cb, path, new QualityReportHelper()));
    }
}
