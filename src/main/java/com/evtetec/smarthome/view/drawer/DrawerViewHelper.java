/*
 * Runs a gate picker panel with plain visibility and optional slide animations rather than a
 * DrawerLayout. The constructor loads the animations and wires the list; initData must then be
 * called to read the logged-in user, resolve the default gate from the database and push the
 * session's gate list into the adapter. homeId is the shared selection: it is seeded from the
 * database, replaced when a different row is clicked and passed to the adapter on each refresh.
 * The chosen gate is reported to the single registered listener.
 */
package com.evtetec.smarthome.view.drawer;

import android.assist.Assert;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.framework.pullover.DataPullover;
import android.log.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.entrance.GatesAdapter;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Host;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;

import java.util.ArrayList;

public class DrawerViewHelper implements AdapterView.OnItemClickListener {

    private static final String TAG = "DrawerViewHelper";

    private Context mCtx;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private View layDrawer;
    private ListView mLSTDrawer;
    private View mDrawerSwitch;

    /**
     * Either animation stays null when the host has no such resource, and open and close then only
     * toggle visibility.
     */
    private Animation mOpenDrawer;
    private Animation mCloseDrawer;

    private GatesAdapter residentsAdapter;

    private String homeId = "";
    private String homeAddr = "";
    private LoginEntity loginEntity;

    private OnDrawerItemClickListener mListeners;
    private ArrayList<GetGateListEntity.GateMeta> userHomeDatas;
    private DataPullover dataPullover;

    public DrawerViewHelper(Context ctx, View layDrawer, View mDrawerSwitch) {
        mCtx = ctx;
        this.layDrawer = layDrawer;
        this.mDrawerSwitch = mDrawerSwitch;
        dataPullover = new DataPullover(mCtx);

        // An id of 0 is treated as missing and leaves the animation null.
        int rid = Host.getAnimId("slide_right_in");
        if (rid != 0) {
            mOpenDrawer = AnimationUtils.loadAnimation(mCtx, rid);
        }

        rid = Host.getAnimId("slide_left_out");
        if (rid != 0) {
            mCloseDrawer = AnimationUtils.loadAnimation(mCtx, rid);
        }

        // Wiring errors are logged, not thrown, so construction does not fail on them; later
        // methods null-check layDrawer and residentsAdapter.
        try {
            initDrawer();
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
    }

    private void initDrawer() throws Exception {
        // Without a panel or a context nothing is wired, so mLSTDrawer and residentsAdapter stay
        // null.
        if (layDrawer == null || mCtx == null) {
            return;
        }
        mLSTDrawer = (ListView) layDrawer.findViewById(0);
        if (mLSTDrawer != null) {
            mLSTDrawer.setOnItemClickListener(this);
            // The adapter starts with the empty homeId; initData later supplies the real gate id
            // and list.
            residentsAdapter = new GatesAdapter(mCtx, homeId);
            mLSTDrawer.setAdapter(residentsAdapter);
        }

        // A click on this view closes the panel; a null lookup throws here and ends in the
        // constructor's log call.
        layDrawer.findViewById(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
    }

    /**
     * If no user or no default gate is stored, homeId and homeAddr keep their previous values.
     */
    public void initData() {
        loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (loginEntity != null) {
            TDefGate gate = DBHelper.getInstance().getDefGateByHome(loginEntity.getHomeId());
            if (gate != null) {
                homeId = gate.getGate_id();
                homeAddr = gate.getGate_name();
            }
        } else {
            Log.e(TAG, "LE: LoginEntity is null");
        }
        // A null or empty gate list leaves nothing to choose, so lockDrawer shows mDrawerSwitch
        // instead of refreshing the list.
        userHomeDatas = (ArrayList) Session.getAppSessionByKey("gateAndIds", UserHomeEntity.class);
        if (Assert.notEmpty(userHomeDatas)) {
            if (residentsAdapter != null) {
                residentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
            }
        } else {
            lockDrawer();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Assert.notEmpty(userHomeDatas)) {
            // position is used directly as an index into userHomeDatas, so the adapter rows must
            // match that list one to one.
            GetGateListEntity.GateMeta home = userHomeDatas.get(position);
            if (home != null) {
                // Example: with homeId "A", tapping gate "B" sets homeId to "B", redraws the list
                // with B marked and passes B to the listener, while the panel stays open; tapping
                // "A" again only closes it.
                if (!home.gateId.equals(homeId)) {
                    homeId = home.gateId;
                    homeAddr = home.gateName;
                    residentsAdapter.notifyDataSetChanged(userHomeDatas, homeId);
                    if (mListeners != null) {
                        mListeners.onItemClick(home);
                    }
                } else {
                    closeDrawer();
                }
            }
        }
    }

    public void openDrawer() {
        // isOpenDrawer reads only this visibility, so it reports open as soon as this runs, not
        // when the animation finishes.
        ViewUtils.visible(layDrawer);
        if (layDrawer != null && mOpenDrawer != null) {
            layDrawer.startAnimation(mOpenDrawer);
        }
    }

    public void closeDrawer() {
        ViewUtils.gone(layDrawer);
        if (layDrawer != null && mCloseDrawer != null) {
            layDrawer.startAnimation(mCloseDrawer);
        }
    }

    public boolean isOpenDrawer() {
        return layDrawer != null && layDrawer.getVisibility() == View.VISIBLE;
    }

    public void lockDrawer() {
        ViewUtils.visible(mDrawerSwitch);
    }

    public void unLockDrawer() {
        ViewUtils.gone(mDrawerSwitch);
    }

    /**
     * One listener is kept; a later call replaces it, and null turns notifications off.
     */
    public void setOnDrawerItemClickListener(OnDrawerItemClickListener l) {
        mListeners = l;
    }

    public interface OnDrawerItemClickListener {
        public void onItemClick(GetGateListEntity.GateMeta meta);
    }
}
