package com.smarthome.common;

/**
 * Session常量
 */
public class AppSessionConstant {

    /**
     * 用户信息
     */
    public static final String USER_INFO = "userInfo";
    /**
     * 选中的家庭地址和Id
     */
    public static final String HOME_IDS = "homeAddrAndIds";
    /**
     * 当前家庭下的成员信息
     */
    public static final String HOME_MEMBERS = "homeAndMembers";
    /**
     * 当前用户账号下所有家庭下门禁机的基本信息
     */
    public static final String GATE_IDS = "gateAndIds";
    /**
     * 分享结果
     */
    public static final String wechat_share_res = "wechat_share_res";
}
