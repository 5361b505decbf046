/*
 * Stand-in for the Tencent IM SDK's TIMCustomElem (com.tencent): an element with the app's own data
 * (bytes). Written from the app's callers (ChatNewActivity, the chat list adapter).
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] mData = new byte[0];

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        mData = data != null ? data : new byte[0];
    }

    public byte[] getData() {
        return mData;
    }
}
