/*
 * Stand-in for the Tencent IM SDK's TIMImageElem (com.tencent): an image element. When its message is
 * sent the file at path is uploaded to the in-process IM cloud and the element gets its images (Original,
 * Large and a Thumb scaled down to at most 198 px); an element that already has images (forwarded) keeps
 * them. Written from the app's callers (ChatNewActivity).
 */
package com.tencent;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String mPath = "";
    final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    /** 0 原图，1 高压缩，2 缩略图级；本地云总是存原图、大图与缩略图三种，不看级别 */
    public void setLevel(int level) {
    }

    public void setPath(String path) {
        mPath = path != null ? path : "";
    }

    public String getPath() {
        return mPath;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }
}
