/*
 * Shows the members of one group the user has joined so they can be managed. onPrepareData reads
 * the group ID from the launching intent and looks up the cached group. If either is missing it
 * finishes the activity and leaves the detail info null, and onPrepareView then returns without
 * building anything. Otherwise onPrepareView titles the navigation bar with the cached member
 * count and binds an adapter to a list that the activity keeps filling. It then calls
 * loadGroupMembers, which wraps each fetched member as a GroupMemberInfo, appends it to that
 * shared list and notifies the adapter.
 */
package com.evtetec.smarthome.im;

import android.assist.Assert;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.adapter.GroupMemberManageAdapter;
import com.evtetec.smarthome.im.bean.GroupMemberInfo;
import com.evtetec.smarthome.im.utils.DateHelper;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.view.NavigationBar;
import com.tencent.TIMGroupBasicSelfInfo;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberSuccV2;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理页面
 */
public class GroupMemberManageActivity extends SuperIMForegroundActivity {
    private static final String TAG = GroupMemberManageActivity.class.getSimpleName();
    /**
     * Read from the intent in onPrepareData; passed to the adapter and stamped on every
     * GroupMemberInfo built here.
     */
    private String mStrGroupID;
    private ListView mLVMember;
    /**
     * Handed to the adapter by reference, so entries appended by the callbacks appear once
     * notifyDataSetChanged runs.
     */
    private List<GroupMemberInfo> mGroupMemberList;
    private GroupMemberManageAdapter mAdapter;
    /**
     * Cached entry for the group; its detail info drives both the title and the early return in
     * onPrepareView.
     */
    private TIMGroupCacheInfo mGroupCacheInfo;
    private TIMGroupDetailInfo mGroupDetailInfo;
    private TIMGroupBasicSelfInfo mGroupBasicSelfInfo;
    private long nextSeq = 0;
    private NavigationBar mNavigationBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Activity内容
        setContentView(R.layout.act_im_group_member_manage);
    }

    @Override
    public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // 从Intent得到群组ID
        mStrGroupID = getIntent().getStringExtra(IMConstants.tag.group_id);
        // An empty ID closes the page and returns before the cache lookup, so every field built
        // from the cache stays null.
        if (Assert.isEmpty(mStrGroupID)) {
            finish();
            return;
        }

        // A null cache entry finishes the activity and leaves mGroupDetailInfo null, which
        // onPrepareView checks before touching any view.
        mGroupCacheInfo = IMProxy.getInstance().getJoinGroupInfo(mStrGroupID);
        if (mGroupCacheInfo == null) {
            finish();
        } else {
            mGroupDetailInfo = mGroupCacheInfo.getGroupInfo();
            mGroupBasicSelfInfo = mGroupCacheInfo.getSelfInfo();
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // Guards against both failure paths in onPrepareData, where finish() was called but view
        // setup could still be reached.
        if (mGroupDetailInfo == null) {
            return;
        }

        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        // The count comes from the cached group detail, not from the loaded list; a count of 12
        // fills the format argument of the title string.
        mNavigationBar.setLeftLabel(E.getString(R.string.title_mgr_members, mGroupDetailInfo.getMemberNum()));
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);

        mLVMember = (ListView) findViewById(R.id.lv_group_member);
        // Created before the adapter, because the adapter keeps this same list instance.
        mGroupMemberList = new ArrayList<GroupMemberInfo>();

        mAdapter = new GroupMemberManageAdapter(this, mStrGroupID, mGroupMemberList);
        mLVMember.setAdapter(mAdapter);

        // Runs after the adapter is attached, so the notify in the result handlers has a bound
        // list to refresh.
        loadGroupMembers();

    }

    /**
     * Shows the waiting indicator, then requests every member of the group. On success it hides
     * the indicator and converts the members; on error it hides the indicator and shows a failure
     * toast without changing the list.
     */
    public void loadGroupMembers() {
        showWaitting();
        IMProxy.getInstance().getAllGroupMembersInfo(mStrGroupID, new IMProxy.OnGetGroupMembersCallBack() {
            @Override
            public void onFunish(List<TIMGroupMemberInfo> datas) {
                GroupMemberManageActivity.this.hideWaitting();
                getDetailGroupMember(datas);
            }

            @Override
            public void onError(int errorCode, String msg) {
                GroupMemberManageActivity.this.hideWaitting();
                ToastConsole.show(R.string.toast_pull_group_member_failed);
            }
        });
    }

    /**
     * Wraps each member with the group ID, the SDK member info and the current time in seconds,
     * then appends it and notifies the adapter once. With an empty result it only hides the
     * indicator, and the adapter is not notified.
     */
    private void getDetailGroupMember(List<TIMGroupMemberInfo> groupMembers) {
        if (Assert.notEmpty(groupMembers)) {
            final List<String> strangerUserIds = new ArrayList<String>();
            final ArrayMap<String, TIMGroupMemberInfo> tempGroupMembers = new ArrayMap<String, TIMGroupMemberInfo>();
            for (TIMGroupMemberInfo mi : groupMembers) {
                String userId = mi.getUser();
                GroupMemberInfo gmi = new GroupMemberInfo();
                gmi.setGroupId(mStrGroupID);
                gmi.setMemberProfile(mi);
                gmi.setUpdateTimestamp(DateHelper.getDateSeconds());
                mGroupMemberList.add(gmi);
            }
            hideWaitting();
            mAdapter.notifyDataSetChanged();
        } else {
            hideWaitting();
        }
    }

    /**
     * Splits the members by IMProxy.isFullGroupMemberInfo. Complete ones are appended at once; the
     * others are keyed by user ID and fetched from the server. With 5 members of which 2 are
     * incomplete, 3 are appended right away and 2 when the server replies. The adapter is notified
     * only in that reply, or in the else branch when nothing needed fetching.
     */
    private void getDetailGroupMember(TIMGroupMemberSuccV2 groupMemberSuccV2) {
        List<TIMGroupMemberInfo> groupMembers = groupMemberSuccV2.getMemberInfoList();
        if (Assert.notEmpty(groupMembers)) {
            final List<String> strangerUserIds = new ArrayList<String>();
            final ArrayMap<String, TIMGroupMemberInfo> tempGroupMembers = new ArrayMap<String, TIMGroupMemberInfo>();
            for (TIMGroupMemberInfo mi : groupMembers) {
                String userId = mi.getUser();
                // 资料不全的成员，则去服务器查
                if (!IMProxy.isFullGroupMemberInfo(mi)) {
                    strangerUserIds.add(userId);
                    // Keyed by user ID so the server reply, which carries only profiles, can be
                    // matched back to its member info.
                    tempGroupMembers.put(userId, mi);
                } else {
                    GroupMemberInfo gmi = new GroupMemberInfo();
                    gmi.setGroupId(mStrGroupID);
                    gmi.setMemberProfile(mi);
                    gmi.setUpdateTimestamp(DateHelper.getDateSeconds());
                    mGroupMemberList.add(gmi);
                }
            }
            if (Assert.notEmpty(strangerUserIds)) {
                // 从服务器查找用户信息
                IMProxy.getInstance().getStrangerListFromServer(strangerUserIds, new IMProxy.OnGetUserListFromServerCallBack() {
                    @Override
                    public void onFunish(ArrayList<TIMUserProfile> retUserInfos) {
                        GroupMemberManageActivity.this.hideWaitting();
                        for (TIMUserProfile up : retUserInfos) {
                            GroupMemberInfo gmi = new GroupMemberInfo();
                            gmi.setGroupId(mStrGroupID);
                            // Matches the profile to its member by identifier; an identifier
                            // missing from the map yields null member info.
                            gmi.setMemberProfile(tempGroupMembers.get(up.getIdentifier()));
                            gmi.setUserProfile(up);
                            gmi.setUpdateTimestamp(DateHelper.getDateSeconds());
                            mGroupMemberList.add(gmi);
                        }
                        // One notify after all profiles are appended, which also shows the
                        // complete members added before the request.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On failure the complete members already appended stay in the list, but
                        // the adapter is not notified here.
                        GroupMemberManageActivity.this.hideWaitting();
                        Log.d(TAG, "get group member userprofile failed,errorCode=" + errorCode + " , errorMsg=" + errorMsg);
                        ToastConsole.show(R.string.toast_pull_group_member_failed);
                    }
                });
            } else {
                hideWaitting();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            hideWaitting();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; the list is not reloaded on resume.
        Log.d(TAG, "activity resume ,refresh list");
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
