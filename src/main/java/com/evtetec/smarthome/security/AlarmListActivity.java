/*
 * Shows alarms as a timeline list loaded from the server one page of PAGE_SIZE items at a time,
 * plus alarms pushed over the security event bus. Every request goes through
 * handlePullAlarmListData, whose callback fills mAlarmMetaList, stores the server's Page in
 * mListPage and notifies the adapter. The adapter's DataSetObserver then either chains the next
 * page or collapses the footer spinner and toggles the empty view. Scrolling to the last row and
 * letting the list settle asks for the next page, and the refresh button restarts from page 0;
 * mIsWaitting, set around each request, keeps the scroll listener from re-arming a load while one
 * is running.
 */
package com.evtetec.smarthome.security;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.bus.OnEBArrivedListener;
import android.bus.annotation.EventSubscribe;
import android.database.DataSetObserver;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.context.SuperActivity;
import android.framework.entity.Page;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.security.entity.AlarmEntity;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.view.AlarmTimeLineItemView;
import com.evtetec.smarthome.view.NavigationBar;

import java.util.Vector;

/**
 * @ClassName com.evtetec.smarthome.security.AlarmListActivity
 * <p>
 * <b>A Class for Handle alarm list activity.</b>
 *
 */
public class AlarmListActivity extends SuperActivity {
	private static final int PAGE_SIZE = 10;//pagesize
	// ///////////////////////////////////////////////////////////////////////////
	// // Non View
	// ///////////////////////////////////////////////////////////////////////////
	private final Vector<AlarmMeta> mAlarmMetaList = new Vector<AlarmMeta>();//accept alarmmetalist
	private DataPullover mDataPullover = new DataPullover();//datapullover
	/**
	 * Last page description accepted from the server; its total is what isMoreDataList compares
	 * the loaded count against, and a page-0 request resets it.
	 */
	private final Page mListPage = new Page();//new Page
	/**
	 * Index of the last page whose response arrived, assigned only in onPulled, so the next page
	 * asked for is mPageIndex + 1 and a failed page is asked for again with the same index.
	 */
	private int mPageIndex;//pagindex
	private Animation mLoadingRotateAnim;//load rotate animation
	private Animation mFootViewRotateAnim;//foot view rotate animation
	/**
	 * Height used as negative top padding to collapse the footer when it is hidden.
	 */
	private int mFootViewHeight;//footviewheight
	private boolean mIsWaitting;//is waiting

	// ///////////////////////////////////////////////////////////////////////////
	// // View
	// ///////////////////////////////////////////////////////////////////////////
	@FindView(R.id.navigation_bar)
	private NavigationBar mNavigationBar;//navigation bar to show left and right icon
	@FindView(R.id.alarm_list)
	private ListView mAlarmListView;//alarmlistview
	@FindView(R.id.panel_item_shell)
	private View mItemShellPanel;//to show item
	@FindView(R.id.alarm_list_empty_view)
	private View mAlarmListEmptyView;//to show alarm list empty view
	private View mImageDataLoadingView;//loading image inside the footer panel
	private View mAlarmFooterPanel;//to contain alarm footerlayout

