/*
 * Reads and writes the action-bar options of a FragmentContainerActivity launch under fixed Bundle
 * keys: title, subtitle, home-as-up, action-bar visibility, icon and logo ids. Setters return the
 * builder for chaining, and toBundle hands back the wrapped Bundle so it can be put into an
 * Intent. FragmentContainerActivity then builds a new builder over the Intent extras and reads
 * them through the getters, whose defaults decide what shows when a key is missing.
 */
package android.extend.module;

import android.assist.Assert;
import android.framework.E;
import android.os.Bundle;

/**
 * Fragment/Activity 中用于传递参数的工具类，方便上下文快速传值
 */
public class ArgumentsBuilder {
	public static final String TAG = "ArgumentsBuilder";
	
	public static final String TAG_SUB_TITLE = "sub_title";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DISPLAY_HOME_AS_UP_ENABLED = "display_home_as_up_enabled";
	public static final String TAG_DISPLAY_ACTION_BAR_ENABLED = "display_action_bar_enabled";
	public static final String TAG_RESOURCE_ID_ICON = "resource_id_icon";
	public static final String TAG_RESOURCE_ID_LOGO = "resource_id_logo";
	
	public static ArgumentsBuilder create() {
		return create(null);
	}
	
	public static ArgumentsBuilder create(Bundle intentBundle) {
		return new ArgumentsBuilder(intentBundle);
	}
	
	private Bundle mArgumentsBundle;
	
	private ArgumentsBuilder(Bundle intentBundle) {
		// A supplied Bundle is wrapped as is, so setters write straight into the caller's Bundle
		// and toBundle returns that same object.
		mArgumentsBundle = (intentBundle == null) ? new Bundle() : intentBundle;
	}
	
	public Bundle toBundle() {
		return mArgumentsBundle;
	}
	
	public ArgumentsBuilder setDisplayActionBarEnabled(boolean enabled) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putBoolean(TAG_DISPLAY_ACTION_BAR_ENABLED, enabled);
		}
		return this;
	}
	
	/**
	 * A missing key reads as true, so the action bar and the home-as-up button are on unless
	 * explicitly switched off.
	 */
	public boolean isDisplayActionBarEnabled() {
		return (mArgumentsBundle != null) ? mArgumentsBundle.getBoolean(TAG_DISPLAY_ACTION_BAR_ENABLED, true) : true;
	}
	
	public ArgumentsBuilder setDisplayHomeAsUpEnabled(boolean enabled) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putBoolean(TAG_DISPLAY_HOME_AS_UP_ENABLED, enabled);
		}
		return this;
	}
	
	public boolean isDisplayHomeAsUpEnabled() {
		return (mArgumentsBundle != null) ? mArgumentsBundle.getBoolean(TAG_DISPLAY_HOME_AS_UP_ENABLED, true) : true;
	}
	
	public ArgumentsBuilder setTitle(String title) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putString(TAG_TITLE, title);
		}
		return this;
	}
	
	public String getTitle() {
		// The app_name string is looked up on every call but is returned only when the stored
		// title is missing or empty.
		String appName = E.getString("app_name");
		String title = null;
		if(mArgumentsBundle != null) {
			title = mArgumentsBundle.getString(TAG_TITLE);
		}
		if(!Assert.notEmpty(title)) {
			title = appName;
		}
		return title;
	}
	
	public ArgumentsBuilder setSubTitle(String title) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putString(TAG_SUB_TITLE, title);
		}
		return this;
	}
	
	/**
	 * Yields null when the key was never set, and the empty string only when no Bundle is held.
	 */
	public String getSubTitle() {
		return mArgumentsBundle != null ? mArgumentsBundle.getString(TAG_SUB_TITLE) : "";
	}
	
	public ArgumentsBuilder setIconResourceId(int resId) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putInt(TAG_RESOURCE_ID_ICON, resId);
		}
		return this;
	}
	
	/**
	 * An unset id reads as 0, which FragmentContainerActivity treats as no icon or logo to apply.
	 */
	public int getIconResourceId() {
		return mArgumentsBundle != null ? mArgumentsBundle.getInt(TAG_RESOURCE_ID_ICON) : 0;
	}
	
	public ArgumentsBuilder setLogoResourceId(int resId) {
		if(mArgumentsBundle != null) {
			mArgumentsBundle.putInt(TAG_RESOURCE_ID_LOGO, resId);
		}
		return this;
	}
	
	public int getLogoResourceId() {
		return mArgumentsBundle != null ? mArgumentsBundle.getInt(TAG_RESOURCE_ID_LOGO) : 0;
	}
	
}
