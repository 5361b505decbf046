/*
 * Inflates a panel, places the entrance index fragment held in mEntranceIndexFragment into it, and
 * routes navigation bar clicks, activity results and back key releases to that child. The
 * navigation bar is set up in onPrepareView before the child is added. The right button and the
 * second right button each pass the click to the child first and then open the profile screen or
 * the visitor pass screen.
 */
package com.evtetec.smarthome.entrance;

import android.content.Intent;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.MeActivity;
import com.evtetec.smarthome.wxapi.VisitorPassActivity;

public class MainLittleFragment extends ViewFragment {
    private static final String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is discarded in favour of this layout, which must contain
        // panel_fragment for the transaction in onPrepareView.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_main_little, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        // mEntranceIndexFragment must already be set whenever a navigation bar exists, because
        // initNavigationBar hands the bar to it directly.
        initNavigationBar();

        // Without a fragment manager the child is never added and the panel stays empty.
        FragmentManager fragmentManager = iFragmentManager();
        if (fragmentManager != null) {
            // commitAllowingStateLoss lets the add go through even after state has been saved, but
            // the add can then be lost if the activity is restored.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.panel_fragment, mEntranceIndexFragment, EntranceIndexFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to the child after the parent has handled it.
        if (mEntranceIndexFragment != null) {
            mEntranceIndexFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, ">>: onSaveInstanceState");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key goes to the child, and a true from the child consumes the event;
        // otherwise, and for every other key, the parent's onKeyUp decides.
        return keyCode == KeyEvent.KEYCODE_BACK
                && mEntranceIndexFragment != null
                && mEntranceIndexFragment.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initNavigationBar() {
        // With no navigation bar, no buttons are wired and the child never receives a bar.
        if (mNavigationBar != null) {
            mEntranceIndexFragment.setNavigationBar(mNavigationBar);

            mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button only forwards the click to the child and opens nothing
                    // itself.
                    if (mEntranceIndexFragment != null) {
                        mEntranceIndexFragment.onLeftClicked(v);
                    }
                }
            });

            mNavigationBar.setRightIcon(R.drawable.icon_top_user_normal);
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEntranceIndexFragment != null) {
                        mEntranceIndexFragment.onRightClicked(v);
                    }

                    // The profile screen opens even when the child is null, after the child, if
                    // present, has had the click.
                    Intent meIntent = new Intent(getAttachedActivity(), MeActivity.class);
                    startActivity(meIntent);
                }
            });

            mNavigationBar.setRightSecondIcon(R.drawable.icon_top_grant_normal);
            mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEntranceIndexFragment != null) {
                        mEntranceIndexFragment.onRightSecondClicked(v);
                    }

                    Intent visPassIntent = new Intent(getAttachedActivity(), VisitorPassActivity.class);
                    startActivity(visPassIntent);
                }
            });
        }
    }
}
