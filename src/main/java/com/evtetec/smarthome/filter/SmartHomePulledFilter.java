/*
 * Inspects each pulled result entity and reacts to some negative result codes: it shows the
 * message and exits the process, logs it, downloads and installs an APK for a version entity, or
 * forces a new login through Session. The return value tells the Pullover caller whether the
 * entity was handled. It is true only in the branches that act, and false for null entities,
 * unmatched codes and result -3.
 */
package com.evtetec.smarthome.filter;

import android.assist.Assert;
import android.extend.view.module.ToastConsole;
import android.framework.IRuntime;
import android.framework.entity.PullEntity;
import android.framework.entity.VersionEntity;
import android.framework.module.VersionUtils;
import android.framework.pullover.Pullover;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtetec.smarthome.module.Session;

public class SmartHomePulledFilter implements Pullover.PulledFilter {
    
    private static final String TAG = "SmartHomePulledFilter";
    
	@Override
	public boolean accept(PullEntity entity) {
        boolean result = false;
        if (entity != null) {
            if (entity.result == -1) {
                String name = entity.message;
                ToastConsole.show(name);
                // The exit is posted to the main looper 500 ms later, so the toast queued just
                // above is shown before the process ends.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 500);
                result = true;
            } else if (entity.result == -3) {
                Log.d(TAG, ">>>: " + entity.message);
            } else if(entity.result == -2){
                if (Assert.isInstanceOf(VersionEntity.class, entity)) {
                    VersionEntity versionEntity = (VersionEntity) entity;
                    // An update starts only while the main activity is not finished and
                    // VersionUtils reports that an update is needed. Otherwise result stays false,
                    // even for result -2.
                    if (!IRuntime.isMainActivityFinish() && VersionUtils.needToUpdate(versionEntity)) {
                        VersionUtils.downloadApk(versionEntity, new VersionUtils.OnAPKDownloadListener() {
                            @Override
                            public void onFinished(VersionEntity meta) {
                                // Installation waits for the download listener to report
                                // completion.
                                VersionUtils.installApk(versionEntity);
                            }
                        });
                        result = true;
                    }
                }
            } else if (entity.result == -5 || entity.result == -6) {
                // Results -5 and -6 share this branch. Session.forceLogin is called and the entity
                // counts as handled.
                Log.e(TAG, "******* look at me: force login by -6 ********");
                Session.forceLogin();
                result = true;
            }
        }
        return result;
	}
    
}
