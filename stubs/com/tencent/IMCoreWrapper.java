/*
 * Stand-in for a Tencent IM SDK internal: the IM core's state. Ready once the local storage of a user is
 * open (initStorage or login); local messages are read only while it is ready.
 */
package com.tencent;

final class IMCoreWrapper {
    private static final IMCoreWrapper sInstance = new IMCoreWrapper();
    private volatile boolean mReady;

    private IMCoreWrapper() {
    }

    static IMCoreWrapper get() {
        return sInstance;
    }

    void setReady(boolean ready) {
        mReady = ready;
    }

    boolean isReady() {
        return mReady;
    }
}
