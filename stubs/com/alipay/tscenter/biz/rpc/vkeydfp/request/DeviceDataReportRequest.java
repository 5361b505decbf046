/*
 * Stand-in for the Alipay security rpc request of the device data report; b_2 only passes it on.
 */
package com.alipay.tscenter.biz.rpc.vkeydfp.request;

public class DeviceDataReportRequest {
}
