package com.evtetec.smarthome;

import android.bus.EventBusUtils;
import android.framework.PersistenceUtils;
import android.network.http.TokenUtils;
import android.network.http.URLBuilder;
import android.network.wifi.WifiAdmin;

import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.me.IMMessage;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.Environment;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import server.AppServer;
import server.MEBroker;
import server.MicroGate;

/**
 * The stand-in servers at the ports the app's settings (assets/app_config.properties) name: the app
 * server, the push broker and the micro gate device. Tests start them before the app talks to them and
 * stop them after; each test begins as a new process of the app would (see {@link #newProcess()}).
 */
public final class StandIns {

	public static AppServer sAppServer;
	public static MEBroker sMEBroker;
	public static MicroGate sMicroGate;

	private StandIns() {
	}

	public static void start() throws Exception {
		newProcess();
		// a test whose tear-down failed before its stop may have left them running
		stopServers();
		sAppServer = AppServer.start(8080);
		sMEBroker = MEBroker.start(1883);
		sMicroGate = MicroGate.start(8090);
	}

	/** Forgets what an earlier test left in the app's static state (session, stored account, uid, tickets, singletons). */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(PersistenceUtils.class, "sProperties", null);
		Session.clearAppSession();
		Session.currUserHomeEntity = null;
		Environment.sIMToken = null;
		URLBuilder.removeGeneralMeta("uid");
		TokenUtils.clearServiceTicketHost();
		ReflectionHelpers.setStaticField(WifiAdmin.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mHelper", null);
		IMMessage.resetImStatus();
	}

	public static void stop() {
		stopServers();
		// the test's App and screens are gone with it: so are their subscriptions (the next test's App,
		// created before its start, subscribes afresh)
		ReflectionHelpers.<Map<?, ?>>getStaticField(EventBusUtils.class, "sBuses").clear();
	}

	private static void stopServers() {
		if (sAppServer != null) sAppServer.stop();
		if (sMEBroker != null) sMEBroker.stop();
		if (sMicroGate != null) sMicroGate.stop();
		sAppServer = null;
		sMEBroker = null;
		sMicroGate = null;
	}
}
