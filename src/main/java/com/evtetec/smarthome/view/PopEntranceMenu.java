/*
 * A full-screen popup shown at the bottom of a given anchor view. It holds a grid of function
 * entries and a panel listing gates taken from the session. The constructors only build and
 * configure the PopupWindow. The content view and both adapters are created on the first
 * showPopMenu. The gate list and the selected gate are shared state: getGateName reloads the list
 * from Session and falls back to its first gate. A tap in the door panel changes the selection,
 * stores it per home in the database and posts an UpdateDefGateMessage. A back press closes the
 * door panel before the popup itself.
 */
package com.evtetec.smarthome.view;

import android.app.Activity;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.framework.E;
import android.graphics.drawable.ColorDrawable;
import android.log.Log;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.me.UpdateDefGateMessage;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.Collection;

public class PopEntranceMenu {
	private static final String TAG = "PopEntranceMenu";

	private Activity mActivity;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private View attachView;
	private PopupWindow popupWindow;
	private GridView gvMenus;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int[] images = null;
	private int[] titles = null;
	private View view;
	private ListView entranceDoorListView;
	private LinearLayout llPanelEntranceDoors;

	/**
	 * Replaced from the session key "gateAndIds" on each getGateName call and on each opening of
	 * the door panel; door-list taps index into it by position.
	 */
	private ArrayList<GetGateListEntity.GateMeta> gateDataLists = new ArrayList<GetGateListEntity.GateMeta>();
	private EntranceDoorAdapter mEntranceDoorAdapter;
	/**
	 * Set only when the door panel is opened, and saveDefGate stores nothing while it is null.
	 */
	private LoginEntity mLoginEntity;
	private GetGateListEntity.GateMeta mSelectedGateMeta;

	public PopEntranceMenu(Activity activity, View attachView) {
		mActivity = activity;
		this.attachView = attachView;
		// mOnDismissListener is still null here, so no dismiss listener is set, and the null
		// images/titles fall back to defaults when the grid is built.
		initPopupWindow(mActivity, mOnDismissListener);
	}

	public PopEntranceMenu(Activity activity, View attachView,
			PopupWindow.OnDismissListener onDismissListener, int[] images, int[] titles,
			AdapterView.OnItemClickListener mOnItemClickListener) {
		this.mActivity = activity;
		this.attachView = attachView;
		this.mOnDismissListener = onDismissListener;
		this.mOnItemClickListener = mOnItemClickListener;
		this.images = images;
		this.titles = titles;
		initPopupWindow(mActivity, mOnDismissListener);

	}

	/**
	 * Before the first showPopMenu both adapters are null, so the selection is only stored and is
	 * used on the next render.
	 */
	public void setGateMeta(GetGateListEntity.GateMeta gateMeta) {
		mSelectedGateMeta = gateMeta;
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
		if (mEntranceDoorAdapter != null) {
			mEntranceDoorAdapter.notifyDataSetChanged();
		}
	}

	private void initPopupWindow(Context context,
			PopupWindow.OnDismissListener onDismissListener) {
		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// From API 19 the window is not made focusable and a touch interceptor dismisses on
		// outside touches; below 19 it is focusable and outside-touchable instead.
		if (Build.VERSION.SDK_INT >= 19) {
			initAboveKitkat();
		} else {
			initBelowKitkat();
		}
		if (onDismissListener != null) {
			popupWindow.setOnDismissListener(onDismissListener);
		}
	}

	private void initBelowKitkat() {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initAboveKitkat() {
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "TouchInterceptor:" + event.getAction());
				// ACTION_OUTSIDE reaches the interceptor because the window is outside-touchable;
				// returning true consumes it after dismissing.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	public void showPopMenu() {
		// The content is inflated only on the first call; later calls just refresh the grid so the
		// gate badge shows the current selection.
		if (view == null) {
			view = E.inflate(R.layout.view_entrance_popup);
			initGridView(view);
			initEntranceDoorView(view);
			popupWindow.setContentView(view);
		} else {
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
		}
		int attachViewLoc[] = new int[2];
		attachView.getLocationOnScreen(attachViewLoc);
		popupWindow.showAtLocation(attachView, Gravity.BOTTOM, 0, 0);

		// Below API 19, focus is requested on the root layout; the key listener returns false, so
		// keys are not consumed there.
		if (Build.VERSION.SDK_INT < 19) {
			View llRoot = view.findViewById(R.id.ll_root);
			llRoot.requestFocus();
			llRoot.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
		}
		// A click that lands on the content view itself, rather than on a child that handles it,
		// dismisses the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		showMask(true);
		popupWindow.update();
	}

	public void showMask(boolean isShow) {
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}

