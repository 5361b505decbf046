/*
 * Stand-in for the Alipay security rpc request of the app list command. Written from b_2.
 */
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

public class AppListCmdRequest {
    public String os;
    public String apdid;
    public String userId;
    public String token;
}
