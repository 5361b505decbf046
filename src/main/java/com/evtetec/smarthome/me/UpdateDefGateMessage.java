package com.evtetec.smarthome.me;

import com.evtetec.smarthome.entity.GetGateListEntity;

/**
 * 主页，修改默认设备，删除列表中的设备
 *
 */
public class UpdateDefGateMessage {
    /**新的默认设备*/
    public GetGateListEntity.GateMeta newDefGateMeta;

}
