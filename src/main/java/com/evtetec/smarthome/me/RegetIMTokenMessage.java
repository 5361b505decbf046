/*
 * Plain event object holding a boolean result given at construction.
 */
package com.evtetec.smarthome.me;

public class RegetIMTokenMessage {

    /*获取IMToken结果*/
    public boolean regetRes;

    public RegetIMTokenMessage(boolean regetRes) {
        this.regetRes = regetRes;
    }
}
