/*
 * Runs HTTP requests through HTTPUtils on executor tasks and hands each result to an
 * OnPullListener as a plain Pullover.Enta. The five pull methods differ only in which HTTPUtils
 * call they make: bytes, string, JSON, DOM document or a download to a file. postContent is
 * different: it posts synchronously on the calling thread and returns the response body.
 */
package android.framework.pullover;

import android.network.http.HTTPUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Each pull runs on obtainExecutor. Its result goes two ways: as a what MSG_PULLED message for the
 * listener, and as the Future's value. Null results are posted as well.
 */
public class HTTPPullover extends Pullover {

    public HTTPPullover() {
        super();
    }

    /**
     * If HTTPUtils throws, the message is never sent, so the listener hears nothing and the
     * exception only surfaces from the Future.
     */
    public Future<byte[]> pullByteArray(final HttpRequestBase request, final OnPullListener<byte[]> listener) {

        return obtainExecutor().submit(new Callable<byte[]>() {

            @Override
            public byte[] call() throws Exception {
                byte[] ret = HTTPUtils.getByteArray(request);
                obtainMessage(MSG_PULLED, new Pullover.Enta<byte[]>(ret, listener)).sendToTarget();

                return ret;
            }

        });
    }

    public Future<String> pullString(final HttpRequestBase request, final OnPullListener<String> listener) {

        return obtainExecutor().submit(new Callable<String>() {

            @Override
            public String call() throws Exception {

                String ret = HTTPUtils.getString(request);
                obtainMessage(MSG_PULLED, new Pullover.Enta<String>(ret, listener)).sendToTarget();

                return ret;
            }

        });
    }

    public Future<JSONObject> pullJSONObject(final HttpRequestBase request, final OnPullListener<JSONObject> listener) {

        return obtainExecutor().submit(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {

                JSONObject ret = HTTPUtils.getJSONObject(request);
                obtainMessage(MSG_PULLED, new Pullover.Enta<JSONObject>(ret, listener)).sendToTarget();

                return ret;
            }

        });
    }

    public Future<Document> pullDocument(final HttpRequestBase request, final OnPullListener<Document> listener) {

        return obtainExecutor().submit(new Callable<Document>() {

            @Override
            public Document call() throws Exception {

                Document ret = HTTPUtils.getDocument(request);
                obtainMessage(MSG_PULLED, new Pullover.Enta<Document>(ret, listener)).sendToTarget();

                return ret;
            }

        });
    }

    /**
     * success is whatever HTTPUtils.download reports for writing the response to filePath; the
     * listener receives it even when false.
     */
    public Future<Boolean> pullDownload(final HttpRequestBase request, final String filePath, final OnPullListener<Boolean> listener) {

        return obtainExecutor().submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                Boolean success = HTTPUtils.download(request, filePath);
                obtainMessage(MSG_PULLED, new Pullover.Enta<Boolean>(success, listener)).sendToTarget();

                return success;
            }

        });
    }

    public static String postContent(String url) {
        return postContent(url, null);
    }

    /**
     * Blocks the calling thread for the whole request. A null entity is replaced by a one-space
     * UTF-8 body so the POST carries content; if building that fails, entity stays null and the
     * request is sent without a body. Returns null when createHttpUriRequest gives null, otherwise
     * whatever HTTPUtils.getString returns.
     */
    public static String postContent(String url, HttpEntity entity) {
        String content = null;
        HttpPost post = (HttpPost) HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.POST, url);

        if (null != post) {
            if (null == entity) {
                try {
                    entity = new StringEntity(" ", "utf-8");
                } catch (Exception e) {
                }
            }

            post.setEntity(entity);
            content = HTTPUtils.getString(post);
        }

        return content;
    }

}
