/*
 * Builds the request URLs the app sends to its server. Each public method starts a URLBuilder on
 * one of the endpoint paths held in the SP_ constants, names the operation with action(), adds
 * query parameters and returns the string from toURL(). Most methods go through obtainURLBuilder.
 * The lock-opening and building-query methods go through obtainLocWifiURLBuilder, which takes the
 * host from the app config's wifi_ap_host entry, else from the caller. For credential-style calls
 * only the combined length of the values goes into the URL. The class keeps no state of its own;
 * the token helpers read it from Environment.
 */
package com.evtetec.smarthome.util;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.framework.IRuntime;
import android.network.NetUtils;
import android.network.http.URLBuilder;

import com.evtetec.smarthome.module.SmartHomeConfig;
import com.smarthome.common.Constants;
import com.smarthome.common.Environment;

public final class URLProvider {

    private static final String TAG = "URLProvider";
    /**
     * Endpoint path segments passed to path(). Several operations share one path and are told
     * apart only by the action name; for example, loginByNewUserCode, userLogout and sendSMSCode
     * all go to common.sp.
     */
    private static final String SP_COMMON = "common.sp";
    private static final String SP_SYS = "sys.sp";
    private static final String SP_ENTRANCE = "bi.sp";
    private static final String SP_ORG = "org.sp";
    private static final String SP_LOGIN = "login.sp";
    private static final String SP_USER_ORG = "userOrg.sp";
    private static final String SP_USER = "user.sp";
    private static final String SP_ADVICE = "message.sp";
    private static final String SP_BASE_DATA = "base.sp";
    private static final String SP_LOCK = "lock.sp";
    private static final String SP_QUERY = "iq.sp";
    private static final String SP_GROUP = "group.sp";


    /**
     * Private so the class is used only through its static methods and never instantiated.
     */
    private URLProvider() {
    }

    /**
     * 得到基础部分url
     *
     * @return
     */
    public static String getBaseURL() {
        // The cast assumes the runtime's app config is a SmartHomeConfig; any other config type
        // makes this throw ClassCastException rather than return null.
        SmartHomeConfig config = (SmartHomeConfig) IRuntime.obtainAppConfig();
        return config.baseUrl;
    }

    /**
     * get URLBuilder for the wifi_ap_host setting (else the given host) and path
     *
     * @return
     */
    private static URLBuilder obtainLocWifiURLBuilder(String domain, String path) {
        // Used only for the Wi-Fi lock and building queries, which go to the host of the
        // wifi_ap_host setting when it is set, else to the given host, rather than the default
        // one used by obtainURLBuilder.
        return URLBuilder.create(IRuntime.obtainAppConfig().get("wifi_ap_host", domain)).path(path);
    }

    /**
     * get URLBuilder for the given path
     *
     * @return
     */
    private static URLBuilder obtainURLBuilder(String path) {
        // create() gets no host here, unlike obtainLocWifiURLBuilder, so the host is whatever
        // URLBuilder.create() supplies. The path is one of the SP_ constants, or the literal
        // plugin.sp used by getPluginAppVersionURL.
        return URLBuilder.create().path(path);
    }

    public static boolean isTokenExpire() {
        // Counts as expired when either check holds: no token at all, or a stored expiry time of
        // zero or below. For example, token "abc" with expiry 0 is expired, and an empty token is
        // expired whatever the time.
        return Assert.isEmpty(Environment.sToken) || Environment.sTokenExpiredTime <= 0;
    }

    public static String setToken(String inVal) {
        // Returns inVal with a token key set to the current Environment.sToken. It does not check
        // isTokenExpire first, so an empty or expired token is written as it stands.
        return NetUtils.setKVToURL(inVal, "token", Environment.sToken);
    }

    /**
     * 获取版本信息
     *
     * @param version
     * @return
     */
    public static String getCheckedVersion(String version) {
        // The version argument is sent under the key homeId, not under a version key.
        return obtainURLBuilder(SP_COMMON)
                .action("getLastVersionForSmartHome")
                .append("homeId", version)
                .toURL();
    }

