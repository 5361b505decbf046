/*
 * Builds a paged first-run guide inside a host FrameLayout and records, in persistent settings,
 * the app version for which the guide was completed. showGuideView fills mPageViews with one
 * inflated page per numbered guide drawable, binds them through the inner PagerAdapter to a
 * ViewPager and attaches that pager to the shell panel. Buttons on the pages mark the guide as
 * shown and report GUIDE_FINISH to the OnGuideEventListener. hideGuideView detaches the pager, and
 * destory strips and releases the page backgrounds.
 */
package com.evtetec.smarthome.module;

import android.annotation.inject.FindView;
import android.app.Activity;
import android.assist.Assert;
import android.extend.view.ViewUtils;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.framework.Setting;
import android.framework.module.VersionUtils;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtetec.smarthome.R;

import java.util.ArrayList;

public class EntryGuide extends Handler {

	private final static String TAG = "EntryGuide";

	private final static String TAG_VERSION_CODE = "__version_code";

	@FindView(R.id.btn_start)
	private Button btnStart;

	private ViewPager mViewGuide;

	private FrameLayout mShellPanel;

	private Activity mActivity;

	private ArrayList<View> mPageViews = new ArrayList<View>();
	
	private OnGuideEventListener mGuideEventListener;

	public static boolean isGuideShowed() {
		// True only when the stored version code equals the current app version code; with nothing
		// stored, the default -1 is compared, so a fresh install or an upgrade shows the guide
		// again.
		return Setting.create().get(TAG_VERSION_CODE, -1) == VersionUtils
				.getAppVersionCode();
	}

	public static void setGuideShowed() {
		setGuideShowed(-1);
	}

	public static void setGuideShowed(int version) {
		// Passing -1, as the no-argument overload does, stores the current app version code; for
		// example, setGuideShowed(5) makes isGuideShowed true only while the app version code is
		// 5.
		Setting.create().put(TAG_VERSION_CODE,
				version != -1 ? version : VersionUtils.getAppVersionCode());
	}

	/**
	 * @Desc: 视图引导适配器
	 */
	private PagerAdapter mGuidePagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page view as its own key, so an identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mPageViews.get(position), 0);
			return mPageViews.get(position);
		}
	};

	public EntryGuide(Activity activity, FrameLayout shellPanel, OnGuideEventListener guideEventListener) {
		mActivity = activity;
		mShellPanel = shellPanel;
		mGuideEventListener = guideEventListener;
	}

	/**
	 * @Desc: 显示视图引导
	 */
	public void showGuideView() {

		View itemView = null;

		if (mShellPanel != null) {
			// 视图引导
			if (mViewGuide == null) {
				mViewGuide = new ViewPager(mActivity);
				mViewGuide.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mViewGuide.setBackgroundColor(E.getColor(R.color.white));
			}
			// Probes the drawables guide_1, guide_2 and so on in order, and stops at the first
			// name that resolves to id 0, so the numbering must have no gaps; with guide_1 to
			// guide_3 present, the guide has three pages.
			int pointer = 1;
			while (true) {
				int drawable = E.getDrawableResourceId("guide_" + pointer);
				if (drawable == 0) {
					break;
				}
				itemView = newGuideView(drawable);
				if (itemView != null) {
					mPageViews.add(itemView);
				}
				pointer++;
			}
			// itemView still holds the last page built in the loop; it is null only when no guide
			// drawable exists, and then the splash screen becomes the single page.
			if (itemView == null) {
				itemView = newGuideView(R.drawable.splash_screen);
				if (itemView != null) {
					mPageViews.add(itemView);
				}
			}
			// Only the last page gets the start button, and its skip button is hidden so that this
			// page can finish the guide only through the start button.
			if (itemView != null) {
				final TextView tvEntryLoading = (TextView) itemView.findViewById(R.id.progress_entry);
				// 屏蔽跳过按钮
				itemView.findViewById(R.id.btn_guide_skip).setVisibility(View.GONE);
				final Button btnStart = (Button) itemView.findViewById(R.id.btn_start);
				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button is hidden before GUIDE_FINISH is reported, so it cannot be
						// pressed again while the loading text shows.
						ViewUtils.gone(btnStart);
						ViewUtils.visible(tvEntryLoading);
						setGuideShowed();
						if (mGuideEventListener != null) {
							mGuideEventListener.onGuideEvent(OnGuideEventListener.GUIDE_FINISH);
						}
					}
				});
			}
			mViewGuide.setAdapter(mGuidePagerAdapter);
			// The offscreen limit equals the page count, so the pager keeps all pages attached
			// instead of destroying and re-adding them during swipes.
			mViewGuide.setOffscreenPageLimit(mPageViews.size());
			mViewGuide.setCurrentItem(0);
			mViewGuide.invalidate();
			// On Android, adding a view that already has a parent throws, for example when
			// showGuideView runs again without hideGuideView; the error is logged rather than
			// propagated.
			try {
				mShellPanel.addView(mViewGuide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * @Desc: 新建引导页
	 * @param drawable
	 */
	private View newGuideView(@DrawableRes int drawable) {

		View itemView = null;

		if (drawable != 0) {
			itemView = E.inflate(R.layout.view_guide);
			itemView.setBackgroundResource(drawable);
			final TextView tvEntryLoading = (TextView) itemView.findViewById(R.id.progress_entry);
			// 跳过按钮
			View skipView = itemView.findViewById(R.id.btn_guide_skip);
			// The skip button on every other page ends the guide the same way as the start button
			// does.
			skipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewUtils.visible(tvEntryLoading);
					setGuideShowed();
					if (mGuideEventListener != null) {
						mGuideEventListener.onGuideEvent(OnGuideEventListener.GUIDE_FINISH);
					}
				}
			});
		}
		return itemView;
	}

	/**
	 * @Desc: 隐藏视图引导
	 */
	public void hideGuideView() {
		if (mShellPanel != null) {
			if (mViewGuide != null) {
				// The pager is removed only while it is still a child of the panel, so a second
				// call, or a call made before showGuideView, does nothing.
				if (mShellPanel.indexOfChild(mViewGuide) >= 0) {
					mShellPanel.removeView(mViewGuide);
				}
			}
		}
	}

	public void destory() {
		if (Assert.notEmpty(mPageViews)) {
			int size = mPageViews.size();
			View tempView;
			Drawable backDrawable;
			for (int i = 0; i < size; i++) {
				tempView = mPageViews.get(i);
				backDrawable = tempView.getBackground();
				// Each background is detached from its view before it is recycled, so the view no
				// longer draws a drawable whose bitmap has been released.
				tempView.setBackgroundDrawable(null);
				BitmapUtils.recycle(backDrawable);
			}
		}
	}

	public static interface OnGuideEventListener {

		public final static byte GUIDE_FINISH = 2;

		void onGuideEvent(int event);
	}
}
