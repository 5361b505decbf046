/*
 * Stand-in for the Alipay security rpc service that collects client logs: the answer is a JSON text with
 * a boolean "success". Written from b_2.
 */
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String log);
}
