/*
 * Remote unlock: with a login present it calls UnlockUtils.handleDefaultUnlock with the home id
 * and gate. Only UNLOCK_SUCCESS maps to RESULT_SUCCESS; any other code, or a null login, gives
 * RESULT_FAIL.
 */
package com.evtetec.smarthome.unlock;

import com.evtetec.smarthome.entity.GetGateListEntity;
import com.smarthome.common.entity.LoginEntity;

public class OuterNetUnlock extends UnlockHandle {

	private GetGateListEntity.GateMeta gateMeta;

	private LoginEntity loginEntity;

	public OuterNetUnlock(LoginEntity loginEntity, GetGateListEntity.GateMeta gateMeta) {
		this.loginEntity = loginEntity;
		this.gateMeta = gateMeta;
	}

	@Override
	public UnlockResult unlock() {
		// 外网开锁
		if (loginEntity != null) {
			if (UnlockUtils.handleDefaultUnlock(loginEntity.homeId, gateMeta) == UNLOCK_SUCCESS) {
				return RESULT_SUCCESS;
			}
		}
		return RESULT_FAIL;
	}

}
