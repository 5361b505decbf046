/*
 * Records the timeline and outcome of one request. start stamps the base time; connected, response
 * and finish (or error) stamp the later stages; status, content length and extra info fill in the
 * result. toString reports each stage as milliseconds since start through since, so the output
 * reads as connect, response and total durations.
 */
package android.analytics;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 一次HTTP请求的网络统计：开始、连接、响应、结束的时间点，状态码，内容长度，附加信息和异常。
 * <p>
 * HTTPUtils按请求的顺序调用，结束后交给AnalyticsUtils.completeNetworkAnalytics。
 */
public class NetworkAnalytics {

    /** 网络标识（主机名） */
    private final String mTag;
    /** 请求类型，如GET */
    private final String mReqType;

    private String mAction;
    private String mUrl;
    private int mStatus;
    private int mContentLength;

    private long mStartTime;
    private long mConnectedTime;
    private long mResponseTime;
    private long mFinishTime;

    private final ArrayMap<String, String> mExtraInfo = new ArrayMap<String, String>();
    private Exception mError;

    public NetworkAnalytics(String tag, String reqType) {
        mTag = tag;
        mReqType = reqType;
    }

    /**
     * 请求开始
     *
     * @param action 请求动作（URL的method参数或主机名）
     */
    public void start(String action) {
        mAction = action;
        mStartTime = System.currentTimeMillis();
    }

    /**
     * 已连接，得到响应
     */
    public void connected() {
        mConnectedTime = System.currentTimeMillis();
    }

    /**
     * 响应状态
     */
    public void status(int httpStatus, String url, ArrayMap<String, String> extraInfo) {
        mStatus = httpStatus;
        mUrl = url;
        putExtraInfo(extraInfo);
    }

    public void setContentLenght(int contentLength) {
        mContentLength = contentLength;
    }

    /**
     * 开始读取响应内容
     */
    public void response() {
        mResponseTime = System.currentTimeMillis();
    }

    public void putExtraInfo(ArrayMap<String, String> extraInfo) {
        if (extraInfo != null) {
            // The cast selects the Map overload of putAll, and keys already present are
            // overwritten by the later call.
            mExtraInfo.putAll((Map<String, String>) extraInfo);
        }
    }

    /**
     * 请求成功结束
     */
    public void finish() {
        mFinishTime = System.currentTimeMillis();
    }

    /**
     * 请求出错
     */
    public void error(Exception e, String url, ArrayMap<String, String> extraInfo) {
        mError = e;
        mUrl = url;
        putExtraInfo(extraInfo);
        // error also stamps the finish time, so a total is reported for failed requests as well.
        mFinishTime = System.currentTimeMillis();
    }

    /**
     * 各阶段相对开始时间的耗时（毫秒），未到达的阶段为-1
     */
    private long since(long time) {
        // A stamp of 0 means the stage was never reached, as does an unset start. Example: start
        // at 1,000 and connected at 1,250 gives 250, and if response was never called it gives -1.
        return time > 0 && mStartTime > 0 ? time - mStartTime : -1;
    }

    @Override
    public String toString() {
        return String.format("%s %s [%s] %s status=%d length=%d connect=%dms response=%dms total=%dms extra=%s%s",
                mReqType, mTag, mAction, mUrl, mStatus, mContentLength,
                since(mConnectedTime), since(mResponseTime), since(mFinishTime), mExtraInfo,
                mError != null ? " error=" + mError : "");
    }
}
