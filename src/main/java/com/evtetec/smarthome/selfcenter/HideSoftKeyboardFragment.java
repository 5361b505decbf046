/*
 * Lets subclasses hide the soft keyboard, then immediately pop the fragment back stack.
 */
package com.evtetec.smarthome.selfcenter;

import android.extend.view.ViewUtils;
import android.framework.fragment.AttachFragment;

public class HideSoftKeyboardFragment extends AttachFragment {
	protected void popBackStackImmediate() {
		ViewUtils.hideSoftKeyboard(getAttachedActivity());
		iFragmentManager().popBackStackImmediate();
	}
}
