/*
 * Holds the user profile and call-service credentials read from a login response, plus LoginInfo's
 * static helpers that persist the account, password and TGT. parse runs the parent parse first and
 * copies each field from the JSON only when check passes. It then always publishes channel, token
 * and expired into Environment, and reports the login to analytics only on success.
 * SuperSession.isLogined expects an instance under AppSessionConstant.USER_INFO and pairs it with
 * LoginInfo's stored account and password. LoginInfo wraps the password in square brackets when
 * saving and strips the outer characters when reading.
 */
package com.smarthome.common.entity;

import android.analytics.AnalyticsUtils;
import android.assist.Assert;
import android.framework.PersistenceUtils;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.log.Log;
import android.network.http.TokenUtils;

import com.smarthome.common.Constants;
import com.smarthome.common.Environment;

import org.json.JSONObject;

public class LoginEntity extends PullEntity {
    /**
     * 登录后的用户信息
     * 基本信息: 名称 nickName, 性别 sex, 家庭角色 roleId(1：业主), 家庭ID homeId,
     * 家庭地址 homeAddr, 用户真实姓名 realName, 用户登录名 loginName, 用户手机 phoneNum
     * 服务器电话号码 serverTelNum
     * IM用户注册信息: sipNum, sipPassword
     * VOIP用户注册信息: subAccount, subToken, rlAppId, rlAppToken
     * IM和VOIP服务器信息: serverAddress, serverPort
     * 注册VOIP信息返回的结果: regRlMsg, regRlCode
     * ssoId, headerImgPath, sessionId
     */
    private static final String TAG = "LoginEntity";
    /**
     * Kept at 1 so instances serialized earlier still deserialize; changing it makes that stored
     * data unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String userId;
    public String loginName;
    public String phoneNum;
    public String residentName;//住户姓名
    public String homeId;
    public String roleId;//1：业主
    public String homeAddr;
    public String sex;


    public String realName;//用户真实姓名
    public String nickName;//用户昵称

    public String serverTelNum;//服务器电话号码
    public String sipNum;//用户的sipNum
    public String sipPassword;//用户的sipPassword
    public String subAccount;//VOIP用户账号
    public String subToken;//VOIP用户密码
    public String rlAppId;//VOIPAppId
    public String rlAppToken;//VOIPAppToken
    public String serverAddress;//服务器IP
    public String serverPort;
    public String regRlMsg;//返回Msg
    public String headerImgPath;//头像
    /**
     * Private, unlike its neighbours, and read through getRegRlCode or checkRegRl, where a value
     * of 0 makes checkRegRl true.
     */
    private int regRlCode;//返回码
    public String ssoId;
    public String residentId;//住户标示Id
    /**
     * gateName and gateId are filled by parse, but unLockHomeId and unLockHomeAddr below are never
     * set by parse and change only through their setters.
     */
    public String gateName;//当前家庭节点下从服务器拉取下来的机器名称
    public String gateId;//当前家庭节点下从服务器拉取下来的机器ID
    public int multiGate;//当前登录用户账号所属住户下是否有多个门禁机 0 -> 单个 1 -> 多个
    public String sessionId;
    public String unLockHomeId;//所解锁的家庭节点的ID
    public String unLockHomeAddr;//所解锁的家庭节点的地址

    /**
     * Module bit mask that defaults to IM 16 | COMMUNITY 2 | GUARD 1 | DISCOVERY 4 | ME 8 = 31;
     * SECURITY (32) stays off unless the value is set.
     */
    @FindJNode public int mType = Constants.AppModType.IM.type | Constants.AppModType.COMMUNITY.type
            | Constants.AppModType.GUARD.type | Constants.AppModType.DISCOVERY.type | Constants.AppModType.ME.type;
    public int loginType = 0;
    /**
     * channel, token and expired are never assigned in this class's parse body, yet parse copies
     * them into Environment right after super.parse. Their values therefore come from the parent
     * step or from earlier setter calls.
     */
    @FindJNode public int channel;
    @FindJNode public String token;
    @FindJNode public long expired;
    @FindJNode public String mac;
    @FindJNode public boolean isVoipEnabled;


