/*
 * Draws a circular progress ring with a centered percentage label. A full circle in the track
 * color is painted first, then a progress-colored arc sweeps clockwise from the top in proportion
 * to progress over maxProgress. Only the two progress setters request a redraw; the other setters
 * take effect on the next draw.
 */
package android.extend.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.framework.E;
import android.framework.R;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class CircleProgressBar extends View
{
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 5;
    private int backgroundColor = E.getColor(R.color.translucence);
    private int progressColor = Color.WHITE;
    private RectF oval = new RectF();
    private Paint paint = new Paint();
    
    public CircleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        int width = getWidth(), height = getHeight();
        if (width != height)
        {
            // Forces a square drawing area on the shorter side, so a 200x120 view draws in a
            // 120x120 square at the top-left.
            width = height = Math.min(width, height);
        }
        
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Style.STROKE);
        BlurMaskFilter emboss = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);
        paint.setMaskFilter(emboss);
        
        // Insetting by half the stroke keeps the ring inside the view; with strokeWidth 5 the
        // integer half is 2.
        oval.left = strokeWidth / 2;
        oval.top = strokeWidth / 2;
        oval.right = width - strokeWidth / 2;
        oval.bottom = height - strokeWidth / 2;
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawArc(oval, -90, 360, false, paint);
        
        paint.setColor(progressColor);
        // The sweep angle is the progress fraction of a full turn, e.g. 25 of 100 gives 90
        // degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, paint);
        
        paint.setMaskFilter(null);
        paint.setStrokeWidth(1);
        int fontSize = height / 3;
        paint.setTextSize(fontSize);
        // The percentage is truncated, so 2 of 3 shows 66%.
        String text = (int) (100f * progress / maxProgress) + "%";
        int fontWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Style.FILL);
        // Centers the measured text width; the baseline sits half a font size below the middle.
        canvas.drawText(text, (width / 2) - fontWidth / 2, (height / 2) + fontSize / 2, paint);
    }
    
    /**
     * 设置最大进度
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress)
    {
        this.maxProgress = maxProgress;
    }
    
    /**
     * 设置宽度
     * @param width
     */
    public void setStrokeWidth(int width)
    {
        strokeWidth = width;
    }
    
    /**
     * Recolors only the ring track; the view's own background and redraw are left untouched.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
    }
    
    public void setProgressColor(int color)
    {
        progressColor = color;
    }
    
    public void setProgress(int progress)
    {
        if (this.progress != progress)
        {
            this.progress = progress;
            invalidate();
        }
    }
    
    /**
     * postInvalidate lets a non-UI thread schedule the redraw.
     */
    public void setProgressNotInUiThread(int progress)
    {
        if (this.progress != progress)
        {
            this.progress = progress;
            this.postInvalidate();
        }
    }
}
