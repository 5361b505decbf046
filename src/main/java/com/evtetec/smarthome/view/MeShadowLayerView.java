/*
 * Draws a half-transparent dark overlay across the full screen width above and below one attached
 * view, leaving that view's horizontal band clear. A finger bitmap and two labels are drawn near
 * the band. setOnAttachView must be called before drawing, because onDraw reads only the screen
 * size and view bounds it records; until then those fields are 0, so the bands are empty and the
 * finger sits at the top-left.
 */
package com.evtetec.smarthome.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.math.Maths;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.evtetec.smarthome.R;

public class MeShadowLayerView  extends View{
	private static final String TAG = MeShadowLayerView.class.getSimpleName();
	
	Context mContext;
	AttributeSet mArrts;
	int mDefStyle;
	Rect upPart;
	Rect downPart;
	Paint paint;
	Bitmap fingerBitmap;
	int titleHeight;
	
	int mScreenWidth;
	int mScreenHeight;
	
	int mAttachViewHeight;
	int mAttachViewWidth;
	int mAttachViewMarginLeft;
	int mAttachViewMarginTop;
	
	float mTextX2;
	float mTextY2;
	float mTextX1;
	float mTextY1;
	float mImgX ;
	float mImgY ;
	
	
	public MeShadowLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		mArrts=attrs;
		this.mDefStyle=defStyle;
		onCreate();
	}
	
	public MeShadowLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		this.mArrts=attrs;
		onCreate();
	}
	
	public MeShadowLayerView(Context context) {
		super(context);
		this.mContext=context;
		onCreate();
	}
	
	public void onCreate(){
		upPart=new Rect();
		downPart=new Rect();
		paint=new Paint();
		// The finger bitmap is decoded once here and reused by every onDraw.
		fingerBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_finger);
	}

	public void setOnAttachView(Activity activity,View view) {
		Rect outRect=new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// The top of the visible display frame is subtracted from the view's window position
		// below, so its top is measured from that frame and not from the window.
		titleHeight=outRect.top;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		int[] loc=new int[2];
		view.getLocationInWindow(loc);
		mAttachViewMarginLeft= loc[0];
		mAttachViewMarginTop= loc[1]-titleHeight;
		mAttachViewHeight=view.getHeight();
		mAttachViewWidth=view.getWidth();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.clearShadowLayer();
		// Black at alpha 0x80, so the content below stays partly visible.
		paint.setColor(0x80000000);
		paint.setAntiAlias(true);
		
		//draw shadow
		upPart.set(0, 0, mScreenWidth, mAttachViewMarginTop);
		canvas.drawRect(upPart, paint);
		
		
		downPart.set(0, mAttachViewMarginTop+mAttachViewHeight, mScreenWidth, mScreenHeight);
		canvas.drawRect(downPart, paint);
		
		
		//draw finger
		int fingerW = fingerBitmap.getWidth();
		int fingerH = fingerBitmap.getHeight();
		// Integer arithmetic puts the finger's bottom three fifths of the way down the band. For
		// example, a top of 300, a height of 100 and a finger 40 high give y = 300 + 60 - 40 =
		// 320.
		mImgY = mAttachViewMarginTop+mAttachViewHeight*3/5-fingerH;
		int leftW=(mScreenWidth-fingerW);
		// Three quarters of the free width. For a 1080 screen and a 120 wide bitmap, leftW is 960
		// and x is 720.
		mImgX= leftW-leftW/4;
		// The paint is reset before each element so color and text size do not carry over.
		paint.reset();
		paint.setAntiAlias(true);
		canvas.drawBitmap(fingerBitmap, mImgX, mImgY, paint);
		
		
		final int textSize=16;
		//draw normal slide
		paint.reset();
        paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setTextSize(Maths.sp(textSize));
		mTextX2=mImgX-20;
		mTextY2=mImgY-Maths.sp(textSize);
		String normalStr = mContext.getString(R.string.label_conn_spec_wifi);
		// Estimated as character count times the scaled size s = Maths.sp(16), not measured. For
		// 10 characters at s = 48 and x = 700, the end at 1180 passes 1080, so x becomes 600, and
		// it never goes below 0.
		float textLen=normalStr.length()*Maths.sp(textSize);
		if((mTextX2+textLen)>mScreenWidth){
			mTextX2=mScreenWidth-textLen;
			if(mTextX2<0){
				mTextX2=0;
			}
		}
		canvas.drawText(mContext.getString(R.string.label_conn_spec_wifi), mTextX2, mTextY2, paint);
		
		
		//draw emerge hint
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(0xffff1800);
		paint.setTextSize(Maths.sp(textSize));
		mTextX1=mTextX2;
		// The second label shares the first label's x, and its baseline sits 2.25 s above the
		// finger, one and a quarter s above the first label.
		mTextY1=mImgY-Maths.sp(textSize)*2-Maths.sp(textSize)/4;
		 canvas.drawText(mContext.getString(R.string.label_entry), mTextX1, mTextY1, paint);
		 
		 
		
		
	}
	
}
