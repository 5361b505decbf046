/*
 * Base activity that adds setup hooks and helpers on top of AppCompatActivity. Each setContentView
 * overload injects annotated views right after the content is set. onPostCreate then calls
 * onPrepareData with a bundle built from the intent extras plus any saved state, followed by
 * onPrepareView, so subclasses find views ready in both hooks. One lazily obtained waiting dialog
 * and a main-thread handler live as long as the activity and are released in onDestroy.
 */
package android.framework.context;

import android.extend.wait.WaitUtils;
import android.extend.wait.Waitting;
import android.framework.IRuntime;
import android.framework.annotation.InjectFinder;
import android.framework.fragment.FragmentFilter;
import android.framework.fragment.SuperFragment;
import android.log.Log;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 * <ul>
 * <li>setContentView 之后注入 @FindView / @SetOnClickListener</li>
 * <li>内容视图建立后(onPostCreate)依次调用 onPrepareData(Intent 参数, 恢复时并入保存的状态) 和 onPrepareView</li>
 * <li>等待框, 安全的 FragmentManager, 主线程 Handler, ActionBar 设置</li>
 * </ul>
 */
public class SuperActivity extends AppCompatActivity implements ExtendLifeCycle {
	/**
	 * Uses the runtime subclass name, so log lines name the concrete activity.
	 */
	private final String TAG = getClass().getSimpleName();

	/** 主线程 Handler */
	protected Handler mContextHandler = new Handler(Looper.getMainLooper());

	private Waitting mWaitting;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// An activity that called finish during onCreate skips both hooks.
		if (isFinishing()) {
			return;
		}
		Bundle extraBundle = new Bundle();
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		if (extras != null) {
			extraBundle.putAll(extras);
		}
		if (savedInstanceState != null) {
			// Saved state is merged after the extras, so a saved key replaces an intent extra of
			// the same name.
			extraBundle.putAll(savedInstanceState);
		}
		// Exceptions from either hook are logged and swallowed, so a failure in onPrepareData also
		// skips onPrepareView without crashing the activity.
		try {
			onPrepareData(extraBundle, savedInstanceState != null);
			onPrepareView();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * 准备数据, 在 onPrepareView 之前
	 *
	 * @param extraBundle       Intent 的参数; 恢复时并入 onSaveInstanceState 保存的状态
	 * @param fromInstanceState 是否由保存的状态恢复
	 */
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
	}

	/**
	 * 准备视图, 此时内容视图已建立, @FindView 字段已注入
	 */
	@Override
	public void onPrepareView() throws Exception {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection must follow the content, because every lookup goes through findViewById on
		// this activity.
		InjectFinder.injectView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		InjectFinder.injectView(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		InjectFinder.injectView(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops runnables still pending from postDelayed, so none of them runs against a destroyed
		// activity.
		mContextHandler.removeCallbacksAndMessages(null);
		if (mWaitting != null && mWaitting.isShowing()) {
			try {
				// dismiss can throw once the window is gone, so the error is only logged.
				mWaitting.dismiss();
			} catch (Throwable e) {
				Log.v(TAG, e);
			}
		}
		// Cleared together with WaitUtils.destroy, so a later call obtains a new dialog instead of
		// reusing this one.
		mWaitting = null;
		WaitUtils.destroy(this);
	}

	/************************************* 等待框 *************************************/

	public void showWaitting() {
		showWaitting(null);
	}

	public void showWaitting(Waitting.OnWaitCancelListener listener) {
		// No dialog is shown for a finishing or destroyed activity.
		if (IRuntime.isFinishing(this)) {
			return;
		}
		if (mWaitting == null) {
			// Obtained once and reused; later calls only replace the cancel listener, which may be
			// null.
			mWaitting = WaitUtils.obtain(this);
		}
		if (mWaitting != null) {
			mWaitting.setOnWaitCancelListener(listener);
			if (!mWaitting.isShowing()) {
				try {
					// Showing can throw if the window is no longer valid; the error is logged and
					// the activity continues.
					mWaitting.show();
				} catch (Throwable e) {
					Log.e(TAG, e);
				}
			}
		}
	}

	public void hideWaitting() {
		if (mWaitting != null && mWaitting.isShowing()) {
			try {
				mWaitting.dismiss();
			} catch (Throwable e) {
				Log.v(TAG, e);
			}
		}
	}

	public boolean isWaitting() {
		return mWaitting != null && mWaitting.isShowing();
	}

	/************************************* Fragment *************************************/

	/**
	 * @return support FragmentManager; 正在结束或已销毁时为 null
	 */
	public FragmentManager iSupportFragmentManager() {
		// Returns null instead of a manager whose transactions would fail on a finishing activity.
		return IRuntime.isFinishing(this) ? null : getSupportFragmentManager();
	}

	/**
	 * @param filter 返回 true 的 Fragment 被排除, 可为 null
	 * @return 已加入的 SuperFragment
	 */
	public ArrayList<SuperFragment> getFragments(FragmentFilter filter) {
		ArrayList<SuperFragment> fragments = new ArrayList<>();
		// Only fragments added to this activity's support manager are listed, not child fragments
		// nested inside them.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (list != null) {
			for (Fragment fragment : list) {
				// A filter returning true excludes the fragment, and fragments that are not
				// SuperFragment are always left out.
				if (fragment instanceof SuperFragment && (filter == null || !filter.filter(fragment))) {
					fragments.add((SuperFragment) fragment);
				}
			}
		}
		return fragments;
	}

	/**
	 * 状态是否已保存(之后不能再提交 Fragment 事务)
	 */
	public boolean isStateSaved() {
		// After onSaveInstanceState, FragmentTransaction.commit throws IllegalStateException, so
		// callers check this first or use commitAllowingStateLoss.
		return getSupportFragmentManager().isStateSaved();
	}

	/************************************* 其他 *************************************/

	public boolean postDelayed(Runnable r, long delayMillis) {
		return mContextHandler.postDelayed(r, delayMillis);
	}

	/**
	 * 在锁屏之上显示并点亮屏幕, 在 setContentView 之前调用
	 */
	@SuppressWarnings("deprecation")
	public void showWhenLocked() {
		// Both flags are deprecated on newer platforms in favour of Activity methods, hence the
		// suppression.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/************************************* ActionBar *************************************/

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		// getSupportActionBar is null when the theme has no action bar, so this and the other
		// ActionBar setters then do nothing.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void setSubTitle(CharSequence subtitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	public void setIcon(int resId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setIcon(resId);
		}
	}
}
