/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the stream a player is told to play, by its Uri.
 * Nothing is parsed, so a Media raises no events of its own. Written from the app's callers
 * (SecurityFragment).
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    /** Media 事件（本替身不产生） */
    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Media.Event event);
    }

    private final LibVLC mLibVLC;
    private final Uri mUri;
    private EventListener mEventListener;
    private int mRefCount = 1;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || libVLC.isReleased()) {
            throw new IllegalStateException("LibVLC is null or released");
        }
        mLibVLC = libVLC;
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    synchronized void retain() {
        mRefCount++;
    }

    /** 释放一次引用；播放器 setMedia 时持有自己的一份 */
    public synchronized void release() {
        if (mRefCount > 0) {
            mRefCount--;
        }
    }

    synchronized boolean isReleased() {
        return mRefCount == 0;
    }
}
