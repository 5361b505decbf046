/*
 * Holds the reply to submitting a community name: the resident name, the home address and the home
 * id. Each is filled from its key by annotation during the base parse. parse adds no logic of its
 * own and returns this for chaining, and the setters let callers fill or overwrite the values
 * without JSON.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

import org.json.JSONObject;

/**
 * 输入小区名称后，提交需要返回的数据
 */
public class AddResidentEntity extends PullEntity
{

  private static final long serialVersionUID = 1L;
  /**
   * The JSON keys use underscores while the fields use camel case, so each binding lives only in
   * its jpath.
   */
  @FindJNode(jpath = "$resident_name")
  private String residentName;
  @FindJNode(jpath = "$home_addr")
  private String homeAddr;
  @FindJNode(jpath = "$home_id")
  private String homeId;

  /**
   * Overridden only to narrow the call to the base parse; the annotated fields are filled there.
   */
  @Override
  public PullEntity parse(JSONObject jsonData) {
    super.parse(jsonData);
    return this;
  }

  public String getResidentName() {
    return residentName;
  }

  public void setResidentName(String residentName) {
    this.residentName = residentName;
  }

  public String getHomeAddr() {
    return homeAddr;
  }

  public void setHomeAddr(String homeAddr) {
    this.homeAddr = homeAddr;
  }

  public String getHomeId() {
    return homeId;
  }

  public void setHomeId(String homeId) {
    this.homeId = homeId;
  }
}
