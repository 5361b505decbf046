/*
 * Runs the form that adds a resident to a home. The caller passes a HomeAndMembersMeta in the
 * argument bundle. The user picks a role from a drop-down popup list and enters a phone number,
 * plus an ID card and RF id when the channel is 11, and the add-member request goes out through
 * DataPullover. On success, the new member is appended to the cached "homeAndMembers" session
 * list, EntranceSettingFragment's list is cleared, and EntranceAddMembersSuccessFragment replaces
 * this screen on a back-stack entry named after this class. mMemberRole is the single piece of
 * selection state: the adapter highlights it, handleInputOptionViews derives field and panel state
 * from it, and the submit path validates against it. onPrepareData must run before onPrepareView,
 * which reads the meta and the option list it fills.
 */
package com.evtetec.smarthome.entrance;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.IDCardUtil;
import android.assist.Regex;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.ResultMessage;
import android.framework.Shape;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.AddMemberInfoEntity;
import com.evtetec.smarthome.entity.GetHomeAndMembersEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁添加住户
 * 
 */
@SetOnClickListener(value = { R.id.btn_add_members, R.id.tv_member_role_options })
public class EntranceAddMembersFragment extends AttachFragment implements View.OnClickListener {

    // Argument key under which callers put the Parcelable HomeAndMembersMeta that onPrepareData
    // reads.
    public static final String TAG_HOME_AND_MEMBERS_META = "home_and_members_meta";
    private static final String TAG = "EntranceAddMembers";
    @FindView(R.id.btn_add_members)
    private Button btnAddMembers;
    @FindView(R.id.common_user_name)
    private EditText commonUserName;
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    @FindView(R.id.tv_home_addr)
    private TextView tvHomeAddr;
    private LoginEntity loginEntity;
    private DataPullover dataPullover;
    private GetHomeAndMembersEntity.HomeAndMembersMeta mHomeAndMembersMeta;
    private View view;
    // Bound to the looper of the thread that constructs the fragment; the success handling of the
    // add request is posted through it with a 500 ms delay.
    private final Handler mHandler = new Handler();

    @FindView(R.id.tv_member_role_options)
    private TextView mTVMemberRoleOptions;
    private ListView mResidentOptionListView;
    private PopupWindow mPopupWindow;
    // Adapter for the role popup. Its rows come from mMemnerRoleTypeOptions, and the row that is
    // the same object as mMemberRole is drawn in the selected colour with the check icon visible.
    private final BaseAdapter mHomeAdapter = new BaseAdapter() {

        @Override
        public GetHomeAndMembersEntity.MemberMeta.MemnerRoleType getItem(int position) {
            return getMemnerRoleTypeItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A null or empty option list gives zero rows, so the list never asks getItem for a
            // position.
            return Assert.notEmpty(mMemnerRoleTypeOptions) ?
                    mMemnerRoleTypeOptions.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null) {
                convertView = android.framework.E.inflate(R.layout.list_spinner_member_role_item);
            }

            // The holder is cached in the row's tag, so the findViewById lookups run once per
            // inflated row rather than on every bind.
            HomeViewHolder holder = (HomeViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new HomeViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_home_name);
                holder.icSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(holder);
            }

            GetHomeAndMembersEntity.MemberMeta.MemnerRoleType item = getItem(position);

            if (item != null) {
                holder.tvName.setText(item.roleName);
            }

            // Both the colour and the icon are set in each branch because a recycled row keeps
            // whatever state its previous position left on it.
            if (item != null && item == mMemberRole) {
                holder.tvName.setTextColor(
                        android.framework.E.getColor(R.color.switch_item_selected)
                );
                ViewUtils.visible(holder.icSelected);
            } else {
                holder.tvName.setTextColor(
                        android.framework.E.getColorStateList(R.color.swatch_resident_item_selector)
                );
                ViewUtils.invisible(holder.icSelected);
            }

