/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc): the video output of a player, bound to the view it
 * draws in. Written from the app's callers (SecurityFragment).
 */
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {

    interface Callback {
        /** 视频尺寸变化：宽、高、可见宽、可见高、采样宽高比分子、分母 */
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                         int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(TextureView videoView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
