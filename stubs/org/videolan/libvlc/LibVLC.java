/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc): the library instance that players and media are
 * made with. A renderer is not rebuilt here: the instance only keeps its options and its released state.
 * Written from the app's callers (SecurityFragment through VLCInstance).
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context mContext;
    private final List<String> mOptions;
    private boolean mReleased;

    public LibVLC(Context context) {
        this(context, null);
    }

    public LibVLC(Context context, ArrayList<String> options) {
        mContext = context;
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
