/*
 * Runs HTTP requests through the Apache HttpClient and turns each response into a stream, bytes, a
 * string, a JSON object, an XML document or a saved file. Every reading method starts from
 * execute, which swallows network failures after logging them and showing a toast for some, so
 * failures reach callers as a null result or false rather than as exceptions. Gzip bodies are
 * detected from the Content-Encoding header and unpacked before any reading. getJSONObject builds
 * on getString, getDocument on getByteArray, and download on getInputStream plus FileUtils.write.
 */
package android.network.tcpudp;

import android.assist.Assert;
import android.assist.DocUtils;
import android.extend.view.module.ToastConsole;
import android.framework.R;
import android.framework.builder.FilePathBuilder;
import android.io.FileUtils;
import android.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Socket操作的基本公共业务处理
 */
public final class SocketUtils {

    /** 日志输出标志 */
    private static final String TAG = "SocketHelper";

    /** HTTP连接超时(毫秒) */
    public static final int TIMEOUT_CONNECTION = 30 * 1000;

    /** HTTP数据读取超时(毫秒) */
    public static final int TIMEOUT_READ = 60 * 1000;

    /** Accept-Encoding 数据流解码属性 */
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /** Content-Encoding 数据流编码属性 */
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /** gzip编码标记(会使用此压缩方式) */
    public static final String ENCODING_GZIP = "gzip";

    /**
     * 创建HTTP请求参数
     * 
     * @param connTimeOut
     *            连接超时时间(毫秒)
     * @param readTimeOut
     *            数据读取超时时间(毫秒)
     * @return HTTP请求参数对象
     */
    public final static HttpParams createHttpParams(int connTimeOut, int readTimeOut) {

        // A timeout of -1 selects the default, so createHttpParams(-1, 5000) gives a 30000 ms
        // connect timeout and a 5000 ms read timeout; any other value, zero included, is passed
        // through unchanged.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, (connTimeOut == -1) ? TIMEOUT_CONNECTION
                : connTimeOut); // 设置客户端连接HTTP服务器超时时间
        HttpConnectionParams.setSoTimeout(params, (readTimeOut == -1) ? TIMEOUT_READ : readTimeOut); // 设置客户端读取HTTP服务器返回数据超时时间

