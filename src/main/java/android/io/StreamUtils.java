/*
 * Drains an InputStream into a String or a byte array, reading in chunks of 2048 into growable
 * Apache HTTP buffers. The String variants differ in decoding: one uses the platform default
 * charset, the other a given charset with UTF-8 as default. Each method closes the stream it is
 * given and returns null on null input or a read failure, which is only logged.
 */
package android.io;

import android.assist.Assert;
import android.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;

/**
 * InputStream工具类
 */
public class StreamUtils {
    private static String TAG = "StreamUtils";

    /**
     * 将未知数组的文本内容转换成字符串
     * @param inStream
     */
    public static String getContent(InputStream inStream) {
        String text = null;
        if (null != inStream) {
            StringBuilder sbJson = new StringBuilder();
            BufferedInputStream binStream = null;
            try {
                binStream = new BufferedInputStream(inStream);
                int len = 0;
                int bufflen = 2048;
                byte[] buff = new byte[bufflen];
                // Bytes are gathered whole before decoding, so multi-byte characters split across
                // chunks still decode correctly.
                ByteArrayBuffer bytes = new ByteArrayBuffer(bufflen);
                while ((len = binStream.read(buff, 0, bufflen)) != -1) {
                    bytes.append(buff, 0, len);
                }
                // new String without a charset decodes with the platform default.
                sbJson.append(new String(bytes.buffer(), 0, bytes.length()));

                text = sbJson.toString();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    // Closing the buffered wrapper also closes inStream.
                    if(binStream!=null)
                        binStream.close();
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
        return text;
    }

    /**
     * 用于返回 返回的HTTP 实体内容
     * @param tempStream
     * @param contentLenght 实体内容长度，切忌默认为2048导致的重申容量，此值基本来自于http返回头 Content-Length
     * @param charSet
     * @return
     */
    public static String getContent(InputStream tempStream, int contentLenght, String charSet) {
        String text = null;
        if(null != tempStream) {
            Reader reader = null;
            try {
                // A null or empty charSet falls back to UTF-8.
                reader = new BufferedReader(new InputStreamReader(tempStream, Assert.notEmpty(charSet)?charSet:"utf-8"), 2048);
                // contentLenght only sizes the initial buffer; longer content still grows it.
                CharArrayBuffer buffer = new CharArrayBuffer(contentLenght);
                char[] tmp = new char[2048];
                int l;
                while ((l = reader.read(tmp, 0, 2048)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                text = buffer.toString();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if(reader!=null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
        return text;
    }

    public static byte[] getContent(InputStream instream, int contentLenght) {
        final byte[] byteArray;
        // A non-positive length returns null without reading, even when the stream has data.
        if (instream != null && contentLenght > 0) {
            try {
                ByteArrayBuffer buffer = new ByteArrayBuffer(
                        contentLenght);
                byte[] tmp = new byte[2048];
                int l;
                while ((l = instream.read(tmp, 0, 2048)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                byteArray = buffer.toByteArray();
            } catch(Exception e) {
                Log.e(TAG, e);
                // A read failure returns null; the finally block still closes the stream.
                return null;
            } finally {
                try {
                    if(instream!=null) {
                        instream.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
            return byteArray;
        } else {
            // the stream is closed even when nothing is read
            try {
                if(instream!=null) {
                    instream.close();
                }
            } catch (Exception e) {
                Log.v(TAG, e);
            }
            return null;
        }
    }
}
