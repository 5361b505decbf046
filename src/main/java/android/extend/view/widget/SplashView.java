/*
 * Plays a frame animation by showing drawables named mResourceName plus a 1-based index, fetched
 * through E.getDrawable, spaced evenly across the total duration. The setters for count, name,
 * duration, repeat and end visibility must be called before start, which computes the per-frame
 * delay and posts the first message. Each message handled by SplashHandler shows one frame and
 * posts the next; a message after the last frame applies the end visibility and calls the finish
 * listener, unless repeat keeps it looping. stop removes the pending message.
 */
package android.extend.view.widget;

import android.content.Context;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SplashView extends ImageView {
    /**
     * Total animation length in milliseconds, used while mDuration is 0.
     */
    private static final long DEFAULT_DURATION = 3000;
    private static final long DELAY_KEEP_DRAWABLE = 50;

    private int mResourceCount;
    private String mResourcePath;
    private String mResourceName;
    /**
     * Index of the frame last requested; it starts at 0, so the first frame has index 1.
     */
    private int mIndex;
    private long mDuration;
    private long mDelayMillis;
    
    private boolean repeat = false;
    /**
     * Visibility applied when the animation ends; it stays 0, which is View.VISIBLE, unless set.
     */
    private int mIsFinishVisibility;
    private SplashHandler mSplashHandler;
    private OnSplashListener mSplashListener;

    public SplashView(Context context) {
        super(context, null);
        init();
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public interface OnSplashListener {
        void onFinish();
    }
    
    private void init() {
        mSplashHandler = new SplashHandler();
    }

    public void start() {
        // Frames are spread evenly, e.g. the default 3000 ms over 30 frames gives 100 ms per
        // frame; mIndex is not reset, so calling start after stop resumes from the current frame.
        mDelayMillis = getDuration() / mResourceCount;
        if (mSplashHandler != null) {
            mSplashHandler.sendEmptyMessage(0);
        }
    }
    
    public void stop() {
        if (mSplashHandler != null) {
            // Dropping the pending message freezes the current frame and keeps mIndex.
            mSplashHandler.removeMessages(0);
        }
    }

    public void setIsFinishVisibility(int visibility) {
        mIsFinishVisibility = visibility;
    }
    
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setSplashCount(int resourceCount) {
        mResourceCount = resourceCount;
    }
    
    public void setSplashPath(String resourcePath) {
        mResourcePath= resourcePath;
    }

    public void setSplashName(String resourceName) {
        mResourceName = resourceName;
    }
    
    public void setRepeatAnimation(boolean repeat) {
        this.repeat = repeat;
    }
    
    public long getDuration() {
        return mDuration == 0 ? DEFAULT_DURATION : mDuration;
    }
    
    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Incrementing before the lookup makes the first name requested mResourceName + "1".
            mIndex += 1;
            Drawable drawable = E.getDrawable(mResourceName + mIndex);
            
            if (mIndex <= mResourceCount) {
                // A recycled drawable is skipped, and the next frame is requested at once with no
                // delay.
                if (!BitmapUtils.isRecycled(drawable)) {
                    setImageDrawable(drawable);
                    sendEmptyMessageDelayed(0, mDelayMillis);
                } else {
                    sendEmptyMessage(0);
                }
                
                // With repeat on, the index resets after the last frame, so the finish branch is
                // never reached.
                if (mIndex == mResourceCount && repeat) {
                    mIndex = 0; // repeat animation
                }
            } else {
                // Handled once, one message past the last frame; no further message is posted.
                setVisibility(mIsFinishVisibility);
                if (mSplashListener != null) {
                    mSplashListener.onFinish();
                }
            }
        }
    }
}
