/*
 * Runs the entrance settings screen. On it the user picks one of their homes, sets that home's
 * unique phone number, flips the answer switch, and reorders or deletes the home's members. A
 * request fills homeAndMemberList, and mResidentOptionSelection picks one entry from it. refresh()
 * copies that entry's members into mCurrMemberList and redraws the address label, phone panel,
 * member list and answer row from the entry. Choosing another home in the popup does the same
 * without a request. Member edits change only mCurrMemberList and the delete linker, and they
 * reach the selected entry only after the server accepts the submitted order.
 */
package com.evtetec.smarthome.entrance;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.TextLinker;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.Shape;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.ColorDrawable;
import android.log.Log;
import android.math.Maths;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.GetHomeAndMembersEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 门禁模块
 */
@SetOnClickListener({R.id.btn_setting_unique_phone, R.id.bt_edit_member, R.id.tv_add_member, R.id.tv_resident_options, R.id.edt_phone_clear})
public class EntranceSettingFragment extends AttachFragment implements View.OnClickListener {
    private static final String TAG = "EntranceSettingFragment";
    // Lock taken by MemberAdapter.remove and insert while they change mCurrMemberList. The delete
    // linker is guarded by the class object instead.
    private final byte[] mLock = new byte[0];
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    @FindView(R.id.bt_edit_member)
    private TextView mBTNEditMember;
    @FindView(R.id.tv_resident_options)
    private TextView mTVResidentOptions;
    @FindView(R.id.btn_setting_unique_phone)
    private TextView mBTNSetting;
    @FindView(R.id.lv_drag_sort)
    private DragSortListView mDragSortListView;
    @FindView(R.id.btn_switch)
    private ImageButton btnSwitch;
    @FindView(R.id.ll_panel_add_members)
    private LinearLayout mLLPanelAddMembers;
    @FindView(R.id.ll_panel_unique_phone)
    private LinearLayout mLLPanelUniquePhone;
    @FindView(R.id.ly_ignore_call_view)
    private LinearLayout lyIgnoreCallView;
    @FindView(R.id.ly_drag_list_view)
    private LinearLayout lyDragListView;
    @FindView(R.id.menbers_title)
    private LinearLayout lyMenbersTitle;
    // Row holding the phone input. Depending on mode and stored number it is shown, hidden or
    // removed.
    @FindView(R.id.ll_input_phone)
    private LinearLayout llInputPhone;
    @FindView(R.id.edt_phone_clear)
    private ImageView mEDTPhoneClear;
    @FindView(R.id.tv_add_member)
    private TextView tvAddMember;
    @FindView(R.id.et_input_phone)
    private EditText etInputPhone;
    /**
     * 是否处于成员编辑状态
     */
    private volatile boolean editState;
    /**
     * 所有住户列表
     */
    private ArrayList<GetHomeAndMembersEntity.HomeAndMembersMeta> homeAndMemberList = new ArrayList<GetHomeAndMembersEntity.HomeAndMembersMeta>();
    /**
     * 当前住户Id
     */
    private String mSelectedHomeId;
    /**
     * 当前角色Id,如果是业主，可编辑
     */
    private String mSelectedRoleId;
    /**
     * 当前登录用户信息
     */
    private LoginEntity mLoginEntity;
    /**
     * 数据提取器
     */
    private DataPullover mDataPullover;
    /**
     * 当前住户下的成员列表
     */
    private ArrayList<GetHomeAndMembersEntity.MemberMeta> mCurrMembersBakList = new ArrayList<GetHomeAndMembersEntity.MemberMeta>();
    /**
     * 当前住户住户下的成员列表缓存,仅用于拖拽和删除
     */
    private ArrayList<GetHomeAndMembersEntity.MemberMeta> mCurrMemberList = new ArrayList<GetHomeAndMembersEntity.MemberMeta>();
    /**
     * 当前住户唯一号码
     */
    private String mUniquePhone;
    /**
     * 当前选择的住户
     */
    private int mResidentOptionSelection;
    /**
     * 门禁应答标记
     */
    private boolean entranceAnswer = true;
    // Built by buildController with sorting off. validDragEnable and invalidDragEnable turn
    // sorting on for edit state and off again. If the list view is missing this stays null, and
    // both helpers then do nothing.
    private DragSortController mController;
    /**
     * 住户选择器
     */
    private ListView mResidentOptionListView;
    // Both adapters read the fragment's lists directly, so a replaced homeAndMemberList or
    // mCurrMemberList only shows after notifyDataSetChanged.
    private final HomeAdapter mHomeAdapter = new HomeAdapter();
    private final MemberAdapter mMemberAdapter = new MemberAdapter();
    // Created once in prepareResidentOptionPopupWindow and reused each time the address label is
    // tapped.
    private PopupWindow mPopupWindow;
    // True while the unique phone input is open for typing. It decides whether
    // btn_setting_unique_phone opens the input or posts the number, and whether the text watcher
    // toggles the clear icon.
    private boolean mIsUniquePhoneSetting;

