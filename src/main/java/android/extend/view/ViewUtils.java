package android.extend.view;

import android.analytics.track.TrackAgent;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * View helpers: visibility of several views at once, soft keyboard, full screen, main thread,
 * ListView height and badges. Null views are skipped.
 */
public final class ViewUtils {
	
	private static final String TAG = "ViewUtils";
	
	private static Handler sMainHandler;
	
	public static void visible(View... views) {
		setVisibility(View.VISIBLE, views);
	}
	
	public static void invisible(View... views) {
		setVisibility(View.INVISIBLE, views);
	}
	
	public static void gone(View... views) {
		setVisibility(View.GONE, views);
	}
	
	public static void setVisibility(int visibility, View... views) {
		if (views != null) {
			for (View view : views) {
				if (view != null) {
					view.setVisibility(visibility);
				}
			}
		}
	}
	
	/**
	 * 隐藏该View所在窗口的软键盘
	 */
	public static void hideSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * 隐藏Activity的软键盘，取当前焦点View，没有焦点时取DecorView
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			View view = activity.getCurrentFocus();
			if (view == null) {
				view = activity.getWindow().getDecorView();
			}
			hideSoftKeyboard(view);
		}
	}
	
	public static void showSoftKeyboard(View view) {
		if (view != null) {
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	/**
	 * Posts the task to the main looper, also when called on the main thread, so it runs after the
	 * caller returns.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (runnable != null) {
			synchronized (ViewUtils.class) {
				if (sMainHandler == null) {
					sMainHandler = new Handler(Looper.getMainLooper());
				}
			}
			sMainHandler.post(runnable);
		}
	}
	
	public static void fullScreen(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	public static void unfullScreen(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * child是否是parent的直接子View
	 */
	public static boolean contains(ViewGroup parent, View child) {
		return parent != null && child != null && parent.indexOfChild(child) >= 0;
	}
	
	public static boolean checkIndex(ViewGroup parent, int index) {
		return parent != null && index >= 0 && index < parent.getChildCount();
	}
	
	/**
	 * The container handed to Fragment.onCreateView is the ViewPager itself when the fragment is a
	 * pager page.
	 */
	public static boolean isInViewPagerLayout(ViewGroup container) {
		return container instanceof ViewPager;
	}
	
	/**
	 * Click listeners go through TrackAgent, so user clicks are tracked.
	 */
	public static View.OnClickListener proxy(View.OnClickListener listener) {
		return TrackAgent.wrap(listener);
	}
	
	/**
	 * Sets the list's height to the sum of its items and dividers, so a list inside a ScrollView
	 * shows every item.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
	
	/**
	 * Creates a badge with the text over the target and shows it. Callers keep it to change the
	 * text or hide it later.
	 */
	public static BadgeView showBadgeView(Context context, View target, String text) {
		BadgeView badgeView = null;
		if (context != null && target != null) {
			badgeView = new BadgeView(context, target);
			badgeView.setText(text);
			badgeView.show();
		}
		return badgeView;
	}
}