        return params;
    }

    /**
     * 执行HTTP请求操作
     * 
     * @param request
     *            HTTP请求对象
     * @return HTTP返回对象
     */
    public final static HttpResponse execute(HttpRequestBase request) {
        HttpResponse httpResponse = null;
        try {
            // A null or already aborted request never touches the network, and the method then
            // returns null.
            if (request != null && !request.isAborted()) {
                // A new client is built for each call, so no pooled connections or cookies carry
                // over from one request to the next.
                httpResponse = createHttpClient().execute(request);
            }
        } catch (HttpHostConnectException e) {
            // HttpHostConnectException is a subclass of SocketException, so this handler must stay
            // ahead of the SocketException one below or its specific toast would never show.
            Log.e(TAG, e);
            ToastConsole.show(R.string.toast_error_host_connect);
        } catch (ConnectTimeoutException e) {
            Log.e(TAG, e);
            ToastConsole.show(R.string.toast_error_connect_timeout);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e);
            ToastConsole.show(R.string.toast_error_socket_timeout);
        } catch (SocketException e) {
            Log.e(TAG, e);
            ToastConsole.show(R.string.toast_error_socket);
        } catch (Exception e) {
            // Any other failure, such as a protocol error, is only logged and shows no toast.
            Log.e(TAG, e);
        }
        
        return httpResponse;
    }

    /**
     * 取得指定请求的返回数据流
     * 
     * @param request
     *            Socket请求对象
     * @param progressMessage
     *            进度信息
     * @return Socket返回数据流，请注意stream.close()关闭连接
     */
    public final static InputStream getInputStream(HttpRequestBase request, FileUtils.ProgressMessage progressMessage) {
        InputStream inputstream = null;

        // A null response means execute skipped or failed the request, and the method then returns
        // a null stream.
        HttpResponse respones = execute(request);
        if (respones != null) {
            HttpEntity entity = respones.getEntity();
            if (entity != null) {
                if (progressMessage != null) {
                    // The length is recorded before reading starts so that progress can be
                    // reported against it; an unknown length becomes 2048.
                    progressMessage.contentLenght = getContentLenght(entity);
                }

                try {
                    // 判断是否为GZIP压缩格式，进行处理
                    if (isGzipEncoding(respones)) {
                        // The GZIPInputStream constructor reads the gzip header at once, so a body
                        // marked gzip but not compressed throws here, is logged, and the method
                        // returns null.
                        inputstream = new GZIPInputStream(entity.getContent(), 2048);
                    } else {
                        inputstream = entity.getContent();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }

        // The caller owns the returned stream and must close it to release the connection.
        return inputstream;
    }

    /**
     * 取得指定请求的返回数据(字节方式)
     * 
     * @param request
     *            Socket请求对象
     * @return Socket返回值
     */
    public final static byte[] getByteArray(HttpRequestBase request) {
        byte[] byteArray = null;

        HttpResponse respones = execute(request);
        if (respones != null) {
            HttpEntity entity = respones.getEntity();
            // A null entity is rejected, and so is a declared length of Integer.MAX_VALUE or more;
            // an unknown length of -1 passes.
            if (checkContentLenght(entity)) {

                InputStream instream = null;
                try {
                    InputStream tempStream = entity.getContent();
                    if (tempStream != null) {
                        // 判断是否为GZIP压缩格式，进行处理
                        if (isGzipEncoding(respones)) {
                            instream = new GZIPInputStream(tempStream, 2048);
                        } else {
                            instream = new BufferedInputStream(tempStream, 2048);
                        }

                        ByteArrayBuffer buffer = new ByteArrayBuffer(2048);
                        byte[] tmp = new byte[2048];
                        int length = -1;
                        // The buffer grows as data arrives, so the declared content length plays
                        // no part in sizing the result.
                        while ((length = instream.read(tmp, 0, 2048)) != -1) {
                            buffer.append(tmp, 0, length);
                        }

                        // An empty body yields a zero-length array rather than null.
                        byteArray = buffer.toByteArray();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                } finally {
                    // 数据读入完毕后，关闭数据流，取消连接
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (Exception e) {
                            Log.v(TAG, e);
                        }
                    }
                }
            }
        }

        return byteArray;
    }

    /**
     * 取得指定请求的返回数据(字符方式)
     * 
     * @param request
     *            Socket请求对象
     * @return Socket返回值
     */
    public final static String getString(HttpRequestBase request) {
        String strResult = null;

        HttpResponse respones = execute(request);
        if (respones != null) {
            HttpEntity entity = respones.getEntity();
            if (checkContentLenght(entity)) {

                Reader reader = null;
                try {
                    InputStream tempStream = entity.getContent();
                    if (tempStream != null) {
                        // The charset comes from the Content-Type header, and it is null when the
                        // header names none.
                        String charSet = EntityUtils.getContentCharSet(entity);
                        // 判断是否为GZIP压缩格式，进行处理
                        if (isGzipEncoding(respones)) {
                            // The body is decompressed before any characters are decoded, because
                            // the charset applies to the unpacked bytes.
                            tempStream = new GZIPInputStream(tempStream, 2048);
                        }

                        if (!Assert.notEmpty(charSet)) {
                            // With no charset declared, the body is read as UTF-8; an unsupported
                            // declared name makes InputStreamReader throw, which is logged and
                            // leaves the result null.
                            charSet = "utf-8";
                        }
                        reader = new BufferedReader(new InputStreamReader(tempStream, charSet),
                                2048);

                        CharArrayBuffer buffer = new CharArrayBuffer(2048);
                        char[] tmp = new char[2048];
                        int length = -1;
                        while ((length = reader.read(tmp, 0, 2048)) != -1) {
                            buffer.append(tmp, 0, length);
                        }

                        // An empty body gives an empty string, which getJSONObject then treats as
                        // no data.
                        strResult = buffer.toString();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            Log.v(TAG, e);
                        }
                    }
                }
            }
        }

        return strResult;
    }

    /**
     * 取得指定请求的返回数据(JSON格式)
     * 
     * @param request
     *            Socket请求对象
     * @return Socket返回值
     */
    public final static JSONObject getJSONObject(HttpRequestBase request) {
        JSONObject json = null;

        String strJson = getString(request);
        // A null or empty string means no data or a failed request, and no parse is attempted.
        if (Assert.notEmpty(strJson)) {
            try {
                json = new JSONObject(strJson);
            } catch (Exception e) {
                Log.e(TAG, e);

                // Only a parse failure shows this toast, because network failures were already
                // reported by execute.
                ToastConsole.show(R.string.toast_error_json);
            }
        }
        return json;
    }

    /**
     * 取得指定请求的返回数据(XML格式)
     * 
     * @param request
     *            Socket请求对象
     * @return Socket返回值
     */
    public final static Document getDocument(HttpRequestBase request) {
        Document doc = null;

        byte[] byteArray = getByteArray(request);
        // A null or empty byte array, from a failed request or an empty body, leaves the result
        // null.
        if (byteArray != null && byteArray.length > 0) {
            try {
                doc = DocUtils.parse(new ByteArrayInputStream(byteArray));
            } catch (Exception e) {
                Log.e(TAG, e);

                ToastConsole.show(R.string.toast_error_xml);
            }
        }
        return doc;
    }

    /**
     * 下载指定请求的返回数据到文件(先写入临时文件，成功后再重命名)
     * 
     * @param request
     *            Socket请求对象
     * @param filePath
     *            目标文件路径
     * @return true:下载成功
     */
    public final static boolean download(HttpRequestBase request, String filePath) {

        boolean result = false;
        if (Assert.notEmpty(filePath)) {
            // The temporary path is built from a "temp" segment and a file name made of the
            // current time in milliseconds with ".tmp" added.
            FileUtils.ProgressMessage progressMessage = new FileUtils.ProgressMessage(FilePathBuilder.create()
                    .append("temp").append(System.currentTimeMillis() + ".tmp").toFilePath());

            // getInputStream runs first as an argument, so it sets contentLenght on
            // progressMessage before FileUtils.write reads it.
            boolean tempResult = FileUtils.write(getInputStream(request, progressMessage), progressMessage);
            File tempFile = new File(progressMessage.filePath);

            if (tempResult) {
                if (tempFile.exists()) {
                    // Success depends on renameTo, which returns false instead of throwing when
                    // the move cannot be done.
                    result = tempFile.renameTo(new File(filePath));
                }
            }

            // After a successful rename the temporary path no longer exists, so this delete only
            // removes a leftover file when the download or the rename failed.
            tempFile.delete();
        }

        return result;
    }

    /**
     * 判断返回对象，是否采用GZIP数据流格式
     * 
     * @param respones
     * @return
     */
    public final static boolean isGzipEncoding(HttpResponse respones) {
        boolean result = false;
        if (respones != null) {
            // Only the first Content-Encoding header is checked.
            Header[] encodingHeaders = respones.getHeaders(HEADER_CONTENT_ENCODING);
            if (Assert.notEmpty(encodingHeaders) && encodingHeaders[0] != null) {
                String encodingValue = encodingHeaders[0].getValue();
                if (Assert.notEmpty(encodingValue)) {
                    // The match is a lowercase substring test, so "GZIP" and "x-gzip" both count
                    // as gzip.
                    result = encodingValue.toLowerCase().contains(ENCODING_GZIP);
                }
            }
        }

        return result;
    }

    /**
     * 取得实际数据流长度信息，长度未知时返回默认值2048
     * 
     * @param entity
     * @return
     */
    public final static long getContentLenght(HttpEntity entity) {
        // HttpEntity reports -1 when the length is unknown; -1 and 0 both become 2048, while 5000
        // stays 5000.
        long contentLength = entity.getContentLength();
        if (contentLength <= 0) {
            contentLength = 2048L;
        }

        return contentLength;
    }

    /**
     * 判断数据流长度是否在合理范围
     * 
     * @param entity
     * @return true:正常
     */
    public final static boolean checkContentLenght(HttpEntity entity) {
        // An unknown length of -1 counts as acceptable here, so chunked responses are still read.
        return (entity != null && entity.getContentLength() < Integer.MAX_VALUE);
    }

    /**
     * 创建通用Socket请求对象
     * 
     * @return
     */
    private final static AbstractHttpClient createHttpClient() {
        // A DefaultHttpClient with its default parameters, built fresh on each call from execute.
        return new DefaultHttpClient();
    }
}
