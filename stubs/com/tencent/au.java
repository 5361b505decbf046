/*
 * Stand-in for a Tencent IM SDK internal: the callback of a storage or session step, a() on success and
 * a(code, desc) on failure (the first-commit subclass gx reports initStorage). a holds the caller's
 * callback.
 */
package com.tencent;

abstract class au {
    TIMCallBack a;

    au(TIMCallBack callback) {
        this.a = callback;
    }

    public abstract void a();

    public abstract void a(int code, String desc);
}
