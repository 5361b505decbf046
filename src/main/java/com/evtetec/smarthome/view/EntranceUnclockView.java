/*
 * Implements a drag-to-unlock control in which the user drags an image down onto a lock image.
 * While the dragged image's rectangle covers the lock's center, the image's drawable is swapped,
 * and releasing it there fires the listener. Geometry is captured on the first touch and reused
 * for all later gestures. Moves follow the finger's raw vertical delta, with the image pinned
 * horizontally and clamped between its starting top and the lock image's bottom. On release the
 * drawable is reset to the lock icon; the image is not moved back here.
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

/**
 * 解锁的时候滑动按钮
 **/

public class EntranceUnclockView extends FrameLayout implements View.OnTouchListener{

	private Context context;
	private AttributeSet attrs;
	private View view;
	
	private ImageView imgUnlock; //开始未拖动时的布局文件
	private ImageView imgDragUnlock; //拖动的时候的布局文件
	private int viewWidth, viewHeight; // 控件的宽度和高度
	private static final String TAG = "EntranceUnclockView";
	private float lastX = 0, lastY = 0 ;
	
	/**
	 * True until the first touch, which records the geometry used by every later gesture.
	 */
	private boolean isFirstTouch = true;
	
	private int 
		iDragLeft, iDragTop, iDragRight, iDragBottom, // 初始坐标
		cDragLeft, cDragTop, cDragRight, cDragBottom; // 拖动控件的当前坐标
	/**
	 * unlock标示的那个锁的4个角位置
	 */
	private int tLeft, tTop, tRight, tBottom; 
	/**
	 * unlock标示的那个锁的宽度和高度
	 */
	private int tWidth, tHeight;
	
	private float 
	centerWidUnlock,centerHghUnlock; // 小锁的中心位置
	
	private OnUnlockListener lis; // 解锁以后的回调接口

	public EntranceUnclockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		view = LayoutInflater.from(context).inflate(R.layout.view_entrance_unlock, this);
		imgUnlock = (ImageView) view.findViewById(R.id.iv_unlock);
		imgDragUnlock = (ImageView) view.findViewById(R.id.iv_drag_unlock);
		imgDragUnlock.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Geometry is taken at the first touch because view positions are only valid after layout.
		if(isFirstTouch){
			isFirstTouch = !isFirstTouch;
			viewWidth = view.getWidth();
			viewHeight = view.getHeight();
			
			iDragLeft = imgDragUnlock.getLeft();
			iDragTop = imgDragUnlock.getTop();
			iDragRight = imgDragUnlock.getRight(); // 这里的right是指 left + 原本的imgDragUnlock的长度 ，而不是指viewWidth-这个ImageView的宽度
			iDragBottom = imgDragUnlock.getBottom();
			
			tLeft = imgUnlock.getLeft();
			tTop = imgUnlock.getTop();
			tRight = imgUnlock.getRight();
			tBottom = imgUnlock.getBottom();
			
			tWidth = imgUnlock.getWidth();
			tHeight = imgUnlock.getHeight();
			
			// Integer division truncates: a tLeft of 40 and a tWidth of 61 give a center of 70.
			centerWidUnlock = tLeft + tWidth/2;
			centerHghUnlock = tTop + tHeight/2;
		}
		
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();

			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getRawX() - lastX;
			float deltaY = event.getRawY() - lastY;
			
			// The horizontal values are replaced below by the initial left and right, so only
			// vertical movement survives.
			cDragLeft = (int) (v.getLeft() + deltaX);
			cDragTop = (int) (v.getTop() + deltaY);
			cDragRight = (int) (v.getRight() + deltaX);
			cDragBottom = (int) (v.getBottom() + deltaY);
			
			
			cDragLeft = iDragLeft; // 锁的布局之下
			cDragRight = iDragRight; // getLeft()+getWidth
			if(cDragTop <= iDragTop){
				cDragTop = iDragTop;
				cDragBottom = iDragTop + v.getHeight();
			}
			
			// Clamps at the lock image's bottom: with a tBottom of 500 and an 80px image, the top
			// stops at 420.
			if(cDragBottom > tBottom){
				cDragBottom = tBottom;
				cDragTop = tBottom - v.getHeight();
			}
			
			// While the dragged rectangle contains the lock's center, the unlock icon is shown;
			// otherwise the lock icon is shown.
			if(checkOn()){
				Log.d(TAG, "变绿", new Object[0]);
				// Through ClazzLoader, the ImageView fields named mResource and mUri are cleared
				// and its updateDrawable method is invoked with the new drawable, and then the
				// view is redrawn.
				ClazzLoader.setFieldValue(imgDragUnlock,"mResource",0);
				ClazzLoader.setFieldValue(imgDragUnlock,"mUri",(String) null);
				ClazzLoader.invoke(imgDragUnlock.getClass(), imgDragUnlock, "updateDrawable", new Class[]{Drawable.class},
						new Object[]{E.getDrawable(R.drawable.icon_drag_unlock)});
				imgDragUnlock.invalidate();
			}else{
				Log.d(TAG, "变蓝", new Object[0]);
				ClazzLoader.setFieldValue(imgDragUnlock,"mResource",0);
				ClazzLoader.setFieldValue(imgDragUnlock,"mUri",(String) null);
				ClazzLoader.invoke(imgDragUnlock.getClass(), imgDragUnlock, "updateDrawable", new Class[]{Drawable.class},
						new Object[]{E.getDrawable(R.drawable.icon_drag_lock)});
				imgDragUnlock.invalidate();
			}
			
			v.layout(cDragLeft, cDragTop, cDragRight, cDragBottom);
			
			// Baselines refresh after each move, so the next delta is relative to this event.
			lastX = event.getRawX();
			lastY = event.getRawY(); // 下一个 MotionEvent 的 y 值
			
			break;
		case MotionEvent.ACTION_UP:
			// Uses the rectangle from the last move; the up event's own position is not applied.
			if(checkOn()){
				if(lis != null){
					lis.onUnClock();
				}
			}
			// Resets the icon whether or not the unlock fired.
			imgDragUnlock.setImageResource(R.drawable.icon_drag_lock);
			break;
		}
		return true;
	}
	
	private boolean checkOn(){
		// Inclusive test of whether the lock's center lies inside the dragged rectangle.
		return centerWidUnlock >= cDragLeft && centerWidUnlock <= cDragRight
				&& centerHghUnlock <= cDragBottom && centerHghUnlock >= cDragTop;
	}
	
	public void setOnUnlockListener(OnUnlockListener lis){
		this.lis = lis;
	}
	
	public interface OnUnlockListener{
		void onUnClock();
	}

}
