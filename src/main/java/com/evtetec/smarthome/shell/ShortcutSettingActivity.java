/*
 * Offers one button that adds a launcher shortcut labelled with the one-key-unlock string and then
 * closes the screen. The navigation bar's left button also closes it. The bar gets its own inline
 * listener in onPrepareView, while the create button is handled in this class's onClick.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.framework.E;
import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.util.LauncherUtil;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * 一键开锁快捷方式设置
 */
@SetOnClickListener(R.id.btn_create)
public class ShortcutSettingActivity extends SuperActivity implements View.OnClickListener {

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.btn_create)
    private Button mBtnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shortcut_set);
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
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftLabel(R.string.label_one_key_unlock);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        // This listener is separate from onClick, so onClick only needs the create case.
        mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create: {
                // The application context from E is used, not this activity. The icon id comes
                // from Host.getDrawableId, given the name widget_bg_def and R.drawable.icon.
                LauncherUtil.createShortcut(E.sAppContext, getString(R.string.label_one_key_unlock),
                        Host.getDrawableId("widget_bg_def",R.drawable.icon));
                // Closes right after the create call, so one tap creates one shortcut request and
                // leaves.
                finish();
            }
            break;
        }
    }
}
