/*
 * Compresses a single file with GZIP in plain Java, and declares native routines for listing and
 * extracting ZIP archives. The one-argument gzip overloads choose a temporary destination and
 * delegate to the two-argument forms, returning that path only on success. The String pair
 * converts its paths to File objects for the File pair, which streams the source through a GZIP
 * stream. The static block asks Utility to load the "zip" library before any member of the class
 * is used.
 */
package android.compress;

import android.assist.Assert;
import android.assist.Utility;
import android.framework.builder.FilePathBuilder;
import android.io.FileUtils;
import android.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class Zip {

    private static final String TAG = "Zip";

    static {
        // getZipEntries and unZip have no Java body, so this load runs at class initialization,
        // before either can be called.
        Utility.loadLibrary("zip");
    }

    /****************************************************************************************************
     * gzip
     ****************************************************************************************************/
    public static String getTempGZipFilePath() {
        // The path is built from the pieces "temp", the current time in milliseconds and ".tmp",
        // so two calls in the same millisecond supply identical pieces.
        return FilePathBuilder.create()
                .append("temp").append(Long.toString(System.currentTimeMillis())).append(".tmp")
                .toFilePath();
    }

    /**
     * 生成.tmp临时文件
     * @param srcFilePath 源文件路径
     * @return 返回临时文件路径，失败返回null
     */
    public static String gzip(String srcFilePath) {
        String tempDesGZipFilePath = getTempGZipFilePath();
        boolean result = gzip(srcFilePath, tempDesGZipFilePath);
        return (result ? tempDesGZipFilePath : null);
    }

    /**
     * 生成.tmp临时文件
     * @param srcFile 源文件的文件对象
     * @return 返回临时文件路径，失败返回null
     */
    public static String gzip(File srcFile) {
        String tempDesGZipFilePath = getTempGZipFilePath();
        boolean result = gzip(srcFile, new File(tempDesGZipFilePath));
        return (result ? tempDesGZipFilePath : null);
    }

    public static boolean gzip(String srcFilePath, String desGZipFilePath) {
        boolean result = false;
        if (Assert.notEmpty(srcFilePath) && Assert.notEmpty(desGZipFilePath)) {
            result = gzip(new File(srcFilePath), new File(desGZipFilePath));
        }
        return result;
    }
    
    public static boolean gzip(File srcFile, File desGZipFile) {
        boolean result = false;
        // A source that FileUtils reports as missing returns false before any destination stream
        // is opened.
        if (FileUtils.exists(srcFile)) {
            GZIPOutputStream outGzip = null;
            BufferedInputStream srcIn = null;
            try {
                // The destination is opened first, so it is created or truncated even if opening
                // the source then throws.
                outGzip = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(desGZipFile)));
                srcIn = new BufferedInputStream(new FileInputStream(srcFile));
                byte[] buf = new byte[2048];
                int len;
                // read returns -1 only at end of stream, and len may be below the buffer size; for
                // example, a 5000-byte file typically goes through as 2048, 2048 and 904 bytes.
                while ((len = srcIn.read(buf, 0, buf.length)) != -1) {
                    outGzip.write(buf, 0, len);
                }
                // finish writes the remaining compressed data and the GZIP trailer, and flush
                // pushes buffered bytes to the file; result becomes true only after both succeed.
                outGzip.finish();
                outGzip.flush();
                result = true;
            } catch (Exception e) {
                Log.e(e);
            } finally {
                // Each stream is closed in its own try, so a failed close still lets the other
                // close; close errors are only logged and leave result unchanged.
                if (outGzip != null) {
                    try {
                        outGzip.close();
                    } catch (IOException e) {
                        Log.v("Zip", e);
                    }
                }
                if (srcIn != null) {
                    try {
                        srcIn.close();
                    } catch (IOException e) {
                        Log.v("Zip", e);
                    }
                }
            }
        }
        return result;
    }

    /****************************************************************************************************
     * unzip
     ****************************************************************************************************/
    public native static ArrayList<String> getZipEntries(String zipFilePath, String encoding);

    // Implemented natively in the loaded library; its boolean return is the only success signal
    // visible here.
    public native static boolean unZip(String zipFilePath, String desDirPath, String charsetName, String encoding);

}
