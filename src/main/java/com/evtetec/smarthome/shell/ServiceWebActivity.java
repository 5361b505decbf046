/*
 * Shows a web page in a WebFragment whose arguments come from the "url" and "serviceName" intent
 * extras. Key release events go to the fragment first, and a release it handles never reaches the
 * activity's own key handling. Press events and all other cases take the normal dispatch path.
 */
package com.evtetec.smarthome.shell;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.service.WebFragment;

public class ServiceWebActivity extends SuperForegroundActivity {
    private WebFragment webFragment;
    private String url;
    private String serviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

        // Both extras may be null, and they are passed to the fragment as they are.
        url = getIntent().getStringExtra("url");

        serviceName = getIntent().getStringExtra("serviceName");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        FragmentManager fm = iSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction aboutTrans = fm.beginTransaction();
            // A new fragment is created on each prepare and replaces whatever is in fl_container,
            // so it always gets the current url and serviceName.
            webFragment = new WebFragment();
            Bundle b = new Bundle();
            b.putString("url",url);
            b.putString("serviceName", serviceName);
            webFragment.setArguments(b);
            aboutTrans.replace(R.id.fl_container, webFragment, WebFragment.class.getName());
            aboutTrans.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Only key release events go to the fragment first. Press events always take the normal
        // dispatch path.
        if(event.getAction() == KeyEvent.ACTION_UP && webFragment != null) {
            boolean succ = webFragment.dispatchKeyEvent(event);
            if(succ) {
                // When the fragment handles the release, super is skipped, so the activity's
                // onKeyUp never runs. A back release the page consumes therefore does not finish
                // this activity.
                handled = false;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
}
