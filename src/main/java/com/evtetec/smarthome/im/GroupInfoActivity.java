/*
 * Shows one chat group's settings screen and lets the user change their group name card, leave the
 * group, clear local chat history or open member management. onPrepareData looks up the cached
 * group for the intent extra "group_id" through IMProxy and closes the screen when that cache, its
 * detail info or its self info is missing. onPrepareView draws from the cached details at once,
 * then starts three asynchronous loads: own member info, group details and the first members.
 * Their callbacks write the shared fields mMyGroupNameCard, mGroupDetailInfo and mGroupMemberList
 * and redraw the matching views. Results from member screens trigger the matching reload.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.app.AlertDialog;
import android.assist.Assert;
import android.content.Intent;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.pullover.DataPullover;
import android.framework.pullover.DrawablePullover;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.adapter.GroupMemberAdapter;
import com.evtetec.smarthome.im.bean.GroupMemberInfo;
import com.evtetec.smarthome.im.utils.DateHelper;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.view.AlertWrapperDialog;
import com.evtetec.smarthome.view.ConfirmWrapperDialog;
import com.evtetec.smarthome.view.InfoModifyWrapperDialog;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupBasicSelfInfo;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupMemberSuccV2;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息管理Activity
 *
 */
public class GroupInfoActivity extends SuperIMForegroundActivity implements View.OnClickListener {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();

    /**
     * Request codes for member screens. onActivityResult reloads group details for add or delete,
     * and own member info for manage.
     */
    public static final int REQUEST_CODE_DEL_MEMBERS = 103;       //删除群成员的requestcode
    public static final int REQUEST_CODE_ADD_MEMBERS = 104;       //加人requestcode
    public static final int REQUEST_CODE_MGR_MEMBERS = 105;       //管理群成员

    /**
     * Result codes that the member screens return. 16 follows an add or delete and reloads group
     * details; 17 follows a name card change and reloads own info.
     */
    public static final int RESULT_CODE_MODIFY_MEMBERS = 16;         //修改群成员的resultCode
    public static final int RESULT_CODE_MODIFY_SELF_NAMECARD = 17;        //修改个人群名片的resultCode


    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;                //导航栏
    @FindView(R.id.tv_clear)
    private TextView mTvClear;
    @FindView(R.id.tv_quit)
    private TextView tvQuit;
    @FindView(R.id.gv_members)
    private GridView mGVMembers;                       //群成员grid view
    @FindView(R.id.tv_group_name)
    private TextView mTvGroupName;              //群名称
    @FindView(R.id.tv_group_notification)
    private TextView mTvGroupNotification;         //群公告
    @FindView(R.id.rl_group_name)
    LinearLayout mRlGroupName;
    @FindView(R.id.tv_nick_name)
    private TextView mTvNickName;                //我的群昵称
    @FindView(R.id.rl_nick_name)
    LinearLayout mRlGroupNickName;

    @FindView(R.id.rl_group_notification)
    LinearLayout rlGroupNotification;

    @FindView(R.id.tv_all_group_members)
    private TextView mTvMemberNum;             //查看所有群成员
    private InputMethodManager inputKeyBoard;

    /**
     * Read once from IMProxy's joined-group cache in onPrepareData. Only its detail info and self
     * info are used after that.
     */
    private TIMGroupCacheInfo mGroupCacheInfo;
    /**
     * Starts as the cached copy and is replaced by each loadGroupDetails callback.
     * refreshGroupView reads all of its text from this field.
     */
    private TIMGroupDetailInfo mGroupDetailInfo;
    /**
     * Read only to find the user's role in checkGroupOwner.
     */
    private TIMGroupBasicSelfInfo mGroupBasicSelfInfo;

    /**
     * Read from the app session under "userInfo". Its login name is the member id used when the
     * name card is set.
     */
    private LoginEntity loginEntity;
    private String mStrGroupID;

