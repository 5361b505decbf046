/*
 * Model contract with a single method that receives the Activity to attach to.
 */
package android.framework.mvp;

import android.app.Activity;

public interface Modeler {
    void attach(Activity activity);
}
