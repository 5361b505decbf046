/*
 * Holds all of the user's homes as UserHomeEntity items bound to the datas array; with no parse
 * override, the base parse fills the list.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJArray;
import android.framework.entity.PullEntity;

import com.smarthome.common.entity.UserHomeEntity;

import java.util.ArrayList;

public class GetAllUserHomeEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  // 获取返回值
  @FindJArray(jpath = "/datas", meta = UserHomeEntity.class)
  public ArrayList<UserHomeEntity> dataList;

  private static final String TAG = "GetAllUserHomeEntity";

}
