/*
 * Stand-in for the Alipay mobile rpc factory: a(service interface, configuration) gives an object that
 * calls the service at the configured gateway. Written from b_2.
 */
package com.alipay.android.phone.mrpc.core;

public interface ad {
    <T> T a(Class<T> service, e config);
}
