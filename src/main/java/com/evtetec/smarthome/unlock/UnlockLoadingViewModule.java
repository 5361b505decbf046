/*
 * Shows unlock progress and outcome as an overlay inside a host FrameLayout. The constructor
 * builds a content panel, inflates the result layout into it and starts the spinner. showWaitting
 * attaches the panel and restarts the rotation. setResult attaches it, draws success or failure
 * through UnlockUtils and schedules dismiss after 1500 ms, which detaches the panel and stops the
 * animation.
 */
package com.evtetec.smarthome.unlock;

import android.app.Activity;
import android.assist.Assert;
import android.content.Context;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.framework.E;
import android.framework.IRuntime;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;

/**
 * 开锁结果MODULE
 */
public final class UnlockLoadingViewModule {

	private static final String TAG = "UnlockLoading";

	/** 开锁图标 */
	private ImageView mUnlockImageView;

	/** 开锁加载中提醒框 */
	private ImageView mUnlockLoadingView;

	protected final Context mContext;

	/** 开锁框外层 */
	protected final FrameLayout mPanelShell;

	/** 开锁框内容 */
	protected final FrameLayout mPanelContent;

	/** 开锁结果取消监听事件 */
	protected OnWaitCancelListener mWaitCancelListener;

	/** 加载图标旋转动画 */
	private Animation mCircleAnimation;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the module must be
	 * built on a looper thread (normally the main one) for the delayed dismiss to run.
	 */
	protected final Handler mHandler = new Handler();

	public UnlockLoadingViewModule(Context context, FrameLayout panleShell) {
		super();
		this.mContext = context;
		this.mPanelShell = panleShell;
		this.mPanelContent = new FrameLayout(mContext);
		this.mPanelContent.setId(R.id.panel_unlock_toast);

		// Order matters: onInitView loads mCircleAnimation and inflates the layout that
		// onPrepareView looks up. Swapping them leaves the views unfound and the animation null.
		onInitView();
		onPrepareView();
	}

	/** 添加容器视图 */
	private void addView() {
		// The contains check makes addView safe to call repeatedly; adding a view that already has
		// a parent throws IllegalStateException.
		if (mPanelShell != null && mPanelContent != null && !ViewUtils.contains(mPanelShell, mPanelContent)) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			mPanelShell.addView(mPanelContent, params);
		}
	}

	// 显示旋转加载动画
	public void showWaitting() {
		this.addView();
		UnlockUtils.setLockLoadingView(mPanelContent);
		if (mUnlockLoadingView != null && mCircleAnimation != null) {
			mUnlockLoadingView.startAnimation(mCircleAnimation);
		}

	}

	// 关闭当前动画
	public void dismiss() {
		// The panel is removed only if attached, but the animation is stopped either way.
		if (this.isShowing()) {
			mPanelShell.removeView(mPanelContent);
		}
		if (mUnlockLoadingView != null) {
			mUnlockLoadingView.clearAnimation();
		}
		if (mCircleAnimation != null) {
			mCircleAnimation.cancel();
		}
	}

	/** 宿主容器是否存在当前开锁结果容器 */
	public boolean isShowing() {
		return mPanelShell != null && mPanelContent != null && ViewUtils.contains(mPanelShell, mPanelContent);
	}

	/** 设置开锁结果值 */
	public void setResult(UnlockHandle.UnlockResult unresult) {
		if (unresult != null) {
			this.addView();
			if (unresult.result == UnlockHandle.UNLOCK_SUCCESS) {
				UnlockUtils.setLockView(mPanelContent, R.drawable.img_lock_success, E.getString(R.string.toast_unlock_success));
			} else {
				if (mUnlockLoadingView != null) {
					mUnlockLoadingView.clearAnimation();
				}
				
				// A code with no tip text, such as an empty or null string from getTip, falls back
				// to the generic failure message.
				String errorMessage = UnlockUtils.getTip(unresult.result);
				if (Assert.notEmpty(errorMessage)) {
					UnlockUtils.setLockView(mPanelContent, R.drawable.img_lock_fail, errorMessage);
				}else{
					UnlockUtils.setLockView(mPanelContent, R.drawable.img_lock_fail, E.getString(R.string.toast_unlock_faile));
				}

			}
		} else {
			// A null result is shown as a plain failure.
			UnlockUtils.setLockView(mPanelContent, R.drawable.img_lock_fail, E.getString(R.string.toast_unlock_faile));
		}

		if (mCircleAnimation != null) {
			mCircleAnimation.cancel();
		}

		// Each call posts its own runnable and none is cancelled, so two calls 1 s apart dismiss
		// 1.5 s after the first and again 0.5 s later.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 1500);

	}

	/** 当前容器所属宿主是否仍处于生命周期内 */
	public boolean isInActivityLifecycle() {
		// False for a non-Activity context such as the application context, and false once the
		// Activity is finishing.
		return Assert.isInstanceOf(Activity.class, mContext) && !IRuntime.isFinishing((Activity) mContext);
	}

	/** 取消等待事件 */
	public void onCancel(DialogInterface dialog) {
		// Passes this module to the listener; with no listener set, nothing happens.
		if (mWaitCancelListener != null) {
			mWaitCancelListener.onCanceled(this);
		}
	}

	/** 初始化控件 */
	private void onInitView() {
		mCircleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_centre);
		// fillAfter keeps the last rotation frame, and the linear interpolator gives an even spin
		// speed.
		mCircleAnimation.setFillAfter(true);
		mCircleAnimation.setInterpolator(new LinearInterpolator());

		// The layout is inflated only with a host shell. With a null shell, findViewById returns
		// null, the view fields stay null and later view work is skipped.
		if (mPanelShell != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			View vContainer = E.inflate(R.layout.view_unlock_result);
			mPanelContent.addView(vContainer, params);
			// The empty listener makes the full-size panel consume taps, so views under the
			// overlay don't receive them while it shows.
			mPanelContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// nothing;
				}
			});
		}
	}

	protected void onPrepareView() {
		TextView mTVMessage = findViewById(R.id.tv_unlock_res_text);
		if (mTVMessage != null) {
			mTVMessage.setText(R.string.toast_unlock_loading);
		}

		mUnlockImageView = findViewById(R.id.iv_unlock_res_img);
		if (mUnlockImageView != null) {
			mUnlockImageView.setImageResource(R.drawable.img_lock_load_center);
		}

		mUnlockLoadingView = findViewById(R.id.iv_unlock_loading);
		if (mUnlockLoadingView != null) {
			ViewUtils.visible(mUnlockLoadingView);
			mUnlockLoadingView.startAnimation(mCircleAnimation);
		}

	}

	private <V extends View> V findViewById(@IdRes int id) {
		// The null-shell check mirrors the inflation condition in onInitView, and id 0 is never
		// looked up.
		if (mPanelShell != null && id != 0) {
			return mPanelContent.findViewById(id);
		}
		return null;
	}

	/** 开锁结果取消监听事件 */
	public interface OnWaitCancelListener {
		public void onCanceled(UnlockLoadingViewModule _module);
	}

}
