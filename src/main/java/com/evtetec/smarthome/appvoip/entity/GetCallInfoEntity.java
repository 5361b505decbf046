/*
 * Response to the call-info request; each FindJNode jpath binds a field to the gid, hname or gname
 * key.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**检测接听的来电关联门铃、扫描主机的voip账号是否注册到云通讯，未注册不能通话*/
public class GetCallInfoEntity extends PullEntity{
	private static final long serialVersionUID = 1L;
	@FindJNode(jpath="$gid")
	public String gid; //门禁id
	@FindJNode(jpath="$hname")
	public String hname;//家园名称
	@FindJNode(jpath="$gname")
	public String gname;//门禁名称
}
