/*
 * Stand-in for the Tencent IM SDK's TIMElem (com.tencent): one element of a message; getType() tells
 * which subclass it is. Written from the app's callers.
 */
package com.tencent;

public class TIMElem {
    TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
