/*
 * Holds the permission and action name strings as constants, so code can refer to them without
 * repeating the literal text.
 */
package com.evtetec.smarthome.appmain;

public final class Manifest {
    public static final class permission {
        public static final String INCOMING_CALL = "com.evtetec.smarthome.permission.INCOMING_CALL";
        public static final String MESSAGE_EXCHANGE = "android.push.MESSAGE_EXCHANGE";
        public static final String RECEIVE_MSG = "com.evtetec.smarthome.permission.RECEIVE_MSG";
    }
}
