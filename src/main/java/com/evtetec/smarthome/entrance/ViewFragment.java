/*
 * Base fragment that gathers what subclasses need before they build views. It creates a
 * DataPullover for the host activity on attach, loads the user's LoginEntity from the session in
 * onPrepareData, and finds the navigation bar in onPrepareView. Subclasses must call super in
 * these hooks before reading the protected fields.
 */
package com.evtetec.smarthome.entrance;

import android.content.Context;
import android.framework.pullover.DataPullover;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.NavigationFragment;
import com.smarthome.common.entity.LoginEntity;

public class ViewFragment extends NavigationFragment {

    private static final String TAG = "ViewFragment";

    protected DataPullover mDataPullover;

    protected LoginEntity mLoginEntity;

    protected NavigationBar mNavigationBar;

    /**
     * Created with the fragment and never replaced, so identity checks against it hold for the
     * fragment's whole life.
     */
    protected @NonNull
    final EntranceIndexFragment mEntranceIndexFragment = new EntranceIndexFragment();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDataPullover = new DataPullover(getAttachedActivity());
    }

    @Override
    public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // A missing session entry leaves mLoginEntity null; it is only logged, so subclasses must
        // check for null.
        this.mLoginEntity = (LoginEntity) Session.getAppSessionByKey(
                "userInfo", LoginEntity.class);
        if (  null == mLoginEntity ) {
            Log.e(TAG, "LE: LoginEntity is null");
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closes the host activity rather than this fragment, and does nothing when the fragment
        // is detached.
        if ( getAttachedActivity()!= null ) getAttachedActivity().finish();
    }
}
