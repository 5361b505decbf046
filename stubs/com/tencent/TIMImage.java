/*
 * Stand-in for the Tencent IM SDK's TIMImage (com.tencent): one size of a sent image, kept in the
 * in-process IM cloud under its uuid; getUrl is where it is kept and getImage downloads it to a file.
 * Written from the app's callers (ChatNewActivity) and the chat list's needs.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.Collections;

public class TIMImage {
    private final TIMImageType mType;
    private final String mUuid;
    private final String mUrl;
    private final long mSize;

    TIMImage(TIMImageType type, String uuid, String url, long size) {
        mType = type;
        mUuid = uuid;
        mUrl = url;
        mSize = size;
    }

    public TIMImageType getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getSize() {
        return mSize;
    }

    /** 下载这张图到 path */
    public void getImage(String path, TIMCallBack cb) {
        IMMsfCoreProxy.get().downloadToFile(Collections.singletonList(mUrl), path, cb, new QualityReportHelper());
    }
}
