/*
 * A fragment that registers itself with FunctionHolder under a key taken from its host activity's
 * class. It keeps a title and subtitle that it mirrors onto the host activity, and it can add
 * further AttachFragments into its container view. onActivityCreated pushes it onto the holder for
 * that key and onDestroy pops it, both through getPluginVectorKey, whose cached value keeps the
 * two calls on the same key. Child fragments added through attachToContainerView are recorded as
 * created by this fragment.
 */
package android.extend.function;

import android.app.Activity;
import android.assist.Assert;
import android.framework.context.SuperActivity;
import android.framework.fragment.AttachFragment;
import android.os.Bundle;
import android.reflect.ClazzLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 独立的Fragment对象，且该对象可与插件对象进行交互
 */
public class FunctionFragment extends AttachFragment {
	private static final String TAG = "FunctionFragment";
	
    protected String mPluginVectorKey;
    
    protected boolean mIsExclusivedModule;
    
    protected CharSequence mTitle;
	protected CharSequence mSubTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断该模块是否是独占的模块
		mIsExclusivedModule = getArgumentValue("is_exclusived_module", false);
}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The push only lands if FunctionHolder.registerFunctionHolder already made a holder for
		// this key, and is skipped otherwise. Reading the key here, while an activity is attached,
		// fixes the cached value that onDestroy reuses.
		FunctionHolder.pushFunction(getPluginVectorKey(), this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reuses the key cached in onActivityCreated, so the fragment leaves the same holder it
		// joined even if no activity is attached by now.
		FunctionHolder.popFunction(getPluginVectorKey(), this);
	}
	
	/**
	 * 以Fargment的形式显示在Activity上
	 * 
	 * @param fragment
	 * @param isBackStack
	 */
	public void attachToContainerView(AttachFragment fragment, boolean isBackStack) {
		// Does nothing when no container id is set or the fragment is null. The child is marked
		// attached and linked to this fragment only if add reports success.
		if(mContainerViewId != 0 && fragment != null) {
			String tag = fragment.getClass().getName();
			if(fragment.add(getActivity(SuperActivity.class), mContainerViewId, tag, isBackStack)) {
				fragment.setIsAttachToContainerView();
				fragment.setCreatedByFragment(this);
			}
		}
	}
	
	/**
	 * 以Fargment的形式显示在Activity上
	 * 
	 * @param clazzName
	 * @param bundle
	 * @param isBackStack
	 */
	public AttachFragment attachToContainerView(String clazzName, Bundle bundle, boolean isBackStack) {
		AttachFragment fragment = null;
		if(mContainerViewId != 0 && Assert.notEmpty(clazzName)) {
			// Without a bundle the one-argument loader is used. The instance is returned even when
			// add fails, and null is returned when the id is zero, the name is empty or loading
			// yields null.
			if(bundle == null) {
				fragment = (AttachFragment) ClazzLoader.newInstance(clazzName);
			} else {
				fragment = (AttachFragment) ClazzLoader.newInstance(clazzName, bundle);
			}
			if(fragment != null) {
				if(fragment.add(getActivity(SuperActivity.class), mContainerViewId, clazzName, isBackStack)) {
					fragment.setIsAttachToContainerView();
					fragment.setCreatedByFragment(this);
				}
			}
		}
		return fragment;
	}
	
	/**
	 * 获取设置的Title
	 */
	public final CharSequence getTitle() {
		return mTitle;
	}
	
	/**
	 * 设置Title
	 *
	 * @param titleRsId
	 */
	public final void setTitle(int titleRsId) {
		setTitle(android.framework.E.getString(titleRsId));
	}
	
	/**
	 * 设置Title
	 *
	 * @param title
	 */
	public final void setTitle(CharSequence title) {
		// The value is stored first, so getTitle reflects it even when the activity is detached or
		// finishing and the visible title is left unchanged.
		mTitle = title;
		Activity activity = getActivity();
		if(!isDetached() && activity != null && !activity.isFinishing()) { 
			activity.setTitle(title);
		}
	}
	
	/**
	 * 设置SubTitle
	 *
	 * @param titleRsId
	 */
	public final void setSubTitle(int titleRsId) {
		setSubTitle(android.framework.E.getString(titleRsId));
	}
	
	/**
	 * 获取SubTitle
	 */
	public final CharSequence getSubTitle() {
		return mSubTitle;
	}
	
	/**
	 * 设置 SubTitle
	 *
	 * @param title
	 */
	public final void setSubTitle(CharSequence title) {
		mSubTitle = title;
		// Unlike setTitle, this looks the activity up as a SuperActivity, the type that has
		// setSubTitle.
		SuperActivity activity = getActivity(SuperActivity.class);
		if(!isDetached() && activity != null && !activity.isFinishing()) {
			activity.setSubTitle(title);
		}
	}
	
	public final void setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
		// Not stored in a field, and applied without the detached or finishing checks used by the
		// title setters.
		SuperActivity activity = getActivity(SuperActivity.class);
		if(activity != null) {
			activity.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
		}
	}
	
	/**
	 * 获取在插件向量表中的Key
	 */
	public final String getPluginVectorKey() {
		//防止出现Null点异常的情况
		if(Assert.isEmpty(mPluginVectorKey)) {
			// Computed only while mPluginVectorKey is empty and then cached, so later calls return
			// the same key. With no activity attached, the key falls back to
			// "android.app.Activity", which only matches a holder registered under that name.
			Activity activuty = getActivity();
			if(activuty != null) {
				mPluginVectorKey = activuty.getClass().getName();
			} else {
				mPluginVectorKey = Activity.class.getName();
			}
		}
		return mPluginVectorKey;
	}
	
}
