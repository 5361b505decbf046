/*
 * Drives the entrance screen: the home address label, a horizontal strip of gates, a card unlock
 * view and a drop-down gate picker in the navigation bar. Once the activity exists, it reads the
 * login entity from the session, loads the sort state for that login and home, and pulls the
 * home's gate list. The list is sorted and copied into mGateMetaList, which both adapters, the
 * strip and the picker share. A current gate is then chosen against the default gate stored in the
 * database. Tapping a gate saves it as the default, and a tap in the strip also starts an unlock
 * whose result returns over the event bus to the loading view. Bus and push subscriptions are
 * added in onCreate and removed in onDestroy.
 */
package com.evtetec.smarthome.entrance;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Intent;
import android.database.DataSetObserver;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.framework.push.MEBridge;
import android.framework.push.OnMEArrivedSubscriber;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.EventTrigger;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.entity.GetGateListEntity.GateMeta;
import com.evtetec.smarthome.me.UpdateGateMEMessge;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.unlock.UnlockHandle;
import com.evtetec.smarthome.unlock.UnlockHandle.UnlockResult;
import com.evtetec.smarthome.unlock.UnlockLoadingViewModule;
import com.evtetec.smarthome.unlock.UnlockUtils;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.CardUnclockView;
import com.evtetec.smarthome.view.HorizontalListView;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.view.PopEntranceMenu;
import com.evtetec.smarthome.wxapi.VisitorPassActivity;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Left navigation label shows the current gate name and toggles the picker; the right button opens
 * VisitorPassActivity.
 */
public class EntranceIndexFragment extends NavigationFragment {
	/**
	 * Bit in mShowViewFlag that is set when the picker is shown and cleared on hide;
	 * isGatePopupWindowShow needs both this bit and PopupWindow.isShowing.
	 */
	private static final int FLAG_GATE_POP_SHOW = 1;

	private static final String TAG = "EntranceIndexFragment";

	private DataPullover mDataPullover;
	@FindView(R.id.hlv_new_doors)
	private HorizontalListView mHLVNewDoors;
	private String mDefaultOrgId;
	/**
	 * Adapter of the picker list, given mGateMetaList and the current gate id before each show and
	 * after a selection.
	 */
	private final PopEntranceMenu.EntranceDoorAdapter mEntranceDoorAdapter = new PopEntranceMenu.EntranceDoorAdapter();
	/**
	 * Cleared and refilled on every gate list pull; positions from both the strip and the picker
	 * index into this list.
	 */
	private final Vector<GateMeta> mGateMetaList = new Vector<GateMeta>();
	/**
	 * Stops a second registration when onPrepareView runs again, since registering the same
	 * observer twice on a BaseAdapter throws IllegalStateException.
	 */
	private boolean mIsRegisterGateListDataSetObserver;
	private int mShowViewFlag;
	
