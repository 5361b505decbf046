/*
 * Stand-in for the Tencent IM SDK's TIMVideoElem (com.tencent): a video element, a TIMVideo with its
 * TIMSnapshot; the files at the two paths are uploaded when the message is sent. Written from the app's
 * callers (ChatNewActivity).
 */
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private TIMVideo mVideo;
    private TIMSnapshot mSnapshot;
    private String mVideoPath = "";
    private String mSnapshotPath = "";

    public TIMVideoElem() {
        type = TIMElemType.Video;
    }

    public void setVideo(TIMVideo video) {
        mVideo = video;
    }

    public TIMVideo getVideoInfo() {
        return mVideo;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        mSnapshot = snapshot;
    }

    public TIMSnapshot getSnapshotInfo() {
        return mSnapshot;
    }

    public void setVideoPath(String path) {
        mVideoPath = path != null ? path : "";
    }

    String getVideoPath() {
        return mVideoPath;
    }

    public void setSnapshotPath(String path) {
        mSnapshotPath = path != null ? path : "";
    }

    String getSnapshotPath() {
        return mSnapshotPath;
    }
}