    /**
     * 登录地址
     *
     * @param loginCode
     * @param password
     * @return
     */
    public static String getLoginURL(String loginCode, String password) {
        // Only the combined length of the login code and password goes into the URL. The values
        // themselves are not appended here, so they must travel with the request by other means.
        int len = TextUtilz.getLength(loginCode, password);
        return obtainURLBuilder(SP_COMMON)
                .action("loginByNewUserCode")
                .appendContentLength(len)
                .toURL();
    }

    /**
     * 通过sso登录
     *
     * @return
     */
    public static String getSsoLoginURL() {
        // Carries only path and action; no user data is added to this URL.
        return obtainURLBuilder(SP_LOGIN)
                .action("userSsoLogin")
                .toURL();
    }

    /**
     * 登出
     *
     * @return
     */
    public static String getLogoutUrl() {
        // Differs from getLogoutURL below, which uses login.sp, the logout action and a user_id
        // parameter; this one uses common.sp with userLogout and no parameters.
        return obtainURLBuilder(SP_COMMON)
                .action("userLogout")
                .toURL();
    }

    /**
     * 注册
     *
     * @param regNickName
     * @param loginName
     * @param pwd
     * @param checkCode
     * @return
     */
    public static String getSubRegisterUrl(String regNickName, String loginName, String pwd, String checkCode) {
        // As with login, only the summed length of the four registration values is put in the URL.
        return obtainURLBuilder(SP_COMMON)
                .action("userRegister")
                .appendContentLength(TextUtilz.getLength(regNickName, loginName, pwd, checkCode))
                .toURL();
    }

    /**
     * 查询园区信息
     *
     * @param key
     * @return
     */
    public static String getOrgUrl(String key) {
        return obtainURLBuilder(SP_ORG)
                .action("queryGarden")
                .append("key", key)
                .toURL();
    }

    /**
     * 查询组织结构信息
     *
     * @param orgId
     * @return
     */
    public static String getOrgChildren(String orgId) {
        return obtainURLBuilder(SP_ORG)
                .action("getChildren")
                .append("orgId", orgId)
                .toURL();
    }

    /**
     * 提交添加房间
     *
     * @param phoneNum
     * @param roomNum
     * @param checkCode
     * @param homeAdminName
     * @return
     */
    public static String getSubmitAddHomeUrl(String phoneNum, String roomNum,
                                             String checkCode,
                                             String homeAdminName) {
        // The four values are appended in plain form under snake_case keys. Their order in the URL
        // follows the append calls, not the parameter order of this method.
        return obtainURLBuilder(SP_USER_ORG)
                .action("bingRoom")
                .append("room_num", roomNum)
                .append("phone_num", phoneNum)
                .append("check_code", checkCode)
                .append("home_admin_name", homeAdminName)
                .toURL();
    }

    /**
     * 设置成员接听顺序
     *
     * @param homeId
     * @param answerOrder
     * @param delMembers
     * @return
     */
    public static String getChangeEntranceOrder(String homeId, String answerOrder, String delMembers) {
        // answerOrder and delMembers are passed through as given, so any list formatting is up to
        // the caller.
        return obtainURLBuilder(SP_USER_ORG)
                .action("saveMembersAnswerOrder")
                .append("home_id", homeId)
                .append("answer_order", answerOrder)
                .append("del_members", delMembers)
                .toURL();
    }
    /**
     * 开门
     *
     * @param homeId
     * @return
     */
    public static String getOpenDoorUrl(String homeId, String hardCode, Constants.UnlockType unlockType) {
        // hardCode is sent under the key gateId, and the action parameter takes unlockType.index.
        // A null unlockType therefore throws NullPointerException before any URL is built.
        return obtainURLBuilder(SP_ENTRANCE)
                .action("openDoorByGate")
                .append("homeId", homeId)
                .append("gateId", hardCode)
                .append("action", unlockType.index)
                .toURL();
    }

