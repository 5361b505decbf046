/*
 * Draws a guide overlay that darkens the screen above and below a horizontal strip, leaving the
 * strip uncovered, then paints a yellow title, a pointer image, wrapped white body text and a
 * confirm button image with a centered label below it. Call setDrawContentMarginTop before
 * setOnAttachView, because setOnAttachView copies that margin into mAttachViewMarginTop, and call
 * both before the view draws, or the screen and strip sizes stay zero. Each onDraw stores the
 * button bounds in the knowComp fields, which the touch listener compares with raw touch points to
 * show the pressed image and notify OnKnowConfirmListener on release. destroy recycles the three
 * bitmaps.
 */
package com.evtetec.smarthome.view;

import android.app.Activity;
import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.log.Log;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evtetec.smarthome.R;

/**
 * 引导用的黑色半透明遮罩层
 */
public class IMShadowLayerView extends View {
	private static final String TAG = "IMShadowLayerView";
	Paint paint;

	Rect upPart;
	Rect downPart;

	float mTextX1;
	float mTextY1;

	float mTextX2;
	float mTextY2;

	float mTextX3;
	float mTextY3;

	float mImgX;
	float mImgY;

	Bitmap fingerBitmap;
	Bitmap knowBitmap;
	Bitmap knowPressBitmap;

	float lastTouchX;
	float lastTouchY;

	int titleHeight;
	int mScreenWidth;
	int mScreenHeight;
	int mAttachViewMarginTop;
	int mAttachViewMarginLeft;
	int mAttachViewHeight;
	int mAttachViewWidth;
	int knowCompLeft;
	int knowCompRight;
	int knowCompTop;
	int knowCompBottom;

	/**
	 * Chooses which button bitmap onDraw paints, so touch handling only needs to flip it and
	 * invalidate.
	 */
	boolean isBtnKnowClick = false;
	/**
	 * Top of the uncovered strip in view pixels, copied into mAttachViewMarginTop by
	 * setOnAttachView.
	 */
	int drawContentMarginTop = 0;
	OnKnowConfirmListener knowConfirmListener;

	String residentName;

	public IMShadowLayerView(Context context) {
		super(context);
		this.mContext = context;
		onCreate();
	}
	
	Context mContext;
	AttributeSet mArrts;
	int mDefStyle;
	
