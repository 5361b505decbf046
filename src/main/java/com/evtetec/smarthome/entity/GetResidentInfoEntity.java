/*
 * Turns the community address list reply into two parallel lists. parse runs the base parse and,
 * if check passes, walks the datas array. For each element it keeps a ResidentInfoMeta and also
 * builds an AutoCompTextSpinnerData for the autocomplete field. A JSON error is logged and ends
 * the walk, keeping the entries already added. Both lists are final and are only appended to or
 * refilled in place.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.log.Log;
import android.reflect.Inner;

import com.evtetec.smarthome.bean.AutoCompTextSpinnerData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取小区地址列表的返回数据
 */
public class GetResidentInfoEntity extends PullEntity
{

  private static final long serialVersionUID = 1L;

  private static final String TAG = "GetResidentInfoEntity";

  /**
   * Final, so callers that hold the list see it change; the getter returns this same list, not a
   * copy.
   */
  private final List<ResidentInfoMeta> residentInfoList = new ArrayList<ResidentInfoMeta>();
  private final ArrayList<AutoCompTextSpinnerData> autoCompDataList = new ArrayList<AutoCompTextSpinnerData>();

  @Override
  public PullEntity parse(JSONObject jsonData)
  {
    super.parse(jsonData);
    // On a failed check neither list changes, so a new object stays with two empty lists.
    if (check())
    {
      try
      {
        // A missing or non-array datas throws here, and the catch below leaves both lists
        // unchanged.
        JSONArray datas = jsonData.getJSONArray("datas");
        if (Assert.notEmpty(datas))
        {
          final int size = datas.length();
          for (int i = 0; i < size; i++)
          {
            // ResidentInfoMeta reads its keys itself instead of through annotations, so this call
            // fills orgId and orgName directly.
            ResidentInfoMeta residentInfoMeta = new ResidentInfoMeta()
                .parse(datas.getJSONObject(i));
            residentInfoList.add(residentInfoMeta);
            // Both the shown and the searched name are the orgName, so typing in the field
            // searches the same text that is shown.
            final AutoCompTextSpinnerData d = new AutoCompTextSpinnerData();
            d.setId(residentInfoMeta.getOrgId());
            d.setShowName(residentInfoMeta.getOrgName());
            d.setSearchName(residentInfoMeta.getOrgName());
            autoCompDataList.add(d);
          }
        }
      }
      catch (Exception e)
      {

        // An error in one element stops the loop; the two lists stay the same length, since each
        // meta and its spinner item are added in the same pass.
        Log.e(TAG, e);
      }
    }
    return this;
  }

  public List<ResidentInfoMeta> getResidentInfoList()
  {
    return residentInfoList;
  }

  @Inner
  public class ResidentInfoMeta extends Entity
  {
    private static final long serialVersionUID = 1L;

    private String orgId;

    private String orgName;

    public String getOrgId()
    {
      return orgId;
    }

    public void setOrgId(String orgId)
    {
      this.orgId = orgId;
    }

    public String getOrgName()
    {
      return orgName;
    }

    public void setOrgName(String orgName)
    {
      this.orgName = orgName;
    }

    @Override
    public ResidentInfoMeta parse(JSONObject jsonData)
    {
      // Does not call the base parse; a null object leaves both fields null, and missing keys come
      // back from optString as its default.
      if (jsonData != null)
      {
        this.orgId = JSONUtils
            .optString(jsonData, "$orgId");
        this.orgName = JSONUtils.optString(jsonData,
            "$orgName");
      }
      return this;
    }
  }

  public ArrayList<AutoCompTextSpinnerData> getAutoCompDataList()
  {
    return autoCompDataList;
  }

  /**
   * The list field is final, so the setter empties it and copies the given items into it rather
   * than replacing it.
   */
  public void setAutoCompDataList(
      ArrayList<AutoCompTextSpinnerData> autoCompDataList)
  {
    this.autoCompDataList.clear();
    // A null or empty argument leaves the list empty after the clear above.
    if (Assert.notEmpty(autoCompDataList))
    {
      this.autoCompDataList.addAll(autoCompDataList);
    }
  }
}
