/*
 * Serves a fixed list of prebuilt views as pager pages, using each view itself as the page key.
 * instantiateItem adds the view to the container and returns it, isViewFromObject matches by
 * identity, and destroyItem removes that same view.
 */
package com.evtetec.smarthome.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages that are ready-made views, such as the emoji grids.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final ArrayList<View> mPageViews;

	public ViewPagerAdapter(ArrayList<View> pageViews) {
		mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mPageViews.get(position));
		return mPageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the view: it stays in the list and is added again when the page comes
		// back.
		container.removeView(mPageViews.get(position));
	}
}
