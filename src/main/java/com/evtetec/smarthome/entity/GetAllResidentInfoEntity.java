/*
 * Turns the reply listing all resident organisations into SortModel items for a sorted list. parse
 * runs the base parse and, if check passes, walks the datas array. It parses each element with
 * ResidentInfoMeta and copies its orgName and orgId into a new SortModel. Any JSON error is logged
 * and stops the loop, keeping the items added so far.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.log.Log;
import android.reflect.Inner;

import com.evtetec.smarthome.component.pysortlistview.SortModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有住户信息
 */
public class GetAllResidentInfoEntity extends PullEntity
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty and is only appended to, so a second parse on the same object adds its entries
   * after the first ones.
   */
  private ArrayList<SortModel> sourceDateList = new ArrayList<SortModel>();
  
  public ArrayList<SortModel> getSourceDateList()
  {
    return sourceDateList;
  }

  private static final String TAG = "GetAllResidentInfoEntity";

  public void setSourceDateList(ArrayList<SortModel> sourceDateList)
  {
    this.sourceDateList = sourceDateList;
  }

  @Override
  public PullEntity parse(JSONObject jsonData)
  {
    super.parse(jsonData);
    if (check())
    {
      try
      {
        // getJSONArray throws when datas is missing or not an array; the catch below then logs it
        // and the list stays as it was.
        JSONArray datas = jsonData.getJSONArray("datas");
        // An empty array adds nothing; the loop would do the same, so this test only skips it.
        if (datas.length() > 0)
        {
          for (int i = 0; i < datas.length(); i++)
          {
            ResidentInfoMeta residentInfoMeta = new ResidentInfoMeta();
            JSONObject data = datas.getJSONObject(i);
            // Each element is parsed into a fresh meta, so no values carry over from one resident
            // to the next.
            residentInfoMeta.parse(data);
            SortModel sm = new SortModel();
            // Only name and id reach the SortModel; any other field of the element is dropped.
            sm.setName(residentInfoMeta.getOrgName());
            sm.setId(residentInfoMeta.getOrgId());
            sourceDateList.add(sm);
          }
        }
      }
      catch (Exception e)
      {

        // A bad element, such as a non-object in the array, ends the loop here, and the parse
        // still returns this.
        Log.e(TAG, e);
      }
    }
    return this;
  }

  /**
   * Holds one organisation's orgId and orgName, filled by annotation from keys of the same names.
   */
  @Inner
  public class ResidentInfoMeta extends Entity
  {
    private static final long serialVersionUID = 1L;

    @FindJNode
    private String orgId;
    @FindJNode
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
      super.parse(jsonData);
      return this;
    }

  }
}
