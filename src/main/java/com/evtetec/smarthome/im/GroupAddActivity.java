/*
 * Lists the IM groups tied to the current user's home and marks the ones the user has already
 * joined. onPrepareView passes mLoginEntity, which onPrepareData reads from the session, into the
 * adapter and then calls onLoadGroups. The load is skipped when there is no network or no login
 * entity. The resident group ids are first queried as joined groups, and the ids returned are
 * removed from a copy of the set. Any leftover ids are then queried as stranger groups and placed
 * at the head of the list. Both callbacks fill one shared LinkedList, which refreshGroupList
 * copies into the adapter's backing list.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.extend.view.module.ToastConsole;
import android.network.NetState;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.adapter.GroupListAdapter;
import com.evtetec.smarthome.im.entity.GroupEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.SuperForegroundActivity;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.tencent.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class GroupAddActivity extends SuperForegroundActivity implements View.OnClickListener {

    @FindView(R.id.navigation_bar)
    NavigationBar mNavigationBar;

    @FindView(R.id.lv_groups)
    ListView lvGroups;

    /**
     * Backing list shared with mGroupListAdapter. refreshGroupList refills it in place, so the
     * adapter keeps the same list reference.
     */
    ArrayList<GroupEntity> mGroupList = new ArrayList<>();

    GroupListAdapter mGroupListAdapter;


    /**
     * Read from the session key userInfo. When it is null, onLoadGroups returns without loading
     * anything.
     */
    LoginEntity mLoginEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_group);
    }


    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mGroupListAdapter = new GroupListAdapter(this, mGroupList, mLoginEntity);
        lvGroups.setAdapter(mGroupListAdapter);

        mNavigationBar.setLeftLabel(R.string.title_add_groups_more);
        mNavigationBar.setLeftIcon(R.drawable.nav_triangle_l);
        mNavigationBar.setOnLeftClickListener(this);

        // Called after the adapter is set, because refreshGroupList notifies mGroupListAdapter.
        onLoadGroups();
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
    }

    public void onLoadGroups() {
        // These early returns come before showWaitting, so no wait indicator needs hiding on them.
        if (!NetState.isConnected()) {
            ToastConsole.show(R.string.toast_network_not_avilable);
            return;
        }

        if (mLoginEntity == null) {
            return;
        }

        showWaitting();

        // Each branch below that sends no request calls hideWaitting itself, so the indicator
        // started above is dismissed when there is no home or no recommended group.
        UserHomeEntity mUserHomeMeta = Session.currUserHomeEntity ;
        final LinkedList<GroupEntity> tempGroupList = new LinkedList<GroupEntity>();
        if(mUserHomeMeta != null ) {
            // The recommend list only decides whether a request is made; the ids actually queried
            // come from getResidentGroupIds. When the recommend list is empty, the shown list is
            // left unchanged.
            if(Assert.notEmpty(mUserHomeMeta.getGroupRecommendList())) {

                @SuppressWarnings("unchecked")
                final HashSet<String> copyResidentGroupIds = (HashSet<String>) mUserHomeMeta.getResidentGroupIds().clone();

                // toArray followed by Arrays.asList turns the set into the List this call takes,
                // in HashSet iteration order.
                IMProxy.getInstance().getJoinGroupListFromServer(Arrays.asList(mUserHomeMeta.getResidentGroupIds().toArray(new String[0])), new IMProxy.OnGetJoinGroupListFromServerCallBack() {

                    @Override
                    public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
                        // 解析得到 joinGroupList
                        if( detailInfos!= null){
                            for( TIMGroupDetailInfo groupDetailInfo : detailInfos) {
                                if(groupDetailInfo != null) {
                                    if(copyResidentGroupIds != null) {
                                        copyResidentGroupIds.remove(groupDetailInfo.getGroupId());
                                    }
                                    GroupEntity ge = parseGroupDetail(groupDetailInfo, true);
                                    if(  ge != null ) {
                                        tempGroupList.add(ge);
                                    }
                                }
                            }
                            
                        }

                        // Only ids the joined query did not return are looked up as stranger
                        // groups. If none remain, the joined groups are shown at once.
                        if(Assert.notEmpty(copyResidentGroupIds)) {
                            IMProxy.getInstance().getStrangerGroupListFromServer(Arrays.asList(copyResidentGroupIds.toArray(new String[0])), new IMProxy.OnGetGroupListFromServerCallBack() {
                                @Override
                                public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
                                    // 解析得到 unJoinGroupList
                                    hideWaitting();

                                    // Each stranger group is inserted at index 0, so unjoined
                                    // groups come before joined ones and appear in reverse
                                    // response order. For example, responses [x,y] after joined
                                    // [a] give [y,x,a].
                                    for( TIMGroupDetailInfo groupDetailInfo : detailInfos) {
                                        GroupEntity ge =  parseGroupDetail(groupDetailInfo, false);
                                        if(  ge != null ) {
                                            tempGroupList.add(0, ge);
                                        }
                                    }
                                    refreshGroupList(tempGroupList);
                                }

                                @Override
                                public void onError(String msg) {
                                    hideWaitting();
                                    // On failure, the joined groups already collected are still
                                    // shown before the error toast.
                                    refreshGroupList(tempGroupList);
                                    ToastConsole.show(R.string.toast_get_group_failed);
                                }
                            });
                        }
                        else{
                            hideWaitting();
                            refreshGroupList(tempGroupList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed joined-group query shows only the toast. The list keeps its
                        // previous contents and no stranger query is made.
                        hideWaitting();
                        ToastConsole.show(R.string.toast_get_group_failed);
                    }
                });
            }
            else{
                hideWaitting();
            }
        }
        else{
            hideWaitting();
        }
    }

    /**
     * Clears and refills mGroupList in place, then notifies the adapter so the ListView redraws
     * from the same list object.
     */
    private void refreshGroupList(LinkedList<GroupEntity> tempGroupList) {
        mGroupList.clear();
        mGroupList.addAll(tempGroupList);
        mGroupListAdapter.notifyDataSetChanged();
    }



    /**
     * Copies the SDK group detail into a GroupEntity, or returns null for a null detail. isAdded
     * records whether the group came from the joined query or the stranger query.
     */
    private GroupEntity parseGroupDetail(TIMGroupDetailInfo groupDetailInfo, boolean isAdded) {
        GroupEntity entity = null;
        if (groupDetailInfo != null) {
            entity = new GroupEntity();
            entity.setGroupId(groupDetailInfo.getGroupId());
            entity.setGroupName(groupDetailInfo.getGroupName());
            entity.setGroupIntroc(groupDetailInfo.getGroupIntroduction());
            entity.setGroupAvatarUrl(groupDetailInfo.getFaceUrl());
            entity.setAdded(isAdded);
        }
        return entity;
    }


    @Override
    public void onClick(View v) {
        // This activity is also the navigation bar's left click listener. A click on the view with
        // id btn_left closes the screen, and other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

}
