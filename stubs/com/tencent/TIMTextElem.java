/*
 * Stand-in for the Tencent IM SDK's TIMTextElem (com.tencent): a text element. Written from the app's
 * callers (ChatNewActivity).
 */
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String mText = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public void setText(String text) {
        mText = text != null ? text : "";
    }

    public String getText() {
        return mText;
    }
}
