/*
 * Describes the list of service-menu entries as a PullEntity; each ServerMenuMeta entry names an
 * icon and a title and says what happens when it is chosen through actionType and actionUrl.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

/**
 * 服务菜单列表
 */
public class ServerMenuUrlEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  /**
   * actionType is kept as a String, so its codes are the texts "1" and "2", not numbers.
   */
  public static class ServerMenuMeta extends Entity {

    private static final long serialVersionUID = 1L;

    @FindJNode
    public String moduleIcon;

    @FindJNode
    public String moduleName;

    /**
     * "1" a web page at actionUrl, "2" a Fragment whose class name is actionUrl.
     */
    @FindJNode
    public String actionType;

    @FindJNode
    public String actionUrl;

    public String getModuleIcon() {
      return moduleIcon;
    }

    public String getModuleName() {
      return moduleName;
    }

    public String getActionType() {
      return actionType;
    }

    public String getActionUrl() {
      return actionUrl;
    }
  }
}
