/*
 * Holds the community notice list: notice entries from the datas array, plus a top-level url and
 * an int flag. Each entry has a date, detail, icon, title, url and a new-item flag, all filled by
 * annotation during the base parse.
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
 * 社区 通知列表
 */
public class CommunityNotifListEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  // notif data
  @FindJArray(jpath = "/datas", meta = NotifData.class)
  public ArrayList<NotifData> notifDataList;
  
  /**
   * These two are read from the reply's root, next to the datas array, not from the entries.
   */
  @FindJNode
  public String url;
  
  @FindJNode
  public int flag;

  /**
   * One notice; date is held as a long number and isNew as a boolean.
   */
  @Inner
  public class NotifData extends Entity {

    private static final long serialVersionUID = 1L;

    @FindJNode
    public long date;

    @FindJNode
    public String detail;

    @FindJNode
    public String icon;

    @FindJNode
    public String title;

    @FindJNode
    public String url;
    
    @FindJNode
    public boolean isNew;

  }

  /**
   * Only narrows the return type; the base parse fills all the annotated fields.
   */
  @Override
  public CommunityNotifListEntity parse(JSONObject jsonData) {
    super.parse(jsonData);

    return this;
  }
}
