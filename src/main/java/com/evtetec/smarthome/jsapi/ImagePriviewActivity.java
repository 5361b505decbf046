/*
 * Shows a swipeable, auto-scrolling gallery of the image URLs passed in the launching intent,
 * opened on the page of the chosen image. onPrepareData reads the URL array and the chosen URL.
 * onPrepareView then calls initAds, which builds one ImageView page per non-empty URL and starts
 * loading each drawable in the background. When there is more than one page, a row of dots marks
 * the current page, and the page-change listener keeps that row in step.
 */
package com.evtetec.smarthome.jsapi;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.content.Context;
import android.extend.view.module.BitmapUtils;
import android.extend.view.module.ToastConsole;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.math.Maths;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.SuperForegroundActivity;
import com.evtetec.smarthome.im.adapter.ADPagerAdapter;
import com.evtetec.smarthome.view.AutoScrollViewPager;
import com.evtetec.smarthome.view.NavigationBar;

import java.util.ArrayList;

public class ImagePriviewActivity extends SuperForegroundActivity
{
	private final static String TAG = "WebViewActivity";

	public final static String TAG_MODE_VIEW = "__view_mode";
	
	public final static int MODE_FLUSHBONADING = 0x1;
	public final static int SHOW_NAVIGATION_BAR = 0x2;
	
	@FindView(R.id.navigation_bar) private NavigationBar mNavigationBar;
	@FindView(R.id.av_ads) private AutoScrollViewPager mAds;
	@FindView(R.id.ll_pager_points) private LinearLayout mPagerPoints;
	private ADPagerAdapter mAdAdapter;
	/**
	 * Index of the dot currently shown as selected; mPrePosition keeps the one before it so its
	 * dot can be reset.
	 */
	private int mPageSize;// 轮播尺寸
	private int mCurPosition;
	private int mPrePosition;
	private ArrayList<ImageView> mPointList;
	private DrawablePullover mDrawablePullover;
	private String currentImg;
	private String[] imgUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_img_preview);
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception
	{
		super.onPrepareData(extraBundle, fromInstanceState);
		mDrawablePullover = new DrawablePullover();

		Bundle arguments = getIntent().getExtras();
		// Falls back to an empty string when the extra is absent.
		currentImg = arguments.getString("currentImg", "");
		imgUrls = (String[]) arguments.getSerializable("imgUrls");
	}

	@Override
	public void onPrepareView() throws Exception
	{
		super.onPrepareView();
		if (mNavigationBar != null)
		{
			mNavigationBar.setVisibility(View.VISIBLE);
			mNavigationBar.setLeftLabel(R.string.app_name);
			mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
			mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					ImagePriviewActivity.this.finish();
				}
			});
		}
		
		initAds();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	private void initAds()
	{
		// With no URLs the pager gets no adapter and auto-scroll is never started.
		if (!Assert.isEmpty(imgUrls))
		{
			mAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					setPagerPoint(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});

			mAdAdapter = new ADPagerAdapter(this);
			mAds.setAdapter(mAdAdapter);
			mAds.setInterval(3000);
			mAds.startAutoScroll();
			mPageSize = 0;
			ArrayList<ImageView> adList = new ArrayList<>();
			int startPage = -1;
			int size = imgUrls.length;
			for (int i = 0; i < size; i++)
			{
				final String url = imgUrls[i];
				if (Assert.notEmpty(url))
				{
					final ImageView iv = new ImageView(this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// startPage is a page index, not an array index, because empty URLs get no
					// page. For example, with URLs "", "a", "b" and currentImg "b", i is 2 but
					// startPage becomes 1.
					if (startPage < 0 && url.equals(currentImg))
					{
						startPage = adList.size();
					}
					adList.add(iv);
					// The array index is passed to pullDrawable as the position, and the callback
					// compares against it so that only a matching result is applied to this page's
					// view.
					int index = i;

					mDrawablePullover.pullDrawable(index, null, url, null, new Pullover.OnPullListener<Drawable>(){

						@Override
						public void onPulled(int position, Drawable drawable, String tag) {
							// A drawable whose bitmap has been recycled is ignored and the view
							// stays empty.
							if(index == position && iv != null && !BitmapUtils.isRecycled(drawable)) {
								iv.setImageDrawable(drawable);
							}
						}

						@Override
						public void onError(int errorCode, String error) {
							// A failed load only shows a toast; the page stays in the pager
							// without an image.
							ToastConsole.show(error);
						}
					});
				}
			}

			// Counts only the pages actually built, so it can be smaller than imgUrls.length.
			mPageSize = adList.size();
			mAdAdapter.init(adList);
			initPagerPoints();
			// Moving to the page of the current image (or page 0 if it is not found) and marking its
			// dot happens only when at least one page exists.
			if (mPageSize > 0)
			{
				// If no URL equals currentImg, startPage is still -1 and this yields page 0.
				int page = Math.max(startPage, 0);
				mAds.setCurrentItem(page);
				setPagerPoint(page);
			}
		}
	}
	
	private void initPagerPoints()
	{
		if (mPagerPoints != null)
		{
			mPagerPoints.removeAllViews();
			// A single page gets no dots. mPointList is set to null, so setPagerPoint does
			// nothing.
			if (mPageSize > 1)
			{
				int padding = Maths.dipInt(5.f);
				mPointList = new ArrayList<ImageView>();
				for (int i = 0; i < mPageSize; i++)
				{
					ImageView point = new ImageView(this);
					point.setPadding(padding, padding, padding, padding);
					point.setImageResource(R.drawable.icon_banner_spot_normal);
					mPagerPoints.addView(point);
					mPointList.add(point);
				}
			} else
			{
				mPointList = null;
			}
		}
	}
	
	private void setPagerPoint(int position)
	{
		if (mPointList != null)
		{
			// Needs position to be below mPageSize. On the first call mCurPosition is still 0, so
			// dot 0 is reset before the new dot is marked.
			mPrePosition = mCurPosition;
			mCurPosition = position;
			mPointList.get(mPrePosition).setImageResource(R.drawable.icon_banner_spot_normal);
			mPointList.get(mCurPosition).setImageResource(R.drawable.icon_banner_spot_selected);
		}
	}
}