    /**
     * The adapter is built on this same list object. Members are cleared and added in place,
     * followed by notifyDataSetChanged, and the list is never reassigned.
     */
    private ArrayList<GroupMemberInfo> mGroupMemberList;
    public GroupMemberAdapter mGroupMemberAdapter;
    /**
     * Filled by loadSelfDetails. processSelfNameCard shows the "unset" label while it is null or
     * empty.
     */
    private String mMyGroupNameCard;
    /**
     * True only when the cached self info reports the Owner role.
     */
    private boolean isGroupOwner = false;
    private DrawablePullover drawablePullover;
    private DataPullover dataPullover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_group_info);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        drawablePullover = new DrawablePullover();
        dataPullover = new DataPullover();
        // Must be present before the name card dialog is confirmed, because its login name is read
        // there.
        loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        mStrGroupID = getIntent().getStringExtra("group_id");
        mGroupCacheInfo = IMProxy.getInstance().getJoinGroupInfo(mStrGroupID);

        // finish() does not end this method. When the cache is null, both info fields stay null,
        // so the check below also calls finish and the role check is skipped.
        if (null == mGroupCacheInfo) {
            finish();
        } else {
            mGroupDetailInfo = mGroupCacheInfo.getGroupInfo();
            mGroupBasicSelfInfo = mGroupCacheInfo.getSelfInfo();
        }

        if (null == mGroupDetailInfo || null == mGroupBasicSelfInfo) {
            // 初始化失败
            finish();
        } else {
            // Runs only when both infos exist, because checkGroupOwner dereferences
            // mGroupBasicSelfInfo.
            checkGroupOwner();
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        inputKeyBoard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        // 群成员列表
        mGroupMemberList = new ArrayList<>();
        mGroupMemberAdapter = new GroupMemberAdapter(getBaseContext(), mGroupMemberList);
        mGVMembers.setAdapter(mGroupMemberAdapter);

        // Draws the cached details first. loadSelfDetails and loadGroupDetails then fetch fresh
        // copies and draw again when they return.
        refreshGroupView();
        refreshGroupProfile();
        refreshGroupMemberView();
        loadSelfDetails();
        loadGroupDetails();
    }

    /**
     * Rebuilds every group label from mGroupDetailInfo and attaches click listeners again each
     * time it runs. For example, a group named "Home" with 5 members gets the title "Home(5)". A
     * null notification shows as an empty string.
     */
    private void refreshGroupView() {
        // 标题、人数
        mNavigationBar.setLeftLabel(mGroupDetailInfo.getGroupName() + "(" + mGroupDetailInfo.getMemberNum() + ")");
        // 群名
        mTvGroupName.setText(mGroupDetailInfo.getGroupName());
        // 群名片
        processSelfNameCard();
        // 群公告
        mTvGroupNotification.setText(Assert.notEmpty(mGroupDetailInfo.getGroupNotification()) ? mGroupDetailInfo.getGroupNotification() : "");
        // 群成员
        mTvMemberNum.setText(E.getString(R.string.label_group_members_num, String.valueOf(mGroupDetailInfo.getMemberNum())));
        // A tap on the member count opens the member management screen through onClick.
        mTvMemberNum.setOnClickListener(this);
        // 退出群聊
        tvQuit.setOnClickListener(this);
        mTvClear.setOnClickListener(this);
    }

    /**
     * Compares the self info's role to Owner. Any other role, including an admin, leaves the flag
     * false.
     */
    private void checkGroupOwner() {
        isGroupOwner = mGroupBasicSelfInfo.getRole() == TIMGroupMemberRoleType.Owner;
    }

    /**
     * Rebuilds the member grid from the server; the grid does not reuse the cached group.
     */
    private void refreshGroupMemberView() {
        processGroupMember();
    }

    /**
     * Only groups whose type is exactly "Public" get the tap handlers for the name card and the
     * notification. Other group types leave both rows without a listener.
     */
    private void refreshGroupProfile() {
        if (Assert.notEmpty(mGroupDetailInfo.getGroupType()) && "Public".equals(mGroupDetailInfo.getGroupType())) {
            prepareMdfGroupNameCard();
            prepareMdfGroupNotification();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add and delete share one case: both refetch group details so that the count and title
        // update. A result code other than the expected one changes nothing.
        switch (requestCode) {
        case REQUEST_CODE_ADD_MEMBERS:
        case REQUEST_CODE_DEL_MEMBERS:
            if (resultCode == RESULT_CODE_MODIFY_MEMBERS) {
                loadGroupDetails();
            }
            break;
        case REQUEST_CODE_MGR_MEMBERS:
            if (resultCode == RESULT_CODE_MODIFY_SELF_NAMECARD) {
                loadSelfDetails();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks for confirmation in a custom dialog view. Confirm leaves the group, cancel only closes
     * the dialog.
     */
    private void quitGroup() {
        View dialogView = E.inflate(R.layout.dialog_confirm);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_content);
        textView.setText(R.string.label_confirm_quit_public_group);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();

        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
                showWaitting();
                // The conversation is fetched before the quit request, so the success callback can
                // delete its local messages.
                final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mStrGroupID);
                TIMGroupManager.getInstance().quitGroup(mGroupDetailInfo.getGroupId(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        hideWaitting();
                        ToastConsole.show(R.string.toast_quit_group_failed);
                        Log.e(TAG, "quit group error:" + code + ":" + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "quit group succ");
                        // Every success path returns result code 7 with "groupQuit" set to true
                        // and closes the screen. This happens whether the local messages are
                        // deleted, fail to delete, or there is no conversation, so the caller
                        // learns of the quit in every case.
                        if (conversation != null) {
                            conversation.deleteLocalMessage(new TIMCallBack() {
                                @Override
                                public void onError(int code, String desc) {
                                    hideWaitting();
                                    Intent data = new Intent();
                                    data.putExtra("groupQuit", true);
                                    setResult(7, data);
                                    finish();
                                }

                                @Override
                                public void onSuccess() {
                                    hideWaitting();
                                    Intent data = new Intent();
                                    data.putExtra("groupQuit", true);
                                    setResult(7, data);
                                    finish();
                                }
                            });
                        } else {
                            hideWaitting();
                            Intent data = new Intent();
                            data.putExtra("groupQuit", true);
                            setResult(7, data);
                            finish();
                        }
                    }
                });
            }
        });

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the cached name card, or the "unset" label when it is null or empty.
     */
    private void processSelfNameCard() {
        mTvNickName.setText(Assert.notEmpty(mMyGroupNameCard) ? mMyGroupNameCard : E.getString(R.string.label_unset));
    }

    private void prepareMdfGroupNotification() {
        // The handler is attached only if the notification is non-empty at setup time. A group
        // with no notification gets no tap handler on this row.
        if (null != rlGroupNotification && Assert.notEmpty(mGroupDetailInfo.getGroupNotification())) {
            rlGroupNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertWrapperDialog mDialog = AlertWrapperDialog.newDialog(GroupInfoActivity.this);
                    // The notification is read again when the row is tapped, so details reloaded
                    // later are shown. The fallback text covers a notification that has since
                    // become empty.
                    mDialog.initViewContent( E.getString(R.string.title_group_notification),
                            Assert.notEmpty(mGroupDetailInfo.getGroupNotification()) ? mGroupDetailInfo.getGroupNotification() : E.getString(R.string.label_no_notification),
                            E.getString(R.string.btn_yes));
                    mDialog.show();
                }
            });
        }
    }

    /**
     * Opens an input dialog for the user's own name card in this group. Its confirm button checks
     * the input and sends it with the current login name as the member id.
     */
    private void prepareMdfGroupNameCard() {
        if (null != mRlGroupNickName) {
            mRlGroupNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final InfoModifyWrapperDialog mDialog = InfoModifyWrapperDialog.newDialog(GroupInfoActivity.this);
                    mDialog.initViewContent(E.getString(R.string.label_modify_group_namecard),
                            E.getString(R.string.label_group_namecard_limits, 10),
                            E.getString(R.string.label_group_namecard_details), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideMsgIputKeyboard(v);
                                    // Leading and trailing spaces are dropped before the checks.
                                    // For example, "  Dad  " becomes "Dad", three characters,
                                    // which passes.
                                    String nameCard = mDialog.getInput().trim();
                                    // Empty or whitespace-only input shows a hint and leaves the
                                    // dialog open without calling the server.
                                    if ("".equals(nameCard)) {
                                        ToastConsole.show(R.string.hint_input_group_nick_name);
                                    } else {

                                        try {
                                            // An 11-character card is rejected here. The method
                                            // returns before the request, and the dialog stays
                                            // open for editing.
                                            if (nameCard.length() > 10) {
                                                ToastConsole.show(R.string.toast_group_namecard_too_long);
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.d(TAG, "modify namecard:" + mGroupDetailInfo.getGroupId() + ":" + nameCard + ":" + loginEntity.getLoginName());
                                        TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(mGroupDetailInfo.getGroupId(), loginEntity.getLoginName(), nameCard, new TIMCallBack() {
                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                hideWaitting();
                                                ToastConsole.show(R.string.toast_modify_group_namecard_failed);
                                                Log.e(TAG, "modifyGroupMemberInfoSetNameCard error:" + errorCode + ":" + errorMsg);
                                            }

                                            @Override
                                            public void onSuccess() {
                                                // Only the text view is updated here.
                                                // mMyGroupNameCard keeps its old value until
                                                // loadSelfDetails runs again. The dialog closes only
                                                // on success; on error it stays open.
                                                if (null != mTvNickName && Assert.notEmpty(nameCard)) {
                                                    mTvNickName.setText(nameCard);
                                                }
                                                ToastConsole.show(R.string.toast_modify_group_namecard_success);
                                                mDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }).setDialogMarginTop((int) E.getDimension(R.dimen.dlg_group_margin_top)).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "activity resume ,refresh list" + mGroupDetailInfo.getGroupId());
    }

    /**
     * Clears the member list, then asks IMProxy for the group's members. The 0 is passed through
     * as given.
     */
    private void processGroupMember() {

        mGroupMemberList.clear();
        IMProxy.getInstance().getGroupMembersInfo(mStrGroupID, 0, new IMProxy.OnGetGroupMembersCallBackV2() {

            @Override
            public void onFunish(TIMGroupMemberSuccV2 groupMemberSuccV2) {
                final List<TIMGroupMemberInfo> groupMembers = groupMemberSuccV2.getMemberInfoList();
                List<TIMGroupMemberInfo> filterGroupMembers = new ArrayList<>();
                if (Assert.notEmpty(groupMembers)) {
                    // Cleared again because the callback arrives later and the list may have
                    // changed since the request.
                    mGroupMemberList.clear();

                    // 取得8个成员
                    for (int i = 0; i < (groupMembers.size() < 8L ? groupMembers.size() : 8); ++i) {
                        filterGroupMembers.add(groupMembers.get(i));
                    }

                    getDetailGroupMember(filterGroupMembers);
                } else {
                    // With no members, the adapter is notified so that it shows the list cleared
                    // above.
                    mGroupMemberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "get group member userprofile failed,errorCode=" + errorCode + " , errorMsg=" + errorMsg);
                ToastConsole.show(R.string.toast_pull_group_member_failed);
            }
        });
    }

    /**
     * Splits the members by IMProxy.isFullGroupMemberInfo. Complete ones go straight into
     * mGroupMemberList. The others are held in a map keyed by user id while their profiles are
     * fetched from the server. The adapter is notified once, after both groups are added.
     */
    private void getDetailGroupMember(List<TIMGroupMemberInfo> groupMembers) {
        if (Assert.notEmpty(groupMembers)) {
            List<String> strangerUserIds = new ArrayList<>();
            ArrayMap<String, TIMGroupMemberInfo> tempGroupMembers = new ArrayMap<>();
            for (TIMGroupMemberInfo mi : groupMembers) {
                String userId = mi.getUser();
                if (!IMProxy.isFullGroupMemberInfo(mi)) {
                    strangerUserIds.add(userId);
                    // The map lets each fetched profile be paired with its member record by
                    // identifier.
                    tempGroupMembers.put(userId, mi);
                } else {
                    GroupMemberInfo gmi = new GroupMemberInfo();
                    gmi.setGroupId(mStrGroupID);
                    gmi.setMemberProfile(mi);
                    gmi.setUpdateTimestamp(DateHelper.getDateSeconds());
                    // Members added here come first, so the grid order can differ from the
                    // server's member order.
                    mGroupMemberList.add(gmi);
                }
            }

            if (Assert.notEmpty(strangerUserIds)) {
                IMProxy.getInstance().getStrangerListFromServer(strangerUserIds, new IMProxy.OnGetUserListFromServerCallBack() {
                    @Override
                    public void onFunish(ArrayList<TIMUserProfile> retUserInfos) {
                        hideWaitting();
                        // Profiles are added in the order the server returns them. A profile whose
                        // identifier is not a key in the map gets a null member profile.
                        for (TIMUserProfile up : retUserInfos) {
                            GroupMemberInfo gmi = new GroupMemberInfo();
                            gmi.setGroupId(mStrGroupID);
                            gmi.setMemberProfile(tempGroupMembers.get(up.getIdentifier()));
                            gmi.setUserProfile(up);
                            gmi.setUpdateTimestamp(DateHelper.getDateSeconds());
                            mGroupMemberList.add(gmi);
                        }

                        mGroupMemberAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideWaitting();
                        android.util.Log.d(TAG, "get group member userprofile failed,errorCode=" + errorCode + " , errorMsg=" + errorMsg);
                        ToastConsole.show(R.string.toast_pull_group_member_failed);
                    }
                });
            } else {
                hideWaitting();
                mGroupMemberAdapter.notifyDataSetChanged();
            }
        } else {
            hideWaitting();
        }
    }

    /**
     * Fetches the user's own member info for this group and redraws the name card label unless the
     * activity is destroyed. Errors are ignored, so the label keeps its previous value.
     */
    private void loadSelfDetails() {
        IMProxy.getInstance().getGroupSelfInfo(mStrGroupID, new IMProxy.OnGetGroupSelfInfoCallBack() {
            @Override
            public void onFunish(TIMGroupSelfInfo groupSelfInfo) {
                if (mGroupDetailInfo != null) {
                    mMyGroupNameCard = groupSelfInfo.getNameCard();
                    if (!isDestroyed()) {
                        processSelfNameCard();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Replaces mGroupDetailInfo with the server copy and redraws the whole group section. Errors
     * are ignored, so the cached copy stays in use.
     */
    private void loadGroupDetails() {
        IMProxy.getInstance().getGroupDetailInfo(mStrGroupID, new IMProxy.OnGetGroupDetailInfoCallBack() {
            @Override
            public void onFunish(TIMGroupDetailInfo groupDetailInfo) {
                mGroupDetailInfo = groupDetailInfo;

                if (null != mTvMemberNum) {
                    // This "N人" text is overwritten by refreshGroupView below whenever the
                    // activity is still alive. For example, 5 members show "5人" only briefly.
                    mTvMemberNum.setText(String.valueOf(mGroupDetailInfo.getMemberNum()) + "人");
                }

                if (!isDestroyed()) {
                    refreshGroupView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Closes the screen without setting a result, unlike the quit flow.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens member management with the same group id through plain startActivity, not for a
        // result.
        case R.id.tv_all_group_members:
            Intent intent = new Intent(GroupInfoActivity.this, GroupMemberManageActivity.class);
            intent.putExtra("group_id", mStrGroupID);
            startActivity(intent);
            break;
        case R.id.tv_quit:
            quitGroup();
            break;
        case R.id.tv_clear:
            final ConfirmWrapperDialog dialog = ConfirmWrapperDialog.newDialog(this);
            // After confirmation, deletes only the group conversation's local messages. The dialog
            // closes after either outcome. If there is no conversation, nothing happens and the
            // dialog stays open.
            dialog.initViewContent(E.getString(R.string.title_confirm_del_message), E.getString(R.string.btn_empty), E.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mStrGroupID);
                    if (conversation != null) {
                        conversation.deleteLocalMessage(new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                ToastConsole.show(E.getString(R.string.toast_del_conversion_record_failed));
                                dialog.dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                ToastConsole.show(E.getString(R.string.toast_del_conversion_record_succ));
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }).setDialogMarginTop((int) E.getDimension(R.dimen.dlg_group_clear_records_margin_top)).show();
            break;
        default:
            break;
        }
    }

    /**
     * Called from the name card dialog's confirm button so the keyboard closes before the input is
     * checked.
     */
    private void hideMsgIputKeyboard(View v) {
        ViewUtils.hideSoftKeyboard(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
