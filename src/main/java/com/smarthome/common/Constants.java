/*
 * Groups the app's fixed keys and codes into nested holder classes: intent actions and flag
 * values, extra names, persisted property keys, activity request codes, file names, and several
 * enums. Other code reads them statically. For example, LoginEntity uses properties.account and
 * properties.password as PersistenceUtils keys and ORs AppModType values into its module mask.
 * Each holder extends the same-named nested class of C and has a private constructor, so it serves
 * only as a namespace. Mode converts between an enum constant and its numeric or string code.
 */
package com.smarthome.common;

import android.assist.Assert;
import android.framework.C;

public final class Constants extends C {
    /**
     * Private so the holder can't be instantiated; callers only read its static members.
     */
    private Constants() {}
    
    public static final class value extends C.value {
    	private value() {}
    }
    public static final class lock extends C.lock {
    	private lock() {}
    }
    /** url */
    public static class url extends C.url {
    	private url() {}
    }
    /** flag */
    public static class flag extends C.flag {
    	private flag() {}
        /** from setting */
        public static final int from_none = 0;
        public static final int from_entry = 11;
        public static final int from_main = 12;

        /** market */
        public static final int app_jzg = 0;
        public static final int app_ffcs = 11;

        /**
         * These are full intent action strings rather than int flags, so a sender and its receiver
         * filter must use exactly this text.
         */
        public static final String action_login = "com.evtetec.smarthome.ENTRY_LAUNCHER";
        //展示对话框
        public static final String action_alert_dialog = "com.evtetec.smarthome.ALERT_DIALOG";

        /** authority */
        public static final int authority_none = 0;


        /** version of db */
        public static final int version_database = 1;

        //微信分享
        public static final int wechat_share_init = 0;
        /**
         * The share states are 0, 1 and 2. Because init is 0, the default of an int field, a state
         * that was never assigned reads as init.
         */
        public static final int wechat_share_failed = 1;
        public static final int wechat_share_succ = 2;

        /** Wizard */
        public static final int wizard_anim = 201;
        public static final int wizard_show_loading = 202;
    }

    /** TAG */
    public static class tag extends C.tag {
    	private tag() {}
    	public static final String DATABASE_NAME = "db_smart_home";
        public static final String web_url = "web_url";
        public static final String action_from = "action_from";
        public static final String action_main = "com.evtetec.smarthome.MAIN";
        
        public static final String is_force_login = "is_force_login";
        public static final String is_show_login_info = "is_show_login_info";

        /** IM */
        public static final String wsa_pg_sevice = "com.evtetec.smarthome.middleware.WSAPGSevice";

        /** Wizard */
        public static final String container_view_id = "container_view_id";
        public static final String head_image = "head_image";
        public static final String call_in_info = "call_in_info";

        /** 场景 */
        public static final String scene_code = "scene_code";
        public static final String room_code = "room_code";
        public static final String scene_type = "scene_type";
        public static final String add_custom_scene = "add_custom_scene";
        public static final String is_scene_config = "is_scene_config";

        /** 订单 */
        public static final String booking_date = "booking_date";
        public static final String booking_time = "booking_time";
        public static final String order_type = "order_type";
        public static final String operate_type = "operate_type";

        /** 预约 */
        public static final String booking_select = "booking_select";
        public static final String booking_store_id = "booking_store_id";
        public static final String booking_technician_id = "booking_technician_id";
        public static final String booking_item_type_id = "booking_item_type_id";
        public static final String booking_item_id = "booking_item_id";

        public static final String dialog_msg = "dialog_msg";
        public static final String payment_item = "payment_item";
    }
    /** PROPERTY */
    public static class properties extends C.properties {
        private properties() {}
        /** 微信ID */
        public static final String wx_appid = "wx_appid";

        public static final String account = "account";
        public static final String password = "password";

    	public static final String aes_pwd = "aes_pwd";
    	/**
    	 * LoginInfo.clearSessionInfo removes this key together with password in a single write.
    	 */
    	public static final String tgt = "tgt";

    	/** IM */
    	public static final String server_comm_host = "server_comm_host";
    	public static final String server_comm_port = "server_comm_port";
        public static final String monitor_host = "monitor_host";
        public static final String monitor_port = "monitor_port";

        public static final String login_code = "login_code";


        /** Path */
    	public static final String path_core = "path_core";
        public static final String path_control = "path_control";

        /** HOST-IP  道闸控制器 */
        public static final String micro_ip = "micro_ip";
        /** HOST-PORT  道闸控制器 */
        public static final String micro_port = "micro_port";

