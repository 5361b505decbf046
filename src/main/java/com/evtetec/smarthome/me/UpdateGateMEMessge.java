/*
 * Action message for code 202 that adds a homeId to the inherited action value.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;

/***
 * 在家庭列表或编辑页面上删除家庭，通知到门锁的配置页面
 */
@MECode(code = 202)
public class UpdateGateMEMessge extends ActionMEEntity {


	@FindJNode
	public String homeId;

}