	private final GateMetaSorts mGateMetaSorts = new GateMetaSorts();
	private PopupWindow mGatePopupWindow;
	/**
	 * Current gate used for unlocking and for the check mark; it is null after a pull returns no
	 * gates.
	 */
	private GateMeta mGateMeta;
	private LoginEntity mLoginEntity;
	@FindView(R.id.panel_shell_layout)
	private FrameLayout mPanelShellLayout;
	private UnlockLoadingViewModule mUnlockLoadingViewModule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pullGateListByHome sends no request while this is null.
		this.mDataPullover = new DataPullover(getAttachedActivity());
		// Both subscriptions are paired with the unsubscribes in onDestroy.
		EventBusUtils.register(mOnEventArrivedListener);
		MEBridge.subscribeMEEvent(mOnMEArrivedSubscriber);
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		// Loading view laid over the panel shell; the waiting methods do nothing once onDestroy
		// has cleared it.
		mUnlockLoadingViewModule = new UnlockLoadingViewModule(getActivity(), mPanelShellLayout);
		if (mHLVNewDoors != null) {
			mHLVNewDoors.setIsLongpressEnabled(false);
			if (!mIsRegisterGateListDataSetObserver) {
				mHorizonDoorsAdapter.registerDataSetObserver(mGateListDataSetObserver);
				mIsRegisterGateListDataSetObserver = true;
			}
			mHLVNewDoors.setAdapter(mHorizonDoorsAdapter);
			// Restores the strip to the position last tapped, as kept by mGateMetaSorts.
			mHLVNewDoors.setSelection(mGateMetaSorts.getLastPosition());
			mHLVNewDoors.setOnItemClickListener(mDoorsItemClickListener);
		}
		if (viewUnlock != null) viewUnlock.setOnUnlockListener(mCardViewUnlockListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_entrance_index, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The login entity comes from session key "userInfo"; without it no sort state is read and
		// no gate list is pulled.
		this.mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
		if (mLoginEntity != null) {
			this.mDefaultOrgId = mLoginEntity.getResidentId();
			// Sort state is read before the first pull so that onPulled sorts the list with it.
			this.mGateMetaSorts.read(mLoginEntity.loginName, mLoginEntity.homeId);
			this.setDefaultGateLabel(false);
			// Non-forced pull; the home refresh event repeats it with forcible set to true.
			this.pullGateListByHome(false);
		} else Log.e(TAG, "LE: LoginEntity is null");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		final LoginEntity loginMeta = mLoginEntity;
		// Keeps mDefaultOrgId equal to the resident id of the current login entity, which
		// setGateMeta may have replaced from the session.
		if (loginMeta != null && (mDefaultOrgId == null || !mDefaultOrgId.equals(loginMeta.getResidentId()))) {
			mDefaultOrgId = loginMeta.getResidentId();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(mOnEventArrivedListener);
		MEBridge.unsubscribeMEEvent(mOnMEArrivedSubscriber);
		// The loading view is dismissed before its reference is dropped, so it does not stay on
		// screen.
		hideWaitting();
		mUnlockLoadingViewModule = null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLeftClicked(View v) {
		// The picker only opens when there are at least two gates; with one gate, left clicks do
		// nothing.
		if (this.isShowGateNameLabel()) {
			if (this.isGatePopupWindowShow()) this.hideGatePopupWindow();
			else this.showGatePopupWindow();
		}
	}
	
	@Override
	public void onRightClicked(View v) {
		// Every right-side click closes the picker first.
		this.hideGatePopupWindow();
		if (getAttachedActivity() != null) {
			final Intent visPassIntent = new Intent(getAttachedActivity(), VisitorPassActivity.class);
			startActivity(visPassIntent);
		}
	}

	@Override
	public void onRightSecondClicked(View v) {
		this.hideGatePopupWindow();
	}

	/**
	 * 设置默认的设备
	 */
	private void setGateMeta(GateMeta gateMeta) {
		this.mGateMeta = gateMeta;
		// Re-reads the login entity from the session on every call, so the address label below
		// uses the latest session entry.
		this.mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
		this.setDefaultGateLabel(false);
	}
	
	@Override
	public void onPrepareNavigationBar() {
		super.onPrepareNavigationBar();
		this.setLeftExtra(R.drawable.icon_top_down);
		if (mInViewPaper) this.setRightIcon(R.drawable.icon_top_grant_normal);
		this.setGateName();
		this.hideNavigationBar();
	}

	/**
	 * 设置默认的地址名称
	 */
	private void setDefaultGateLabel(boolean hasGate) {
		// Label is the home address, with "-" and the gate name appended only when hasGate is
		// true, e.g. "Block 3" becomes "Block 3-East Gate"; every call here passes false.
		if (tvHomeAddr != null) {
			LoginEntity loginMeta = mLoginEntity;
			if (loginMeta != null) {
				tvHomeAddr.setText(new StringBuilder().append(loginMeta.getHomeAddr())
						.append(hasGate && mGateMeta != null && Assert.notEmpty(mGateMeta.gateName) ?
								("-" + mGateMeta.gateName) : "").toString());
			}
		}
	}

	/**
	 * 通过社区列表数据获取当前社区
	 */
	private UserHomeEntity getUserHomeMeta(ArrayList<UserHomeEntity> userHomeDatas) {
		UserHomeEntity userHomeMeta = null;
		// Returns the entry whose homeId matches the login home, else the first entry; returns
		// null for a null or empty list.
		if (Assert.notEmpty(userHomeDatas)) {
			if (mLoginEntity != null) {
				for (UserHomeEntity meta : userHomeDatas) {
					if (meta != null && Assert.notEmpty(meta.homeId) && meta.homeId.equals(mLoginEntity.homeId)) {
						userHomeMeta = meta;
						break;
					}
				}
			}
			if (userHomeMeta == null) userHomeMeta = userHomeDatas.get(0);
		}
		return userHomeMeta;
	}

	/**
	 * 通过homeId获取门禁列表
	 */
	private void pullGateListByHome(boolean forcible) {
		// Without a login, a home id or a pullover, nothing is requested and no callback runs.
		if (mLoginEntity != null && Assert.notEmpty(mLoginEntity.homeId) && this.mDataPullover != null) {
			this.mDataPullover.pullData(-1,
					URLProvider.getGateListByHome(mLoginEntity.homeId),
					GetGateListEntity.class, null, new Pullover.OnPullListener<GetGateListEntity>() {
						@Override
						public void onPulled(int tag, GetGateListEntity gateList, String url) {
							if (gateList != null && Assert.notEmpty(gateList.gateMetaList)) {
								// Sorted before copying so that the strip order follows the sort
								// state.
								mGateMetaSorts.sort(gateList.gateMetaList);
								mGateMetaList.clear();
								mGateMetaList.addAll(gateList.gateMetaList);
								// Session key "gateAndIds" holds the sorted gate list, or null
								// when the home has no gates.
								Session.setAppSessionByKey("gateAndIds", gateList.gateMetaList);
								handleGetGateListEntity(gateList);
							} else {
								Log.e(TAG, "[GateList]: null");
								mGateMetaList.clear();
								Session.setAppSessionByKey("gateAndIds", null);
								// An empty list clears the current gate, and saveDefGate(null)
								// writes a blank default row for the home.
								GateMeta defGate = mGateMeta = null;
								saveDefGate(defGate);
							}
							setGateName();
							// Mirrors the chosen gate id and name onto the shared login entity.
							if (mGateMeta != null && mLoginEntity != null) {
								mLoginEntity.gateId = mGateMeta.gateId;
								mLoginEntity.gateName = mGateMeta.gateName;
							}
							if (mHorizonDoorsAdapter != null) mHorizonDoorsAdapter.notifyDataSetChanged();
							// Scrolls the strip to the current gate; findGateMetaPositionByGateId
							// gives 0 when the gate is absent.
							if (mHLVNewDoors != null) mHLVNewDoors.setSelection(findGateMetaPositionByGateId(mGateMetaList, mGateMeta));
						}
						
						@Override
						public void onError(int tag, String msg) {
							Log.e(TAG, "[GateList]: null by error!");
							// Falls back to a fixed toast text when the error has no message.
							if (msg == null) {
								ToastConsole.show(getString(R.string.toast_get_all_home_faile));
								Log.d(getString(R.string.toast_get_all_home_faile));
							} else {
								ToastConsole.show(msg);
								Log.d(msg);
							}
						}
					}, false, forcible);
		}
	}

	/**
	 * 处理门禁列表
	 */
	private GateMeta handleGetGateListEntity(GetGateListEntity gateList) {
		// Sets mGateMeta in one of four ways. With no stored default, the first gate is used and
		// saved. If the stored gate is in the list and passes check() but its name changed (stored
		// "Old", list "New"), it is used and saved again so the name updates. If the name is
		// unchanged, it is used with no write. Otherwise the first gate is used and saved. The
		// caller ignores the return value.
		if (mLoginEntity != null && gateList != null && Assert.notEmpty(gateList.gateMetaList)) {
			TDefGate tDefauleGate = DBHelper.getInstance().getDefGateByHome(mLoginEntity.getHomeId());
			if (tDefauleGate == null) {
				mGateMeta = gateList.gateMetaList.get(0); // 取列表里的第一条数据
				saveDefGate(mGateMeta); // 将此设备置为默认门禁
			} else {
				GateMeta findedGateMeta = findGateMetaByGateId(gateList.gateMetaList, tDefauleGate.gate_id);
				if (findedGateMeta != null && findedGateMeta.check() && !findedGateMeta.gateName.equals(tDefauleGate.gate_name)) {
					mGateMeta = findedGateMeta;
					saveDefGate(mGateMeta); // 将此设备置为默认门禁
				} else if (findedGateMeta != null && findedGateMeta.check()) {
					mGateMeta = findedGateMeta;
					// NOTE: ignore operations!
				} else { 
					GateMeta defaultGateMeta = gateList.gateMetaList.get(0); // 取列表里的第一条数据
					if (defaultGateMeta != null) {
						mGateMeta = defaultGateMeta;
						saveDefGate(mGateMeta); // 将此设备置为默认门禁
					}
				}
			}
		}
		return mGateMeta;
	}
	
	/**
	 * 通过gateId查询
	 * @param gateList		设备序列值
	 * @param gateId		设备id
	 */
	private GateMeta findGateMetaByGateId(@NonNull Collection<GateMeta> gateList, @NonNull String gateId) {
		// Linear search returning the first non-null entry with an equal gateId, or null for an
		// empty list or id.
		GateMeta retMeta = null;
		if (Assert.notEmpty(gateList) && Assert.notEmpty(gateId)) {
			final Iterator<GateMeta> iter = gateList.iterator();
			while (iter.hasNext()) {
				GateMeta meta;
				if ((meta = iter.next()) != null && (gateId.equals(meta.gateId))) {
					retMeta = meta;
					break;
				}
			}
		}
		return retMeta;
	}

	/**
	 * 通过gateId查询位置
	 * @param gateList		设备序列值
	 * @param gateMeta		设备
	 */
	private int findGateMetaPositionByGateId(Vector<GateMeta> gateList, GateMeta gateMeta) {
		// Position 0 stands for both "first entry" and "not found", so a missing gate selects the
		// first item.
		int position = 0;
		if (Assert.notEmpty(gateList) && gateMeta != null && Assert.notEmpty(gateMeta.gateId)) {
			int size = gateList.size();
			for (int index = 0; index < size; index++) {
				GateMeta meta = gateList.get(index);
				if (meta != null && (gateMeta.gateId.equals(meta.gateId))) {
					position = index;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * 将默认打开的门保存在数据库
	 */
	private void saveDefGate(GateMeta gateMeta) {
		// Keeps one default row per home: the existing row is loaded, overwritten, then updated
		// when it has an id and inserted otherwise. Without a home id nothing is written.
		String homeId = null, homeAddr = null;
		if (mLoginEntity != null) {
			homeId = mLoginEntity.homeId;
			homeAddr = mLoginEntity.homeAddr;
		}
		if (Assert.notEmpty(homeId)) {
			TDefGate gate = DBHelper.getInstance().getDefGateByHome(homeId);
			if (gate == null) gate = new TDefGate();
			boolean content = gateMeta != null;
			if (content) {
				gate.gate_id = gateMeta.gateId;
				gate.gate_name = gateMeta.gateName;
				gate.home_id = homeId;
				gate.home_name = homeAddr;
				gate.ssid = gateMeta.ssid;
				gate.sn = gateMeta.sn;
				gate.type = gateMeta.type;
			} else {
				// A null gate still writes the row, with blank fields and type -1.
				gate.gate_id = "";
				gate.gate_name = "";
				gate.home_id = homeId;
				gate.home_name = homeAddr;
				gate.ssid = "";
				gate.sn = "";
				gate.type = -1;
			}
			
			if (gate.id != null) DBHelper.getInstance().updateDefGate(gate);
			else DBHelper.getInstance().saveDefGate(gate);
		}
	}

	/**
	 * 设置门名称
	 */
	private void setGateName() {
		// Through setGateMeta this re-reads the session and refreshes the address label. The left
		// label and drop-down icon show only when the gate has a name and two or more gates are
		// listed.
		this.setGateMeta(mGateMeta);
		String gateName = "";
		if (mGateMeta != null && Assert.notEmpty(mGateMeta.gateName) && this.isShowGateNameLabel()) {
			gateName = mGateMeta.gateName;
			this.showLeftExtraIcon();
		} else {
			this.hideLeftExtraIcon();
		}
		this.setLeftLabel(gateName);
	}

	/**
	 * 是否显示门名label
	 */
	private boolean isShowGateNameLabel() {
		// True only for two or more gates.
		return Assert.notEmpty(mGateMetaList) && mGateMetaList.size() > 1;
	}

	/**
	 * 显示门选择框
	 */
	private void showGatePopupWindow() {
		if (Assert.notEmpty(mGateMetaList)) {
			// The popup is built once and reused; its list shares mDoorsItemClickListener with the
			// strip.
			if (mGatePopupWindow == null) {
				ListView listView = new ListView(getAttachedActivity());
				listView.setBackgroundResource(R.drawable.bg_box_down);
				listView.setCacheColorHint(0);
				listView.setAdapter(mEntranceDoorAdapter);
				listView.setOnItemClickListener(mDoorsItemClickListener);
				mGatePopupWindow = new PopupWindow(listView, (int) E.getDimension(R.dimen.pop_gate_width),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// A background drawable lets PopupWindow dismiss on outside touches.
				mGatePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mGatePopupWindow.setOutsideTouchable(true);
			}
			// Marks the current gate in the picker before showing it.
			if (mEntranceDoorAdapter != null && mGateMeta != null)
				mEntranceDoorAdapter.notifyDataSetChanged(mGateMetaList, mGateMeta.gateId);
			if (!isGatePopupWindowShow() && mNavigationBar != null) mNavigationBar.showAsLeftLabelDropDown(mGatePopupWindow , (int) E.getDimension(R.dimen.pop_gate_left), 0);
			// The bit is set even when the navigation bar was null and nothing was shown.
			mShowViewFlag |= FLAG_GATE_POP_SHOW;
		}
	}

	/** 隐藏门选择框 */
	private void hideGatePopupWindow() {
		if (Assert.as(mShowViewFlag, FLAG_GATE_POP_SHOW) 
				&& mGatePopupWindow != null 
				&& mGatePopupWindow.isShowing()) mGatePopupWindow.dismiss();
		// Cleared unconditionally so the flag cannot outlive a dismiss made elsewhere.
		mShowViewFlag &= ~FLAG_GATE_POP_SHOW;
	}

	/**
	 * 是否显示门选择框
	 */
	private boolean isGatePopupWindowShow() {
		return Assert.as(mShowViewFlag, FLAG_GATE_POP_SHOW) 
				&& mGatePopupWindow != null 
				&& mGatePopupWindow.isShowing();
	}
	
	@Override
	public void showWaitting() {
		// Shows only while the module is still in its activity lifecycle and not already showing,
		// so repeated unlocks don't stack dialogs.
		if (mUnlockLoadingViewModule != null && mUnlockLoadingViewModule.isInActivityLifecycle() && !isWaitting()) {
			mUnlockLoadingViewModule.showWaitting();
		}
	}

	@Override
	public void hideWaitting() {
		if (mUnlockLoadingViewModule != null) mUnlockLoadingViewModule.dismiss();
	}
	
	@Override
	public boolean isWaitting() {
		return mUnlockLoadingViewModule != null ? mUnlockLoadingViewModule.isShowing() : false;
	}

	@FindView(R.id.view_unlock)
	private CardUnclockView viewUnlock;
	@FindView(R.id.tv_home_addr)
	private TextView tvHomeAddr;

	/**
	 * <code>mPostHandleUnlockListener</code> 远程开锁回调
	 */
	private final UnlockHandle.OnUnlockListener mPostHandleUnlockListener = new UnlockHandle.OnUnlockListener() {
		@Override
		public void onResult(final UnlockResult retMsg) {
			post(new Runnable() {
				@Override
				public void run() {
					EventBusUtils.post(retMsg);
					if (mHorizonDoorsAdapter != null && mGateMetaSorts.evaluation(mGateMetaList)) {
						mGateMetaSorts.sort(mGateMetaList);
						boolean sortResult = mGateMetaSorts.mend(mGateMetaList);
						if (sortResult) {
							mHorizonDoorsAdapter.notifyDataSetChanged();
							ToastConsole.show(R.string.toast_gate_meta_changed);
						}
					}
					if (mHLVNewDoors != null) mHLVNewDoors.setSelection(findGateMetaPositionByGateId(mGateMetaList, mGateMeta));
				}
			});
		}
	};
	
	/**
	 * <code>mCardViewUnlockListener</code> 卡片远程开锁回调
	 */
	private final CardUnclockView.OnUnlockListener mCardViewUnlockListener = new CardUnclockView.OnUnlockListener() {
		@Override
		public void onUnClock() {
			// Sort state is given the current gate, which may be null, before the unlock request;
			// this call runs even when the login entity is missing.
			mGateMetaSorts.tinkerUpGateMetas(mGateMeta);
			if (mLoginEntity != null) {
				showWaitting();
				UnlockUtils.unlockAsync(mLoginEntity, mGateMeta, true, mPostHandleUnlockListener);
			} else Log.e(TAG, "LE: LoginEntity is null");
		}
	};

	public final OnEBArrivedListener mOnEventArrivedListener = new OnEBArrivedListener() {
		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void onRefreshUserHome(UserHomeEntity tempUserHomeMeta) {
			setGateName();
			if(mUnlockLoadingViewModule!=null){
				mUnlockLoadingViewModule.dismiss();
			}
			pullGateListByHome(true);
		}
		
		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void onUnlocked(UnlockResult result) {
			// Only UNLOCK_SUCCESS closes the popup. Every result, including null, is passed to the
			// loading view.
			if (result != null && result.result == UnlockHandle.UNLOCK_SUCCESS && mGatePopupWindow != null) mGatePopupWindow.dismiss();
			if (mUnlockLoadingViewModule != null) mUnlockLoadingViewModule.setResult(result);
		}
	};
	
	/** <code>mOnMEArrivedSubscriber</code> 监听门禁更新 */
	public final OnMEArrivedSubscriber mOnMEArrivedSubscriber = new OnMEArrivedSubscriber() {
		@EventSubscribe
		public void updateHomeGate(UpdateGateMEMessge gateMEMessge) {
			if (gateMEMessge != null && mLoginEntity != null) {
				// Only updates for the logged-in home raise EventTrigger.SWITCH on the bus; other
				// homes are ignored.
				if (gateMEMessge.homeId.equals(mLoginEntity.homeId)) {
					EventBusUtils.post(EventTrigger.SWITCH);
				}
			}
		}
	};

	/**
	 * <code>mHorizonDoorsAdapter</code> 门列表适配器
	 */
	private final BaseAdapter mHorizonDoorsAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; new rows are inflated from item_new_doors.
			convertView = convertView == null ? E.inflate(R.layout.item_new_doors) : convertView;
			ViewHolder viewHolder = obtainViewHolder(convertView);
			GateMeta gateMeta;
			if ((gateMeta = getItem(position)) != null) {
				if (viewHolder.tvDoorName != null)
					viewHolder.tvDoorName.setText(gateMeta.gateName);
				// The check mark is shown only on the row whose gateId equals the current gate.
				if (mGateMeta != null && Assert.notEmpty(mGateMeta.gateId) && mGateMeta.gateId.equals(gateMeta.gateId)) {
					ViewUtils.visible(viewHolder.ivDoorSelected);
				} else {
					ViewUtils.gone(viewHolder.ivDoorSelected);
				}
			}
			return convertView;
		}

		/**
		 * 获取或创建ViewHolder
		 */
		private ViewHolder obtainViewHolder(@NonNull View convertView) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				Object object;
				if (Assert.isInstanceOf(ViewHolder.class, object = convertView.getTag())) viewHolder = (ViewHolder) object;
				else {
					viewHolder = new ViewHolder();
					viewHolder.tvDoorName = (TextView) convertView.findViewById(R.id.tv_new_doors_name);
					viewHolder.ivDoorSelected = (ImageView) convertView.findViewById(R.id.iv_new_doors_selected);
				}
			} else viewHolder = new ViewHolder();
			return viewHolder;
		}

		@Override
		public int getCount() {
			return Assert.notEmpty(mGateMetaList) ? mGateMetaList.size() : 0;
		}

		@Override
		public GateMeta getItem(int position) {
			// Out-of-range positions yield null, and getView then leaves the row untouched.
			return Assert.checkIndex(mGateMetaList, position) ? mGateMetaList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		final class ViewHolder {
			ImageView ivDoorSelected;
			TextView tvDoorName;
		}
	};

	/**
	 * <code>mGateListDataSetObserver</code> 门禁列表数据观察器
	 */
	private final DataSetObserver mGateListDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			if (mHLVNewDoors != null) {
				if (mGateMetaList.isEmpty()) mHLVNewDoors.setVisibility(View.GONE);
				else if (mHLVNewDoors.getVisibility() != View.VISIBLE) {
					mHLVNewDoors.setVisibility(View.VISIBLE);
					Animation animation = new AlphaAnimation(0.3f, 1);
					animation.setDuration(800);
					mHLVNewDoors.startAnimation(animation);
				}
			}
		}
	};

	/**
	 * <code>mDoorsItemClickListener</code> 门列表点击事件
	 */
	private final AdapterView.OnItemClickListener mDoorsItemClickListener = new AdapterView.OnItemClickListener() {
		// Position of the previous click, starting at -1 and updated after every click, including
		// out-of-range ones.
		private int mItemPosition = -1;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Out-of-range positions skip selection and unlock but still close the picker below.
			if (Assert.checkIndex(mGateMetaList, position)) {
				mGateMetaSorts.setLastPosition(position);
				GateMeta gateMeta = mGateMetaList.get(position);
				// Only a gate different from the current one is saved as default and relabeled.
				if (gateMeta != null && (mGateMeta == null || !gateMeta.gateId.equals(mGateMeta.gateId))) {
					saveDefGate(gateMeta);
					mGateMeta = gateMeta;
					setGateName();
					if (mHorizonDoorsAdapter != null) mHorizonDoorsAdapter.notifyDataSetChanged();
					// The picker adapter refresh is posted to run after this click handling
					// finishes.
					post(new Runnable() {
						@Override
						public void run() {
							if (mEntranceDoorAdapter != null) mEntranceDoorAdapter.notifyDataSetChanged(mGateMetaList, mGateMeta.gateId);
						}
					});
				}
				// Unlock starts only from the strip, never from the picker. Tapping position 2
				// unlocks; tapping 2 again while the loader shows is skipped; tapping 3 while it
				// shows unlocks.
				if (parent == mHLVNewDoors && (mItemPosition != position || !isWaitting()) && mCardViewUnlockListener != null) mCardViewUnlockListener.onUnClock();
			}
			// The picker is closed after any click.
			if (mGatePopupWindow != null) mGatePopupWindow.dismiss();
			mItemPosition = position;
		}
	};
}
