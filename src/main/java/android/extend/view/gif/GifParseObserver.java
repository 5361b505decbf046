/*
 * Declares one callback, onParsed, receiving a boolean flag and an integer.
 */
package android.extend.view.gif;

public interface GifParseObserver {
	public void onParsed(boolean full, int size);
}
