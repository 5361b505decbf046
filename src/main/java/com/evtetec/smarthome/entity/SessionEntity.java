/*
 * Parses a login session. After the base parse, and only if check() then passes, it copies eight
 * $-prefixed keys into string fields. notEmpty() tests session, userId and userName, and
 * toString() lists every field along with the inherited result.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;

import org.json.JSONObject;

public class SessionEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    public String session;
    public String userId;
    public String userName;
    public String userAvatar;
    public String userCommunity;
    public String userUnit;
    public String userScore;
    public String userPhone;

    @Override
    public SessionEntity parse(JSONObject jsonData) {
        super.parse(jsonData);

        // A failed check skips every read, so the fields keep their previous values, which are
        // null on a fresh instance.
        if (check()) {
            session = JSONUtils.optString(jsonData, "$session");
            userId = JSONUtils.optString(jsonData, "$user_id");
            userName = JSONUtils.optString(jsonData, "$user_name");
            userAvatar = JSONUtils.optString(jsonData, "$user_avatar");
            userCommunity = JSONUtils.optString(jsonData, "$user_community");
            userUnit = JSONUtils.optString(jsonData, "$user_unit");
            userScore = JSONUtils.optString(jsonData, "$user_score");
            userPhone = JSONUtils.optString(jsonData, "$user_phone");
        }

        return this;
    }

    /**
     * Avatar, community, unit, score and phone may be empty; only session, userId and userName
     * must be non-empty for this to return true.
     */
    public boolean notEmpty() {
        return Assert.notEmpty(session) && Assert.notEmpty(userId) && Assert.notEmpty(userName);
    }

    @Override
    public String toString() {
        return "[SessionEntity]: result=" + result + ", session=" + session + ", userId=" + userId + ", userName=" + userName + ", userAvatar=" + userAvatar + ", userCommunity=" + userCommunity + ", userUnit=" + userUnit + ", userScore=" + userScore + ", userPhone=" + userPhone;
    }
}
