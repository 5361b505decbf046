/*
 * Supplies a ViewPager with pages that are the ImageViews passed to init, in list order. init
 * copies them into the adapter's own list and notifies the pager; instantiateItem adds the view at
 * a position to the container and returns that same view as the page key, which isViewFromObject
 * compares by identity and destroyItem removes.
 */
package com.evtetec.smarthome.im.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The banner pages: each page is one of the given ImageViews.
 */
public class ADPagerAdapter extends PagerAdapter
{
	private Context mCtx;
	private ArrayList<ImageView> dataList;

	public ADPagerAdapter(Context ctx)
	{
		mCtx = ctx;
		dataList = new ArrayList<ImageView>();
	}

	public void init(ArrayList<ImageView> dataList)
	{
		if (this.dataList != null)
		{
			// Clearing first makes each init replace the pages rather than append to them.
			this.dataList.clear();
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the ImageView instance that instantiateItem returned as this page's key.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(dataList.get(position));
		return dataList.get(position);
	}
}
