/*
 * Hosts the registration flow in a fragment container. It puts a RegisterFragment in fl_container
 * and tracks the fragment back stack through a listener. That count lets the home button pop one
 * step of the flow, and it hands control to the default handling once nothing is left to pop.
 */
package com.evtetec.smarthome.shell;

import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.register.RegisterFragment;

public class RegisterActivity extends SuperActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Mirrors the fragment manager's back stack entry count and is updated only by
     * onBackStackChanged. It starts at 0.
     */
    private int backStackCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comm_container);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        RegisterFragment fragment = new RegisterFragment();
        FragmentManager fm = iSupportFragmentManager();
        if (fm != null) {
            // The listener is added before the first transaction so the count follows every later
            // change to the back stack.
            fm.addOnBackStackChangedListener(this);
            fm.beginTransaction()
                    .replace(R.id.fl_container, fragment, RegisterFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home with entries on the back stack pops one and consumes the event. For
                // example, a count of 2 leaves 1, and the next change updates backStackCount.
                if (backStackCount > 0) {
                    FragmentManager fm = iSupportFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                    handled = true;
                    break;
                }
                // 回退栈为空时继续执行 default
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fm = iSupportFragmentManager();
        if (fm != null) {
            // The count is read again on every change, so pops from the back key are tracked as
            // well as pops from home.
            backStackCount = fm.getBackStackEntryCount();
        }
    }
}
