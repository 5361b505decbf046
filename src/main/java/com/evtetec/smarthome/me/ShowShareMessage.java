package com.evtetec.smarthome.me;

/**
 * 用于展示分享的信息
 *
 */
public class ShowShareMessage {

}
