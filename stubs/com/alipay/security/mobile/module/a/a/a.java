/*
 * Stand-in for the Alipay security SDK's configuration class: a() gives the rpc gateway address that b_2
 * hands to its rpc configuration. The address comes from the system property "alipay.rpc.gateway";
 * without it there is no gateway and every rpc call fails.
 */
package com.alipay.security.mobile.module.a.a;

public final class a {
    private a() {
    }

    public static String a() {
        return System.getProperty("alipay.rpc.gateway");
    }
}
