package com.evtetec.smarthome.me;

import android.framework.push.annotation.MECode;

/**
 * 重新获取家庭信息
 *
 */
@MECode(code = 201)
public class ReGetHomeDataEntity extends ActionMEEntity {
}