    /**
     * 被删除的成员Id
     */
    private final TextLinker mDeleteMembersTextLinker = TextLinker.create();
    /**
     * 拖拽移动监听器
     */
    private final DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // Taking the item out and inserting it at the reported target gives the new order.
                // Example: [A, B, C, D] with from 0 and to 2 becomes [B, C, D] and then [B, C, A,
                // D]. Equal positions leave the list untouched.
                GetHomeAndMembersEntity.MemberMeta item = mMemberAdapter.getItem(from);
                mMemberAdapter.remove(item);
                mMemberAdapter.insert(item, to);
            }
        }

    };
    /**
     * 删除监听器
     */
    private final DragSortListView.RemoveListener mRemoveListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int which) {
            // The uid is recorded before the row leaves mCurrMemberList, so the confirm step can
            // send it as deleted. The list then redraws and its height is recomputed because a row
            // was lost. A null item records nothing.
            GetHomeAndMembersEntity.MemberMeta memberMeta = mMemberAdapter.getItem(which);
            if (memberMeta != null) {
                // Same lock the confirm step holds while reading the linker into a string.
                synchronized (EntranceSettingFragment.class) {
                    mDeleteMembersTextLinker.append(memberMeta.getUid());
                }
                mMemberAdapter.remove(memberMeta);
            }
            mMemberAdapter.notifyDataSetChanged();
            ViewUtils.setListViewHeightBasedOnChildren(mDragSortListView);
        }

    };

    /**
     * 删除前监听器，对不允许删除的成员，此处返回false
     */
    private final DragSortListView.PreRemoveListener mPreRemoveListener = new DragSortListView.PreRemoveListener() {


        @Override
        public boolean preRemove(int which) {
            if (mMemberAdapter != null && mLoginEntity != null) {
                GetHomeAndMembersEntity.MemberMeta meta = mMemberAdapter.getItem(which);
                // A member whose name equals the login name cannot be removed: a toast explains
                // why and false keeps the row. Without a login entity, every row may be removed.
                if (meta != null && Assert.notEmpty(meta.name) && meta.name.equals(mLoginEntity.getLoginName())) {
                    ToastConsole.show(getString(R.string.toast_undel_home));
                    return false;
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Built before any request. pullHomeAndMemberDatas, postUniquePhone and the click handlers
        // skip their requests while it is null.
        mDataPullover = new DataPullover(getActivity());
        // Home and role ids start from the login session. The loaded home list and choosing a
        // home in the popup replace them later.
        mLoginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        // Without a session login entity both ids stay null, so getResidentOptionPosition later
        // falls back to index 0.
        if (mLoginEntity != null) {
            mSelectedHomeId = mLoginEntity.homeId;
            mSelectedRoleId = mLoginEntity.roleId;
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        if (mNavigationBar != null) {
            mNavigationBar.setLeftLabel(R.string.title_entrance_setting_title);
            mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
            mNavigationBar.setOnLeftClickListener(this);
        }
        // With VoIP enabled the answer row is hidden here and btn_switch gets its click listener;
        // btn_switch is not in the class annotation's id list. refreshWuRaoModule later sets the
        // row's visibility from the selected home again.
        if (mLoginEntity != null && mLoginEntity.isVoipEnabled() && lyIgnoreCallView != null) {
            ViewUtils.gone(lyIgnoreCallView);
            if (btnSwitch != null) {
                btnSwitch.setOnClickListener(this);
            }
        }
        if (mLoginEntity != null) {
            if (mTVResidentOptions != null) {
                // The session address shows until the home list arrives and refreshHomeSpinner
                // replaces it.
                mTVResidentOptions.setText(mLoginEntity.homeAddr);
            }
        }
        // The controller and adapter are set up first, so the refresh calls below can switch
        // sorting according to editState and redraw the rows.
        initDragListViewComp();
        refreshUniquePhoneView(false);
        refreshDragListView();
        prepareResidentOptionPopupWindow();
        if (etInputPhone != null) {
            etInputPhone.addTextChangedListener(mPhoneTextWatcher);
            etInputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean is = false;
                    // Accepts the soft keyboard's Done action, which arrives with no key event, or
                    // a hardware Enter key down, which arrives as IME_NULL with an event. Both
                    // hide the keyboard and click the setting button, so in setting mode this
                    // posts the number.
                    if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        ViewUtils.hideSoftKeyboard(getAttachedActivity());
                        if (mBTNSetting != null) {
                            mBTNSetting.performClick();
                        }
                        is = true;
                    }
                    return is;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_entrance_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading home and member data once the activity exists.
        pullHomeAndMemberDatas();
    }

    /**
     * 编辑成员列表
     */
    private void refreshDragListView() {
        // The edit button and add panel show only when the selected home is editable and the
        // selected role id is "1". Otherwise the edit button keeps its space as invisible and the
        // add panel is removed from layout.
        if (isMemberEditable() && asSelectedRole("1")) {
            ViewUtils.visible(mBTNEditMember, mLLPanelAddMembers);
        } else {
            ViewUtils.invisible(mBTNEditMember);
            ViewUtils.gone(mLLPanelAddMembers);
        }
        // Outside edit state, sorting is off and pending deletions are dropped, so a refresh never
        // carries deleted uids into a later submit. Inside edit state, sorting is on and the
        // button reads confirm.
        if (!editState) {
            invalidDragEnable();
            mDeleteMembersTextLinker.clear();
            mBTNEditMember.setText(E.getString(R.string.btn_edit));
        } else {
            validDragEnable();
            mBTNEditMember.setText(E.getString(R.string.btn_confirm));
        }
        if (mMemberAdapter != null) {
            mMemberAdapter.notifyDataSetChanged();
        }
        // Rows may have changed count, so the list height is recomputed after the redraw.
        ViewUtils.setListViewHeightBasedOnChildren(mDragSortListView);
    }

    /**
     * 已现实(切换)开关的方式显示未接-应答
     */
    private void refreshSwitchView(ImageView imSwitchView, boolean isSwitch) {
        if (imSwitchView != null) {
            // Only isSwitch picks the image; refreshWuRaoModule passes the inverse of
            // entranceAnswer.
            imSwitchView.setImageResource(isSwitch ? R.drawable.tong_btn_open : R.drawable.tong_btn_close);
        }
    }

    private void refreshHomeSpinner() {
        if (mHomeAdapter != null) {
            mHomeAdapter.notifyDataSetChanged();
        }
        // With an empty or null home list, the member lists keep their previous values. Otherwise
        // the shown list becomes a copy of the selected home's members, so drag and delete change
        // only the copy. If there is no selected entry, both lists are nulled, and MemberAdapter
        // then reports no rows.
        if (Assert.notEmpty(homeAndMemberList)) {
            GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = getSelectedHomeAndMembersMeta();
            if (homeAndMembersMeta != null) {
                if (mTVResidentOptions != null) {
                    mTVResidentOptions.setText(homeAndMembersMeta.homeAddr);
                }
                mCurrMembersBakList = homeAndMembersMeta.getMembers();
                mCurrMemberList = new ArrayList<GetHomeAndMembersEntity.MemberMeta>(mCurrMembersBakList);
            } else {
                mCurrMembersBakList = null;
                mCurrMemberList = null;
            }
        }
    }

    private void refreshWuRaoModule() {
        //只有是大楼的情况下，才显示未接-应答
        ViewUtils.setVisibility(isDaLouYuJi() ? View.VISIBLE : View.GONE, lyIgnoreCallView);
        // The switch shows open when entranceAnswer is false. Example: a home with isAnswer true
        // gets the closed image.
        refreshSwitchView(btnSwitch, !entranceAnswer);
    }

    /**
     * 唯一设置号码
     *
     * @param isSetting 是否更新为设置的状态，如果为false，则默认更新为显示的状态
     */
    private void refreshUniquePhoneView(boolean isSetting) {
        //只有是大楼的情况下，才显示设置共拨号码
        if (isDaLouYuJi()) {
            //如果是业主,可以更新住户信息
            //更新其他角色，设置不可见
            if (asSelectedRole("1")) {
                // Role "1" gets the setting button and the input in the requested mode.
                updateUniquePhoneState(isSetting);
            } else {
                // Other roles see a stored number read-only: the input row shows it, while the
                // setting button and clear icon are invisible. With no number the whole panel is
                // removed.
                if (Assert.notEmpty(mUniquePhone)) {
                    ViewUtils.invisible(mBTNSetting);
                    ViewUtils.visible(mLLPanelUniquePhone, llInputPhone);
                    etInputPhone.setText(mUniquePhone);
                    ViewUtils.invisible(mEDTPhoneClear);
                } else {
                    ViewUtils.gone(mLLPanelUniquePhone, llInputPhone);
                    etInputPhone.setText(null);
                }
            }
        } else {
            // Homes that are not isDaLouYuJi never show the panel, and the input is emptied so
            // another home's number does not linger.
            ViewUtils.gone(mLLPanelUniquePhone, llInputPhone);
            etInputPhone.setText(null);
        }
    }

    private boolean isDaLouYuJi() {
        // Reads the entry at mResidentOptionSelection. With no loaded list the result is false,
        // which hides the phone panel and the answer row.
        GetHomeAndMembersEntity.HomeAndMembersMeta meta = getSelectedHomeAndMembersMeta();
        return meta != null && meta.isDaLouYuJi;
    }

    private boolean isMemberEditable() {
        // Combined with role "1", this decides whether the edit controls and drag handles appear.
        GetHomeAndMembersEntity.HomeAndMembersMeta meta = getSelectedHomeAndMembersMeta();
        return meta != null && meta.editable;
    }

    // Emptying the list makes the next pullHomeAndMemberDatas call fetch from the server instead
    // of reusing cached entries.
    public void cleanHomeAndMemberList() {
        if (homeAndMemberList != null) {
            homeAndMemberList.clear();
        }
    }

    /**
     * 提取住户信息
     */
    private void pullHomeAndMemberDatas() {
        // A list that is already loaded is only redrawn. No request is sent, and the selection
        // fields keep their values.
        if (Assert.notEmpty(homeAndMemberList)) {
            mMemberAdapter.notifyDataSetChanged();
            ViewUtils.setListViewHeightBasedOnChildren(mDragSortListView);
        } else {
            if (mDataPullover != null) {
                // The callback replaces homeAndMemberList with the server's list and selects the
                // entry whose homeId matches mSelectedHomeId, or index 0. It then copies that
                // entry's id, role, unique phone and answer flag. An empty or failed payload
                // clears the selection fields instead.
                mDataPullover.pullData(-1, URLProvider.getHomeAndMembersUrl(), GetHomeAndMembersEntity.class, null, new Pullover.OnPullListener<GetHomeAndMembersEntity>() {

                    @Override
                    public void onPulled(int position, GetHomeAndMembersEntity data, String url) {
                        if (Assert.check(data) && Assert.notEmpty(data.dataList)) {
                            homeAndMemberList = data.dataList;
                            mResidentOptionSelection = getResidentOptionPosition();
                            // The index is valid here because getResidentOptionPosition returns
                            // either a loop index of this non-empty list or 0.
                            GetHomeAndMembersEntity.HomeAndMembersMeta meta = data.dataList.get(mResidentOptionSelection);
                            if (meta != null) {
                                mSelectedHomeId = meta.homeId;
                                mSelectedRoleId = meta.roleId;
                                mUniquePhone = meta.unique_phone;
                                entranceAnswer = meta.isAnswer;
                            }

                        } else {
                            // A null list makes getSelectedHomeAndMembersMeta return null, so
                            // refresh hides every panel that needs a selected home.
                            homeAndMemberList = null;
                            mSelectedHomeId = null;
                            mSelectedRoleId = null;
                            mUniquePhone = null;
                            mResidentOptionSelection = 0;
                        }
                        // The session copy is written before redrawing, on success and on an empty
                        // result alike.
                        Session.setAppSessionByKey("homeAndMembers", homeAndMemberList);
                        refresh();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // An empty server message falls back to the generic failure text.
                        ToastConsole.show(!Assert.notEmpty(message) ? getString(R.string.toast_req_failed) : message);
                    }
                }, true, true);
            }
        }
    }

    private void refresh() {
        // Order matters: refreshHomeSpinner sets the member lists and address first, and the later
        // calls read the selected entry, role and those lists.
        refreshHomeSpinner();
        refreshUniquePhoneView(false);
        refreshDragListView();
        refreshWuRaoModule();
    }

    /**
     * 设置唯一号码
     */
    private void postUniquePhone() {
        if (etInputPhone != null) {
            // The typed text becomes mUniquePhone, and that value is what gets posted.
            mUniquePhone = etInputPhone.getText().toString();
            if (Assert.notEmpty(mUniquePhone)) {
                // Input longer than 12 characters is refused before the pattern is tried. Empty
                // input skips both checks and is posted as is.
                if (mUniquePhone.length() > 12) {
                    ToastConsole.show(R.string.toast_input_phone_tel);
                    return;
                }


                // Accepts either a landline or a mobile number. Landline: 0, a digit 1 to 9, one
                // or two more digits, an optional hyphen, then seven or eight digits. Mobile: 1,
                // one of 3, 5, 7 or 8, then nine digits. Example: an 11-digit value beginning with
                // 13 passes.
                Pattern pattern = Pattern.compile("^0[1-9]\\d{1,2}(-)?\\d{7,8}$|^1[3578]\\d{9}$");
                Matcher matcher = pattern.matcher(mUniquePhone);

                boolean b = matcher.matches();
                if (!b) {
                    ToastConsole.show(getString(R.string.toast_input_phone_tel));
                    return;
                }

            }
        }
        if (mDataPullover != null) {
            // Posts the selected home id with the number. On reply the number is written into the
            // selected entry so later home switches show it, the panel returns to display mode and
            // the server's message is toasted.
            mDataPullover.pullPostData(-1, URLProvider.setUniquePhoneURL(), HTTPPostParameterBuilder.create()
                    .append("homeID", mSelectedHomeId)
                    .append("phone", mUniquePhone), ResultEntity.class, null, new Pullover.OnPullListener<ResultEntity>() {
                @Override
                public void onPulled(int position, ResultEntity data, String url) {
                    GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = getSelectedHomeAndMembersMeta();
                    if (homeAndMembersMeta != null) {
                        homeAndMembersMeta.unique_phone = mUniquePhone;
                    }
                    refreshUniquePhoneView(false);
                    if (data != null) {
                        ToastConsole.show(data.message);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    ToastConsole.show(message);
                }
            }, true);
        }
    }

    private GetHomeAndMembersEntity.HomeAndMembersMeta getSelectedHomeAndMembersMeta() {
        // Returns the entry at mResidentOptionSelection when Assert.checkIndex accepts the list
        // and index, otherwise null. Every caller therefore handles a missing home.
        return Assert.checkIndex(homeAndMemberList, mResidentOptionSelection) ? homeAndMemberList.get(mResidentOptionSelection) : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resident_options:
                showResidentOptionPopupWindow();
                break;
            case R.id.btn_switch://向服务器发出状态变化
                if (mDataPullover != null) {
                    // The request carries the inverted flag. entranceAnswer flips only when the
                    // reply's result is 0. The new value is then written to the selected entry and
                    // to the session copy, so a home switch or another screen sees it.
                    mDataPullover.pullData(URLProvider.getSaveHomeAnswerUrl(mSelectedHomeId, String.valueOf(!entranceAnswer)), ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
                        @Override
                        public void onPulled(int position, ResultEntity data, String url) {
                            if (data.result == 0) {
                                entranceAnswer = !entranceAnswer;
                                refreshWuRaoModule();
                                GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = getSelectedHomeAndMembersMeta();
                                if (homeAndMembersMeta != null) {
                                    homeAndMembersMeta.isAnswer = entranceAnswer;
                                }
                                Session.setAppSessionByKey("homeAndMembers", homeAndMemberList);
                                ToastConsole.show(getString(R.string.toast_modify_succ));
                            } else {
                                ToastConsole.show(data.message);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (Assert.notEmpty(message)) {
                                ToastConsole.show(message);
                            } else {
                                ToastConsole.show(getString(R.string.toast_req_failed));
                            }
                        }
                    });
                }
                break;
            case R.id.bt_edit_member:
                Log.d(TAG, "edit state=" + editState);
                if (editState) {//提交编辑结果
                    // Sorting stops while the submit is in flight. A failed submit turns it back
                    // on, and editState stays true so the user can confirm again.
                    invalidDragEnable();
                    String delMembersStr;
                    synchronized (EntranceSettingFragment.class) {
                        delMembersStr = mDeleteMembersTextLinker.toString();
                    }
                    // Builds the new order from the edited copy, joined with commas. Example: uids
                    // a, b and c give "a,b,c,", and the trailing comma is then cut to "a,b,c". An
                    // empty list gives an empty string.
                    StringBuilder memberSsB = new StringBuilder();
                    for (GetHomeAndMembersEntity.MemberMeta meta : mCurrMemberList) {
                        memberSsB.append(meta.getUid() + ",");
                    }
                    String s = Assert.isEmpty(memberSsB.toString()) ? "" : memberSsB.toString().substring(0, memberSsB.toString().length() - 1);
                    if (mDataPullover != null) {
                        Log.d(TAG, "begin submit home members request");
                        // Home id, new order and deleted uids go in a single request.
                        mDataPullover.pullData(URLProvider.getChangeEntranceOrder(mSelectedHomeId, s, delMembersStr), ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
                            @Override
                            public void onPulled(int position, ResultEntity data, String url) {
                                Log.d(TAG, "submit home members success");
                                // On success the edited copy becomes the saved list and is set on
                                // the entry whose homeId matches mSelectedHomeId, so switching
                                // away and back shows the new order. Pending deletions are then
                                // cleared and the button reads edit again.
                                editState = !editState;
                                mCurrMembersBakList = new ArrayList<GetHomeAndMembersEntity.MemberMeta>(mCurrMemberList);
                                for (int i = 0; i < homeAndMemberList.size(); i++) {
                                    GetHomeAndMembersEntity.HomeAndMembersMeta meta = homeAndMemberList.get(i);
                                    if (meta.getHomeId().equals(mSelectedHomeId)) {
                                        meta.setMembers(mCurrMembersBakList);
                                        break;
                                    }
                                }
                                ToastConsole.show(getString(R.string.toast_modify_succ));
                                mDeleteMembersTextLinker.clear();
                                mBTNEditMember.setText(E.getString(R.string.btn_edit));
                                mMemberAdapter.notifyDataSetChanged();
                                ViewUtils.setListViewHeightBasedOnChildren(mDragSortListView);

                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.d(TAG, "submit home members failed");
                                validDragEnable();
                                if (Assert.isEmpty(message)) {
                                    ToastConsole.show(getString(R.string.toast_req_failed));
                                } else {
                                    ToastConsole.show(message);
                                }
                            }
                        });
                    }
                } else {//进入编辑状态
                    // Entering edit state turns sorting on and redraws the rows, so getView shows
                    // each remove icon in place of the note icon.
                    validDragEnable();
                    if (mBTNEditMember != null) {
                        Log.d(TAG, "set edit member state");
                        mBTNEditMember.setText(E.getString(R.string.btn_confirm));
                    }
                    editState = !editState;
                    if (mMemberAdapter != null) {
                        mMemberAdapter.notifyDataSetChanged();
                    }
                    ViewUtils.setListViewHeightBasedOnChildren(mDragSortListView);
                }

                break;
            case R.id.tv_add_member:
                // Adding a member is refused while member edits are unsaved.
                if (editState) {
                    ToastConsole.show(getString(R.string.toast_save_edit));
                } else {
                    if (Assert.notEmpty(homeAndMemberList)) {
                        GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = getSelectedHomeAndMembersMeta();
                        if (homeAndMembersMeta != null) {
                            // The selected entry goes to the add screen as a parcelable. The
                            // transaction replaces fl_container and joins the back stack so back
                            // returns here. commitAllowingStateLoss lets it commit even after
                            // state has been saved.
                            EntranceAddMembersFragment addMembersFragment = new EntranceAddMembersFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("home_and_members_meta", homeAndMembersMeta);
                            addMembersFragment.setArguments(bundle);
                            FragmentManager fragmentManager = iFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            Plugin.setFragmentTransactionAnimations(ft);
                            ft.replace(R.id.fl_container, addMembersFragment, EntranceAddMembersFragment.class.getName())
                                    .addToBackStack(EntranceSettingFragment.class.getName())
                                    .commitAllowingStateLoss();
                        }
                    }
                }

                break;
            case R.id.btn_setting_unique_phone:
                // The first tap opens the input in setting mode. The second tap, or Done on the
                // keyboard, posts the number.
                if (mIsUniquePhoneSetting) {
                    postUniquePhone();
                } else {
                    updateUniquePhoneState(true);
                }
                break;
            case R.id.edt_phone_clear:
                if (etInputPhone != null) {
                    // Clearing the text makes the text watcher hide the clear icon.
                    etInputPhone.setText("");
                }
                break;
            case R.id.btn_left:
                // A click from btn_left closes the hosting activity.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initDragListViewComp() {
        if (mDragSortListView != null) {
            // The controller acts as both float view manager and touch listener, so drags start
            // from iv_drag_handle and taps on iv_click_remove remove rows.
            mController = buildController(mDragSortListView);
            mDragSortListView.setFloatViewManager(mController);
            mDragSortListView.setOnTouchListener(mController);
            mDragSortListView.setDragEnabled(true);
            mDragSortListView.setDropListener(mDropListener);
            mDragSortListView.setRemoveListener(mRemoveListener);
            mDragSortListView.setPreRemoveListener(mPreRemoveListener);

        }
        // The member adapter is attached even if the list view is missing; initDragListAdapter
        // checks for null itself.
        initDragListAdapter();
    }

    private void invalidDragEnable() {
        if (mController != null) {
            mController.setSortEnabled(false);
        }
    }

    private void validDragEnable() {
        if (mController != null) {
            mController.setSortEnabled(true);
        }
    }

    private boolean asSelectedRole(@NonNull String roleType) {
        // Called on the argument, so a null mSelectedRoleId gives false rather than an exception.
        return roleType.equals(mSelectedRoleId);
    }

    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.iv_drag_handle);
        controller.setClickRemoveId(R.id.iv_click_remove);
        controller.setRemoveEnabled(true);
        // Sorting starts off; only the edit button turns it on.
        controller.setSortEnabled(false);
        controller.setDragInitMode(0);
        controller.setRemoveMode(0);
        return controller;
    }

    private void initDragListAdapter() {
        if (mDragSortListView != null) {
            mDragSortListView.setAdapter(mMemberAdapter);
        }
    }

    private void updateUniquePhoneState(boolean isSetting) {
        // Both modes show the panel and the setting button. Setting mode also shows the input,
        // shows the clear icon when a number is stored, places the cursor after the stored number,
        // takes focus and raises the soft keyboard.
        mIsUniquePhoneSetting = isSetting;
        ViewUtils.visible(mLLPanelUniquePhone, mBTNSetting);

        if (isSetting) {
            mBTNSetting.setText(R.string.btn_finish);
            ViewUtils.visible(llInputPhone);
            ViewUtils.setVisibility(Assert.notEmpty(mUniquePhone) ? View.VISIBLE : View.GONE, mEDTPhoneClear);
            if (etInputPhone != null) {
                if (Assert.notEmpty(mUniquePhone)) {
                    etInputPhone.setText(mUniquePhone);
                    etInputPhone.setSelection(mUniquePhone.length());
                } else {
                    etInputPhone.setText(null);
                }
                etInputPhone.requestFocusFromTouch();
                ViewUtils.showSoftKeyboard(etInputPhone);
            }
        } else {
            mBTNSetting.setText(R.string.btn_setting);
            // In display mode a stored number stays visible. Without one, the input row is
            // removed.
            if (Assert.notEmpty(mUniquePhone)) {
                ViewUtils.visible(llInputPhone);
                etInputPhone.setText(mUniquePhone);
            } else {
                ViewUtils.gone(llInputPhone);
                etInputPhone.setText(null);
            }
            ViewUtils.invisible(mEDTPhoneClear);
        }
        // Typing is possible only in setting mode.
        etInputPhone.setEnabled(isSetting);
    }

    private int getResidentOptionPosition() {
        // Returns the index of the entry whose homeId equals mSelectedHomeId, or 0 when there is
        // no id, no list or no match. Example: ids [h1, h2, h3] with h2 selected give 1; an
        // unknown id gives 0.
        if (Assert.notEmpty(mSelectedHomeId) && Assert.notEmpty(homeAndMemberList)) {
            int size = homeAndMemberList.size();
            for (int i = 0; i < size; ++i) {
                GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = homeAndMemberList.get(i);
                if (homeAndMembersMeta != null && Assert.notEmpty(homeAndMembersMeta.homeId) && homeAndMembersMeta.homeId.equals(mSelectedHomeId)) {
                    return i;
                }
            }
        }
        return 0;

    }

    private void prepareResidentOptionPopupWindow() {
        // The popup lists homes through mHomeAdapter, so it shows whatever homeAndMemberList holds
        // when it is opened.
        mResidentOptionListView = new ListView(getAttachedActivity());
        mResidentOptionListView.setBackgroundResource(R.drawable.mjsz_xiala_kbei);
        mResidentOptionListView.setAdapter(mHomeAdapter);
        mResidentOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching homes is refused while member edits are unsaved. Otherwise the clicked
                // entry's id, role, phone, answer flag and a fresh copy of its members become the
                // selection, and the answer row, member list and phone panel redraw from them.
                if (!editState) {
                    GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = homeAndMemberList.get(position);
                    if (homeAndMembersMeta != null) {
                        mResidentOptionSelection = position;
                        mSelectedHomeId = homeAndMembersMeta.homeId;
                        mSelectedRoleId = homeAndMembersMeta.roleId;
                        mCurrMembersBakList = homeAndMembersMeta.members;
                        mUniquePhone = homeAndMembersMeta.unique_phone;
                        mCurrMemberList = new ArrayList<GetHomeAndMembersEntity.MemberMeta>(homeAndMembersMeta.members);
                        if (mTVResidentOptions != null) {
                            mTVResidentOptions.setText(homeAndMembersMeta.homeAddr);
                        }
                        entranceAnswer = homeAndMembersMeta.isAnswer;
                        refreshWuRaoModule();
                        refreshDragListView();
                        refreshUniquePhoneView(false);
                    }
                    hideResidentOptionPopupWindow();
                } else {
                    ToastConsole.show(getString(R.string.toast_save_edit));
                }
            }
        });
        mResidentOptionListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup. Returning false still lets the key reach other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //关闭弹出框
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        // Width is Shape's screen width minus three times P, the value read for
        // mjse_popupWindow_pandding; showResidentOptionPopupWindow shifts the popup by one P.
        // Example: width 1080 and P 30 give a 990-wide popup starting 30 to the right of the
        // anchor's left edge.
        int winWidth = Shape.getShape().width - (int) (E.getDimension(R.dimen.mjse_popupWindow_pandding) * 3);
        mPopupWindow = new PopupWindow(mResidentOptionListView, winWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A transparent, non-null background lets outside touches dismiss the focusable popup on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void showResidentOptionPopupWindow() {
        if (mPopupWindow != null && mTVResidentOptions != null) {
            int winWidth = (int) E.getDimension(R.dimen.mjse_popupWindow_pandding);
            // The popup drops below the address label, shifted right by one padding and with no
            // vertical offset.
            mPopupWindow.showAsDropDown(mTVResidentOptions, winWidth, 0);
        }
    }

    private void hideResidentOptionPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private final TextWatcher mPhoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only in setting mode: an empty input hides the clear icon, and text shows it.
            if (mIsUniquePhoneSetting && mEDTPhoneClear != null) {
                if (s.length() == 0 && mEDTPhoneClear.getVisibility() != View.INVISIBLE) {
                    mEDTPhoneClear.setVisibility(View.INVISIBLE);
                } else {
                    mEDTPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private class HomeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null or empty home list counts as zero rows.
            return Assert.notEmpty(homeAndMemberList) ? homeAndMemberList.size() : 0;
        }

        @Override
        public GetHomeAndMembersEntity.HomeAndMembersMeta getItem(int position) {
            return Assert.notEmpty(homeAndMemberList) ? homeAndMemberList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, and the holder stored in the tag saves repeated lookups.
            View contentView = (convertView == null) ? E.inflate(R.layout.list_spinner_home_item) : convertView;
            HomeViewHolder holder = (HomeViewHolder) contentView.getTag();
            if (holder == null) {
                holder = new HomeViewHolder();
                holder.tvName = (TextView) contentView.findViewById(R.id.tv_home_name);
                holder.icSelected = (ImageView) contentView.findViewById(R.id.img_selected);
                contentView.setTag(holder);
            }
            GetHomeAndMembersEntity.HomeAndMembersMeta homeAndMembersMeta = getItem(position);
            if (homeAndMembersMeta != null) {
                holder.tvName.setText(homeAndMembersMeta.homeAddr);
            }
            // The row whose homeId equals mSelectedHomeId gets the selected icon, colour and tick.
            // Every other row uses the selector drawable and colour list, with the tick invisible.
            if (homeAndMembersMeta != null && Assert.notEmpty(homeAndMembersMeta.homeId) && homeAndMembersMeta.homeId.equals(mSelectedHomeId)) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qhxq_tb_addre_sel, 0, 0, 0);
                holder.tvName.setTextColor(E.getColor(R.color.switch_item_selected));
                ViewUtils.visible(holder.icSelected);
            } else {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qhxq_tb_addre_selector, 0, 0, 0);
                holder.tvName.setTextColor(E.getColorStateList(R.color.swatch_resident_item_selector));
                ViewUtils.invisible(holder.icSelected);
            }
            return contentView;
        }

        private class HomeViewHolder {
            TextView tvName;
            ImageView icSelected;
        }
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come from mCurrMemberList, the edited copy, so drags and deletions show before
            // they are submitted.
            return Assert.notEmpty(mCurrMemberList) ? mCurrMemberList.size() : 0;
        }

        @Override
        public GetHomeAndMembersEntity.MemberMeta getItem(int position) {
            return Assert.notEmpty(mCurrMemberList) ? mCurrMemberList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = E.inflate(R.layout.list_item_click_remove);
                holder = new ViewHolder();
                holder.ivDragHandle = (ImageView) convertView.findViewById(R.id.iv_drag_handle);//拖拽touch view
                holder.ivClickRemove = (ImageView) convertView.findViewById(R.id.iv_click_remove);//删除按钮
                holder.ivNote = (ImageView) convertView.findViewById(R.id.iv_note);//删除不可用，提示信息
                holder.tvMemberName = (TextView) convertView.findViewById(R.id.tv_member_name);//成员名称
                holder.tvMemberRole = (TextView) convertView.findViewById(R.id.tv_member_role);//成员角色
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // editState chooses, for each row, between the remove icon and the note icon.
            if (editState) { //编辑状态，用可删除
                ViewUtils.visible(holder.ivClickRemove);
                ViewUtils.gone(holder.ivNote);
            } else {//正常显示
                ViewUtils.gone(holder.ivClickRemove);
                ViewUtils.visible(holder.ivNote);
            }
            // Drag handles show only for role "1" on an editable home, and stay invisible
            // otherwise so the row layout keeps its space.
            ViewUtils.setVisibility(asSelectedRole("1") && isMemberEditable() ? View.VISIBLE : View.INVISIBLE, holder.ivDragHandle);
            GetHomeAndMembersEntity.MemberMeta meta = getItem(position);
            if (meta != null) {
                // The name passes through Maths.hidePhoneNum before display. Role colours differ
                // for home member, renter and owner, and a missing role type leaves the role text
                // empty.
                holder.tvMemberName.setText(Maths.hidePhoneNum(meta.name));
                if (meta.memberRoleType != null) {
                    holder.tvMemberRole.setText(meta.memberRoleType.roleName);
                    int color = E.getColor(R.color.layout_label);
                    if (meta.memberRoleType == GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.HOME_MENBER) {
                        color = E.getColor(R.color.layout_label);
                    } else if (meta.memberRoleType == GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.RENTER) {
                        color = E.getColor(R.color.switch_item_selected);
                    } else if (meta.memberRoleType == GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.HOME_OWNER) {
                        color = E.getColor(R.color.base_title);
                    }
                    holder.tvMemberRole.setTextColor(color);
                } else {
                    holder.tvMemberRole.setText("");
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView tvMemberName;
            public TextView tvMemberRole;
            public ImageView ivDragHandle;
            public ImageView ivClickRemove;
            public ImageView ivNote;
        }

        /**
         * remove member
         */
        public void remove(GetHomeAndMembersEntity.MemberMeta item) {
            // Both mutations take mLock and then notify the list. The drop listener calls remove
            // and insert back to back, so each move redraws twice.
            synchronized (mLock) {
                if (mCurrMemberList != null) {
                    mCurrMemberList.remove(item);
                }
            }
            notifyDataSetChanged();
        }

        public void insert(GetHomeAndMembersEntity.MemberMeta item, int to) {
            synchronized (mLock) {
                if (mCurrMemberList != null) {
                    // The target index comes from the drop listener after the item was taken out,
                    // so it counts positions in the shortened list.
                    mCurrMemberList.add(to, item);
                }
            }
            notifyDataSetChanged();
        }
    }
}
