/*
 * Shows the about screen: a navigation bar whose left side closes the activity, and one text block
 * with the app name and version details. The layout is set in onCreate. onPrepareView then fills
 * the views annotated with FindView, so it relies on that layout.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.framework.context.SuperActivity;
import android.framework.module.VersionUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends SuperActivity {

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.tv_about_version)
    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftLabel(R.string.title_about);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Produces three lines: the app name; then the version label with the version name and
        // Plugin.getVersion() in parentheses; then Build with the version code. For example: name,
        // version label 2.1.0 (7), Build 42.
        mTvVersion.setText(String.format("%s\n%s %s (%s)\nBuild %d", getString(R.string.app_name), getString(R.string.label_version),
                VersionUtils.getAppVersionName(), Plugin.getVersion(), VersionUtils.getAppVersionCode()));
    }
}