	public IMShadowLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mArrts = attrs;
		onCreate();
	}
	
	public IMShadowLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mArrts = attrs;
		this.mDefStyle = defStyle;
		onCreate();
	}
	
	/**
	 * Decodes the three images once per instance; their on-screen size comes from the destination
	 * rectangles built in onDraw with the same dimension resources.
	 */
	public void onCreate() {

		upPart = new Rect();
		downPart = new Rect();

		paint = new Paint();

		// 引导手指
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.outHeight = (int) E.getDimension(R.dimen.im_layer_index_icon_height);
		options.outWidth = (int) E.getDimension(R.dimen.im_layer_index_icon_width);
		fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_icon_arrow, options);

		// 知道了
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inJustDecodeBounds = false;
		options2.outHeight = (int) E.getDimension(R.dimen.im_layer_index_know_height);
		options2.outWidth = (int) E.getDimension(R.dimen.im_layer_index_know_width);
		knowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_btn_sure, options2);

		BitmapFactory.Options options3 = new BitmapFactory.Options();
		options3.inJustDecodeBounds = false;
		options3.outHeight = (int) E.getDimension(R.dimen.im_layer_index_know_height);
		options3.outWidth = (int) E.getDimension(R.dimen.im_layer_index_know_width);
		knowPressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_btn_sure_pre, options3);

	}

	public void setResidentName(String residentName) {
		this.residentName = residentName;
	}

	public void setDrawContentMarginTop(int marginTop) {
		// Negative values are ignored, so the previous margin (initially 0) is kept.
		if (marginTop >= 0) {
			this.drawContentMarginTop = marginTop;
		}
	}

	/**
	 * 根据显示层依附的控件位置，获取颜色层的绘画位置
	 */
	public void setOnAttachView(Activity activity, View view) {
		// The top of the window's visible frame is kept in titleHeight and later subtracted from
		// raw touch Y to compare touches with drawn coordinates.
		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		titleHeight = outRect.top;
		Log.d(TAG, "标题栏高度：height=" + titleHeight);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		Log.d(TAG, "屏幕大小：width=" + mScreenWidth + " ; height=" + mScreenHeight);

		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		Log.d(TAG, "left=" + loc[0] + " ; top=" + loc[1]);
		mAttachViewMarginLeft = loc[0];
		// Only the left offset comes from the view's window location; the vertical position of the
		// strip is taken from drawContentMarginTop, so loc[1] is only logged.
		mAttachViewMarginTop = this.drawContentMarginTop;
		Log.d(TAG, "依附控件距离left=" + mAttachViewMarginLeft + " ; top=" + mAttachViewMarginTop);

		// Both read zero if the view has not been laid out yet, which leaves no uncovered strip.
		mAttachViewHeight = view.getHeight();
		mAttachViewWidth = view.getWidth();
		Log.d(TAG, "width=" + mAttachViewWidth + " ; height=" + mAttachViewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.clearShadowLayer();

		// 半透明遮罩
		paint.setColor(0x80000000);
		paint.setAntiAlias(true);

		// 上部方框
		upPart.set(0, 0, mScreenWidth, mAttachViewMarginTop);
		canvas.drawRect(upPart, paint);

		// 下部方框
		int downPartMarginTop = mAttachViewMarginTop + mAttachViewHeight;
		downPart.set(0, downPartMarginTop, mScreenWidth, mScreenHeight);
		canvas.drawRect(downPart, paint);

		// 提示标题
		float textSize = E.getDimension(R.dimen.label_text_size_f1_6);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setColor(0xFFFFFA1B);
		paint.setTextSize(textSize);
		mTextX2 = E.getDimension(R.dimen.im_layer_index_title_left);
		mTextY2 = downPartMarginTop + E.getDimension(R.dimen.im_layer_index_title_top);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Ascent is negative, so subtracting it moves the baseline down; with top 400 and ascent
		// -30 the baseline is 430, so the glyph tops sit at the intended top.
		mTextY2 -= fontMetrics.ascent;
		Log.d(TAG, "标题位置：left=" + mTextX2 + " ; top=" + mTextY2);
		String text2 = E.getString(R.string.label_layer_title);
		float textPx2 = paint.measureText(text2);
		// Pulls the title left so it ends at the right edge, and pins it to 0 if it is wider than
		// the screen.
		if (mTextX2 + textPx2 > mScreenWidth) {
			Log.d(TAG, "超出位置");
			mTextX2 = mScreenWidth - textPx2;
			if (mTextX2 < 0) {
				mTextX2 = 0;
			}
		}
		canvas.drawText(E.getString(R.string.label_layer_title), mTextX2, mTextY2, paint);
		// 圈圈
		mImgY = downPartMarginTop + E.getDimension(R.dimen.margin_interval_d0_3);
		// The pointer image sits just right of the title's measured end.
		mImgX = mTextX2 + textPx2 + E.getDimension(R.dimen.margin_interval_d0_5);

		paint.reset();
		paint.setAntiAlias(true);
		Log.d(TAG, "圈圈引导位置：left=" + mImgX + " ; top=" + mImgY);
		Rect mDstRect = new Rect((int) mImgX, (int) mImgY,
				(int) mImgX + (int) E.getDimension(R.dimen.im_layer_index_icon_width), (int) mImgY
						+ (int) E.getDimension(R.dimen.im_layer_index_icon_height));

		canvas.drawBitmap(fingerBitmap, null, mDstRect, paint);

		// 提示文字
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		float contentTextSize = E.getDimension(R.dimen.label_text_size_f1_3);
		paint.setTextSize(contentTextSize);
		fontMetrics = paint.getFontMetricsInt();
		mTextX1 = mTextX2;
		// The body's first baseline is one spacing plus one ascent below the title baseline.
		mTextY1 = mTextY2 + E.getDimension(R.dimen.padding_interval_d0_8) - fontMetrics.ascent;
		Log.d(TAG, "文字位置1：left=" + mTextX1 + " ; top=" + mTextY1);
		String text1 = E.getString(R.string.label_layer_content, E.getString(R.string.app_name),
				Assert.notEmpty(residentName) ? residentName : E.getString(R.string.app_name));
		// The wrap width is five sixths of the screen; for 1080 pixels, 1080 - 180 = 900.
		float mMaxTextScreenWidth = mScreenWidth - mScreenWidth / 6;
		float textWidth = paint.measureText(text1);

		if (mTextX1 + textWidth > mMaxTextScreenWidth) {
			Log.d(TAG, "超出位置");
			// 超出最大宽度时逐字截断，分行绘制
			int drawTextLength = text1.length();
			// index stays 1, so the inner loop drops one character at a time from the end until
			// the line fits, draws it, then restarts with the rest of the text on a new baseline;
			// the last piece that fits goes through the else branch and ends the loop.
			int index = 1;
			String drawTextLine = text1;
			while (drawTextLength > 0) {
				if (mTextX1 + paint.measureText(drawTextLine) > mMaxTextScreenWidth) {
					while (mTextX1 + paint.measureText(drawTextLine) > mMaxTextScreenWidth) {
						drawTextLength = drawTextLength - index;
						drawTextLine = drawTextLine.substring(0, drawTextLength);
					}
					canvas.drawText(drawTextLine, mTextX1, mTextY1, paint);
					// Keeps only the undrawn remainder; with 30 characters and a 22-character
					// first line, 8 remain for the next pass.
					text1 = text1.substring(drawTextLength, text1.length());
					drawTextLine = text1;
					drawTextLength = text1.length();
					mTextY1 += E.getDimension(R.dimen.padding_interval_d0_4) - fontMetrics.ascent;
				} else {
					canvas.drawText(drawTextLine, mTextX1, mTextY1, paint);
					mTextY1 -= fontMetrics.ascent;
					drawTextLength = 0;
				}
			}
		} else {
			// text1 is unchanged on this path, so the same formatted string is drawn on one line.
			canvas.drawText(E.getString(R.string.label_layer_content, E.getString(R.string.app_name),
					Assert.notEmpty(residentName) ? residentName : E.getString(R.string.app_name)), mTextX1,
					mTextY1, paint);
		}

		// “知道了”图片
		mImgY = mTextY1 + E.getDimension(R.dimen.margin_interval_d2_2);
		mImgX = E.getDimension(R.dimen.im_layer_index_know_left);

		paint.reset();
		paint.setAntiAlias(true);
		Log.d(TAG, "“知道了”图片位置：left=" + mImgX + " ; top=" + mImgY);

		// Recorded on every draw so checkTouchIn tests the button where it was last painted.
		knowCompLeft = (int) mImgX;
		knowCompTop = (int) mImgY;
		knowCompRight = (int) mImgX + (int) E.getDimension(R.dimen.im_layer_index_know_width);
		knowCompBottom = (int) mImgY + (int) E.getDimension(R.dimen.im_layer_index_know_height);
		Rect mDstKnowRect = new Rect((int) mImgX, (int) mImgY,
				(int) mImgX + (int) E.getDimension(R.dimen.im_layer_index_know_width), (int) mImgY
						+ (int) E.getDimension(R.dimen.im_layer_index_know_height));

		canvas.drawBitmap(isBtnKnowClick ? knowPressBitmap : knowBitmap, null, mDstKnowRect, paint);

		// 知道了文字
		float knowTextSize = E.getDimension(R.dimen.label_text_size_f1_4);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setColor(0xffffffff);
		paint.setTextSize(knowTextSize);
		float knowTextWidth = paint.measureText(E.getString(R.string.label_know));
		mTextX3 = E.getDimension(R.dimen.im_layer_index_know_left)
				+ (E.getDimension(R.dimen.im_layer_index_know_width) - knowTextWidth) / 2;
		// fontMetrics still holds the body text metrics from the earlier setup; the label baseline
		// is half the button height plus half that ascent's magnitude below the button top.
		mTextY3 = mImgY + E.getDimension(R.dimen.im_layer_index_know_height) / 2 - fontMetrics.ascent / 2;

		Log.d(TAG, "标题位置：left=" + mTextX3 + " ; top=" + mTextY3);
		canvas.drawText(E.getString(R.string.label_know), mTextX3, mTextY3, paint);

		// 触摸控制
		initViewListeners();
	}

	public void initViewListeners() {

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = event.getRawX();
					// Raw coordinates are screen based; subtracting titleHeight brings Y into the
					// coordinates used when drawing.
					lastTouchY = event.getRawY() - titleHeight;
					if (checkTouchIn()) {
						isBtnKnowClick = true;
						invalidate();
					}
					break;
				// UP does not update lastTouch, so the check uses the point last seen on DOWN or
				// MOVE.
				case MotionEvent.ACTION_UP:
					isBtnKnowClick = false;
					invalidate();
					if (checkTouchIn() && knowConfirmListener != null) {
						knowConfirmListener.knowConfirm();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					lastTouchX = event.getRawX();
					lastTouchY = event.getRawY() - titleHeight;
					if (checkTouchIn()) {
						isBtnKnowClick = true;
						invalidate();
					} else {
						// Only redraws when leaving the button actually changes the pressed state.
						if (isBtnKnowClick) {
							isBtnKnowClick = false;
							invalidate();
						}
					}
					break;
				default:
					break;
				}

				// Returning true consumes every event, so touches do not reach views beneath the
				// overlay.
				return true;
			}
		});

	}

	private boolean checkTouchIn() {
		// Bounds are inclusive; before the first draw all four are 0, so only the point (0,0)
		// matches.
		return lastTouchX >= knowCompLeft && lastTouchX <= knowCompRight && lastTouchY >= knowCompTop && lastTouchY <= knowCompBottom;
	}

	public void setOnKnowConfirmListener(OnKnowConfirmListener listener) {
		this.knowConfirmListener = listener;
	}

	public static interface OnKnowConfirmListener {
		public void knowConfirm();
	}

	/**
	 * Each bitmap is recycled at most once, and nulling the field makes a repeated call skip it.
	 */
	public void destroy() {
		if (fingerBitmap != null && !fingerBitmap.isRecycled()) {
			fingerBitmap.recycle();
			fingerBitmap = null;
		}
		if (knowBitmap != null && !knowBitmap.isRecycled()) {
			knowBitmap.recycle();
			knowBitmap = null;
		}
		if (knowPressBitmap != null && !knowPressBitmap.isRecycled()) {
			knowPressBitmap.recycle();
			knowPressBitmap = null;
		}
	}
}
