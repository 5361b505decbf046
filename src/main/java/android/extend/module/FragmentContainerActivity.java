/*
 * Hosts a single fragment, named by class in the launching Intent, inside a full-screen
 * FrameLayout, and sets up the action bar from the same Intent's extras. The static toShow and
 * toShowForResult methods build that Intent. onPrepareData parses the extras through
 * ArgumentsBuilder into fields, and onPrepareView applies them to the action bar, then creates the
 * fragment by reflection and puts it into the frame. Pressing home and turning to landscape both
 * finish the activity.
 */
package android.extend.module;

import android.app.Activity;
import android.assist.Assert;
import android.content.Intent;
import android.content.res.Configuration;
import android.framework.IRuntime;
import android.framework.R;
import android.framework.context.SuperActivity;
import android.framework.fragment.SuperFragment;
import android.os.Bundle;
import android.reflect.ClazzLoader;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FragmentContainerActivity extends SuperActivity {
	private static final String TAG = "FragmentContainerActivity";
	
	/**
	 * 判断 ActionBar 是否可用
	 */
	private boolean mIsActionBarEnable;
	/**
	 * 首页导航按钮是否可用
	 */
	private boolean mIsDisplayHomeAsUpEnabled;
	/**
	 * 设置标题
	 */
	private CharSequence mTitle;
	/**
	 * 设置副标题
	 */
	private CharSequence mSubTitle;
	/**
	 * 设置图标的ResourceID
	 */
	private int mResIdIcon;
	/**
	 * 设置LogoResourceID
	 */
	private int mResIdLogo;
	
	private ArgumentsBuilder mArgumentsBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//仅放置一个FrameLayout
		FrameLayout panelShowFragment = new FrameLayout(this);
		// This id is the container that onPrepareView later fills with the requested fragment.
		panelShowFragment.setId(R.id.panel_show_fragment);
		setContentView(panelShowFragment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		
		//解析参数
		mArgumentsBuilder = ArgumentsBuilder.create(getIntent().getExtras());
		// When the Intent has no extras, the builder works on an empty Bundle and everything reads
		// as default: action bar shown, home-as-up on, title from app_name, and no subtitle, icon
		// or logo.
		mIsActionBarEnable = mArgumentsBuilder.isDisplayActionBarEnabled();
		mIsDisplayHomeAsUpEnabled = mArgumentsBuilder.isDisplayHomeAsUpEnabled();
		
		mTitle = mArgumentsBuilder.getTitle();
		mSubTitle = mArgumentsBuilder.getSubTitle();
		mResIdIcon = mArgumentsBuilder.getIconResourceId();
		mResIdLogo = mArgumentsBuilder.getLogoResourceId();
	}
	
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		
		// Subtitle, icon and logo are applied only when set, since empty text and resource id 0
		// mean unset.
		if(mIsActionBarEnable) {
			setDisplayHomeAsUpEnabled(mIsDisplayHomeAsUpEnabled);
			//设置Title
			setTitle(mTitle);
			//设置副标题
			if(Assert.notEmpty(mSubTitle)) {
				setSubTitle(mSubTitle);
			}
			if(mResIdIcon != 0) {
				setIcon(mResIdIcon);
			}
			if(mResIdLogo != 0) {
				getSupportActionBar().setLogo(mResIdLogo);
			}
		} else {
			// With the action bar disabled, none of the title options are applied, and the bar is
			// hidden if one exists.
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null) {
				actionBar.hide();
			}
		}
		
		//获取需要显示的Fragment,并打开
		String fragmentClazz = getIntent().getStringExtra("to_show_fragment");
		// The class name is the extra written by toShow and toShowForResult; without it, nothing
		// is shown.
		if(fragmentClazz != null) {
			Bundle parcelableExtra = (Bundle) getIntent().getParcelableExtra("to_show_fragment_bundle");
			// A missing or empty argument Bundle is replaced by a new one, so the fragment is
			// always built through the Bundle-taking loader.
			if(!Assert.notEmpty(parcelableExtra)) {
				parcelableExtra = new Bundle();
			}
			//启动Fragment
			Fragment fragment = (Fragment) ClazzLoader.newInstance(fragmentClazz, parcelableExtra);
			if(fragment != null) {
				FragmentManager fargmentManager = iSupportFragmentManager();
				if(fargmentManager != null) {
					// The class name doubles as the fragment tag, and commitAllowingStateLoss lets
					// the commit go ahead even after the activity's state has been saved.
					fargmentManager.beginTransaction().replace(R.id.panel_show_fragment, fragment, fragmentClazz).commitAllowingStateLoss();
				}
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            consume = super.onOptionsItemSelected(item);
            break;
        }
		return consume;
    }
	
	public static void toShow(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle intentBundle, Bundle fragmentBundle, int flag) {
		if(fragmentClazz != null) {
			toShow(activity, fragmentClazz.getName(), intentBundle, fragmentBundle, flag);
		}
	}
	
	public static void toShow(Activity activity, String fragmentClazz, Bundle intentBundle, Bundle fragmentBundle, int flag) {
		if(activity != null && Assert.notEmpty(fragmentClazz)) {
			Intent intent = new Intent(activity, FragmentContainerActivity.class);
			// setFlags replaces all the Intent's flags with flag. intentBundle is merged into the
			// same extras that carry the class name, which is where ArgumentsBuilder later reads
			// the action-bar options.
			intent.setFlags(flag);
			intent.putExtra("to_show_fragment", fragmentClazz);
			if(Assert.notEmpty(intentBundle)) {
				intent.putExtras(intentBundle);
			}
			// An empty fragmentBundle is left out, matching onPrepareView's fallback to a new
			// Bundle.
			if(Assert.notEmpty(fragmentBundle)) {
				intent.putExtra("to_show_fragment_bundle", fragmentBundle);
			}
			activity.startActivity(intent);
		}
	}
	
	public static void toShowForResult(Activity activity, SuperFragment superFragment, String fragmentClazz, Bundle intentBundle, Bundle fragmentBundle, int requestCode) {
		if(activity != null && Assert.notEmpty(fragmentClazz)) {
			Intent intent = new Intent(activity, FragmentContainerActivity.class);
			intent.putExtra("to_show_fragment", fragmentClazz);
			if(Assert.notEmpty(intentBundle)) {
				intent.putExtras(intentBundle);
			}
			if(Assert.notEmpty(fragmentBundle)) {
				intent.putExtra("to_show_fragment_bundle", fragmentBundle);
			}
			// Started through superFragment rather than activity, which only supplies the Intent's
			// context; no launch flags are set here.
			superFragment.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change into landscape, as reported by IRuntime, finishes the activity.
		if(IRuntime.isLandscape()) {
			finish();
		}
	}
}
