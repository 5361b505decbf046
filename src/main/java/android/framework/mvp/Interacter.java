/*
 * Empty marker interface for interacter types; it declares no methods.
 */
package android.framework.mvp;

public interface Interacter {
}
