/*
 * Supplies a blank white screen. The view is a bare FrameLayout with a white background, built in
 * code rather than inflated from a layout, and navigation bar setup is left entirely to
 * NavigationFragment.
 */
package com.evtetec.smarthome.entrance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtetec.smarthome.view.NavigationFragment;

public final class EntranceEmptyFragment extends NavigationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout boxView = new FrameLayout(getAttachedActivity());
		boxView.setBackgroundColor(Color.WHITE);

		return boxView;
	}

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();
    }
}
