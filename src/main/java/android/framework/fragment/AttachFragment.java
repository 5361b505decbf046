/*
 * Fragment base that keeps a reference to its host activity and guards work against a detached or
 * finishing host. The host is stored in onAttach and cleared in onDetach, with getActivity as the
 * fallback. The helpers here (fragment managers, orientation, finish, waiting dialog) go through
 * it and return null or do nothing without one. A main-looper Handler runs posted work and is
 * emptied in onDestroy. add commits the fragment into a host's container view and records that
 * container id.
 */
package android.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.extend.wait.WaitUtils;
import android.extend.wait.Waitting;
import android.framework.IRuntime;
import android.framework.context.SuperActivity;
import android.log.Log;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * 依附于 Activity 的 Fragment: 所在 Activity, 安全的 FragmentManager, 参数读取, 等待框, 主线程 post,
 * 以及加入到容器视图(add)
 */
public class AttachFragment extends SuperFragment {
	private final String TAG = getClass().getSimpleName();

	/** 参数: 所在容器视图的ID */
	private static final String ARG_CONTAINER_VIEW_ID = "container_view_id";

	/** 所在容器视图的ID, 来自参数 container_view_id 或 add */
	protected int mContainerViewId;

	private FragmentActivity mAttachedActivity;
	private boolean mIsAttachToContainerView;
	private AttachFragment mCreatedByFragment;
	/**
	 * Created on the main looper, so post and postDelayed run their work on the UI thread whatever
	 * thread calls them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			mAttachedActivity = (FragmentActivity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// add records the id before its asynchronous commit runs, so onCreate keeps that value. It
		// falls back to the container_view_id argument only while the id is still 0.
		if (mContainerViewId == 0) {
			mContainerViewId = getArgumentValue(ARG_CONTAINER_VIEW_ID, 0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mAttachedActivity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every pending post so no queued work runs against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * @return 所在的 Activity(onAttach 之后), 未依附时为 null
	 */
	public FragmentActivity getAttachedActivity() {
		return mAttachedActivity != null ? mAttachedActivity : getActivity();
	}

	/**
	 * @return 所在的 Activity, 不是该类型时为 null
	 */
	public <T extends Activity> T getActivity(Class<T> clazz) {
		Activity activity = getAttachedActivity();
		// A null class, no host, or a host of another type all yield null.
		return clazz != null && clazz.isInstance(activity) ? clazz.cast(activity) : null;
	}

	/**
	 * @return 所在 Activity 的 FragmentManager; 未依附或 Activity 正在结束时为 null
	 */
	public FragmentManager iFragmentManager() {
		// Also null when IRuntime.isFinishing reports the host as finishing, so callers null-check
		// before starting a transaction.
		return isAdded() && !IRuntime.isFinishing(getAttachedActivity()) ? getFragmentManager() : null;
	}

	/**
	 * @return 子 FragmentManager; 未依附或 Activity 正在结束时为 null
	 */
	public FragmentManager iChildFragmentManager() {
		return isAdded() && !IRuntime.isFinishing(getAttachedActivity()) ? getChildFragmentManager() : null;
	}

	/************************************* 参数 *************************************/

	public boolean getArgumentValue(String key, boolean def) {
		Bundle args = getArguments();
		return args != null ? args.getBoolean(key, def) : def;
	}

	public int getArgumentValue(String key, int def) {
		Bundle args = getArguments();
		return args != null ? args.getInt(key, def) : def;
	}

	public String getArgumentValueForString(String key, String def) {
		Bundle args = getArguments();
		return args != null ? args.getString(key, def) : def;
	}

	/************************************* 视图 *************************************/

	public View findViewById(int id) {
		View root = getView();
		// Null before the view is created or after it is destroyed.
		return root != null ? root.findViewById(id) : null;
	}

	public void setRequestedOrientation(int requestedOrientation) {
		Activity activity = getAttachedActivity();
		if (activity != null) {
			activity.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * 结束: 由 add 加入容器的移除自己, 否则结束所在的 Activity
	 */
	public void finish() {
		// This branch depends only on the flag from setIsAttachToContainerView. add does not set
		// it, so callers of add set it separately to get removal instead of finishing the
		// activity.
		if (mIsAttachToContainerView) {
			FragmentManager fm = iFragmentManager();
			if (fm != null) {
				// commitAllowingStateLoss lets the removal go through even after the host has
				// saved its state.
				fm.beginTransaction().remove(this).commitAllowingStateLoss();
			}
		} else {
			Activity activity = getAttachedActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/************************************* 等待框 *************************************/

	public void showWaitting() {
		Activity activity = getAttachedActivity();
		// A SuperActivity host manages its own dialog. Otherwise the dialog from WaitUtils.obtain
		// is shown only when it is not already showing, so repeated calls show it once.
		if (activity instanceof SuperActivity) {
			((SuperActivity) activity).showWaitting();
		} else if (!IRuntime.isFinishing(activity)) {
			Waitting waitting = WaitUtils.obtain(activity);
			if (waitting != null && !waitting.isShowing()) {
				waitting.show();
			}
		}
	}

	public void hideWaitting() {
		Activity activity = getAttachedActivity();
		if (activity instanceof SuperActivity) {
			((SuperActivity) activity).hideWaitting();
		} else if (activity != null) {
			Waitting waitting = WaitUtils.obtain(activity);
			if (waitting != null && waitting.isShowing()) {
				waitting.dismiss();
			}
		}
	}

	public boolean isWaitting() {
		Activity activity = getAttachedActivity();
		if (activity instanceof SuperActivity) {
			return ((SuperActivity) activity).isWaitting();
		}
		Waitting waitting = activity != null ? WaitUtils.obtain(activity) : null;
		return waitting != null && waitting.isShowing();
	}

	/************************************* 主线程 *************************************/

	public boolean post(Runnable r) {
		// Returns false when the main looper is quitting and the runnable was not queued.
		return mHandler.post(r);
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return mHandler.postDelayed(r, delayMillis);
	}

	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	/************************************* 容器 *************************************/

	/**
	 * 加入 host 的容器视图
	 *
	 * @return 是否已提交
	 */
	public boolean add(Activity host, int containerViewId, String tag, boolean addToBackStack) {
		boolean added = false;
		// Needs a FragmentActivity host, a non-zero container id and a host that is not finishing.
		// Otherwise it returns false without touching the manager.
		if (host instanceof FragmentActivity && containerViewId != 0 && !IRuntime.isFinishing(host)) {
			try {
				FragmentTransaction ft = ((FragmentActivity) host).getSupportFragmentManager().beginTransaction();
				ft.add(containerViewId, this, tag);
				if (addToBackStack) {
					ft.addToBackStack(tag);
				}
				ft.commitAllowingStateLoss();
				mContainerViewId = containerViewId;
				// True means the transaction was committed, not that the fragment is attached yet.
				// An exception while building or committing is logged and gives false.
				added = true;
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return added;
	}

	/**
	 * 标记为已加入容器视图
	 */
	public void setIsAttachToContainerView() {
		mIsAttachToContainerView = true;
	}

	public boolean isAttachToContainerView() {
		return mIsAttachToContainerView;
	}

	/**
	 * 记录创建(并加入)本 Fragment 的 Fragment
	 */
	public void setCreatedByFragment(AttachFragment creator) {
		mCreatedByFragment = creator;
	}
}
