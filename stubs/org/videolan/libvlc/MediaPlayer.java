/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc). A renderer is not rebuilt: nothing is decoded
 * or drawn, but the player reports to its listener, on the main thread, the events a player reports for
 * what it is told: Opening and then Playing on play() (with Vout and a layout of the attached view's size
 * when views are attached), Paused on pause(), Stopped on stop(). A local file that does not exist gives
 * EncounteredError instead of Playing; a local file that exists ends at once (EndReached), as nothing of
 * it is decoded. The listener is read when an event is delivered, so events after setEventListener(null)
 * are dropped. Written from the app's callers (SecurityFragment).
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike libVLC's player, this one decodes and draws nothing; its playing flag is shared with the
 * inner video output, so attaching views during play also reports a layout.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(MediaPlayer.Event event);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private volatile EventListener mEventListener;
    private Media mMedia;
    private boolean mPlaying;
    private boolean mReleased;
    private int mVolume = 100;

    public MediaPlayer(LibVLC libVLC) {
        if (libVLC == null || libVLC.isReleased()) {
            throw new IllegalStateException("LibVLC is null or released");
        }
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public synchronized void setMedia(Media media) {
        mMedia = media;
    }

    public synchronized Media getMedia() {
        return mMedia;
    }

    public synchronized void play() {
        checkReleased();
        if (mMedia == null || mPlaying) {
            return;
        }
        post(Event.Opening);
        Uri uri = mMedia.getUri();
        if (uri != null && "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                post(Event.EncounteredError);
                return;
            }
            mPlaying = true;
            post(Event.Playing);
            mPlaying = false;
            post(Event.EndReached);
            return;
        }
        mPlaying = true;
        post(Event.Playing);
        if (mVout.areViewsAttached()) {
            post(Event.Vout);
            mVout.postLayout();
        }
    }

    public synchronized void pause() {
        if (mPlaying) {
            mPlaying = false;
            post(Event.Paused);
        }
    }

    public synchronized void stop() {
        if (mMedia != null) {
            mPlaying = false;
            post(Event.Stopped);
        }
    }

    /** 音量 0..200，返回设置后的音量 */
    public synchronized int setVolume(int volume) {
        // This returns the clamped volume, whereas libVLC's setVolume returns the native result: 0
        // when the volume is set, or -1 when it is out of range.
        mVolume = Math.max(0, Math.min(200, volume));
        return mVolume;
    }

    public synchronized void release() {
        if (mReleased) {
            return;
        }
        mPlaying = false;
        mEventListener = null;
        setMedia(null);
        mVout.detachViews();
        mReleased = true;
    }

    private void checkReleased() {
        if (mReleased) {
            throw new IllegalStateException("MediaPlayer is released");
        }
    }

    private void post(final int type) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = mEventListener;
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    /** 播放器的视频输出：记下视图，挂上/卸下时通知回调 */
    private final class VLCVout implements IVLCVout {
        private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
        private TextureView mVideoView;
        private boolean mAttached;

        @Override
        public void setVideoView(TextureView videoView) {
            mVideoView = videoView;
        }

        @Override
        public synchronized void attachViews() {
            if (mAttached || mVideoView == null) {
                return;
            }
            mAttached = true;
            for (Callback callback : mCallbacks) {
                callback.onSurfacesCreated(this);
            }
            if (mPlaying) {
                postLayout();
            }
        }

        @Override
        public synchronized void detachViews() {
            if (!mAttached) {
                return;
            }
            mAttached = false;
            for (Callback callback : mCallbacks) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public synchronized boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        /** 以所挂视图的尺寸报告视频布局 */
        void postLayout() {
            final TextureView view = mVideoView;
            if (view == null) {
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    for (Callback callback : mCallbacks) {
                        // This reports the view's own size as both the video size and the visible
                        // size, with a 1:1 sample aspect; libVLC reports the decoded video's size
                        // and aspect instead.
                        callback.onNewLayout(VLCVout.this, width, height, width, height, 1, 1);
                    }
                }
            });
        }
    }
}
