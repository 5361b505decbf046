package com.evtetec.smarthome.jsapi;

import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataEnta;
import android.framework.pullover.Pullover;
import android.network.NetState;
import android.network.http.HTTPUtils;
import android.os.SystemClock;

import com.evtetec.smarthome.R;

import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

public class HttpUtils extends Pullover
{

    public IFuture<ResultEntity> post(final String url, final HttpEntity httpEntity, final PullFlag pullFlag, final OnPullListener<ResultEntity> onPullListener,
                                      boolean isShowWaitting)
    {
        // Stays null when there is no connection, so callers must accept a null future.
        IFuture<ResultEntity> future = null;
        if (!NetState.isConnected())
        {
            ToastConsole.show(android.framework.E.getString(R.string.error_connect));
        } else
        {
            if (isShowWaitting)
                showWaitting();

            // 记录启动时间单位(毫秒)
            final long pullTime = SystemClock.uptimeMillis();
            final String action = HTTPUtils.getAction(url);
            // 记录日志
            logRequest(action, pullTime);
            // 创建请求
            final HttpPost playPost = (HttpPost) HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.POST, url);
            if (playPost == null)
            {
                // Not an http(s) URL: nothing is sent and the listener gets onError.
                obtainMessage(MSG_PULLED, new DataEnta<ResultEntity>(null, onPullListener)).sendToTarget();
                return null;
            }
            // 设置POST参数
            playPost.setEntity(httpEntity);
            // The future keeps playPost, and call() sends that same HttpPost so that aborting
            // the future aborts the request.
            future = new IFuture<ResultEntity>(playPost, obtainExecutor().submit(new Callable<ResultEntity>()
            {
                @Override
                public ResultEntity call() throws Exception
                {
                    // If this throws, no message is posted and the listener is never called; the
                    // exception ends up in the future.
                    String strJson = HTTPUtils.getString(playPost);

                    ResultEntity result = new ResultEntity();
                    // The result code is always 0 here; the raw response string is passed on
                    // unparsed in message.
                    result.result = 0;
                    result.message = strJson;
                    DataEnta<ResultEntity> enta = new DataEnta<ResultEntity>(result, onPullListener);

                    // Hands result and listener to this object's message queue as message MSG_PULLED
                    // before the response is logged.
                    HttpUtils.this.obtainMessage(MSG_PULLED, enta).sendToTarget();
                    logResponse(action, pullTime);
                    return result;
                }
            }));
        }
        return future;
    }
}
