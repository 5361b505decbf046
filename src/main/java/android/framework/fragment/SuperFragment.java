/*
 * Fragment base that, once the host activity is created, injects annotated views from the root
 * view. It then runs the onPrepareData and onPrepareView hooks, logging any exception they throw.
 * Key events from the host are split by action into onKeyDown and onKeyUp. onDestroy sets the flag
 * that isDestroyed reports.
 */
package android.framework.fragment;

import android.framework.annotation.InjectFinder;
import android.framework.context.ExtendLifeCycle;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Fragment 基类
 * <ul>
 * <li>视图建立后(onActivityCreated)以根视图注入 @FindView / @SetOnClickListener</li>
 * <li>然后依次调用 onPrepareData(参数, 恢复时并入保存的状态) 和 onPrepareView; 视图重建时再次调用</li>
 * <li>按键由所在的 Activity 经 dispatchKeyEvent 转来</li>
 * </ul>
 */
public class SuperFragment extends Fragment implements ExtendLifeCycle {
	private final String TAG = getClass().getSimpleName();

	private boolean mIsDestroyed;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment without a view gets no injection but still runs both hooks.
		if (getView() != null) {
			InjectFinder.injectView(this);
		}
		Bundle extraBundle = new Bundle();
		if (getArguments() != null) {
			extraBundle.putAll(getArguments());
		}
		// Saved state is merged after the arguments, so a saved value wins over an argument with
		// the same key.
		if (savedInstanceState != null) {
			extraBundle.putAll(savedInstanceState);
		}
		try {
			// onPrepareView runs only if onPrepareData did not throw.
			onPrepareData(extraBundle, savedInstanceState != null);
			onPrepareView();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * 准备数据, 在 onPrepareView 之前
	 *
	 * @param extraBundle       Fragment 的参数; 恢复时并入保存的状态
	 * @param fromInstanceState 是否由保存的状态恢复
	 */
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
	}

	/**
	 * 准备视图, 此时根视图已建立, @FindView 字段已注入
	 */
	@Override
	public void onPrepareView() throws Exception {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		return mIsDestroyed;
	}

	/**
	 * 按下事件交给 onKeyDown, 抬起事件交给 onKeyUp
	 *
	 * @return 是否已处理
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event != null) {
			// Actions other than down and up are reported as not handled.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				handled = onKeyDown(event.getKeyCode(), event);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				handled = onKeyUp(event.getKeyCode(), event);
			}
		}
		return handled;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
