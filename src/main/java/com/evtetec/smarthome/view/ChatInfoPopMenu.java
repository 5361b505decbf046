/*
 * Shows a horizontal popup menu of text items, centered just above a touch point. It reuses one
 * PopupWindow and content view but rebuilds the items on every show. showPopMenu inflates the
 * content once, clears the row and refills it with labels and divider lines, then measures it and
 * places the window from the measured size. Item clicks reach an OnPopMenuItemClickListener, which
 * turns each view's tag back into the holder's menuInd. Tapping the content background dismisses
 * the window.
 */
package com.evtetec.smarthome.view;

import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;

import java.util.ArrayList;

public class ChatInfoPopMenu {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private LinearLayout llRoot;
	private static final String TAG = "ChatInfoPopMenu";
	private PopupWindow.OnDismissListener mOnDismissListener;

	public ChatInfoPopMenu(Context context) {
		mContext = context;
		initPopupWindow(mContext);
	}

	private void initPopupWindow(Context context) {
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, with a background drawable set, so a touch outside the
		// popup can dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		if (mOnDismissListener != null) {
			mPopupWindow.setOnDismissListener(mOnDismissListener);
		}
	}

	public void showPopMenu(View attachView, ArrayList<PopMenuHolder> menuHolds, OnPopMenuItemClickListener menuClickListener, int[] touchPos) {
		// The content is inflated once and kept; later calls reuse it and only replace the items.
		if (mPopView == null) {
			mPopView = E.inflate(R.layout.view_chat_info_popup);
			initPopView(mPopView);
			mPopupWindow.setContentView(mPopView);
		}

		clearMenu();
		addMenu(llRoot, menuHolds, menuClickListener);

		// Measuring with UNSPECIFIED specs gives the row's natural size before the window is
		// shown.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		llRoot.measure(w, h);

		final int menuWidth = llRoot.getMeasuredWidth();
		final int menuHeight = llRoot.getMeasuredHeight();
		Log.d("ChatMsgListAdapter", "menuWidth = " + menuWidth + " , menuHeight = " + menuHeight);
		// Centers the menu horizontally on the touch and puts its bottom at the touch: a touch at
		// (500, 800) with a 300x60 menu shows it at (350, 740).
		mPopupWindow.showAtLocation(attachView, Gravity.NO_GRAVITY, touchPos[0] - menuWidth / 2, touchPos[1] - menuHeight);

		// Tapping the content outside any item closes the menu.
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.update();
	}

	private void clearMenu() {
		if (llRoot != null) {
			llRoot.removeAllViews();
		}
	}

	private void addMenu(LinearLayout rootPanel, ArrayList<PopMenuHolder> menuHolds, OnPopMenuItemClickListener menuItemClickListener) {
		// Items are built only when the list is non-empty and a listener exists; otherwise the
		// menu stays empty, because clearMenu has already run.
		if (Assert.notEmpty(menuHolds) && menuItemClickListener != null) {
			for (int ind = 0; ind < menuHolds.size(); ind++) {
				PopMenuHolder holder = menuHolds.get(ind);
				String menuName = E.getString(holder.menuName);
				TextView tv = new TextView(mContext);
				tv.setTextColor(E.getColor(R.color.white));
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setPadding((int) E.getDimension(R.dimen.padding_interval_d0_9), (int) E.getDimension(R.dimen.padding_interval_d0_5),
						(int) E.getDimension(R.dimen.padding_interval_d0_9), (int) E.getDimension(R.dimen.padding_interval_d0_5));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, E.getDimension(R.dimen.label_text_size_f1_4));
				tv.setText(menuName);
				tv.setOnClickListener(menuItemClickListener);
				// The tag carries menuInd, which the click listener parses back; it need not equal
				// the item's position in the list.
				tv.setTag(holder.menuInd);
				rootPanel.addView(tv);

				View splitLineView = new View(mContext);
				splitLineView.setLayoutParams(new ViewGroup.LayoutParams((int) E.getDimension(R.dimen.divider_width), ViewGroup.LayoutParams.MATCH_PARENT));
				splitLineView.setBackgroundColor(E.getColor(R.color.white));
				rootPanel.addView(splitLineView);
			}

			// Each item adds a label and a trailing divider, so three items give six children;
			// dropping the last divider leaves five.
			if (rootPanel.getChildCount() > 1) {
				rootPanel.removeViewAt(rootPanel.getChildCount() - 1);
			}
		}
	}

	public boolean isShow() {
		return mPopupWindow.isShowing();
	}

	private void initPopView(View parent) {
		llRoot = (LinearLayout) parent.findViewById(R.id.ll_root);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public static abstract class OnPopMenuItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				// The tag is converted through its string form, so it must hold an integer value
				// such as the menuInd set in addMenu.
				int clickMenuPos = Integer.parseInt(String.valueOf(v.getTag()));
				onMenuItemClick(clickMenuPos);
			}
		}

		public abstract void onMenuItemClick(int position);
	}

	public static class PopMenuHolder {

		/**
		 * Value passed to onMenuItemClick when this item is tapped.
		 */
		int menuInd;

		/**
		 * Int passed to E.getString; the result becomes the item's label.
		 */
		int menuName;

		public PopMenuHolder(int menuInd, int menuName) {
			this.menuInd = menuInd;
			this.menuName = menuName;
		}
	}

	public interface OnTouchOutSideListener {
		void onTouchOutside(boolean isOutside);
	}
}
