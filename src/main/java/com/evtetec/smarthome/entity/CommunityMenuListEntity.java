/*
 * Holds the community menu as a list of items taken from the datas array, each with a count, an
 * icon, a title and a url. All values are filled by annotation during the base parse, and the
 * override only narrows the return type for chaining.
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
 * 社区 Menu列表entity
 */
public class CommunityMenuListEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  // menu data
  @FindJArray(jpath = "/datas", meta = MenuData.class)
  public ArrayList<MenuData> menuDataList;

  /**
   * One menu item; count is read as an int, so a missing key leaves the framework's default.
   */
  @Inner
  public class MenuData extends Entity {

    private static final long serialVersionUID = 1L;

    @FindJNode
    public int count;

    @FindJNode
    public String icon;

    @FindJNode
    public String title;

    @FindJNode
    public String url;

  }

  /**
   * The covariant return lets callers chain parse without casting back from PullEntity.
   */
  @Override
  public CommunityMenuListEntity parse(JSONObject jsonData) {
    super.parse(jsonData);

    return this;
  }
}
