/*
 * Hosts MeFragment under a navigation bar. The intent extras, with "__from" set to 2, become the
 * fragment's arguments. Preparing the view sets up the bar and puts the fragment into
 * panel_fragment. The back button finishes the activity, and both right buttons pass their clicks
 * to the fragment.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.MeFragment;
import com.evtetec.smarthome.view.NavigationBar;

public class MeActivity extends MainManagerActivity {
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    /**
     * Created once in the constructor, so this activity only ever shows this single fragment
     * instance.
     */
    private final MeFragment mMeFragment;

    public MeActivity() {
        mMeFragment = new MeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Marks the caller as 2 in the same extras bundle that becomes the fragment's arguments.
        extraBundle.putInt("__from", 2);
        // Arguments are set while the fragment is not yet added, because setArguments throws for a
        // fragment whose state is saved.
        mMeFragment.setArguments(extraBundle);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        initNavigationBar();
        // The fragment gets the navigation bar so it can drive the bar's right-hand buttons
        // itself.
        mMeFragment.setNavigationBar(mNavigationBar);

        FragmentManager fragmentManager = iSupportFragmentManager();
        if (fragmentManager != null) {
            // replace, not add, so panel_fragment holds only MeFragment even when the view is
            // prepared again.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.panel_fragment, mMeFragment, MeFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    private void initNavigationBar() {
        if (mNavigationBar != null) {
            mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
            mNavigationBar.setLeftLabel(R.string.main_navigation_me);
            mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity has no right-button action of its own. Both right buttons only
                    // forward the click view to MeFragment.
                    mMeFragment.onRightClicked(v);
                }
            });
            mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeFragment.onRightSecondClicked(v);
                }
            });
        }
    }
}