            return convertView;
        }

        class HomeViewHolder {
            private TextView tvName;
            private ImageView icSelected;
        }
    };
    // The currently chosen role; null means none chosen, which getMemberRole turns into the 0 that
    // the submit path rejects.
    private GetHomeAndMembersEntity.MemberMeta.MemnerRoleType mMemberRole;
    // Filled once in onPrepareData from getOptions(); the adapter and getMemnerRoleTypeItem both
    // index into it.
    private List<GetHomeAndMembersEntity.MemberMeta.MemnerRoleType> mMemnerRoleTypeOptions;

    @FindView(R.id.user_id_card)
    private EditText mUserIDCard;
    @FindView(R.id.user_rf_id)
    private EditText mUserRFID;

    @FindView(R.id.panel_control)
    private LinearLayout mPanelControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isDataLossed)
            throws Exception {
        super.onPrepareData(extraBundle, isDataLossed);
        loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        dataPullover = new DataPullover(getAttachedActivity());

        // A missing argument falls back to an empty meta, so later reads of homeAddr, channel and
        // homeId do not hit a null meta.
        mHomeAndMembersMeta = extraBundle.getParcelable(TAG_HOME_AND_MEMBERS_META);

        if (mHomeAndMembersMeta == null) {
            mHomeAndMembersMeta = new GetHomeAndMembersEntity.HomeAndMembersMeta();
        }

        mMemnerRoleTypeOptions = GetHomeAndMembersEntity.
                MemberMeta.MemnerRoleType.getOptions();
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        tvHomeAddr.setText(mHomeAndMembersMeta.homeAddr);
        mNavigationBar.setLeftLabel(R.string.title_add_members_title);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(this);

        // With channel 11 the ID card / RF id panel starts out visible; the call to
        // handleInputOptionViews below leaves this visibility as it is, because the role is null
        // at that point.
        if (mHomeAndMembersMeta.channel == 11) {
            ViewUtils.visible(mPanelControl);
        } else {
            ViewUtils.gone(mPanelControl);
        }

        // The popup must exist before handleInputOptionViews, which dismisses it; resetting the
        // role to null there also empties the phone, ID card and RF id fields.
        prepareMemberRoleOptionPopuptWindow();
        mMemberRole = null;
        handleInputOptionViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_add_members, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open over the next screen when this one is
        // left.
        ViewUtils.hideSoftKeyboard(getAttachedActivity());
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.tv_member_role_options:
                showResidentOptionPopuptWindow();
                break;
            case R.id.btn_left:
                // The navigation bar's left button pops the top back-stack entry right away.
                FragmentManager manager = iFragmentManager();
                if (manager != null) {
                    manager.popBackStackImmediate();
                }
                break;
            case R.id.btn_add_members:

                // Converts the chosen role into the numeric code sent to the server; a result of 0
                // is treated as no role chosen, and the user is asked to pick one.
                int memberRole = GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.
                        getMemberRole(mMemberRole);

                if (memberRole == 0) {
                    ToastConsole.show(R.string.label_member_role_option);
                    return;
                }

                // The phone is checked first for emptiness and then for mobile format, each with
                // its own toast, and the method stops at the first failure.
                String phone = commonUserName.getText().toString();
                if (Assert.isEmpty(phone)) {
                    ToastConsole.show(R.string.toast_uninput_telno);
                    return;
                }
                if (!Regex.isMobile(phone)) {
                    ToastConsole.show(R.string.toast_input_phone_number);
                    return;
                }

                // Both values default to empty strings, so requests for channels other than 11
                // send them blank.
                String id_card = "";
                String rf_id = "";

                if (mHomeAndMembersMeta.channel == 11) {

                    // On channel 11 the ID card text is read for every role but validated only for
                    // RENTER; the RF id is read only for RENTER.
                    if (mUserIDCard != null) {
                        id_card = mUserIDCard.getText().toString();
                    }

                    if (mMemberRole == GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.RENTER) {
                        if (Assert.isEmpty(id_card)) {
                            ToastConsole.show(R.string.toast_input_id_card_empty);
                            return;
                        }
                        // 验证身份证号
                        ResultMessage resultMessage = IDCardUtil.validate(id_card);

                        // A result of 0 marks a failed check. The user sees only a generic toast
                        // and the detailed reason goes to the debug log; a null result is let
                        // through.
                        if (resultMessage != null && resultMessage.result == 0) {

                            ToastConsole.show(R.string.toast_input_id_card_error);

                            if (Assert.notEmpty(resultMessage.message)) {
                                Log.d(TAG, resultMessage.message);
                            }

                            return;
                        }

                        if (mUserRFID != null) {
                            rf_id = mUserRFID.getText().toString();
                        }
                    }
                }

                // The button stays disabled until the delayed success runnable or onError turns it
                // back on, which blocks a second submission while the request is in flight.
                v.setEnabled(false);

                ViewUtils.hideSoftKeyboard(v);

                if (dataPullover != null) {
                    // The request uses action -1, a URL built from homeId, phone, role code, ID
                    // card and RF id, and a response parsed into AddMemberInfoEntity.
                    dataPullover.pullData(
                            -1,
                            URLProvider.getAddMemberUrl(
                                    mHomeAndMembersMeta.homeId,
                                    phone,
                                    memberRole,
                                    id_card,
                                    rf_id
                            ),
                            AddMemberInfoEntity.class,
                            null,
                            new Pullover.OnPullListener<AddMemberInfoEntity>() {
                                @Override
                                public void onPulled(int action,
                                                     final AddMemberInfoEntity result, String url) {

                                    if (mHandler == null) {
                                        return;
                                    }

                                    // The success work runs 500 ms after the response arrives,
                                    // posted on mHandler; phone and v are captured from the click.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The cached list is searched for the first home whose
                                            // id equals this home's id. The returned member is
                                            // appended to that home and the list is written back,
                                            // and the loop stops there. A null or empty cache is
                                            // left untouched.
                                            ArrayList<GetHomeAndMembersEntity.HomeAndMembersMeta> hams =
                                                    (ArrayList<GetHomeAndMembersEntity.HomeAndMembersMeta>) Session.getAppSessionByKey(
                                                            "homeAndMembers",
                                                            GetHomeAndMembersEntity.HomeAndMembersMeta.class
                                                    );

                                            if (Assert.notEmpty(hams)) {
                                                for (GetHomeAndMembersEntity.HomeAndMembersMeta item : hams) {
                                                    if (item.getHomeId().equals(mHomeAndMembersMeta.homeId)) {
                                                        item.getMembers().add(result.getMember());
                                                        Session.setAppSessionByKey("homeAndMembers", hams);
                                                        break;
                                                    }
                                                }
                                            }

                                            FragmentManager fragmentManager = iFragmentManager();

                                            if (fragmentManager != null) {

                                                // The settings screen is looked up by its class-name
                                                // tag, and its list is cleared only when a fragment
                                                // of that type is found.
                                                Fragment fragment = fragmentManager.findFragmentByTag(
                                                        EntranceSettingFragment.class.getName()
                                                );

                                                if (Assert.isInstanceOf(EntranceSettingFragment.class, fragment)) {
                                                    ((EntranceSettingFragment) fragment).cleanHomeAndMemberList();
                                                }

                                                EntranceAddMembersSuccessFragment fragment1  =
                                                        new EntranceAddMembersSuccessFragment();

                                                // These keys are the ones
                                                // EntranceAddMembersSuccessFragment reads in its
                                                // onPrepareData, so they must stay in step with it.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("homeId", mHomeAndMembersMeta.homeId);
                                                bundle.putString("homeAddr", mHomeAndMembersMeta.homeAddr);
                                                bundle.putString("loginName", phone);
                                                fragment1.setArguments(bundle);

                                                // The back-stack entry is named after this class,
                                                // which is the name the success screen's "add other
                                                // members" button pops back to.
                                                // commitAllowingStateLoss lets the commit go through
                                                // even if the activity has saved its state before
                                                // the delayed runnable runs.
                                                FragmentTransaction wrapper = fragmentManager.beginTransaction();
                                                Plugin.setFragmentTransactionAnimations(wrapper);
                                                wrapper.replace(
                                                        R.id.fl_container,
                                                        fragment1,
                                                        EntranceAddMembersSuccessFragment.class.getName()
                                                ).addToBackStack(
                                                        EntranceAddMembersFragment.class.getName()
                                                ).commitAllowingStateLoss();
                                            }

                                            // Resetting the role clears the role label and the
                                            // input fields, so the form is blank if the user comes
                                            // back to it.
                                            mMemberRole = null;
                                            handleInputOptionViews();

                                            v.setEnabled(true);

                                        }
                                    }, 500);
                                }

                                @Override
                                public void onError(int errorCode, String message) {

                                    // Shows the server's message when there is one, otherwise a
                                    // generic failure toast; re-enabling the button lets the user
                                    // retry.
                                    if (Assert.isEmpty(message)) {
                                        ToastConsole.show(getString(R.string.toast_req_failed));
                                    } else {
                                        ToastConsole.show(message);
                                    }

                                    v.setEnabled(true);
                                }
                            },
                            true,
                            true
                    );
                }

                break;
        }
    }

    // Syncs the form with mMemberRole. The role field shows its name, or stays blank for null.
    // HOME_MENBER hides the panel, and RENTER shows it only on channel 11. Any other value, null
    // included, clears the phone, ID card and RF id texts and leaves the panel as it was. The
    // popup is dismissed last in every case, so picking a row also closes the list.
    private void handleInputOptionViews() {

        if (mTVMemberRoleOptions != null) {
            mTVMemberRoleOptions.setText(
                    mMemberRole != null ? mMemberRole.roleName : ""
            );
        }

        if (mMemberRole == GetHomeAndMembersEntity.
                MemberMeta.MemnerRoleType.HOME_MENBER) {
            ViewUtils.gone(mPanelControl);
        } else if (mMemberRole == GetHomeAndMembersEntity.
                MemberMeta.MemnerRoleType.RENTER) {

            if (mHomeAndMembersMeta.channel == 11) {
                ViewUtils.visible(mPanelControl);
            } else {
                ViewUtils.gone(mPanelControl);
            }

        } else {
            if (commonUserName != null) {
                commonUserName.setText("");
            }

            if (mUserIDCard != null) {
                mUserIDCard.setText("");
            }

            if (mUserRFID != null) {
                mUserRFID.setText("");
            }
        }

        hideResidentOptionPopuptWindow();
    }

    // Builds the role popup once per view preparation: a ListView over mHomeAdapter, where
    // clicking a row stores that role and refreshes the form.
    private void prepareMemberRoleOptionPopuptWindow() {

        mResidentOptionListView = new

                ListView(getAttachedActivity());

        mResidentOptionListView.setBackgroundResource(R.drawable.mjsz_xiala_kbei);

        mResidentOptionListView.setAdapter(mHomeAdapter);

        mResidentOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMemberRole = getMemnerRoleTypeItem(position);
                handleInputOptionViews();
            }
        });

        mResidentOptionListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // The back key closes the popup; returning false lets the event continue to other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
                return false;
            }
        });

        // Width is the Shape.getShape() width minus three times the x-offset dimension; for
        // example, a width of 1080 with a 40 dimension gives 1080 - 120 = 960.
        int winWidth = Shape.getShape().width - (int) (android.framework.E.
                getDimension(R.dimen.mjse_popupWindow_role_x) * 3);

        mPopupWindow = new PopupWindow(
                mResidentOptionListView,
                winWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Focusable so the list receives key events such as back. Outside touches dismiss the
        // popup, and the ColorDrawable(0) background is fully transparent.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    // Returns the option at position, or RENTER when the option list is null or empty; a position
    // past the end of a non-empty list throws from List.get.
    private GetHomeAndMembersEntity.MemberMeta.MemnerRoleType getMemnerRoleTypeItem(int position) {
        return Assert.notEmpty(mMemnerRoleTypeOptions) ?
                mMemnerRoleTypeOptions.get(position) :
                GetHomeAndMembersEntity.MemberMeta.MemnerRoleType.RENTER;
    }

    // Drops the popup below the role field, shifted right by the x dimension and up by the y
    // dimension (negated). It does nothing until both the popup and the field exist.
    private void showResidentOptionPopuptWindow() {

        if (mPopupWindow != null && mTVMemberRoleOptions != null) {
            final int offX = (int) android.framework.E.
                    getDimension(R.dimen.mjse_popupWindow_role_x);
            final int offY = -(int) android.framework.E.
                    getDimension(R.dimen.mjse_popupWindow_role_y);
            mPopupWindow.showAsDropDown(mTVMemberRoleOptions, offX, offY);
        }
    }

    private void hideResidentOptionPopuptWindow() {

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
