/*
 * Enta that carries a file path alongside the pulled content.
 */
package android.framework.pullover;

public class HTTPEnta<E> extends Pullover.Enta<E> {
    public String mFilePath;

    public HTTPEnta(E content, Pullover.OnPullListener<E> pullListener) {
        super(content, pullListener);
    }

}
