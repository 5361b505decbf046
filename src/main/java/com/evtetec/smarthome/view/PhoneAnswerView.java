/*
 * A slide-to-answer control. A draggable image slides sideways between an off button on the left
 * and an on button on the right, and letting go over a button calls the listener. The constructor
 * inflates the layout and registers this view as the image's touch listener. In onTouch, the first
 * touch caches every bound once. ACTION_DOWN stores the finger position, ACTION_MOVE shifts,
 * clamps and recolours the image, and ACTION_UP picks the callback. isPhoneOn lasts across
 * gestures, so a later release on the on button calls onOpenClock instead of onPhoneOn.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.framework.E;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.reflect.ClazzLoader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtetec.smarthome.R;

public class PhoneAnswerView extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = "PhoneAnswerView";
	private View view;
	/** 上下文环境 */
	private Context context;
	private AttributeSet attrs;

	/** 电话关闭按钮 */
	private ImageView ivPhoneOff;
	/** 电话开启按钮 */
	private ImageView ivPhoneOn;
	/** 可拖动的按钮 */
	private ImageView ivPhoneAnswer;

	/** 回调监听 */
	private OnPhoneAnswerListener lis;

	/** 电话关闭选中标识 */
	private boolean selOff;
	/** 电话开启选中标识 */
	private boolean selOn;

	/** 首次touch标识 */
	private boolean isFirstTouch = true;
	/** move前位置横坐标 */
	private float lastX = 0;
	/** move前位置纵坐标 */
	private float lastY = 0;

	/** 整个view位置LTRB值 */
	int vLeft, vTop, vRight, vBottom;
	/** 图片初始位置LTRB值 */
	int iLeft, iTop, iRight, iBottom;
	/** 图片挪动后位置LTRB值 */
	int cLeft, cTop, cRight, cBottom;
	/** 左按钮位置LTRB值 */
	int tlLeft, tlTop, tlRight, tlBottom;
	/** 右按钮位置LTRB值 */
	int trLeft, trTop, trRight, trBottom;

	/** 自定义view宽度 */
	private int viewWidth;
	/** 自定义view高度 */
	private int viewHeight;

	/** 左按钮中心横坐标 */
	float centerWidOff;
	/** 左按钮中心纵坐标 */
	float centerHghOff;

	/** 右按钮中心横坐标 */
	float centerWidOn;
	/** 右按钮中心纵坐标 */
	float centerHghOn;

	/** 电话开启状态 */
	private boolean isPhoneOn = false;

	public PhoneAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		
		// Inflating with this as root attaches the layout to this FrameLayout and returns it, so
		// view is the control itself, whose bounds are read on the first touch.
		view = LayoutInflater.from(context).inflate(R.layout.view_phone_answer, this);
		ivPhoneOff = (ImageView) view.findViewById(R.id.iv_phone_off);
		ivPhoneOn = (ImageView) view.findViewById(R.id.iv_phone_on);
		ivPhoneAnswer = (ImageView) view.findViewById(R.id.iv_phone_answer);
		ivPhoneAnswer.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Bounds are read here rather than in the constructor because no layout pass has run at
		// construction, when every getLeft/getTop would still be 0; they are cached once, so later
		// size changes are not re-read.
		if (isFirstTouch) {
			// 获取整个view位置LTRB值
			vLeft = view.getLeft();
			vTop = view.getTop();
			vRight = view.getRight();
			vBottom = view.getBottom();

			// 获取图片初始位置LTRB值
			iLeft = ivPhoneAnswer.getLeft();
			iTop = ivPhoneAnswer.getTop();
			iRight = ivPhoneAnswer.getRight();
			iBottom = ivPhoneAnswer.getBottom();

			// 获取左按钮位置LTRB值
			tlLeft = ivPhoneOff.getLeft();
			tlTop = ivPhoneOff.getTop();
			tlRight = ivPhoneOff.getRight();
			tlBottom = ivPhoneOff.getBottom();

			// 获取右按钮位置LTRB值
			trLeft = ivPhoneOn.getLeft();
			trTop = ivPhoneOn.getTop();
			trRight = ivPhoneOn.getRight();
			trBottom = ivPhoneOn.getBottom();

			// 获取自定义view宽高
			viewWidth = view.getWidth();
			viewHeight = view.getHeight();

			// 左按钮中心点坐标
			centerWidOff = ivPhoneOff.getWidth() / 2 + ivPhoneOff.getLeft();
			centerHghOff = ivPhoneOff.getHeight() / 2 + ivPhoneOff.getTop();

			// 右按钮中心点坐标
			centerWidOn = ivPhoneOn.getWidth() / 2 + ivPhoneOn.getLeft();
			centerHghOn = ivPhoneOn.getHeight() / 2 + ivPhoneOn.getTop();

			isFirstTouch = !isFirstTouch;
		}

		// 获取具体操作
		final int action = event.getAction();
		switch (action) {
		// 屏幕被点击
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so each delta stays correct even though the image
			// itself moves under the finger.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			// 图片被拖到初始位置右侧时检查开启按钮，否则检查关闭按钮
			if (cLeft > iLeft) {
				if (checkOn() && lis != null) {
					// The on state is set only when onPhoneOn returns true; once on, releasing on
					// the on button again calls onOpenClock.
					if (!isPhoneOn) {
						if(lis.onPhoneOn()){
							isPhoneOn = true;
							ivPhoneOn.setImageResource(R.drawable.icon_unlock);
						}
					} else {
						lis.onOpenClock();
					}
				} 
			} else {
				if (checkOff() && lis != null) {
					lis.onPhoneOff();
					isPhoneOn = false;
				}
			}
			Log.d(TAG, "ACTION_UP");
			ivPhoneAnswer.setImageResource(R.drawable.icon_drag_lock);
			break;
		// 手指在屏幕上移动改动位置
		case MotionEvent.ACTION_MOVE:
			// 修改当前位置偏移量，加上手指移动距离。
			final float distanceX = event.getRawX() - lastX;
			final float distanceY = event.getRawY() - lastY;

			cLeft = (int) (v.getLeft() + distanceX);
			cTop = (int) (v.getTop() + distanceY);

			cRight = (int) (v.getRight() + distanceX);
			cBottom = (int) (v.getBottom() + distanceY);

			// 图片左边越过左按钮左边时，限制在左按钮处
			if (cLeft <= tlLeft) {
				cLeft = tlLeft;
				cRight = tlLeft + v.getWidth();
			}

			// 图片右边越过右按钮右边时，限制在右按钮处
			if (cRight > trRight) {
				cRight = trRight;
				cLeft = trRight - v.getWidth();
			}

			// 保证图片y居中不变
			cTop = iTop;
			cBottom = iBottom;

			// While either button centre is covered, the image shows the unlock drawable. The
			// ImageView's mResource and mUri fields are set through ClazzLoader, its
			// updateDrawable is invoked with the drawable, and invalidate redraws it.
			if (checkOn() || checkOff()) {
				Log.d(TAG, "变绿");
				ClazzLoader.setFieldValue(ivPhoneAnswer, "mResource", 0);
				ClazzLoader.setFieldValue(ivPhoneAnswer, "mUri", null);
				ClazzLoader.invoke(ivPhoneAnswer.getClass(), ivPhoneAnswer, "updateDrawable",
						new Class<?>[] { Drawable.class }, new Object[] { E.getDrawable(R.drawable.icon_drag_unlock) });
				ivPhoneAnswer.invalidate();
			} else {
				Log.d(TAG, "变蓝");
				ClazzLoader.setFieldValue(ivPhoneAnswer, "mResource", 0);
				ClazzLoader.setFieldValue(ivPhoneAnswer, "mUri", null);
				ClazzLoader.invoke(ivPhoneAnswer.getClass(), ivPhoneAnswer, "updateDrawable",
						new Class<?>[] { Drawable.class }, new Object[] { E.getDrawable(R.drawable.icon_drag_lock) });
				ivPhoneAnswer.invalidate();
			}

			// 通过不断的移位来实现拖动的效果
			v.layout(cLeft, cTop, cRight, cBottom);

			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
		return false;
	}

	/**
	 * 电话是否开启的状态
	 * 
	 * @return 状态
	 */
	public boolean hasPhoneOn() {
		return isPhoneOn;
	}

	/** 图片是否覆盖开启按钮中心 */
	private boolean checkOn() {
		// True when the on button's centre lies inside the image's current bounds, all edges
		// inclusive.
		return centerWidOn >= cLeft && centerWidOn <= cRight && centerHghOn <= cBottom
				&& centerHghOn >= cTop;
	}

	/** 图片是否覆盖关闭按钮中心 */
	private boolean checkOff() {
		return centerWidOff >= cLeft && centerWidOff <= cRight
				&& centerHghOff <= cBottom && centerHghOff >= cTop;
	}

	/** 设置回调监听 */
	public void setOnPhoneAnswerListener(OnPhoneAnswerListener lis) {
		this.lis = lis;
	}

	/** 回调接口 */
	public interface OnPhoneAnswerListener {
		/**
		 * 开启电话
		 * 
		 * @return true:成功 false:失败
		 */
		boolean onPhoneOn();

		/**
		 * 关闭电话
		 */
		boolean onPhoneOff();

		/**
		 * 开启门锁
		 */
		boolean onOpenClock();
	}
}
