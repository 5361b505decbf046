package com.evtetec.smarthome;

/**
 * 引发数据变化的事件
 */
public enum EventTrigger {

	/** “刷新”操作 */
	REFRESH,
	
	/** “开关”操作 */
	SWITCH
}
