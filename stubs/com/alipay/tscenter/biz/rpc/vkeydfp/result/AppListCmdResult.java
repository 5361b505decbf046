/*
 * Stand-in for the Alipay security rpc result of the app list command; b_2 returns it as AppListResult.
 */
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class AppListCmdResult extends AppListResult {
}
