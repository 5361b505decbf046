/*
 * Stand-in for the Alipay security rpc result of an app list query; b_2 only returns it.
 */
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListResult {
}
