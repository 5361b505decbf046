/*
 * Turns a member-add reply into one MemberMeta. parse first runs the base PullEntity parse, then
 * copies uid, name, order and the answer flag from the top-level JSON into the member made when
 * the object is built. getMember returns that member, and setMember can replace it.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.PullEntity;
import android.math.Maths;

import org.json.JSONObject;

public class AddMemberInfoEntity extends PullEntity
{

  private static final long serialVersionUID = 1L;

  private GetHomeAndMembersEntity.MemberMeta gestMember;

  {
    // The instance initializer creates the member up front, so parse can write into it and
    // getMember returns a non-null value until setMember is given null.
    gestMember = new GetHomeAndMembersEntity.MemberMeta();
  }

  @Override
  public PullEntity parse(JSONObject jsonData)
  {
    // The copies below do not depend on check(), so a failed reply still fills the member, with
    // empty strings and 0 where keys are missing.
    super.parse(jsonData);
    gestMember.setUid(jsonData.optString("uid"));
    gestMember.setName(jsonData.optString("name"));
    gestMember.setOrder(jsonData.optInt("order"));
    // isAnswer arrives as a string and Maths.valueOf turns it into the boolean that setAnswer
    // takes.
    gestMember.setAnswer(Maths.valueOf(jsonData.optString("isAnswer")));
    return this;
  }

  public GetHomeAndMembersEntity.MemberMeta getMember()
  {
    return gestMember;
  }

  public void setMember(GetHomeAndMembersEntity.MemberMeta currentMember)
  {
    this.gestMember = currentMember;
  }
}
