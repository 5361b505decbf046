/*
 * Dialog that shows a rotating progress icon with an optional message. It counts nested show and
 * dismiss calls, so only the first show opens it and only the matching last dismiss closes it. The
 * constructor styles the window before any content exists, and onCreate then inflates the layout
 * and starts the animation. Cancellation reaches an optional listener because the dialog registers
 * itself as its own OnCancelListener.
 */
package android.extend.wait;

import android.app.Activity;
import android.app.Dialog;
import android.assist.Assert;
import android.content.Context;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.framework.IRuntime;
import android.framework.R;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 等待对话框
 */
public class Waitting extends Dialog implements DialogInterface.OnCancelListener {
	private static final String TAG = Waitting.class.getSimpleName();
	
	protected final Context mContext;
	protected final Window mWindow;
	
	private Animation mCircleAnimation;
	private ImageView mCircleImageView;
	
	/**
	 * Number of outstanding show calls; for example show, show, dismiss leaves 1, so the dialog
	 * stays visible until a second dismiss closes it.
	 */
	protected int mShowCount;
	protected OnWaitCancelListener mWaitCancelListener;
	
	protected Waitting(Context context) {
		super(context);
		
		mContext = context;
		mWindow = getWindow();
		
		onInitView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.waitting);
		onPrepareView();
	}
	
	public void setOnWaitCancelListener(OnWaitCancelListener listener) {
		mWaitCancelListener = listener;
		// A null listener leaves any earlier registration in place, and onCancel then does nothing
		// because the field is null.
		if (mWaitCancelListener != null) {
			setOnCancelListener(this);
		}
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// The back key and touching outside both follow the same flag.
		setCanceledOnTouchOutside(flag);
	}
	
	@Override
	public void show() {
		if (needToShowWaittingView()) {
			super.show();
			// 开启动画
			if (mCircleImageView != null && mCircleAnimation != null) {
				mCircleImageView.startAnimation(mCircleAnimation);
			}
		}
		// Counted even when the dialog was already showing, so each show needs its own matching
		// dismiss.
		mShowCount += 1;
	}
	
	@Override
	public void hide() {
		// Hide goes through the counted dismiss instead of only hiding the window.
		dismiss();
	}
	
	@Override
	public void dismiss() {
		if (needToDismissWaittingView()) {
			super.dismiss();
			// 停止动画
			if (mCircleImageView != null) {
				mCircleImageView.clearAnimation();
			}
			if (mCircleAnimation != null) {
				mCircleAnimation.cancel();
			}
		}
		mShowCount -= 1;
		// Clamped at zero so extra dismiss calls cannot make the count negative, which would stop
		// the next show from opening the dialog.
		mShowCount = mShowCount < 0 ? 0 : mShowCount;
	}
	
	public boolean needToDismissWaittingView() {
		return (mShowCount == 1);
	}
	
	public boolean needToShowWaittingView() {
		return (mShowCount == 0);
	}
	
	public boolean isInActivityLifecycle() {
		return Assert.isInstanceOf(Activity.class, mContext)
				&& !IRuntime.isFinishing((Activity) mContext);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mWaitCancelListener != null) {
			mWaitCancelListener.onCanceled(this);
		}
	}
	
	private void onInitView() {
		// 去掉标题栏
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		// 设置背景为透明色
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置变暗为0，无变暗效果
		WindowManager.LayoutParams wndParas = mWindow.getAttributes();
		wndParas.dimAmount = 0f;
		mWindow.setAttributes(wndParas);
		// 不与输入法交互
		mWindow.setFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 启用背景变暗（变暗程度为0）
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 设置点击空白处不会消失
		setCancelable(true);
		// Undoes the touch-outside setting that the overridden setCancelable just turned on, so
		// only the back key cancels.
		setCanceledOnTouchOutside(false);
	}
	
	protected void onPrepareView() {
		// -----------------loading progress-----------------
		mCircleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.waitting_circle);
		// Keeps the final frame once the animation ends; the linear interpolator gives it a
		// constant speed.
		mCircleAnimation.setFillAfter(true);
		mCircleAnimation.setInterpolator(new LinearInterpolator());
		// 设置提示
		TextView mTVMessage = findViewById(R.id.meaasge);
		CharSequence waittingMessage = WaitUtils.obtainWaittingMessage();
		if (Assert.notEmpty(waittingMessage)) {
			mTVMessage.setText(waittingMessage);
			ViewUtils.visible(mTVMessage);
		} else {
			ViewUtils.gone(mTVMessage);
		}
		
		// 旋转的加载图标
		mCircleImageView = findViewById(R.id.progress);
		// Starts once on creation; later openings restart it in show, and dismiss clears it.
		mCircleImageView.startAnimation(mCircleAnimation);
	}
	
	public interface OnWaitCancelListener {
		void onCanceled(Waitting waitting);
	}
}
