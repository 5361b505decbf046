package com.evtetec.smarthome.me;

/**
 * 用于刷新Tip消息数量
 *
 */
public class UpdateTipNumMessage {

    //需要更新的提示数量的类型
    public String updateTipType;
}