    /**
     * Wifi开门
     *
     * @param host
     * @param loginSt
     * @return
     */
    public static String getLocWifiOpenDoorUrl(String host, String loginSt) {
        // The wifi_ap_host setting, else the host the caller supplies, so this URL points at the
        // local lock and not the usual server.
        return obtainLocWifiURLBuilder(host, SP_LOCK)
                .action("openLock")
                .append("loginSt", loginSt)
                .toURL();
    }

    /**
     * 查询wifi楼栋信息
     *
     * @param host
     * @return
     */
    public static String getQueryBuildingInfoUrl(String host) {
        // Uses the same host rule as the Wi-Fi door opening: wifi_ap_host when configured, else
        // the host argument. The request carries no parameters beyond the action.
        return obtainLocWifiURLBuilder(host, SP_QUERY)
                .action("queryBuildingInfo")
                .toURL();
    }

    /**
     * 添加房间成员
     *
     * @param homeId
     * @param phoneNum
     * @param memberRole
     * @param idcard
     * @param rfid
     * @return
     */
    public static String getAddMemberUrl(String homeId, String phoneNum, int memberRole,
                                         String idcard, String rfid) {
        // memberRole is appended as an int, while the phone, ID card and RFID values go in as
        // strings under the keys phone, idcard and rfid.
        return obtainURLBuilder(SP_USER_ORG)
                .action("addNewMemberToRoom")
                .append("homeId", homeId)
                .append("memberRole", memberRole)
                .append("phone", phoneNum)
                .append("idcard", idcard)
                .append("rfid", rfid)
                .toURL();
    }

    /**
     * 改变默认组织
     *
     * @param newDefaultOrgId
     * @return
     */
    public static String getChangeDefaultOrgUrl(String newDefaultOrgId) {
        return obtainURLBuilder(SP_USER_ORG)
                .action("changeDefaultOrg")
                .append("org_id", newDefaultOrgId)
                .toURL();
    }

    /**
     * 提交修改手机号码
     *
     * @param pwd
     * @param newPhoneNum
     * @return
     */
    @Deprecated
    public static String getSubChangePhoneUrl(String pwd, String newPhoneNum) {
        // Builds the same changePhone action as getChangePhoneUrl on the same path. The only
        // difference is that the length is taken over the password and new number instead of the
        // number and verify code.
        return obtainURLBuilder(SP_USER)
                .action("changePhone")
                .appendContentLength(TextUtilz.getLength(pwd, newPhoneNum))
                .toURL();
    }

    /**
     * 改变手机号码
     *
     * @param newPhoneNum
     * @param verifyCode
     * @return
     */
    public static String getChangePhoneUrl(String newPhoneNum, String verifyCode) {
        // Only the summed length of the new number and verify code appears in the URL.
        return obtainURLBuilder(SP_USER)
                .action("changePhone")
                .appendContentLength(TextUtilz.getLength(newPhoneNum, verifyCode))
                .toURL();
    }

    /**
     * 绑定UserCode
     *
     * @param userCode
     * @param phoneNum
     * @param verifyCode
     * @return
     */
    public static String getBindUserCodeWithPhoneUrl(String userCode, String phoneNum, String verifyCode) {
        // Length-only as well, summed over the user code, phone number and verify code.
        return obtainURLBuilder(SP_COMMON)
                .action("bindUserCodeWithPhone")
                .appendContentLength(TextUtilz.getLength(userCode, phoneNum, verifyCode))
                .toURL();
    }

