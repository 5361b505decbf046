/*
 * Starts the app's UNLOCK_ACTION service with the launch extras, sends this task and the main
 * activity's task to the back, and finishes without setting any layout.
 */
package com.evtetec.smarthome.shell;

import android.app.Activity;
import android.assist.Assert;
import android.content.Intent;
import android.framework.E;
import android.framework.IRuntime;
import android.os.Bundle;

public class UnlockEmptyActivity extends Activity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent unlockIntent = new Intent("com.evtetec.smarthome.UNLOCK_ACTION");
        // Limits the implicit service intent to this app's package. Newer Android versions reject
        // implicit service intents that have no package.
        unlockIntent.setPackage(IRuntime.getPackageName());

        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            Bundle bundle = activityIntent.getExtras();
            // Copies the extras only when the bundle is not empty.
            if (Assert.notEmpty(bundle)) {
                unlockIntent.putExtras(bundle);
            }
        }
        startService(unlockIntent);
        moveTaskToBack(true);
        // Skipped when the main activity is missing or already finishing.
        if (E.sMainActivity != null && !E.sMainActivity.isFinishing()) {
            E.sMainActivity.moveTaskToBack(true);
        }
        finish();
    }
}