    /**
     * Returns this for chaining. The parent parse must run first, because check() and the result
     * and message fields depend on it. On success, each profile field is read by its JSON key and
     * takes the JSONUtils default when the key is missing. Environment's token fields are written
     * on both branches, so a failed response also sets them to whatever this instance holds.
     */
    @Override
    public LoginEntity parse(JSONObject jsonData) {
        super.parse(jsonData);

        if (check()) {
            userId = JSONUtils.optString(jsonData, "$user_id");
            loginName = JSONUtils.optString(jsonData, "$login_name");
            phoneNum = JSONUtils.optString(jsonData, "$phone_num");
            residentName = JSONUtils.optString(jsonData, "$resident_name");
            homeId = JSONUtils.optString(jsonData, "$home_id");
            roleId = JSONUtils.optString(jsonData, "$role_id");
            homeAddr = JSONUtils.optString(jsonData, "$home_addr");
            sex = JSONUtils.optString(jsonData, "$sex");
            realName = JSONUtils.optString(jsonData, "$real_name");
            nickName = JSONUtils.optString(jsonData, "$nick_name");
            serverTelNum = JSONUtils.optString(jsonData, "$serverTelNum");
            sipNum = JSONUtils.optString(jsonData, "$sipNum");
            sipPassword = JSONUtils.optString(jsonData, "$sipPassword");
            subAccount = JSONUtils.optString(jsonData, "$subAccount");
            subToken = JSONUtils.optString(jsonData, "$subToken");
            rlAppId = JSONUtils.optString(jsonData, "$rlAppId");
            rlAppToken = JSONUtils.optString(jsonData, "$rlAppToken");
            serverAddress = JSONUtils.optString(jsonData, "$serverAddress");
            serverPort = JSONUtils.optString(jsonData, "$serverPort");
            regRlMsg = JSONUtils.optString(jsonData, "$regRlMsg");
            regRlCode = JSONUtils.optInt(jsonData, "$regRlCode");
            ssoId = JSONUtils.optString(jsonData, "$ssoId");
            headerImgPath = JSONUtils.optString(jsonData, "$headerImgPath");
            residentId = JSONUtils.optString(jsonData, "$residentId");
            gateName = JSONUtils.optString(jsonData, "$gateName");
            gateId = JSONUtils.optString(jsonData, "$gateId");
            multiGate = JSONUtils.optInt(jsonData, "$multiGate");
            sessionId = JSONUtils.optString(jsonData, "$sessionId");
            isVoipEnabled = JSONUtils.optBoolean(jsonData, "$isVoipEnabled");
        } else {
            // On failure, only the inherited result and message are logged, and the profile fields
            // keep whatever values they already had.
            Log.i(TAG, "NN: LoginEntity check fail: result: " + result + ", msg: " + message);
        }

        // These statics are process-wide, so they reflect the most recent parse call on any
        // instance.
        Environment.sChannelFlag = channel;
        Environment.sToken = token;
        Environment.sTokenExpiredTime = expired;

        // 用户账号统计
        if (check()) {
            // Analytics receives loginName and userId only after a passing check, so both are the
            // values just parsed.
            AnalyticsUtils.login(loginName, userId);
        }
        return this;
    }

    /**
     * 用户ID
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 用户ID
     *
     * @param userId userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 电话号码
     *
     * @return phoneNum
     */
    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * 电话号码
     *
     * @param phoneNum 电话号码
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * 获取家庭ID
     *
     * @return homeId
     */
    public String getHomeId() {
        return homeId;
    }

    /**
     * 设置家庭ID
     *
     * @param homeId 唯一ID
     */
    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    /**
     * 角色类型 - 1.业主
     *
     * @return roleId
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * 角色类型 - 1.业主
     *
     * @param roleId 角色类型
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * get serial version UID
     *
     * @return serial version UID
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return 住户
     */
    public String getResidentName() {
        return residentName;
    }

    /**
     * @param residentName 住户
     */
    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    /**
     * @return 家庭地址
     */
    public String getHomeAddr() {
        return homeAddr;
    }

    /**
     * @param homeAddr 家庭地址
     */
    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    /**
     * @return user sex
     */
    public String getSex() {
        return this.sex;
    }

    /**
     * @param sex user Sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getServerTelNum() {
        return serverTelNum;
    }

    public void setServerTelNum(String serverTelNum) {
        this.serverTelNum = serverTelNum;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public String getSessionId() {
        Log.d("session_id", "SessionId requested");
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    //用于判断当前用户账号是否是当前家庭的业主
    public boolean isHome() {
        // Exact comparison with "1" (owner): null, "01" and " 1" all return false, and calling
        // equals on the literal means a null roleId can't throw.
        return "1".equals(roleId);
    }


    public String getSipNum() {
        return sipNum;
    }

    public void setSipNum(String sipNum) {
        this.sipNum = sipNum;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String subAccount) {
        this.subAccount = subAccount;
    }

    public String getSubToken() {
        return subToken;
    }

    public void setSubToken(String subToken) {
        this.subToken = subToken;
    }

    public String getRlAppId() {
        return rlAppId;
    }

    public void setRlAppId(String rlAppId) {
        this.rlAppId = rlAppId;
    }

    public String getRlAppToken() {
        return rlAppToken;
    }

    public void setRlAppToken(String rlAppToken) {
        this.rlAppToken = rlAppToken;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getRegRlMsg() {
        return regRlMsg;
    }

    public void setRegRlMsg(String regRlMsg) {
        this.regRlMsg = regRlMsg;
    }

    public int getRegRlCode() {
        return regRlCode;
    }

    public void setRegRlCode(int regRlCode) {
        this.regRlCode = regRlCode;
    }

    public String getHeaderImgPath() {
        return headerImgPath;
    }

    public String getResidentId() {
        return residentId;
    }

    public void setResidentId(String residentId) {
        this.residentId = residentId;
    }

    public void setHeaderImgPath(String headerImgPath) {
        this.headerImgPath = headerImgPath;
    }

    /**
     * Returns the same ssoId as getSsoId.
     */
    public String getSSOID() {
        return ssoId;
    }

