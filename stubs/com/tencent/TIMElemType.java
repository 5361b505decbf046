/*
 * Stand-in for the Tencent IM SDK's TIMElemType (com.tencent): the type of a message element. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, GroupSystem, Video
}
