package com.evtetec.smarthome.vlc;

import android.framework.E;

import org.videolan.libvlc.LibVLC;

/**
 * The one LibVLC instance of the app, made on first use and released when the player screen
 * goes.
 */
public class VLCInstance {

	private static LibVLC sLibVLC;

	public static synchronized LibVLC get() {
		if (sLibVLC == null) {
			sLibVLC = new LibVLC(E.sAppContext);
		}
		return sLibVLC;
	}

	public static synchronized void release() {
		if (sLibVLC != null) {
			sLibVLC.release();
			sLibVLC = null;
		}
	}
}
