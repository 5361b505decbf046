/*
 * Stand-in for the Tencent IM SDK's TIMFileElem (com.tencent): a file element. Its data is uploaded to
 * the in-process IM cloud when the message is sent (getUuid names it there); getFile downloads it as
 * bytes (through the first-commit ch) and getToFile to a file (through cg). Written from the app's
 * callers (ChatNewActivity).
 */
package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

public class TIMFileElem extends TIMElem {
    private String mFileName = "";
    private byte[] mData;
    String uuid = "";
    long fileSize;

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public void setFileName(String fileName) {
        mFileName = fileName != null ? fileName : "";
    }

    public String getFileName() {
        return mFileName;
    }

    public void setData(byte[] data) {
        mData = data;
        fileSize = data != null ? data.length : 0;
    }

    byte[] getData() {
        return mData;
    }

    public String getUuid() {
        return uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** 下载文件内容到内存 */
    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMManager.getInstance().requestDownload(uuid, new ch(this, cb, new QualityReportHelper()));
    }

    /** 下载文件到 path */
    public void getToFile(String path, TIMCallBack cb) {
        TIMManager.getInstance().requestDownload(uuid, new cg(this, cb, path, new QualityReportHelper()));
    }
}
