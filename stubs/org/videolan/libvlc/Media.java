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

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || libVLC.isReleased()) {
            throw new IllegalStateException("LibVLC is null or released");
        }
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    /** 本替身不产生 Media 事件，监听者不保存 */
    public void setEventListener(EventListener listener) {
    }

    /** 没有解码资源要放 */
    public void release() {
    }
}