	/**
	 * Back is handled in two steps: a visible door panel is hidden first, and only a later back
	 * press dismisses the popup.
	 */
	public void onBackPress() {
		if (llPanelEntranceDoors != null
				&& llPanelEntranceDoors.getVisibility() == View.VISIBLE) {
			showEntranceDoorPanel(false);
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	private EntranceMenuAdapter imageAdapter;

	private void initGridView(View view) {
		gvMenus = (GridView) view.findViewById(R.id.gv_menus);
		// Defaults provide three entries; images and titles must match in length, since getCount
		// uses images while getView also indexes titles.
		if (null == images) {
			images = new int[] { R.drawable.icon_bomb_accredit,
					R.drawable.icon_bomb_lock, R.drawable.icon_bomb_switch, };
		}
		if (null == titles) {
			titles = new int[] { R.string.label_auth, R.string.label_entrance,
					R.string.label_switch };
		}
		imageAdapter = new EntranceMenuAdapter(images, titles);
		gvMenus.setAdapter(imageAdapter);
		if (mOnItemClickListener != null) {
			gvMenus.setOnItemClickListener(mOnItemClickListener);
		}
	}

	private class EntranceMenuAdapter extends BaseAdapter {

		private com.readystatesoftware.viewbadger.BadgeView mBadgeView;
		private int[] images;
		private int[] titles;

		public EntranceMenuAdapter(int[] images, int[] titles) {
			this.images = images;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImgTextWrapper imgTextWrapper;
			// Only the holder object is reused; its child views are looked up again on every call.
			if (convertView == null) {
				imgTextWrapper = new ImgTextWrapper();
				convertView = E.inflate(R.layout.item_entrance_func);
				convertView.setTag(imgTextWrapper);
			} else {
				imgTextWrapper = (ImgTextWrapper) convertView.getTag();
			}
			imgTextWrapper.imageView = (ImageView) convertView
					.findViewById(R.id.iv_func);
			imgTextWrapper.imageView.setImageResource(images[position]);

			imgTextWrapper.textView = (TextView) convertView
					.findViewById(R.id.tv_func_name);
			imgTextWrapper.textView.setText(titles[position]);

			// 第三个按钮上以角标显示当前门禁名称
			if (position == 2) {
				String gateName = getGateName();
				if (mBadgeView != null) {
					if (Assert.notEmpty(gateName)) {
						mBadgeView.setText(gateName);
						mBadgeView.show();
					} else {
						mBadgeView.hide();
					}
				} else {
					if (Assert.notEmpty(gateName)) {
						mBadgeView = ViewUtils.showBadgeView(mActivity,
								imgTextWrapper.imageView, gateName);
					}

				}
			}

			return convertView;
		}

	}

	/**
	 * An unset selection falls back to the first session gate and is then kept in
	 * mSelectedGateMeta; with no gates it returns "", which hides the badge.
	 */
	private String getGateName() {
		gateDataLists = (ArrayList<GetGateListEntity.GateMeta>) Session.getAppSessionByKey("gateAndIds",
				GetGateListEntity.GateMeta.class);
		if (mSelectedGateMeta == null && Assert.notEmpty(gateDataLists)) {
			mSelectedGateMeta = gateDataLists.get(0);
		}
		return mSelectedGateMeta != null ? mSelectedGateMeta.gateName : "";
	}

	class ImgTextWrapper {
		ImageView imageView;
		TextView textView;
	}

	public interface OnTouchOutSideListener {
		void onTouchOutside(boolean visible);
	}

	private void initEntranceDoorView(View view) {
		llPanelEntranceDoors = (LinearLayout) view
				.findViewById(R.id.ll_panel_entrance_doors);
		entranceDoorListView = (ListView) view
				.findViewById(R.id.lv_entrance_doors);
		mEntranceDoorAdapter = new EntranceDoorAdapter();
		entranceDoorListView.setAdapter(mEntranceDoorAdapter);
		entranceDoorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中新的门禁时：刷新列表、保存到数据库并发送更新消息
				if (Assert.notEmpty(gateDataLists)) {
					GetGateListEntity.GateMeta gateMeta = gateDataLists.get(position);
					// Tapping the already selected gate skips the save and the event, and only
					// refreshes the grid badge.
					if (gateMeta != null
							&& !gateMeta.gateId
									.equals(mEntranceDoorAdapter.selectedGateId)) {
						mSelectedGateMeta = gateMeta;
						mEntranceDoorAdapter.notifyDataSetChanged(
								gateDataLists, mSelectedGateMeta.gateId);
						saveDefGate(gateMeta);
						// 通知默认门禁已更新
						UpdateDefGateMessage updateDefGateMessage = new UpdateDefGateMessage();
						updateDefGateMessage.newDefGateMeta = gateMeta;
						EventBusUtils.post(updateDefGateMessage);
					}
					if (imageAdapter != null) {
						imageAdapter.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * The database row is keyed by the home id of mLoginEntity, so nothing is saved until the door
	 * panel has been opened once. An existing row for the home is reused: a non-null id means
	 * update, otherwise insert. A null gateMeta writes blank fields and type -1.
	 */
	private void saveDefGate(GetGateListEntity.GateMeta gateMeta) {
		String homeId = null, homeAddr = null;
		if (mLoginEntity != null) {
			homeId = mLoginEntity.homeId;
			homeAddr = mLoginEntity.homeAddr;
		}
		if (Assert.notEmpty(homeId)) {
			TDefGate defGate = DBHelper.getInstance().getDefGateByHome(homeId);
			if (defGate == null) {
				defGate = new TDefGate();
			}
			final boolean haveData = gateMeta != null;
			if (haveData) {
				defGate.gate_id = gateMeta.gateId;
				defGate.gate_name = gateMeta.gateName;
				defGate.home_id = homeId;
				defGate.home_name = homeAddr;
				defGate.ssid = gateMeta.ssid;
				defGate.sn = gateMeta.sn;
				defGate.type = gateMeta.type;
			} else {
				defGate.gate_id = "";
				defGate.gate_name = "";
				defGate.home_id = homeId;
				defGate.home_name = homeAddr;
				defGate.ssid = "";
				defGate.sn = "";
				defGate.type = -1;
			}
			if (defGate.id != null) {
				DBHelper.getInstance().updateDefGate(defGate);
			} else {
				DBHelper.getInstance().saveDefGate(defGate);
			}
		}
	}

	/**
	 * Before showPopMenu has run both views are null and this does nothing. Opening reads the
	 * login from the session, the last gate id for that home from the database, and the gate list.
	 * The panel becomes visible only when that list is non-empty; INVISIBLE keeps its space in the
	 * layout.
	 */
	public void showEntranceDoorPanel(boolean isShow) {
		if (entranceDoorListView != null && llPanelEntranceDoors != null) {
			if (isShow) {
				String selGateId = "";
				// 从数据库中获取上次打开的gateId
				mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo",
						LoginEntity.class);
				if (mLoginEntity != null) {
					TDefGate defGate = DBHelper.getInstance().getDefGateByHome(
							mLoginEntity.getHomeId());
					if (defGate != null) {
						selGateId = defGate.getGate_id();
					}
				} else {
					Log.e(TAG, "LE: LoginEntity is null");
				}

				gateDataLists = (ArrayList<GetGateListEntity.GateMeta>) Session.getAppSessionByKey("gateAndIds",
						GetGateListEntity.GateMeta.class);
				if (Assert.notEmpty(gateDataLists) && mEntranceDoorAdapter != null) {
					mEntranceDoorAdapter.notifyDataSetChanged(
							gateDataLists, selGateId);
					llPanelEntranceDoors.setVisibility(View.VISIBLE);
				} else {
					llPanelEntranceDoors.setVisibility(View.INVISIBLE);
				}
			} else {
				llPanelEntranceDoors.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Toggles the panel from its current visibility.
	 */
	public void showEntranceDoorPanel() {
		if (llPanelEntranceDoors != null) {
			if (llPanelEntranceDoors.getVisibility() != View.VISIBLE) {
				showEntranceDoorPanel(true);
			} else {
				showEntranceDoorPanel(false);
			}
		}
	}

	public static class EntranceDoorAdapter extends BaseAdapter {
		private String selectedGateId = "";
		private ArrayList<GetGateListEntity.GateMeta> userHomeDatas = new ArrayList<GetGateListEntity.GateMeta>();

		public EntranceDoorAdapter() {
		}

		/**
		 * Empty or null data leaves both the previous rows and the previous selection unchanged.
		 */
		public void notifyDataSetChanged(Collection<GetGateListEntity.GateMeta> data,
				String selectId) {
			if (Assert.notEmpty(data)) {
				userHomeDatas.clear();
				userHomeDatas.addAll(data);
				this.selectedGateId = selectId;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return userHomeDatas.size();
		}

		@Override
		public GetGateListEntity.GateMeta getItem(int position) {
			return userHomeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GetGateListEntity.GateMeta item = getItem(position);

			if (item != null) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = E.inflate(R.layout.item_entrance_door);

					viewHolder.tvName = (TextView) convertView
							.findViewById(R.id.tv_door_name);
					viewHolder.icSelected = (ImageView) convertView
							.findViewById(R.id.iv_sel);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.tvName.setText(item.gateName);

				{
					// A row is marked only when its gateId equals selectedGateId, so an empty id
					// from a home without a stored gate marks no row.
					if (item.gateId.equals(selectedGateId)) {
						viewHolder.tvName
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_door_selected, 0, 0, 0);
						viewHolder.tvName.setTextColor(E
								.getColor(R.color.door_item_label_sel));
						viewHolder.icSelected
								.setImageResource(R.drawable.btn_tick_selected);
					} else {
						viewHolder.tvName
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_door_normal, 0, 0, 0);
						viewHolder.tvName.setTextColor(E
								.getColorStateList(R.color.door_item_label));
						viewHolder.icSelected
								.setImageResource(R.drawable.btn_tick_normal);
					}
				}
			}
			return convertView;
		}

		private class ViewHolder {

			private TextView tvName;
			private ImageView icSelected;
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
		showMask(false);
	}
}
