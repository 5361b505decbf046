/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc): the library instance that players and media are
 * made with. A renderer is not rebuilt here: the instance only keeps its released state.
 * Written from the app's callers (SecurityFragment through VLCInstance).
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    private boolean mReleased;

    public LibVLC(Context context) {
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
