/*
 * Holds the discovery screen's ad bar: a list of entries, each with a title, url and image, filled
 * by annotation from the datas array, plus a top-level url that parse reads by hand. The outer url
 * is set only when check passes after the base parse.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.reflect.Inner;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发现界面广告栏
 */
public class DiscoveryADsListEntity extends PullEntity {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Not annotated, so the base parse leaves it alone; only the code in parse sets it.
   */
  public String url;
  
  @FindJArray(jpath = "/datas", meta = ADData.class)
  public ArrayList<ADData> dataList;

  /**
   * One ad entry; its url belongs to the entry and is separate from the outer url field.
   */
  @Inner
  public class ADData extends Entity {
    
    private static final long serialVersionUID = 1L;
    
    @FindJNode
    public String title;
    @FindJNode
    public String url;
    @FindJNode
    public String img;
  }
  
  @Override
  public DiscoveryADsListEntity parse(JSONObject jsonData) {
    super.parse(jsonData);
    // A failed check keeps the earlier url, which is null on a new object.
    if (check()) {
      url = JSONUtils.optString(jsonData, "$url");
    }
    return this;
  }
}
