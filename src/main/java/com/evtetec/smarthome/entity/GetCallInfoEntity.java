/*
 * Holds what the call screen shows, the strings hname, gid and gname, each filled by annotation
 * from the key of the same name.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**
 * 获取呼叫界面需要显示的信息
 */
public class GetCallInfoEntity extends PullEntity
{

  private static final long serialVersionUID = 1L;

  @FindJNode(jpath = "$hname")
  public String hname;

  @FindJNode(jpath = "$gid")
  public String gid;

  @FindJNode(jpath = "$gname")
  public String gname;

}
