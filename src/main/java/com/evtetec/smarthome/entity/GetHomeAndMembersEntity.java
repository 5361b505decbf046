/*
 * Models the user's homes and the members of each. The outer list is filled from the datas array,
 * and each HomeAndMembersMeta holds address, id, role, answer flag, phone, channel and a nested
 * members array of MemberMeta. MemberMeta also works out its role by hand in parse through the
 * MemnerRoleType enum, which maps numeric role codes to labels taken from string resources.
 * HomeAndMembersMeta can go through a Parcel, but only some of its fields are written, and the
 * read order must match the write order.
 */
package com.evtetec.smarthome.entity;

import android.framework.E;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.math.Maths;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtetec.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GetHomeAndMembersEntity extends PullEntity {

  private static final long serialVersionUID = 1L;

  // datas
  @FindJArray(jpath = "/datas", meta = HomeAndMembersMeta.class)
  public ArrayList<HomeAndMembersMeta> dataList;

  @Override
  public GetHomeAndMembersEntity parse(JSONObject jsonData) {
    super.parse(jsonData);
    return this;
  }

  public ArrayList<HomeAndMembersMeta> getDataList() {
    return dataList;
  }

  public void setDataList(ArrayList<HomeAndMembersMeta> dataList) {
    this.dataList = dataList;
  }

  /**
   * Static, so other classes such as AddMemberInfoEntity can create it directly and fill it
   * through the setters.
   */
  public static class MemberMeta extends Entity {
    /**
     * These constants stand apart from MemnerRoleType, whose codes are 2 for HOME_MENBER and 7 for
     * RENTER.
     */
    public static final int ROLE_HOME_MENBER = 1;
    public static final int ROLE_RENTER = 2;
    private static final long serialVersionUID = 1L;

    @FindJNode
    public String uid;

    @FindJNode
    public String name;

    @FindJNode
    public int order;

    /**
     * Filled by annotation from the isAnswer key; AddMemberInfoEntity instead sets it through
     * setAnswer.
     */
    @FindJNode
    public boolean isAnswer;

    /**
     * Each constant pairs a numeric role code with its display name.
     */
    public enum MemnerRoleType {

      /**
       * Codes are 1 for owner, 2 for member and 7 for renter; the string resource ids are turned
       * into text when the enum is first used.
       */
      HOME_OWNER(1, R.string.role_home_owner), HOME_MENBER(2,
          R.string.role_home_member),  RENTER(7,
              R.string.role_renter);

      public final String roleName;
      public final int role;

      /**
       * E.getString runs once per constant when the enum class loads, so roleName keeps the text
       * of that moment.
       */
      private MemnerRoleType(int role, int name) {
        this.role = role;
        this.roleName = E.getString(name);
      }

      /**
       * Matches only member and renter, so 1, the owner code, gives null, as do 0 and unknown
       * codes.
       */
      public static MemnerRoleType from(int type) {
        if (type == HOME_MENBER.role) {
          return HOME_MENBER;
        }
        else if (type == RENTER.role) {
          return RENTER;
        }
        return null;
      }
      /**
       * Parses the string with 0 as the fallback, then matches all three roles: "7" gives RENTER,
       * "1" gives HOME_OWNER, and "x" falls back to 0 and gives null.
       */
      public static MemnerRoleType from(String type) {
        int intType = Maths.valueOf(type, 0);
        if (intType == HOME_MENBER.role) {
          return HOME_MENBER;
        }
        else if (intType == RENTER.role) {
          return RENTER;
        }
        else if (intType == HOME_OWNER.role) {
          return HOME_OWNER;
        }
        return null;
      }

      /**
       * The inverse of from: null maps to 0, a code no role uses.
       */
      public static int getMemberRole(MemnerRoleType type) {
        return (type != null) ? type.role : 0;
      }

      /**
       * The roles a user can pick; HOME_OWNER is left out, so the list has exactly two entries.
       */
      public static List<MemnerRoleType> getOptions() {
        return Arrays.asList(HOME_MENBER, RENTER);
      }

    }

    /**
     * Not annotated; only the code in parse sets it, and it stays null when the roleId is missing
     * or unknown.
     */
    public MemnerRoleType memberRoleType;

    @Override
    public MemberMeta parse(JSONObject membersObj) {
      super.parse(membersObj);
      // The role is read only when check passes; roleId is read as a string, so both "2" and 2 in
      // the JSON resolve through from(String).
      if (check()) {
        memberRoleType = MemnerRoleType
            .from(JSONUtils.optString(membersObj, "$roleId"));
      }
      return this;
    }

    public String getUid() {
      return uid;
    }

    public void setUid(String uid) {
      this.uid = uid;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getOrder() {
      return order;
    }

    public void setOrder(int order) {
      this.order = order;
    }

    public boolean isAnswer()
    {
      return isAnswer;
    }

    public void setAnswer(boolean isAnswer)
    {
      this.isAnswer = isAnswer;
    }
  }

  /**
   * One home with its members. It can be passed through a Parcel, but members, isDaLouYuJi and
   * editable are not written, so a copy read back from a parcel has them at their defaults.
   */
  public static class HomeAndMembersMeta extends Entity implements Parcelable {

    private static final long serialVersionUID = 1L;

    @FindJNode(jpath = "$home_addr")
    public String homeAddr;

    @FindJNode(jpath = "$home_id")
    public String homeId;

    @FindJNode(jpath = "$resident_name")
    public String residentName;

    /**
     * roleId is kept as the raw string; MemnerRoleType.from(String) can turn it into a role.
     */
    @FindJNode(jpath = "$role_id")
    public String roleId;

    @FindJNode(jpath = "$is_answer")
    public boolean isAnswer;

    /**
     * This jpath has neither the leading slash nor the dollar sign, so it is read from each home
     * object's own members key.
     */
    @FindJArray(jpath = "members", meta = MemberMeta.class)
    public ArrayList<MemberMeta> members;

    @FindJNode
    public String unique_phone;
    @FindJNode
    public int channel;

    @FindJNode
    public boolean isDaLouYuJi;
    
    @FindJNode
    public boolean editable;

    @Override
    public HomeAndMembersMeta parse(JSONObject obj) {
      super.parse(obj);
      return this;
    }

    public String getResidentName() {
      return residentName;
    }

    public boolean getIsAnswer() {
      return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
      this.isAnswer = isAnswer;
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

    public String getRoleId() {
      return roleId;
    }

    public void setRoleId(String roleId) {
      this.roleId = roleId;
    }

    public void setHomeId(String homeId) {
      this.homeId = homeId;
    }

    public ArrayList<MemberMeta> getMembers() {
      return members;
    }

    public void setMembers(ArrayList<MemberMeta> members) {
      this.members = members;
    }

    /**
     * @描述 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The base fields go first; readFromParcel reads in exactly this order, so adding a field
      // means adding it at the same spot in both methods.
      super.writeToParcel(dest, flags);
      writeString(dest, residentName);
      writeString(dest, homeAddr);
      writeString(dest, homeId);
      writeString(dest, roleId);
      // The boolean is written as one byte, 1 or 0, because the order must match the readByte
      // below.
      dest.writeByte((byte) (isAnswer ? 1 : 0));
      writeString(dest, unique_phone);
      dest.writeInt(channel);
    }

    /**
     * @描述 重新构建对象，反序列化
     */
    @Override
    public HomeAndMembersMeta readFromParcel(Parcel src) {
      // Reads in the write order: base fields, then five strings with the byte flag after roleId,
      // then the channel int.
      super.readFromParcel(src);
      residentName = src.readString();
      homeAddr = src.readString();
      homeId = src.readString();
      roleId = src.readString();
      // Only a byte of 1 counts as true, matching the 1 or 0 written above.
      isAnswer = src.readByte() == 1;
      unique_phone = src.readString();
      channel = src.readInt();
      return this;
    }

    /**
     * The Parcelable factory; Android uses it to rebuild objects and arrays of this type from a
     * parcel.
     */
    public static final Parcelable.Creator<HomeAndMembersMeta> CREATOR = new Parcelable.Creator<HomeAndMembersMeta>() {
      @Override
      public HomeAndMembersMeta createFromParcel(Parcel in) {
        // Builds an empty object and fills it from the parcel through readFromParcel.
        return new HomeAndMembersMeta().readFromParcel(in);
      }

      @Override
      public HomeAndMembersMeta[] newArray(int size) {
        return new HomeAndMembersMeta[size];
      }
    };
  }


}
