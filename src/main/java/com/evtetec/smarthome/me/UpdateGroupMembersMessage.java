/*
 * Plain event object carrying one group id as a public field.
 */
package com.evtetec.smarthome.me;

public class UpdateGroupMembersMessage {

    //需要更新的群组ID
    public String updateGroupId;
}
