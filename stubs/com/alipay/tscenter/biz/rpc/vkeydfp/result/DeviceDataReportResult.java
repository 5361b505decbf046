/*
 * Stand-in for the Alipay security rpc result of the device data report; b_2 returns it. success is
 * false unless the service said so.
 */
package com.alipay.tscenter.biz.rpc.vkeydfp.result;

public class DeviceDataReportResult {
    public boolean success;
}
