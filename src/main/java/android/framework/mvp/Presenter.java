/*
 * Empty marker interface for presenters; it declares no methods.
 */
package android.framework.mvp;

public interface Presenter {
}