    /**
     * 校验密码
     *
     * @param pwd
     * @return
     */
    public static String getCheckPswUrl(String pwd) {
        // A single value still goes through getLength, so the URL carries the password's length
        // and never the password.
        return obtainURLBuilder(SP_USER)
                .action("checkLoginUserPsw")
                .appendContentLength(TextUtilz.getLength(pwd))
                .toURL();
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     * @return
     */

    public static String getSendCheckCodeUrl(String phoneNum, String type) {
        // Unlike checkSMSCode, the phone number and type are appended in plain form here.
        return obtainURLBuilder(SP_COMMON)
                .action("sendSMSCode")
                .append("phone", phoneNum)
                .append("type", type)
                .toURL();
    }

    /**
     * 验证 验证码
     *
     * @param phoneNum
     * @param verifyCode
     * @return
     */
    public static String getCodeCheckUrl(String phoneNum, String verifyCode) {
        // Length-only: the phone number and code are not placed in the URL.
        return obtainURLBuilder(SP_COMMON)
                .action("checkSMSCode")
                .appendContentLength(TextUtilz.getLength(phoneNum, verifyCode))
                .toURL();
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @return
     */
    public static String getChangePwdUrl(String oldPwd, String newPwd) {
        // Length is the sum of the old and new password lengths.
        return obtainURLBuilder(SP_USER)
                .action("modifyPassword")
                .appendContentLength(TextUtilz.getLength(oldPwd, newPwd))
                .toURL();
    }

    /**
     * 忘记密码
     *
     * @param phoneNum
     * @param newPwd
     * @return
     */
    public static String getResetPwdUrl(String phoneNum, String newPwd) {
        // Goes to common.sp rather than user.sp, and sends the combined length of phone number and
        // new password.
        return obtainURLBuilder(SP_COMMON)
                .action("resetPassword")
                .appendContentLength(TextUtilz.getLength(phoneNum, newPwd))
                .toURL();
    }

    /**
     * 修改用户属性
     *
     * @param modifyTpye
     * @param modifyVal
     * @return
     */
    public static String getModifyUserProp(String modifyTpye, String modifyVal) {
        // Which user property changes is chosen by modify_type; modify_val carries the new value
        // unchanged.
        return obtainURLBuilder(SP_USER)
                .action("modifyUser")
                .append("modify_type", modifyTpye)
                .append("modify_val", modifyVal)
                .toURL();
    }

    /**
     * 获取我的主页首页数据
     *
     * @return
     */
    public static String getHomeAndMembersUrl() {
        // No parameters; the user the data belongs to is not named in the URL.
        return obtainURLBuilder(SP_USER_ORG)
                .action("getUserOrgsAndMembers")
                .toURL();
    }

    /**
     * 是否接听
     *
     * @param homeId
     * @return
     */
    public static String getSaveHomeAnswerUrl(String homeId, String isAnswer) {
        // isAnswer is a string, so the caller picks the exact value the server expects.
        return obtainURLBuilder(SP_USER_ORG)
                .action("saveHomeAnswer")
                .append("home_id", homeId)
                .append("is_answer", isAnswer)
                .toURL();
    }

    /**
     * 获取服务菜单列表
     *
     * @return
     */
    public static String getServerMenuUrl(String orgId) {
        // The orgId argument is sent under the key home_id.
        return obtainURLBuilder(SP_ORG)
                .action("getOrgApps")
                .append("home_id", orgId)
                .toURL();
    }

    /**
     * 获取所有可开门用户房间
     *
     * @return
     */
    public static String getAllUserHomesUrl() {
        return obtainURLBuilder(SP_USER_ORG)
                .action("getUserOrgs")
                .toURL();
    }
    
    /**
     * 获取所有家门锁
     * @return
     */
    public static String getGateListByHome(String homeId){
    	// Sent to common.sp with homeId in camelCase, while the user-org calls use home_id.
    	return obtainURLBuilder(SP_COMMON)
                .action("getGateListByHome")
                .append("homeId", homeId)
                .toURL();
    }

    /**
     * 获取所有园区
     *
     * @return
     */
    public static String getAllResidents() {
        return obtainURLBuilder(SP_ORG)
                .action("getAllGardens")
                .toURL();
    }

    /**
     * 获取家庭成员列表
     *
     * @param orgId
     * @return
     */
    public static String getHomeSubMembers(String orgId) {
        // orgId again goes out as home_id.
        return obtainURLBuilder(SP_USER_ORG)
                .action("getOrgMember")
                .append("home_id", orgId)
                .toURL();
    }

    /**
     * 提交建议
     *
     * @return
     */
    public static String getSubmitAdviceUrl(String adviceStr) {
        // The advice text is appended under the key advise, and the action is named callback.
        return obtainURLBuilder(SP_COMMON)
                .action("callback")
                .append("advise", adviceStr)
                .toURL();
    }

    /**
     * 获取广告地址
     *
     * @return
     */
    public static String getAdsURL(String areaId) {
        // areaId is sent under the key orgId.
        return obtainURLBuilder(SP_COMMON)
                .action("getAds")
                .append("orgId", areaId)
                .toURL();
    }

    /**
     * 注销登录
     *
     * @return
     */
    public static String getLogoutURL(String userid) {
        // Distinct from getLogoutUrl: login.sp path, logout action and a user_id value.
        return obtainURLBuilder(SP_LOGIN)
                .action("logout")
                .append("user_id", userid)
                .toURL();
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static String getUserInfo(String loginName) {
        // The login name is sent under loginId.
        return obtainURLBuilder(SP_COMMON)
                .action("getUserInfo")
                .append("loginId", loginName)
                .toURL();
    }

    /**
     * 获取插件版本
     *
     * @return
     */
    public static String getPluginAppVersionURL(String pkgName) {
        // Uses a literal path string that has no SP_ constant.
        return obtainURLBuilder("plugin.sp")
                .action("getPluginAppVersion")
                .append("packageName", pkgName)
                .toURL();
    }

    /**
     * 获取小区公告通知列表
     *
     * @return
     */
    public static String getCommunityNotifDataURL(String orgId, boolean isCheck) {
        // isCheck chooses the endpoint: true sends the request to common.sp, false to org.sp. The
        // action and the homeID parameter (capital ID) stay the same either way.
        return obtainURLBuilder(isCheck ? SP_COMMON : SP_ORG)
                .action("getCommunityNotifData")
                .append("homeID", orgId)
                .toURL();
    }

    /**
     * 获取小区菜单信息
     *
     * @param orgId
     * @return
     */
    public static String getCommunityMenuDataURL(String orgId) {
        // Only path and action are set.
        return obtainURLBuilder(SP_ORG)
                .action("getCommunityMenuData")
                .toURL();
    }

    /**
     * 获取发现列表
     *
     * @return
     */
    public static String getDiscoveryInfoListURL() {
        return obtainURLBuilder(SP_ORG)
                .action("getDiscoveryInfoList")
                .toURL();
    }

    /**
     * 获取发现广告列表
     *
     * @return
     */
    public static String getDiscoveryADListURL() {
        return obtainURLBuilder(SP_ORG)
                .action("getDiscoveryADList")
                .toURL();
    }

    public static String getPersonalModuleListURL() {
        return obtainURLBuilder(SP_ORG)
                .action("getPersonalModuleList")
                .toURL();
    }
    
    public static String setUniquePhoneURL(){
    	return obtainURLBuilder(SP_USER_ORG)
    				.action("setUniquePhone")
    				.toURL();
    }
    

    public static String getMallUrlByHomeURL(String orgId, boolean isUserCode) {
        // Same switch as the notice data: isUserCode true picks common.sp, false picks org.sp, and
        // orgId is sent as gardenId.
        return obtainURLBuilder(isUserCode ? SP_COMMON : SP_ORG)
                .action("getMallUrlByHome")
                .append("gardenId", orgId)
                .toURL();
    }

    public static String setDefHomeGate() {
        return obtainURLBuilder(SP_COMMON)
                .action("setDefHomeGate")
                .toURL();
    }

    public static String getOpenShareUrl(String homeId, String userId) {
        return obtainURLBuilder(SP_COMMON)
                .action("openShare")
                .append("homeId", homeId)
                .append("userId", userId)
                .toURL();
    }

    public static String getSaveGuestInfoUrl(String houseId, String allowUsers, String startDate, String endDate) {
        // Length-only, summed over house ID, allowed users and both dates.
        return obtainURLBuilder(SP_COMMON)
                .action("saveGuestInfo")
                .appendContentLength(TextUtilz.getLength(houseId, allowUsers, startDate, endDate))
                .toURL();
    }

    public static String getNoticeURL(String gardenId) {
        // gardenId goes out under orgId, as it does in getNoticeHisURL and getAreaByParent.
        return obtainURLBuilder(SP_COMMON)
                .action("getNotice")
                .append("orgId", gardenId)
                .toURL();
    }

    public static String getNoticeHisURL(String gardenId) {
        return obtainURLBuilder(SP_COMMON)
                .action("getNoticeHis")
                .append("orgId", gardenId)
                .toURL();
    }

    public static String getAreaByParent(String gardenId, String preId) {
        return obtainURLBuilder(SP_COMMON)
                .action("getAreaByParent")
                .append("orgId", gardenId)
                .append("preId", preId)
                .toURL();
    }

    public static String getUsersByCondition(String key, String gendar, String age, String location, int pageIndex) {
        // The keys differ from the parameter names: key becomes name, location becomes area,
        // gendar becomes sex. pageIndex is appended as the int pi.
        return obtainURLBuilder(SP_USER)
                .action("getUsersByCondition")
                .append("name", key)
                .append("area", location)
                .append("sex", gendar)
                .append("age", age)
                .append("pi", pageIndex)
                .toURL();
    }

    public static String getUsersByNearby(int pageIndex) {
        // Reuses the getUsersByCondition action with only the page index, so no filter keys are
        // sent.
        return obtainURLBuilder(SP_USER)
                .action("getUsersByCondition")
                .append("pi", pageIndex)
                .toURL();
    }

    public static String getUploadHeadUrl(String ssoId) {
        // Only the length of ssoId is placed in the URL; the header image is not part of it.
        return obtainURLBuilder(SP_USER_ORG)
                .action("uploadUserHeader")
                .appendContentLength(TextUtilz.getLength(ssoId))
                .toURL();
    }

    /**
     * 获取三方渠道token
     * @param type
     * @param ssoId
     * @return
     */
    public static String getChannelToken(int type, String ssoId) {
        // The channel type is appended as an int, and ssoId goes out as loginName.
        return obtainURLBuilder(SP_COMMON)
                .action("getThirdPartyChannelData")
                .append("channel", type)
                .append("loginName", ssoId)
                .toURL();
    }
    
    public static String getIMToken(String ssoId) {
        return obtainURLBuilder(SP_COMMON)
                .action("getIMUserSig")
                .append("loginName", ssoId)
                .toURL();
    }

    public static String getUploadGroupHeadUrl(String groupId) {
        // Uses group.sp and sends only the length of groupId.
        return obtainURLBuilder(SP_GROUP)
                .action("uploadGroupHeader")
                .appendContentLength(TextUtilz.getLength(groupId))
                .toURL();
    }
    
    public static String getSaveUserMacUrl(String mac, String phoneModel) {        
        // The MAC address string is appended as given, which may be null if the caller passes the
        // result of Utils.getMacAddress unchecked.
        return obtainURLBuilder(SP_USER_ORG)
        			.action("saveUserMac")
        			.append("mac", mac)
        			.append("phoneModel", phoneModel)
        			.toURL();
    }
    
    public static String getIMHelpUrl(){
        // Builds a static page path with appendPath segments ending in im/help.html, with no
        // action and no SP_ endpoint.
        return URLBuilder.create().appendPath("im").appendPath("help.html").toURL();
    }

    public static String getTicketDetailsUrl(String couponId){
        // Path coupon/web/index.html with couponId as the only query parameter.
        return URLBuilder.create().appendPath("coupon").appendPath("web").appendPath("index.html").append("couponId", couponId).toURL();
    }
}
