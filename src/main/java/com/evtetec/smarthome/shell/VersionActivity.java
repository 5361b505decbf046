/*
 * Shows the description from a VersionEntity passed in the launch extras under the key
 * version_entity, with confirm and cancel buttons. Confirm hands the entity to
 * AppClientService.startDownloadNewAPK, shows a downloading toast and closes the screen. Cancel
 * only closes the screen.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.extend.view.module.ToastConsole;
import android.framework.entity.VersionEntity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;

@SetOnClickListener({R.id.btn_confirm, R.id.btn_cancel})
public class VersionActivity extends BranchManagerActivity implements View.OnClickListener {
    private static final String TAG = "VersionActivity";
    private VersionEntity mVersionEntity;

    @FindView(R.id.tv_content)
    private TextView mVersionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_version);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Gives null when the extra is absent.
        mVersionEntity = extraBundle.getParcelable("version_entity");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // Text is set only when the entity, a non-empty description and the view all exist.
        // Otherwise the layout's own text stays.
        if (mVersionEntity != null && Assert.notEmpty(mVersionEntity.description) && mVersionContent != null) {
            mVersionContent.setText(mVersionEntity.description);

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_confirm) {
            // Passes the entity from onPrepareData as it is. The toast and finish run right after
            // the call.
            AppClientService.startDownloadNewAPK(mVersionEntity);
            ToastConsole.show(R.string.toast_downloading_apk);
            finish();
        } else if (viewId == R.id.btn_cancel) {
            finish();
        }

    }
}
