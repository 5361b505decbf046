/*
 * Lists the user's homes and switches the default one. onPrepareData loads the current home id and
 * address from the session's "userInfo" and a cached home list from "homeAddrAndIds".
 * onPrepareView shows that cached list with the current home selected, and onActivityCreated
 * fetches the full list from the server, caches it, and switches to the first entry when the
 * current home is not listed. Tapping another home updates the label and homeId at once and calls
 * subChangeDefaultOrg; on success that rewrites and saves the LoginEntity, posts
 * EventTrigger.SWITCH and finishes the hosting activity, and on error it restores the previous
 * home. homeId is the shared selection that the adapter, getPosition and every callback read.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.extend.view.module.ToastConsole;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.log.Log;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.smarthome.EventTrigger;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.GetAllUserHomeEntity;
import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.selfcenter.adapter.ResidentsAdapter;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.Environment;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;

import java.util.ArrayList;

public class SwitchResidentFragment extends AttachFragment implements View.OnClickListener {

    private static final String TAG = "SwitchResidentFragment";

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    @FindView(R.id.tv_home_addr)
    private TextView mTVHomeAddr;
    @FindView(R.id.list_residents)
    private ListView mLVResidentList;

    /**
     * onItemClick indexes this list by row position, so the adapter must always be given this same
     * list to keep rows and entries aligned.
     */
    private ArrayList<UserHomeEntity> userHomeDatas = new ArrayList<>();
    private DataPullover mDataPullover;
    private ResidentsAdapter mResidentsAdapter;
    private LoginEntity mLoginEntity;
    /**
     * homeId is the selected home; a tap changes it before the server confirms, and
     * subChangeDefaultOrg's error path puts it back.
     */
    private String homeId, homeAddr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        mDataPullover = new DataPullover(getActivity());
        mLoginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (mLoginEntity != null) {
            homeId = mLoginEntity.getHomeId();
            homeAddr = mLoginEntity.getHomeAddr();
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }

        // Reads the list cached by the last server pull; when nothing is cached it becomes an
        // empty list, so the first render shows no rows.
        userHomeDatas = Session.getAppSessionByKey("homeAddrAndIds", UserHomeEntity.class);
        if (userHomeDatas == null) userHomeDatas = new ArrayList<>();
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mTVHomeAddr.setText(homeAddr);
        mNavigationBar.setLeftLabel(R.string.title_change_resident_title);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(this);
        mResidentsAdapter = new ResidentsAdapter(getAttachedActivity(), homeId);
        mLVResidentList.setAdapter(mResidentsAdapter);

        // Scrolls to the current home within the cached list; getPosition gives 0 when it is not
        // found.
        mLVResidentList.setSelection(getPosition());
        mLVResidentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userHomeDatas != null) {
                    // Relies on row positions matching userHomeDatas, which holds because the
                    // adapter is always fed this list.
                    UserHomeEntity homeMeta = userHomeDatas.get(position);
                    // Taps on the current home or on entries without a home id are ignored, so
                    // re-tapping the selected row sends no request.
                    if (homeMeta != null && Assert.notEmpty(homeMeta.getHomeId()) && !homeMeta.getHomeId().equals(homeId)) {
                        mTVHomeAddr.setText(homeMeta.getHomeAddr());
                        // Changed optimistically; on failure onError resets it from mLoginEntity,
                        // which still holds the old home.
                        homeId = homeMeta.getHomeId();
                        subChangeDefaultOrg(homeMeta);
                    }
                }
            }
        });
        mResidentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the list every time the activity is created; the request is skipped if
        // onPrepareData has not yet created mDataPullover.
        pullAllUserHomesUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_change_resident, container, false);
    }

    private void pullAllUserHomesUrl() {
        if (mDataPullover != null) {
            mDataPullover.pullData(-1, URLProvider.getAllUserHomesUrl(),
                    GetAllUserHomeEntity.class, null, new Pullover.OnPullListener<GetAllUserHomeEntity>() {
                        @Override
                        public void onPulled(int position, GetAllUserHomeEntity data, String url) {
                            // The server list replaces the local one and is cached even when null
                            // or empty; in that case homeId and homeAddr keep their session
                            // values.
                            userHomeDatas = data.dataList;
                            Session.setAppSessionByKey("homeAddrAndIds", userHomeDatas);
                            if (Assert.notEmpty(userHomeDatas)) {
                                UserHomeEntity homeMeta = null;
                                for (UserHomeEntity meta : userHomeDatas) {
                                    if (meta != null && Assert.notEmpty(meta.homeId) && meta.homeId.equals(homeId)) {
                                        homeMeta = meta;
                                        break;
                                    }
                                }
                                // Current home no longer listed: switch to the first one
                                if (homeMeta == null) {
                                    // Example: session home "B" and a server list [A, C] give no
                                    // match, so A is chosen, its switch request is sent, and
                                    // homeId and homeAddr take A's values below without waiting
                                    // for the result. If entry 0 is null, nothing changes.
                                    homeMeta = userHomeDatas.get(0);
                                    if (homeMeta != null) subChangeDefaultOrg(homeMeta);
                                }
                                // For a match this keeps the same id but refreshes homeAddr from
                                // the server data.
                                if (homeMeta != null) {
                                    homeId = homeMeta.homeId;
                                    homeAddr = homeMeta.homeAddr;
                                }
                            }
                            if (mResidentsAdapter != null) {
                                mResidentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
                            }
                            if (mLVResidentList != null) {
                                mLVResidentList.setSelection(getPosition());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            ToastConsole.show(Assert.isEmpty(message) ? getString(R.string.toast_req_failed) : message);
                        }
                    }, true, true);
        }
    }

    /**
     * Asks the server to make the given home the default. The GetGateListEntity response body is
     * not read; only success or failure matters.
     */
    private void subChangeDefaultOrg(@NonNull final UserHomeEntity home) {
        if (mDataPullover != null) {
            mDataPullover.pullData(URLProvider.getChangeDefaultOrgUrl(home.getHomeId()), GetGateListEntity.class, new Pullover.OnPullListener<GetGateListEntity>() {
                // Created together with the listener, on the thread that calls
                // subChangeDefaultOrg, and used only to delay finishing.
                private final Handler mHandler = new Handler();

                @Override
                public void onPulled(int position, GetGateListEntity data, String url) {
                    // The global channel flag is set even when there is no session entity to
                    // update.
                    Environment.sChannelFlag = home.channel;
                    if (mLoginEntity != null) {
                        mLoginEntity.setHomeId(home.getHomeId());
                        mLoginEntity.setRoleId(home.getRoleId());
                        mLoginEntity.setHomeAddr(home.getHomeAddr());
                        mLoginEntity.residentId = home.residentId;
                        mLoginEntity.residentName = home.residentName;
                        // The unlock home fields are cleared to empty strings on every successful
                        // switch.
                        mLoginEntity.setUnLockHomeAddr("");
                        mLoginEntity.setUnLockHomeId("");
                        mLoginEntity.setMultiGate(home.getMultiGate());
                        mLoginEntity.mType = home.mType;
                        mLoginEntity.channel = home.channel;
                    }
                    Session.setAppSessionByKey("userInfo", mLoginEntity);
                    // By now homeId already holds the chosen home (set on tap or after the list
                    // pull), so the adapter highlights it.
                    if (mResidentsAdapter != null) {
                        mResidentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
                    }
                    if (mLVResidentList != null) {
                        mLVResidentList.setSelection(getPosition());
                    }
                    // Tells other components that the default home changed, since only the session
                    // entity was rewritten here.
                    EventBusUtils.post(EventTrigger.SWITCH);
                    ToastConsole.show(R.string.toast_switch_resident_succ);
                    if (mHandler != null) {
                        // After 500 ms the whole hosting activity is closed, not just this
                        // fragment.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    // mLoginEntity changes only on success, so it still holds the previous home.
                    // Example: current A, tap B shows B; when the request fails, homeId, the label
                    // and the highlight go back to A.
                    if (mLoginEntity != null) {
                        homeId = mLoginEntity.getHomeId();
                        homeAddr = mLoginEntity.getHomeAddr();
                        if (mTVHomeAddr != null) mTVHomeAddr.setText(homeAddr);
                        if (mResidentsAdapter != null) mResidentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
                    }
                    ToastConsole.show(Assert.isEmpty(message) ? getString(R.string.toast_req_failed) : message);
                }
            });
        }
    }

    /**
     * Linear search for homeId. For a list [A, B, C] with homeId B it returns 1; when there is no
     * match or the list is empty it returns 0, the same as the first row.
     */
    private int getPosition() {
        int pos = 0;
        if (Assert.notEmpty(userHomeDatas)) {
            int length = userHomeDatas.size();
            UserHomeEntity meta;
            for (int i = 0; i < length; i++) {
                meta = userHomeDatas.get(i);
                if (meta != null && Assert.notEmpty(meta.homeId) && meta.homeId.equals(homeId)) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Appends a home unless one with the same id is already listed; homeId must not be null, since
     * equals is called on it. The parameter hides the field, so the adapter is told to highlight
     * the new home's id while the field and getPosition keep the current selection. The list is
     * not written back to the session cache.
     */
    public void addUserHomeDatas(String homeId, String residentId, String residentName, String homeAddr) {
        boolean hasAdd = false;
        if (userHomeDatas == null) userHomeDatas = new ArrayList<>();
        for (UserHomeEntity meta : userHomeDatas) {
            if (homeId.equals(meta.getHomeId())) {
                hasAdd = true;
                break;
            }
        }
        if (!hasAdd) {
            UserHomeEntity meta = new UserHomeEntity();
            meta.setHomeId(homeId);
            meta.setResidentId(residentId);
            meta.residentName = residentName;
            meta.setHomeAddr(homeAddr);
            if (userHomeDatas != null) userHomeDatas.add(meta);
            if (mResidentsAdapter != null) mResidentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
            if (mLVResidentList != null) mLVResidentList.setSelection(getPosition());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the hosting activity instead of popping a fragment.
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the attached activity; this does nothing once the fragment is detached.
     */
    @Override
    public void finish() {
        if (getAttachedActivity() != null) getAttachedActivity().finish();
    }
}
