/*
 * Presenter base that fixes the view type of SuperPresenter to SuperFragment; subclasses pass in
 * the fragment.
 */
package android.framework.mvp;

import android.framework.fragment.SuperFragment;

public abstract class FragmentPresenter extends SuperPresenter<SuperFragment> {

    protected FragmentPresenter(SuperFragment view) {
        super(view);
    }
}