	//create process
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		// Requests page 0 right away; the pushed-alarm listener registered next stays until
		// onDestroy unregisters the same instance.
		handlePullAlarmListData(mPageIndex);
		SecurityUtils.register(mAlarmArrivedListener);
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);

		mLoadingRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_centre);
		mLoadingRotateAnim.setInterpolator(new LinearInterpolator());
		// A second Animation from the same resource drives the footer spinner apart from the
		// navigation-bar one; the linear interpolator keeps both spinning at a constant rate.
		mFootViewRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_centre);
		mFootViewRotateAnim.setInterpolator(new LinearInterpolator());
		mPageIndex = 0;
		final float detailLineHeight = android.framework.E.getDimension(R.dimen.detail_line_height);
		final float alarmListBottomPanelHeight = android.framework.E.getDimension(R.dimen.alarm_list_bottom_panel_height);
		mFootViewHeight = (int) (detailLineHeight + alarmListBottomPanelHeight);
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		mAlarmFooterPanel = View.inflate(this, R.layout.panel_list_footer_view, null);
		mImageDataLoadingView = mAlarmFooterPanel.findViewById(R.id.image_data_loading);
		mNavigationBar.setLeftLabel(R.string.alarm_list_title);
		mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
		mNavigationBar.setRightIcon(R.drawable.icon_top_refresh);
		mNavigationBar.setOnRightClickListener(mRightClickListener);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		mAlarmListView.addFooterView(mAlarmFooterPanel);
		mAlarmListView.setOnScrollListener(mAlarmListScrollListener);
		// The observer is registered before the adapter is attached, so every notifyDataSetChanged
		// runs the load-more check below.
		mAlarmListAdapter.registerDataSetObserver(mAlarmListDataSetObserver);
		mAlarmListView.setAdapter(mAlarmListAdapter);
		mAlarmListView.setOnItemClickListener(mAlarmDetailItemClickListener);
		setDataLoadingVisible(View.VISIBLE);
	}

	//destroy process
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SecurityUtils.unregister(mAlarmArrivedListener);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// // Method
	// ///////////////////////////////////////////////////////////////////////////
	//to show dataloading view
	private void setDataLoadingVisible(int visibility) {
		if (mAlarmFooterPanel != null && mAlarmFooterPanel.getVisibility() != visibility) {
			if (mImageDataLoadingView != null && mFootViewRotateAnim != null) {
				if (visibility == View.VISIBLE) {
					mImageDataLoadingView.startAnimation(mFootViewRotateAnim);
				} else {
					mImageDataLoadingView.clearAnimation();
				}
			}
			mAlarmFooterPanel.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				mAlarmFooterPanel.setPadding(0, 0, 0, 0);
			} else {
				// A hidden footer also gets a negative top padding of mFootViewHeight so the list
				// keeps no blank space for it; showing restores zero padding.
				mAlarmFooterPanel.setPadding(0, -mFootViewHeight, 0, 0);
			}
		}
	}

	//notify data set changed
	private void notifyDataSetChanged() {
		mAlarmListAdapter.notifyDataSetChanged();
		// After page 0 loads, or an alarm is pushed while still on page 0, the list jumps back to
		// the top.
		if (mPageIndex == 0) {
			mAlarmListView.setSelection(0);
		}
	}

	//is more data list
	private boolean isMoreDataList() {
		return isMoreDataList(mListPage);
	}

	//whether the given page reports more items than are loaded
	private boolean isMoreDataList(Page page) {
		// True only for a non-null page whose total exceeds the items held; total 25 with 20
		// loaded gives true, 25 loaded gives false. Pushed alarms count toward the size too.
		return page != null && mAlarmMetaList.size() < page.total;
	}

	//to pulldata
	private void handlePullAlarmListData(final int pi) {
		if (pi == 0) {
			mListPage.clear();
		}
		if (mDataPullover != null) {
			showWaitting();
			mDataPullover.pullData(SecurityUtils.getAlarmListURL(pi, PAGE_SIZE), AlarmEntity.class,
					new Pullover.OnPullListener<AlarmEntity>() {
						@Override
						public void onPulled(int id, AlarmEntity data, String url) {
							mPageIndex = pi;
							if (mPageIndex == 0) {
								mAlarmMetaList.removeAllElements();
							}
							if (Assert.check(data)) {
								// A page is accepted only if its total beats the items held before
								// appending: 10 held and total 25 appends, 25 held and total 25
								// shows the load-over toast instead. For page 0 the list was just
								// emptied, so any positive total passes.
								if (isMoreDataList(data.page)) {
									mListPage.set(data.page);
									if (Assert.notEmpty(data.dataList)) {
                                        mAlarmMetaList.addAll(data.dataList);
                                    }
								} else {
									ToastConsole.show(R.string.label_data_load_over);
								}
							}
							// Waiting ends first, because the observer may chain straight into the
							// next page from here and that request shows it again.
							hideWaitting();
							notifyDataSetChanged();
						}

						@Override
						public void onError(int statusCode, String message) {
							// Uses the last successful index rather than pi, so a failed refresh
							// empties the list only when the screen was still on page 0; otherwise
							// the loaded items stay.
							if (mPageIndex == 0) {
								mAlarmMetaList.removeAllElements();
							}
							hideWaitting();
							notifyDataSetChanged();
						}

					});
		}
	}

	@Override
	public void showWaitting() {
		if (mNavigationBar != null) {
			mNavigationBar.startRightAnimation(mLoadingRotateAnim);
		}
		mIsWaitting = true;
	}

	@Override
	public void hideWaitting() {
		if (mNavigationBar != null) {
			mNavigationBar.clearRightAnimation();
		}
		mIsWaitting = false;
	}

	@Override
	public boolean isWaitting() {
		return mIsWaitting;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// // Click Listener
	// ///////////////////////////////////////////////////////////////////////////
	//Click 2 call function pulldata,to get alarmmeta and update in the list
	private final View.OnClickListener mRightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handlePullAlarmListData(0);
		}
	};

	private final BaseAdapter mAlarmListAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AlarmTimeLineItemView alarmView;
            // A recycled view is reused only when it is already a timeline item view; anything
            // else gets a new one.
            if (Assert.isInstanceOf(AlarmTimeLineItemView.class, convertView)) {
                alarmView = (AlarmTimeLineItemView) convertView;
            } else {
                alarmView = new AlarmTimeLineItemView(AlarmListActivity.this);
            }
			alarmView.setMeta(getItem(position));
			return alarmView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public AlarmMeta getItem(int position) {
			return Assert.checkIndex(mAlarmMetaList, position) ? mAlarmMetaList.get(position) : null;
		}

		@Override
		public int getCount() {
			return mAlarmMetaList.size();
		}
	};

	private final AdapterView.OnItemClickListener mAlarmDetailItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicking the footer gives a position past the last item, for which getItem returns
			// null and startAlarmDetailActivity does nothing.
			SecurityUtils.startAlarmDetailActivity(AlarmListActivity.this, (AlarmMeta) mAlarmListAdapter.getItem(position));
		}
	};

	private final DataSetObserver mAlarmListDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			boolean needPullData = false;
			if (mItemShellPanel != null && mAlarmListView != null) {
				final int itemShellPanelHeight = mItemShellPanel.getHeight();
				// A height of 0 means the shell panel is not laid out yet; when it is taller than
				// the list view and more items remain, the next page is requested at once.
				if (itemShellPanelHeight > 0 && itemShellPanelHeight > mAlarmListView.getHeight() && isMoreDataList()) {
					needPullData = true;
					handlePullAlarmListData(mPageIndex + 1);
				}
			}

			// While chaining, the footer stays visible and the empty view is left as is; otherwise
			// the empty view shows only for an empty list and the footer collapses.
			if (!needPullData) {
				ViewUtils.setVisibility(mAlarmMetaList.isEmpty() ? View.VISIBLE : View.GONE, mAlarmListEmptyView);
				setDataLoadingVisible(View.GONE);
			}
		}
	};

	private final AbsListView.OnScrollListener mAlarmListScrollListener = new AbsListView.OnScrollListener() {
		// Set while scrolling whenever the last row, the footer, is on screen, and consumed once
		// the list comes to rest.
		private boolean mNeedToLoadMore;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && mNeedToLoadMore) {
				mNeedToLoadMore = false;
				setDataLoadingVisible(View.VISIBLE);
				if (isMoreDataList()) {
					handlePullAlarmListData(mPageIndex + 1);
				} else {
					ToastConsole.show(R.string.label_data_load_over);
					setDataLoadingVisible(View.GONE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (isMoreDataList() && !isWaitting()) {
				// First 15, visible 6, total 21 (20 rows plus footer) sets it true. It is only
				// recomputed while more data remains and no request runs, so otherwise it keeps
				// its last value.
				mNeedToLoadMore = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		}
	};

	private final OnEBArrivedListener mAlarmArrivedListener = new OnEBArrivedListener() {
		@EventSubscribe
		public void onAlarmMetaArrived(AlarmMeta alarmMeta) {
			if (alarmMeta != null) {
				// Pushed alarms go to the top of the list without any server request.
				mAlarmMetaList.add(0, alarmMeta);
				notifyDataSetChanged();
			}
		}

	};
}
