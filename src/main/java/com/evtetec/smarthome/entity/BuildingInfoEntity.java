/*
 * Carries a building's name and whether its building device is connected. Unlike most replies
 * here, both values are read by hand in parse rather than by annotation. The public fields also
 * have getters and setters, so callers can use either.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.PullEntity;
import android.json.JSONUtils;

import org.json.JSONObject;

/**
 * 大楼基本信息
 */
public class BuildingInfoEntity extends PullEntity
{

  private static final long serialVersionUID = -3997801604077416879L;
  
  public String buildingName;
  
  public boolean isBuildingDeviceConn;

  public String getBuildingName()
  {
    return buildingName;
  }

  public void setBuildingName(String buildingName)
  {
    this.buildingName = buildingName;
  }

  public boolean isBuildingDeviceConn()
  {
    return isBuildingDeviceConn;
  }

  public void setBuildingDeviceConn(boolean isBuildingDeviceConn)
  {
    this.isBuildingDeviceConn = isBuildingDeviceConn;
  }

  @Override
  public PullEntity parse(JSONObject jsonData)
  {
    super.parse(jsonData);
    // The fields are read only when check passes after the base parse; on failure they keep their
    // earlier values, which are null and false on a new object.
    if (check()) {
      this.buildingName = JSONUtils.optString(jsonData,
          "$buildingName");
      this.isBuildingDeviceConn = JSONUtils.optBoolean(jsonData,
          "$isBuildingDeviceConn");
    }
    return this;
  }
  
}
