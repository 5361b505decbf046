/*
 * Shows an alert as a fragment added into a container view of an activity, not as a separate
 * dialog window. The Builder collects title, message, confirm label and listener, and a cancelable
 * flag into an AlertParams object; create() passes that object to a new fragment, and show() also
 * adds the fragment to the given container through the activity's fragment manager. When the view
 * is prepared, the fragment copies the parameters into views injected by @FindView. Tapping
 * confirm removes the fragment and then notifies the caller's listener.
 */
package com.evtetec.smarthome;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.content.DialogInterface;
import android.database.Cursor;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.framework.context.SuperActivity;
import android.framework.fragment.AttachFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

public class AlertDialogFragment extends AttachFragment {
	private static final String TAG = "AlertDialogFragment";
	
	@FindView(R.id.dialog_title_label)
	private TextView mTilteLabel;

	@FindView(R.id.dialog_content_label)
	private TextView mMessageLabel;

	@FindView(R.id.btn_confirm)
	private Button mDialogConfirmButton;

	/**
	 * Set only through apply from Builder.create; a fragment built any other way has null params,
	 * so onPrepareView leaves the inflated layout unchanged and onKeyDown defers to super.
	 */
	private AlertParams mAlertParams;

	@Override
	public void onPrepareData(Bundle extraBundle, boolean recreate)
			throws Exception {
		super.onPrepareData(extraBundle, recreate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned by super is discarded; the fragment's view is always the inflated
		// alert layout.
		super.onCreateView(inflater, container, savedInstanceState);

		int layoutResId = R.layout.fragment_alert_dialog;

		// attachToRoot is false because the fragment manager inserts the returned view into the
		// container itself.
		return inflater.inflate(layoutResId, container, false);
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		if (mAlertParams != null) {
			// 对话框标题
			if (Assert.notEmpty(mAlertParams.mTitle) && null != mTilteLabel) {
				mTilteLabel.setText(mAlertParams.mTitle);
			}

			// 对话框内容
			if (Assert.notEmpty(mAlertParams.mMessage)
					&& null != mMessageLabel) {
				mMessageLabel.setText(mAlertParams.mMessage);
			}

			// 对话框确认按钮
			if (mDialogConfirmButton != null) {
				if (Assert.notEmpty(mAlertParams.mPositiveLabel)) {
					mDialogConfirmButton.setText(mAlertParams.mPositiveLabel);
				}

				// The listener is attached even when no label was given, so the button keeps its
				// layout text but still dismisses the alert.
				mDialogConfirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getAttachedActivity() != null) {
							FragmentManager fragmentManager = null;
							// A SuperActivity supplies its own manager through
							// iSupportFragmentManager; other activities use the standard support
							// manager.
							if (getAttachedActivity() instanceof SuperActivity) {
								fragmentManager = ((SuperActivity) getAttachedActivity())
										.iSupportFragmentManager();
							} else {
								fragmentManager = getAttachedActivity()
										.getSupportFragmentManager();
							}
							if (null != fragmentManager) {
								// 移除Fragment
								fragmentManager
										.beginTransaction()
										.remove(AlertDialogFragment.this)
										.commitAllowingStateLoss();
							}
						}

						// 回调通知调用者，用户点击确认按钮
						if (mAlertParams != null
								&& mAlertParams.mPositiveClickListener != null) {
							// Called after the removal is only committed, and commits run
							// asynchronously, so the alert's view may still be attached while the
							// listener runs.
							mAlertParams.mPositiveClickListener.onClick(v);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAlertParams != null) {
			/**
			 * 可取消时拦截按键抬起事件
			 */
			if (mAlertParams.mCancelable
					&& event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void apply(AlertParams mAlertParams) {
		// Stores the builder's own params object without copying it, so two fragments created from
		// one Builder share it, and later setter calls change both.
		this.mAlertParams = mAlertParams;
	}

	/**
	 * A plain holder filled by Builder and read by the fragment; defaults are null, 0 and false,
	 * so an alert is not cancelable unless setCancelable(true) is called.
	 */
	private static class AlertParams {
		protected int containerViewId;
		protected CharSequence mTitle;
		protected CharSequence mMessage;
		protected CharSequence mPositiveLabel;
		protected CharSequence mNegativeLabel;
		protected Drawable mIcon;
		protected boolean mCancelable;
		protected DialogInterface.OnCancelListener mDialogCancelListener;
		protected View.OnClickListener mPositiveClickListener;
		protected View.OnClickListener mNegativeClickListener;
	}

	public static class Builder {

		private final AlertParams mAlertParams;
		private final FragmentActivity mFragmentActivity;

		public FragmentActivity getFragmentActivity() {
			return mFragmentActivity;
		}

		/**
		 * Creates a builder for an {@link AlertDialogFragment} shown in the
		 * given activity.
		 */
		public Builder(FragmentActivity fragmentActivity) {
			// The activity may be null; show() then creates the fragment but does not add it
			// anywhere.
			mFragmentActivity = fragmentActivity;
			mAlertParams = new AlertParams();
		}

		public Builder setTitle(int titleId) {
			// The id is resolved through `E` and passed to the CharSequence overload, so both
			// overloads store the same way.
			return setTitle(E.getString(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mAlertParams.mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(E.getString(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mAlertParams.mMessage = message;
			return this;
		}

		public Builder setIcon(int iconId) {
			return setIcon(E.getDrawable(iconId));
		}

		public Builder setIcon(Drawable icon) {
			// A recycled drawable is ignored and any icon set earlier stays in place.
			if (!BitmapUtils.isRecycled(icon)) {
				mAlertParams.mIcon = icon;
			}

			return this;
		}

		public Builder setPositiveButton(int textId,
				final View.OnClickListener listener) {
			return setPositiveButton(E.getString(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text,
				final View.OnClickListener listener) {
			mAlertParams.mPositiveLabel = text;
			mAlertParams.mPositiveClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				final View.OnClickListener listener) {
			return setNegativeButton(E.getString(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text,
				final View.OnClickListener listener) {
			mAlertParams.mNegativeLabel = text;
			mAlertParams.mNegativeClickListener = listener;
			return this;
		}

		/**
		 * Neither neutral-button overload stores its text or listener; both just return the
		 * builder.
		 */
		public Builder setNeutralButton(int textId,
				final View.OnClickListener listener) {
			return this;
		}

		public Builder setNeutralButton(CharSequence text,
				final View.OnClickListener listener) {
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mAlertParams.mCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener onCancelListener) {
			mAlertParams.mDialogCancelListener = onCancelListener;
			return this;
		}

		/**
		 * These deprecated setters store nothing and return the builder unchanged, which keeps
		 * chained calls compiling.
		 */
		@Deprecated
		public Builder setOnKeyListener(View.OnKeyListener onKeyListener) {
			return this;
		}

		@Deprecated
		public Builder setItems(int itemsId,
				final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setItems(CharSequence[] items,
				final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setAdapter(final ListAdapter adapter,
				final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setCursor(final Cursor cursor,
				final DialogInterface.OnClickListener listener, String labelColumn) {
			return this;
		}

		@Deprecated
		public Builder setMultiChoiceItems(int itemsId,
				final boolean[] checkedItems,
				final DialogInterface.OnMultiChoiceClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setMultiChoiceItems(CharSequence[] items,
				final boolean[] checkedItems,
				final DialogInterface.OnMultiChoiceClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setMultiChoiceItems(Cursor cursor,
				String isCheckedColumn, String labelColumn,
				final DialogInterface.OnMultiChoiceClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setSingleChoiceItems(int itemsId,
				int checkedItem, final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setSingleChoiceItems(Cursor cursor,
				int checkedItem, String labelColumn,
				final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setSingleChoiceItems(ListAdapter adapter,
				int checkedItem, final DialogInterface.OnClickListener listener) {
			return this;
		}

		@Deprecated
		public Builder setOnItemSelectedListener(
				final AdapterView.OnItemSelectedListener listener) {
			return this;
		}

		public AlertDialogFragment create() {
			// create() does not attach the fragment; the caller must add it to a container, or use
			// show().
			AlertDialogFragment dialog = new AlertDialogFragment();
			dialog.apply(mAlertParams);

			return dialog;
		}

		public AlertDialogFragment show(int shellPanel, String tag) {

			// The container id is written into the shared params before creation, even when the
			// fragment is not added below.
			mAlertParams.containerViewId = shellPanel;
			AlertDialogFragment alertDialog = this.create();
			// A shellPanel of 0 means no container, so the fragment is created and returned but
			// never added.
			if (getFragmentActivity() != null && shellPanel != 0) {
				
				FragmentManager fragmentManager = null;
				if (getFragmentActivity() instanceof SuperActivity) {
					fragmentManager = ((SuperActivity) getFragmentActivity())
							.iSupportFragmentManager();
				} else {
					fragmentManager = getFragmentActivity()
							.getSupportFragmentManager();
				}
				
				if (null != fragmentManager) {
					// The tag is registered with the add, so callers can look the alert up later
					// with findFragmentByTag; committing with state loss allowed avoids an
					// exception when show() runs after the activity has saved its state.
					fragmentManager
							.beginTransaction()
							.add(shellPanel, alertDialog, tag)
							.commitAllowingStateLoss();
				}
			}
			
			return alertDialog;
		}
	}
	
}
