/*
 * A two-state slide switch drawn from three bitmaps: an "on" background, an "off" background and a
 * sliding knob. Nothing is sized, drawn or touch-handled until setDrawableResources decodes the
 * bitmaps and registers the view as its own touch listener. onTouch turns presses, moves and
 * releases into the shared fields NowX, NowChoose and OnSlip, then invalidates, and onDraw reads
 * those fields to pick the background and place the knob. A release that changes the state, or any
 * tap, reports the new state with the name given to setOnChangedListener, while setChecked changes
 * the state without reporting it.
 */
package android.extend.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class SlipButton extends View implements View.OnTouchListener {
    /**
     * NowChoose is the checked state, while OnSlip is true from a press until release or cancel,
     * so onDraw makes the knob follow the finger.
     */
    public boolean NowChoose = false;// current state
    private boolean OnSlip = false;
    /**
     * DownX is the press position, compared on release to tell a tap from a drag, and NowX is the
     * latest finger position, which selects the background.
     */
    public float DownX = 0, NowX = 0;
    /**
     * Only the left edges are read: Btn_On keeps the knob at the left end and Btn_Off at the right
     * end of bg_off, e.g. bg_off 100 wide and knob 40 gives Btn_Off.left = 60.
     */
    private Rect Btn_On, Btn_Off;
    private boolean enabled = true;
    /**
     * One-shot marker set by setChecked(true); the next onDraw sets NowX to 80 and clears it.
     */
    public boolean flag = false;
    private String strName;
    private Bitmap bg_on, bg_off, slip_btn;
    private OnChangedListener ChgLsn;

    public interface OnChangedListener {
        void OnChanged(String strName, boolean CheckState);
    }

    public SlipButton(Context context) {
        super(context);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(int on_bg, int off_bg, int btn_bg) {
        bg_on = BitmapFactory.decodeResource(getResources(), on_bg);
        bg_off = BitmapFactory.decodeResource(getResources(), off_bg);
        slip_btn = BitmapFactory.decodeResource(getResources(), btn_bg);

        Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(),
                slip_btn.getHeight());
        setOnTouchListener(this);
    }

    public void setDrawableResources(int on_bg, int off_bg, int btn_bg) {
        init(on_bg, off_bg, btn_bg);
        invalidate();
    }

    public void setOnChangedListener(String strName, OnChangedListener l) {
        this.strName = strName;
        ChgLsn = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is exactly the size of bg_off, or 0 by 0 before
        // bitmaps are set.
        if (bg_on != null && bg_off != null) {
            setMeasuredDimension(bg_off.getWidth(), bg_off.getHeight());
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bg_on == null || bg_off == null || slip_btn == null) {
            return;
        }
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;

        // Re-applies the position setChecked(true) stored, then clears the marker so later drags
        // are not overridden.
        if (flag) {
            NowX = 80;
            flag = false;
        }

        // swipe bg
        if (NowX >= (bg_on.getWidth() / 2)) {
            // The background flips at half of bg_on's width: with a width of 100, NowX 50 or more
            // shows the on image.
            canvas.drawBitmap(bg_on, matrix, paint);
        } else {
            canvas.drawBitmap(bg_off, matrix, paint);
        }

        // While dragging, the knob is centred on the finger, e.g. NowX 70 and a knob 40 wide gives
        // x = 50; past the right edge the centre stays on that edge.
        if (OnSlip) {
            x = (NowX < bg_on.getWidth()) ? NowX - slip_btn.getWidth() / 2
                    : bg_on.getWidth() - slip_btn.getWidth() / 2;

        } else {
            // At rest the knob sits at the left end when unchecked and the right end when checked.
            x = (NowChoose == false) ? Btn_On.left : Btn_Off.left;
        }

        // Keeps the knob inside the background: NowX 10 gives x = -10, clamped to 0.
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
            x = bg_on.getWidth() - slip_btn.getWidth();
        }

        // draw button pictures
        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is consumed only while enabled; a disabled switch returns false and ignores
        // touches.
        boolean isOnTouch = false;
        if (enabled) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside bg_on's bounds returns false without starting a slide.
                if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight()) {
                    return isOnTouch;
                }
                OnSlip = true;
                DownX = event.getX();
                NowX = DownX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                OnSlip = false;
                boolean LastChoose = NowChoose;
                // A release at exactly the press x counts as a tap: the state flips, the knob
                // jumps to one end and the listener is always called.
                if (event.getX() == DownX) {
                    NowChoose = NowChoose ? false : true;
                    NowX = NowChoose ? bg_on.getWidth() : 0;
                } else {
                    // For a drag, a release beyond the width keeps the last move position, and the
                    // state follows the half-width rule, e.g. width 100 and release at 30 gives
                    // unchecked; an unchanged state skips the listener but still redraws.
                    if (event.getX() <= bg_on.getWidth()) {
                        NowX = event.getX();
                    }
                    NowChoose = NowX < (bg_on.getWidth() / 2) ? false : true;
                    if (LastChoose == NowChoose) {
                        break;
                    }
                }
                if (ChgLsn != null) {
                    ChgLsn.OnChanged(strName, NowChoose);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                NowX = event.getX();
                break;
            default:
                break;
            }

            // Every handled action, including moves, redraws the switch.
            invalidate();
            isOnTouch = true;
        }
        return isOnTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        if (result) {
            // Masking drops the pointer index, so multi-touch variants of down and up compare
            // equal.
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // While pressed, the parent, such as a scrolling container, may not take the
                    // gesture; the release below lets it intercept again.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }

        return result;
    }

    /**
     * set slipButton checkState
     * @param NowChoose
     */
    public void setChecked(boolean NowChoose) {
        // Only the fields change; the listener is not called, and because OnSlip is false at rest,
        // the knob follows NowChoose while NowX sets the background.
        if (NowChoose == false) {
            flag = false;
            this.NowChoose = false;
            this.NowX = 0;
        } else {
            flag = true;
            this.NowChoose = true;
            this.NowX = 80;
        }
        invalidate();
    }

    public boolean isChecked() {
        return NowChoose;
    }

    /**
     * slipButton can modify checkState
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Stores the value in this view's own field read by onTouch; super.setEnabled is not
        // called.
        if (enabled == false) {
            this.enabled = false;
        } else {
            this.enabled = true;
        }
    }
}
