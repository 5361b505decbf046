/*
 * Draws a triangle pointing left, up, right or down inside the view's padding, either outlined or
 * filled. init reads solidness, the fill color resource and orientation from the TriangleView
 * styleable once. onDraw turns the drawing rect and padding into three corner points, builds a
 * closed path and draws it with a reused Paint and Path. Measuring and layout are left to View.
 */
package com.evtetec.smarthome.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.framework.E;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evtetec.smarthome.appmain.R;

public class TriangleView extends View {

    private boolean mIsSolid;
    /**
     * Holds a color resource id, not a color value; onDraw passes it to E.getColor on every draw.
     */
    private int mFillColor;
    private int mOrientation;

    private Paint mPaint;
    private Path path;

    /**
     * These must match the integers the orientation attribute supplies; any other value leaves all
     * six coordinates at 0, so the path has no area.
     */
    private final int ORI_LEFT = 0, ORI_TOP = 1;
    private final int ORI_RIGHT = 2, ORI_BOTTOM = 3;

    /**
     * The shorter constructors all end here with defStyleRes -1; the four-argument form needs API
     * 21 for its super constructor.
     */
    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, -1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
        init(context, attrs, defStyleAttr, defStyleRes);
	}

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        //Load attributes
    	TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, defStyle, defStyleRes);
        // If attributes is null the fields keep their Java defaults: outline only, color id 0 and
        // orientation 0, which is ORI_LEFT.
        if(attributes != null) {
            // 0: 是否实心, 1: 填充颜色资源, 2: 方向
            mIsSolid = attributes.getBoolean(0, false);
            mFillColor = attributes.getResourceId(1, com.evtetec.smarthome.R.color.black);
            mOrientation = attributes.getInteger(2, ORI_TOP);
            // Recycled as soon as the three values are copied out, since a TypedArray must not be
            // used after recycle.
            attributes.recycle();
        }
        mPaint = new Paint();
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(E.getColor(mFillColor));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        // The style is reset to STROKE on each draw before the solid check, so the reused Paint's
        // style follows mIsSolid alone.
        mPaint.setStyle(Paint.Style.STROKE);

        Rect drawingRect = new Rect();
        // getDrawingRect includes the scroll offset, so with no scroll left and top are 0 and
        // right and bottom equal the width and height.
        getDrawingRect(drawingRect);

        int _left = drawingRect.left;
        int _right = drawingRect.right;
        int _top = drawingRect.top;
        int _bottom = drawingRect.bottom;

        int _paddingLeft = getPaddingLeft();
        int _paddingRight = getPaddingRight();
        int _paddingTop = getPaddingTop();
        int _paddingBottom = getPaddingBottom();

        float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;
        switch (mOrientation) {
            case ORI_LEFT:
                // The point is at the left padding edge, and the base runs along the right padding
                // edge, between the top and bottom padding edges.
                x1 = _left + _paddingLeft;
                y1 = _top + (_bottom-_top)/2;

                // For a 100 by 60 view with padding 5 and no scroll, the point is at (5, 30) and
                // the base runs from (95, 5) to (95, 55).
                x2 = _right - _paddingRight;
                y2 = _top + _paddingTop;

                x3 = _right - _paddingRight;
                y3 = _bottom - _paddingBottom;

                break;
            case ORI_TOP:
                // The apex is at half the width, on the top padding edge, and the base lies along
                // the bottom padding edge; for a 100-wide view the apex x is 50.
                x1 = (_right - _left)/2;
                y1 = _top + _paddingTop;

                x2 = _left + _paddingLeft;
                y2 = _bottom - _paddingBottom;

                x3 = _right - _paddingRight;
                y3 = _bottom - _paddingBottom;
                break;
            case ORI_RIGHT:
                x1 = _right - _paddingRight;
                y1 = _top + (_bottom-_top)/2;

                x2 = _left + _paddingLeft;
                y2 = _top + _paddingTop;

                x3 = _left + _paddingLeft;
                y3 = _bottom - _paddingBottom;
                break;
            case ORI_BOTTOM:
                x1 = (_right - _left)/2;
                y1 = _bottom - _paddingBottom;

                x2 = _left + _paddingLeft;
                y2 = _top + _paddingTop;

                x3 = _right - _paddingRight;
                y3 = _top + _paddingTop;
                break;
        }

        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        // close adds the third side back to the first point, so an outline draws all three edges.
        path.close();

        if (mIsSolid)
            mPaint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, mPaint);
    }
}
