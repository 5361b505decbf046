/*
 * Constants for the IM module: SDK credentials, size and length limits, group types, member
 * identity codes, reserved user names with their display nicknames, base URLs, error codes and
 * keys for extras. The nested file, value and tag classes extend the framework's C counterparts,
 * so callers reach both the inherited and the added constants through one name. Two enums pair
 * search kinds with integer codes.
 */
package com.evtetec.smarthome.im;

import android.framework.C;

/**
 * IM常量
 */
public class IMConstants {
    /***
     * AccountType，腾讯技术支持分配，用于帐号系统的打通
     */
    public static final int ACCOUNT_TYPE = 0;
    /**
     * App ID,腾讯技术支持分配,即SdkAppId
     */
    public static final int SDK_APPID = 0;

    public static final int MAX_USER_NICK_NAME = 64;
    /**
     * 28 * 1024 * 1024 = 29,360,128 bytes, the largest file size allowed for sending.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;
    /**
     * 缩略图大小
     */
    public static final int THUMB_IMG_MAX_WIDTH = 66;
    /**
     * Paired with the width above as the bounds for thumbnail images.
     */
    public static final int THUMB_IMG_MAX_HEIGHT = 198;
    /**
     * 群类型
     */
    public static final String TYPE_PRIVATE_GROUP = "Private";
    /**
     * Group type strings, compared with the type that the group info reports.
     */
    public static final String TYPE_PUBLIC_GROUP = "Public";
    public static final String TYPE_CHAT_ROOM = "ChatRoom";

    /**
     * 群成员身份
     */
    public static final int MEMBER_TYPE_COMMON = 1;
    /**
     * Three distinct identity codes, 1 to 3, that callers compare against.
     */
    public static final int MEMBER_TYPE_INVATE = 2;
    public static final int MEMBER_TYPE_DELETE = 3;

    //群组简介最长120字节
    public static final int MAX_GROUP_INTRODUCE_LENGTH = 120;
    //群组名称最长10字节
    public static final int MAX_GROUP_NAME_LENGTH = 10;
    //群公告最长150字节
    public static final int MAX_GROUP_NOTIFICATION_LENGTH = 150;
    //群最大人数
    public static final int MAX_GROUP_MEMBER_NUM = 2000;
    //最少语音录制小于该时间，则取消发送
    public static final int MIN_VOICE_RECORD_TIME = 1000;   //最少1秒
    // 自定义的username
    public static final String NEW_FRIENDS_USERNAME = "system_new_friends";
    /**
     * Fixed user names that pair one to one with the nicknames below: new friends, public group,
     * chat room, private group and system tips.
     */
    public static final String PUBLIC_GROUP_USERNAME = "system_public_group_container";
    public static final String CHAT_ROOM_USERNAME = "system_chat_room_container";
    public static final String PRIVATE_GROUP_USERNAME = "system_private_group_container";
    public static final String SYSTEM_TIPS_USERNAME = "system_system_tips";
    // 自定义的nick
    public static final String NEW_FRIENDS_NICK = "新的朋友";
    public static final String PUBLIC_GROUP_NICK = "公开群";
    public static final String CHAT_ROOM_NICK = "聊天室";
    public static final String PRIVATE_GROUP_NICK = "讨论组";
    public static final String SYSTEM_TIPS_NICK = "系统消息";

    /**
     * Both bases end with a slash, so a path segment can be appended without adding one.
     */
    public static final String BASE_URL = "http://203.0.113.10/index.php/Home/User/";
    public static final String BASE_URL_LIST = "http://203.0.113.10/index.php/Home/List/";
    /**
     * 自定义消息关键
     */
    public static final String KEYWORD = "keyword";
    public static final int RECENT_MSG_NUM = 500;
    //敏感词错误码
    public static final int HAVE_SENSITIVE_WORD = 80001;

    public static final String myDEMO_NEW_MESSAGE = "com.example.mydemo.new_message";

    /**
     * 发送消息失败
     */
    public static final int ERR_SEND_MSG_FAILED_NETWORK = -1;

    /**
     * Send-failure codes; the network case uses -1, so it cannot clash with the positive codes
     * listed here.
     */
    public static final int ERR_SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;
    public static final int ERR_SEND_MSG_FAILED_FOR_SHUT_UP = 10017;
    public static final int ERR_SEND_MSG_FAILED_FOR_TOO_LOGNG = 85; // 消息长度过长
    /**
     * 群组相关错误码
     */
    public static final int ERR_ADD_GROUP_UNADDABLE = 10007;
    public static final int ERR_ADD_GROUP_ALREADY_MEMBER = 10013;
    public static final int ERR_ADD_GROUP_ALREADY_FULL_MEMBER = 10014;

    /**
     * Search kinds with explicit codes; for example, group.getValue() returns 1.
     */
    public enum SrchType {
        /**
         * 搜索类型
         */
        user(0), group(1);

        /**
         * The initializer is overwritten by the constructor, because every constant passes its own
         * code.
         */
        private int value = 0;

        private SrchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Search result kinds; each code currently equals its ordinal, so srch.getValue() returns 2.
     */
    public enum SrchResultType {
        /**
         * 搜索结果类型
         */
        local(0), nearby(1), srch(2);

        private int value = 0;

        private SrchResultType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * File names and relative directories for IM storage. The private constructor means the class
     * is only used for its constants.
     */
    public static final class file extends C.file {
        public static final String data_base = "smart_home.db";
        public static final String prop_system = "system.xml";
        public static final String im_ptt = "im/ptt";
        private file() {
        }

        /**
         * Non-final relative cache paths, each ending with a slash; IMSdkHelper creates all five
         * directories during SDK init.
         */
        public static String th_img_cache_dir = "im/TH_IMG/";
        public static String org_img_cache_dir = "im/ORG_IMG/";
        public static String file_dir = "im/FILE/";
        public static String imag_dir = "im/IMG/";
        public static String vedio_dir = "im/VEDIO/";
    }

    //消息类型
    public static class value extends C.value {
        /**
         * Chat type codes 0 to 2, declared as non-final statics.
         */
        public static int CHATTYPE_C2C = 0;         //单聊
        public static int CHATTYPE_GROUP = 1;       //群聊
        public static int CHATTYPE_GROUP_SYSTEM = 2;//群系统提示
    }

    /**
     * Keys for intent extras, each equal to its field name; GroupMemberManageActivity reads
     * group_id through this class.
     */
    public static class tag extends C.tag {
        public static final String e_sns_tip = "e_sns_tip";
        public static final String e_update_sys_tip_num = "e_update_sys_tip_num";
        public static final String e_update_contact_tip_num = "e_update_contact_tip_num";
        public static final String srch_result_type = "srch_result_type";
        public static final String user_id = "user_id";
        public static final String group_id = "group_id";
        public static final String group_name = "group_name";
        public static final String group_type = "group_type";
        public static final String group_notify = "group_notify";
        public static final String group_describe = "group_describe";
        public static final String group_owner = "group_owner";
        public static final String group_face_url = "group_face_url";
        public static final String chat_type = "chat_type";      //消息类型
        public static final String srch_type = "srch_type";
        public static final String key_scan_result = "key_scan_result";//二维码扫码结果
        public static final String ms_selected_id = "ms_selected_id";// 多选时被选中ID
        public static final String ms_selected_value = "ms_selected_value";// 多选时被选中value
    }

}
