/*
 * Static string helpers for call display: one takes the last piece of a delimited string, and the
 * other formats a duration in seconds as mm:ss or hh:mm:ss.
 */
package com.evtetec.smarthome.appvoip.call;

import android.text.TextUtils;

public final class VoipUtil {

	public VoipUtil() {

	}	

	/**
	 * TextUtils.split treats flag as a regular expression. The method returns null when splitting
	 * throws, or when it yields no pieces, because index 0 of an empty array is out of range and
	 * the exception is caught.
	 */
	public static String getLastwords(String info, String flag){
		try {
			String[] buff = TextUtils.split(info, flag);
			return buff[buff.length - 1 < 0 ? 0 : buff.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @description : 获取呼叫时长的显示内容
	 * @param timeLenght
	 * @return 
	 */
	public static String getCallDurationShow(long timeLenght) {
		String show = "";
		// For example, 5 gives 00:05 and 75 gives 01:15. Hours appear only from 3600 seconds up,
		// with minutes taken modulo 60, so 3725 gives 01:02:05.
		if (timeLenght / 60 == 0) {
			String second = timeLenght + "";
			if (timeLenght < 10) {					
				second = "0" + timeLenght;
			}
			show = "00:" + second;
		} else {
			String hour = "00";
			String minute = (timeLenght / 60) + "";
			if (timeLenght / 60 < 10) {
				minute = "0" + timeLenght / 60;
			} else if (timeLenght / 60 > 59) {
				hour = (timeLenght / 3600) + "";
				if (timeLenght / 3600 < 10) {
					hour = "0" + timeLenght / 3600;
				}
				minute = (timeLenght / 60 % 60) + "";
				if (timeLenght / 60 % 60 < 10) {
					minute = "0" + timeLenght / 60 % 60;
				}
			}
			String second = (timeLenght % 60) + "";
			if (timeLenght % 60 < 10){
				second = "0" + timeLenght % 60;
			}	
			if (hour.equals("00")) {
				show = minute + ":" + second;
			} else {
				show = hour + ":" + minute + ":" + second;
			}				
		}
		return show;
	}
}
