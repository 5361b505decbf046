/*
 * Holds a list of gateways read from the datas array and turns single entries into TDefGate
 * database rows. Each GateMeta is filled by annotation and has its own check for the required id,
 * name and serial. toTDefGate copies the fields a row needs. getDataList and setDataList reach the
 * same list as the public field.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

import com.evtetec.smarthome.database.TDefGate;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 大楼列表
 */
public class GetGateListEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  // gates
  @FindJArray(jpath = "/datas", meta = GateMeta.class)
  public ArrayList<GateMeta> gateMetaList;

  @Override
  public GetGateListEntity parse(JSONObject jsonData) {
    super.parse(jsonData);
    return this;
  }

  /**
   * Static, so it can be built without an outer list object, unlike the inner metas in the other
   * replies.
   */
  public static class GateMeta extends Entity {

    /**
     * 网关类型
     */
    public static final int TYPE_MICRO = 1;
    /**
     * type holds one of these codes: 1 for TYPE_MICRO and 0 for TYPE_AB.
     */
    public static final int TYPE_AB = 0;

    private static final long serialVersionUID = 1L;

    @FindJNode
    public String gateId;

    @FindJNode
    public boolean isDef;

    @FindJNode
    public String gateName;

    @FindJNode
    public String sn;


    /**
     * The JSON key is biType, not type, so the field name cannot be used to find it.
     */
    @FindJNode(jpath = "$biType")
    public int type;

    @FindJNode
    public String ssid;

    /**
     * Builds a new row from gateId, gateName, sn, ssid and type; isDef is not copied, so the row
     * has no default flag from here.
     */
    public TDefGate toTDefGate() {
      TDefGate tDefGate = new TDefGate();
      tDefGate.gate_id = gateId;
      tDefGate.gate_name = gateName;
      tDefGate.sn = sn;
      tDefGate.ssid = ssid;
      tDefGate.type = type;
      return tDefGate;
    }

    @Override
    public GateMeta parse(JSONObject obj) {
      super.parse(obj);
      return this;
    }

    /**
     * Does not call the base check; an entry passes only when gateId, gateName and sn are all
     * non-empty, whatever else the reply says.
     */
    @Override
    public boolean check() {
      return Assert.notEmpty(gateId) && Assert.notEmpty(gateName)
          && Assert.notEmpty(sn);
    }

  }

  public ArrayList<GateMeta> getDataList() {
    return gateMetaList;
  }

  public void setDataList(ArrayList<GateMeta> dataList) {
    this.gateMetaList = dataList;
  }

}
