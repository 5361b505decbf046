/*
 * Presenter base that fixes the view type of SuperPresenter to SuperActivity; subclasses pass in
 * the activity.
 */
package android.framework.mvp;

import android.framework.context.SuperActivity;

public abstract class ActivityPresenter extends SuperPresenter<SuperActivity> {

    protected ActivityPresenter(SuperActivity view) {
        super(view);
    }
}
