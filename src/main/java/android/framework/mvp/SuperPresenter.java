/*
 * Base presenter holding its view weakly; mViewReference.get() returns null once the view is
 * collected.
 */
package android.framework.mvp;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类, 以弱引用持有视图(Activity/Fragment), 不阻止其回收
 */
public abstract class SuperPresenter<V> implements Presenter {

    protected final WeakReference<V> mViewReference;

    protected SuperPresenter(V view) {
        mViewReference = new WeakReference<V>(view);
    }
}
