/*
 * Decides for each ZIP entry whether it is accepted, returning true to keep it.
 */
package android.compress;

import java.util.zip.ZipEntry;

public interface ZipFileFilter {

    boolean accept(ZipEntry zipEntry);

}
