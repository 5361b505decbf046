/*
 * Push message base holding an action value, with ADD, DELETE and MODIFY constants for it plus
 * success and fail values; subclasses give their own @MECode codes.
 */
package com.evtetec.smarthome.me;

import android.framework.entity.FindJNode;
import android.framework.push.entity.MessageMEEntity;

public class ActionMEEntity extends MessageMEEntity {

	private static final long serialVersionUID = 1L;

	public static final int SUCESS_VALUE = 0;
	public static final int FAIL_VALUE = 1;

	/**add*/
	public static final int ADD = 1;
	/**删除*/
	public static final int DELETE = 2;
	/**修改*/
	public static final int MODIFY = 3;


	@FindJNode
	public int acttion;
}
