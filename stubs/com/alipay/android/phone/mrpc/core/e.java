/*
 * Stand-in for the Alipay mobile rpc configuration: a is the gateway url the services are called at.
 * Written from b_2.
 */
package com.alipay.android.phone.mrpc.core;

public class e {
    /** 网关地址 */
    public String a;
}