        /** 图片信息URL */
        public static final String url_image = "url_image";
        public static final String url_security = "security_url";
        /** 地址 */
        public static final String residence_index = "residence_index";
        public static final String residence_code = "residence_code";
        public static final String residence_name = "residence_name";
        public static final String city_index = "city_index";
        public static final String city_code = "city_code";
        public static final String city_name = "city_name";
        public static final String building_index = "building_index";
        public static final String building_code = "building_code";
        public static final String building_name = "building_name";
        public static final String community_index = "community_index";
        public static final String community_code = "community_code";
        public static final String community_name = "community_name";
    }
    /** ACTIVITY'S REQUEST_CODE */
    public static class request extends C.request {
        private request() {}
    	/**
    	 * Request codes for activity results; each must differ from the others a screen waits on,
    	 * so a returned result can be matched to the request that started it.
    	 */
    	public static final int login             = 257;
        public static final int scan_barcode      = 4097;
        public static final int select_result     = 4098;
    }

    /** 通话类型 */
    public enum UnlockType {
        EXTENSION(0),//分机接听
        MAIN(1),//主机
        BEFORE_ANSWER(2),//未接听通话开门
        AFTER_ANSWER(3);//接听通话开门

        public int index;
        UnlockType(int index) {
            this.index = index;
        }
    }

    /**
     * Each constant keeps its number and the same number as text, so a code arriving as either int
     * or String can be compared without parsing.
     */
    public enum Mode {
        NONE(0), WEB(1), FRAGMENT(2), INTENT(3), PHONE(4);
        final public int type;
        final public String value;
        private Mode(int type) {
            this.type = type;
            this.value = String.valueOf(type);
        }
        public boolean is(String type) {
            return this.value.equals(type);
        }
        public boolean is(int type) {
            return this.type == type;
        }
        /**
         * Tests WEB, FRAGMENT, INTENT and PHONE in that order and falls back to NONE. For example,
         * "2" gives FRAGMENT, while "02", "7" and null give NONE, because matching is exact string
         * equality and equals(null) is false.
         */
        public static Mode from(String type) {
            return WEB.is(type) ? WEB : FRAGMENT.is(type) ? FRAGMENT : INTENT.is(type) ? INTENT : PHONE.is(type) ? PHONE : NONE;
        }
        /**
         * Same chain for ints: from(3) is INTENT, and both from(0) and from(-1) reach NONE through
         * the fallback, since NONE itself is never tested.
         */
        public static Mode from(int type) {
            return WEB.is(type) ? WEB : FRAGMENT.is(type) ? FRAGMENT : INTENT.is(type) ? INTENT : PHONE.is(type) ? PHONE : NONE;
        }
        /**
         * Null maps to NONE's code, so to(null) returns "0" rather than throwing.
         */
        public static String to(Mode mode) {
            return mode != null ? mode.value : Mode.NONE.value;
        }
    }

    /** 应用模块类型(按位组合) */
    public enum AppModType {
        DEFAULT(0), GUARD(1), COMMUNITY(2), DISCOVERY(4), ME(8), IM(16),SECURITY(32);

        public final int type;

        private AppModType(int type) {
            this.type = type;
        }

        /**
         * tType is a combined mask rather than a single module; the test of this constant's bit
         * against it is delegated to Assert.as.
         */
        public boolean as(int tType) {
            return Assert.as(tType, this.type);
        }
    }
    public static class voip {

        public static final String ACTION_SUBSCRIBE_CALL = "com.evtetec.smarthome.SUBSCRIBE_CALL_TOPIC";

        public static final String ACTION_UNSUBSCRIBE_CALL = "com.evtetec.smarthome.UNSUBSCRIBE_CALL_TOPIC";

        public static final String ACTION_CALL_IN = "com.evtetec.smarthome.CALL_IN";
    }

    public static class app_state {
        /**
         * The names are used as given; any code that stores these by ordinal depends on the
         * declaration order.
         */
        public enum STATE {
            //灭屏
            KIDE_OFF,
            //上线
            ONLINE,
            //下线
            OFFLINE,
            //用户登录后的户户信息拉取成功
            USER_HOME_PULLED
        }
    }

    /**
     * prop_system names the properties file and data_base the database file; data_base is not the
     * same name as tag.DATABASE_NAME.
     */
    public static final class file extends C.file {
    	private file() {}
        public static final String prop_system = "system.xml";
        public static final String data_base = "smart_home.db";
    }

    /**
     * 提交类型(添加,编辑,删除)
     */
    public enum OperateType {
        ADD,
        EDIT,
        DELETE;
    }

    /**
     * 场景详情页面类型 - 添加 / 编辑
     */
    public enum SceneType {
        ADD_SCENE,
        EDIT_SCENE;
    }

    /** 地址类型 - 城市 - 小区 - 楼栋 - 房间 */
    public enum AddressType {
        CITY,
        COMMUNITY,
        BUILDING,
        ROOM;
    }
}
