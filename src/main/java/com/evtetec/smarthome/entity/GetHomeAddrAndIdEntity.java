/*
 * Holds a list of homes, each with a resident name, a home address and a home id, filled by
 * annotation from the datas array during the base parse. Both parse overrides only run the base
 * parse and return this, narrowing the type so calls can be chained.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.reflect.Inner;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取homeAddr跟homeId
 */
public class GetHomeAddrAndIdEntity extends PullEntity
{

  private static final long serialVersionUID = 1L;
  
  /**
   * Private and filled only through its annotation during the base parse.
   */
  @FindJArray(jpath = "/datas", meta = HomeAddrAndIdMeta.class)
  private ArrayList<HomeAddrAndIdMeta> gateMetaList;

  @Override
  public GetHomeAddrAndIdEntity parse(JSONObject jsonData) {
    super.parse(jsonData);
    return this;
  }
  
  /**
   * One home; the keys use underscores while the fields use camel case, so the binding rests on
   * each jpath.
   */
  @Inner
  public class HomeAddrAndIdMeta extends Entity
  {

    private static final long serialVersionUID = 1L;

    @FindJNode(jpath = "$resident_name")
    public String residentName;
    
    @FindJNode(jpath = "$home_addr")
    public String homeAddr;
    
    @FindJNode(jpath = "$home_id")
    public String homeId;
    
    /**
     * Adds nothing to the base parse; the annotated fields are filled there.
     */
    @Override
    public HomeAddrAndIdMeta parse(JSONObject obj)
    {
      super.parse(obj);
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
  
}