    public String getUnLockHomeId() {
        return unLockHomeId;
    }

    public void setUnLockHomeId(String unLockHomeId) {
        this.unLockHomeId = unLockHomeId;
    }

    public String getUnLockHomeAddr() {
        return unLockHomeAddr;
    }

    public void setUnLockHomeAddr(String unLockHomeAddr) {
        this.unLockHomeAddr = unLockHomeAddr;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }

    public String getGateId() {
        return gateId;
    }

    public void setGateId(String gateId) {
        this.gateId = gateId;
    }

    public int getMultiGate() {
        return multiGate;
    }

    public void setMultiGate(int multiGate) {
        this.multiGate = multiGate;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public String getSsoId() {
        return ssoId;
    }

    public boolean isVoipEnabled() {
        return isVoipEnabled;
    }

    public void setVoipEnabled(boolean voipEnabled) {
        isVoipEnabled = voipEnabled;
    }

    public boolean checkRegRl() {
        // A regRlCode that parse never set also yields true, since int fields start at 0.
        return regRlCode == 0;
    }

    /**
     * Static helpers that keep the account, password and TGT through PersistenceUtils and
     * TokenUtils, outside the app_session file. An instance only carries the three values
     * collected by obtainLoginInfo.
     */
    public static class LoginInfo {

        public String tgt;
        public String account;//电话号码
        public String password;//密码

        //密码存储格式
        private static final String FORMAT_PASSWORD = "[%s]";
        /**
         * TAG_LEN is the number of characters FORMAT_PASSWORD adds; deformatPassword strips only
         * values longer than this.
         */
        private static final int TAG_LEN = 2;

        /**
         * 获取登录/接口调用时候使用的TGT、账号、密码
         *
         * @return
         */
        public static LoginInfo obtainLoginInfo() {
            // Builds a fresh snapshot on each call and never returns null, so isLogined's decision
            // rests on whether account and password are empty.
            LoginInfo loginInfo = new LoginInfo();
            // The password is unwrapped on read, mirroring the formatPassword applied when it was
            // saved.
            loginInfo.password = LoginInfo.deformatPassword(PersistenceUtils.get(Constants.properties.password));
            loginInfo.account = PersistenceUtils.get(Constants.properties.account);
            loginInfo.tgt = TokenUtils.getSettingTGT();
            return loginInfo;
        }

        /**
         * 保存账号
         *
         * @param account
         */
        public static void saveSessionInfo(String account) {
            // Sets only the account and leaves any stored password in place.
            PersistenceUtils.set(Constants.properties.account, account);
            PersistenceUtils.write();
        }

        /**
         * 保存账号密码
         *
         * @param account
         * @param password
         */
        public static void saveSessionInfo(String account, String password) {
            PersistenceUtils.set(Constants.properties.account, account);
            // For the password "secret", "[secret]" is stored; a null password becomes the text
            // "[null]", because String.format renders null as "null".
            PersistenceUtils.set(Constants.properties.password, LoginInfo.formatPassword(password));
            PersistenceUtils.write();
        }

        /**
         * 清除密码和TGT
         */
        public static void clearSessionInfo() {
            // Leaves the account key in place; only password and tgt are removed before the single
            // write.
            PersistenceUtils.remove(Constants.properties.password);
            PersistenceUtils.remove(Constants.properties.tgt);
            PersistenceUtils.write();
        }

        /**
         * 用[]包裹密码后存储
         * @param psw
         * @return String
         */
        private static String formatPassword(String psw) {
            return String.format(FORMAT_PASSWORD, psw);
        }

        /**
         * 去掉存储密码两端的[]
         * @param psw
         * @return String
         */
        private static String deformatPassword(String psw) {
            // Drops the first and last character whenever the value is longer than 2, without
            // checking that they are brackets. "[abc]" gives "abc", "[]" stays "[]", and null or
            // empty input is returned unchanged.
            String tempPWD = psw;
            if (Assert.notEmpty(tempPWD)) {
                int len = tempPWD.length();
                if (len > TAG_LEN) {
                    tempPWD = tempPWD.substring(1, len - 1);
                }
            }
            return tempPWD;
        }

        /**
         * 判断配置文件中账号是否存在
         *
         * @return
         */
        public static boolean hasAccount() {
            // Checks only that an account is stored, not the password or the session entity;
            // isLogined makes the full check.
            return Assert.notEmpty(PersistenceUtils.get(Constants.properties.account));
        }


        /**
         * obtain account from cache
         *
         * @return account - 保存的用户名
         */
        public static String getAccount() {
            return PersistenceUtils.get(Constants.properties.account);
        }
    }
}
