package android.framework.fragment;

import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

/**
 * 用于过滤fragment
 */
@Keep
public interface FragmentFilter {

	/**
	 * 过滤fragment
	 * @param fragment fragment
	 * @return 是否被过滤
	 */
	public boolean filter(Fragment fragment);
	
}
