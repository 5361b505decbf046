package android.network.http;

import android.assist.Assert;
import android.log.Log;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Here are most common HTTPEntity implementations:
 * 
 * 1.StringEntity - an entity that is based on a java.lang.String object and is
 * used for sending string content.
 * 
 * 2.InputStreamEntity - an entity that obtains content from a stream. This
 * class is appropriate for the content of unknown size and should be used with
 * care.
 * 
 * 3.ByteArrayEntity - an HTTP entity whose content is retrieved from a byte
 * array.
 * 
 * 4.FileEntity - an entity that is based on a java.io.File object
 * and is used for sending the contents of the file directly from the file
 * system.
 * 
 * 5.SerializableEntity - an entity that may be used for
 * sending java objects (serialized). This class should be reserved for testing
 * and development purposes only.
 * 
 * 6.MultipartEntity - a complex entity that
 * comprises multiple parts, such as a string part, a file part, etc.
 * 
 */

@Keep
public class HTTPPostParameterBuilder extends MultipartEntity {
    private static final String TAG = "HTTPPostParameterBuilder";

    /**
     * Private, so instances come only from create and createWithMap.
     */
    private HTTPPostParameterBuilder() {
        super();
    }

    /**
     * Appends post parameters.
     *
     * @param key         = Data key
     * @param originValue = Data original value
     * @return HTTPPostParameterBuilder the current instance
     */
    public <V> HTTPPostParameterBuilder append(String key, V originValue) {
        return append(key, originValue, false);
    }

    /**
     * Appends post parameters
     *
     * @param key         = Data key
     * @param originValue = Data original value
     * @param needToCompress unused
     * @return HTTPPostParameterBuilder the current instance
     */
    @SuppressWarnings("unchecked")
    public <V> HTTPPostParameterBuilder append(String key, V originValue, boolean needToCompress) {
        // Parts with an empty key or a null value are silently dropped.
        if (Assert.notEmpty(key) && null != originValue) {
            // A ContentBody is added unchanged, so the caller controls its MIME type and charset.
            if (Assert.isInstanceOf(ContentBody.class, originValue)) {
                this.addPart(key, (ContentBody) originValue);
            } else if (originValue instanceof File) {
                // Files are always sent with the generic binary type, whatever their content.
                FileBody fileBody = new FileBody((File) originValue, "application/octet-stream");
                this.addPart(key, fileBody);
            } else {
                try {
                    // Any other value is sent as UTF-8 text from toString; for example, Integer 5
                    // becomes "5".
                    this.addPart(key, new StringBody((null != originValue ? originValue.toString() : ""),
                            Charset.forName("utf-8")));
                } catch (Exception e) {
                    // On failure the error is only logged and the part is left out, so the request
                    // is sent without that field.
                    Log.e(TAG, e);
                }
            }
        }
        return this;
    }

    public MultipartEntity toMultipartEntity() {
        // Returns this same instance, so later appends also change the returned entity.
        return this;
    }

    public static HTTPPostParameterBuilder create() {
        return new HTTPPostParameterBuilder();
    }

    /**
     * A null map gives an empty builder.
     */
    public static HTTPPostParameterBuilder createWithMap(ArrayMap<String, Object> params) {
        HTTPPostParameterBuilder postParameterBuilder = new HTTPPostParameterBuilder();
        if (null != params) {
            Set<Map.Entry<String, Object>> paramSet = params.entrySet();
            for (Map.Entry<String, Object> paramEntity : paramSet) {
                // Each entry goes through the same skip rules as append. Parts follow the map's
                // iteration order, which for ArrayMap need not match insertion order.
                postParameterBuilder.append(paramEntity.getKey(), paramEntity.getValue());
            }
        }
        return postParameterBuilder;
    }
}
