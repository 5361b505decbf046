/*
 * Stand-in for a Tencent IM SDK internal: the callback of a download request. The SDK first looks up the
 * download urls of an element's data; a(urls) then fetches them (the first-commit subclasses cg, ch, hi,
 * hj, hk, hl do that through IMMsfCoreProxy) and a(code, desc) reports a failed lookup. a holds the
 * caller's callback.
 */
package com.tencent;

import java.util.List;

abstract class bh<T> {
    T a;

    bh(T callback) {
        this.a = callback;
    }

    public abstract void a(int code, String desc);

    public abstract void a(List<String> urls);
}
