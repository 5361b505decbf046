package com.evtetec.smarthome;

import server.AppServer;
import server.MEBroker;
import server.MicroGate;

/**
 * The stand-in servers at the ports the app's settings (assets/app_config.properties) name: the app
 * server and the push broker. Tests start them before the app talks to them and stop them after.
 */
public final class StandIns {

	public static AppServer sAppServer;
	public static MEBroker sMEBroker;
	public static MicroGate sMicroGate;

	private StandIns() {
	}

	public static void start() throws Exception {
		sAppServer = AppServer.start(8080);
		sMEBroker = MEBroker.start(1883);
		sMicroGate = MicroGate.start(8090);
	}

	public static void stop() {
		if (sAppServer != null) sAppServer.stop();
		if (sMEBroker != null) sMEBroker.stop();
		if (sMicroGate != null) sMicroGate.stop();
		sAppServer = null;
		sMEBroker = null;
		sMicroGate = null;
	}
}
