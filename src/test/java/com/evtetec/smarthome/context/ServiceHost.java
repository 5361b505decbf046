package com.evtetec.smarthome.context;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.framework.push.MEService;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.database.TDefGate;
import com.evtetec.smarthome.module.Session;
import com.smarthome.common.entity.LoginEntity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the app's own services: Robolectric creates no service on startService, so the
 * intents the app sends to AppClientService and MEService are handed to them here, as Android would
 * (each service created once, then given every command).
 */
public final class ServiceHost {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();

	/** AppClientService as the app starts it (created on first use) */
	public AppClientService appClient() {
		return (AppClientService) controller(AppClientService.class, new Intent(mApp, AppClientService.class)).get();
	}

	/** Gives every service intent the app sent so far to its service; other services are passed over. */
	public void pump() {
		for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
			command(intent);
		}
	}

	/** Gives the intent to the app's service it names or resolves to. */
	public void command(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
			name = info != null ? info.serviceInfo.name : null;
		}
		Class<? extends Service> clazz = AppClientService.class.getName().equals(name) ? AppClientService.class
				: MEService.class.getName().equals(name) ? MEService.class : null;
		if (clazz != null) {
			controller(clazz, intent).withIntent(intent).startCommand(0, 1);
		}
	}

	/** Lets the app and its services work until done holds (AppHost.until's bound). */
	public void until(String what, BooleanSupplier done) throws InterruptedException {
		AppHost.until(what, () -> {
			pump();
			return done.getAsBoolean();
		});
	}

	/** Waits for the toast with the string id (the unlock toasts carry their own view). */
	public void untilToast(int id) throws InterruptedException {
		String text = mApp.getString(id);
		until("toast " + text, () -> text.equals(AppHost.toast()));
	}

	/** Sends the unlock as the shortcut and the shake do; the toast says expected. */
	public void unlock(String appId, int expected) throws InterruptedException {
		ShadowToast.reset();
		command(new Intent(AppClientService.ACTION_UNLOCK).setPackage(mApp.getPackageName()).putExtra("app_id", appId));
		untilToast(expected);
	}

	/** A subscription takes effect on the broker a little after it is sent: publish until it arrives. */
	public void publishUntil(MqttClient client, String topic, String json, BooleanSupplier arrived) throws Exception {
		for (int i = 0; i < 60 && !arrived.getAsBoolean(); i++) {
			client.publish(topic, new MqttMessage(json.getBytes("UTF-8")));
			long end = System.currentTimeMillis() + 250;
			while (System.currentTimeMillis() < end && !arrived.getAsBoolean()) {
				AppHost.idle(50);
				pump();
			}
		}
		assertTrue("not arrived on " + topic + ": " + json, arrived.getAsBoolean());
	}

	public void destroy() {
		for (ServiceController<? extends Service> service : mServices.values()) {
			service.destroy();
		}
		mServices.clear();
	}

	/** The default gate of the logged-in user's home, as the entrance screen saves it */
	public static void saveDefGate(String gateId) {
		LoginEntity login = Session.getAppSessionByKey("userInfo", LoginEntity.class);
		JSONObject seed = StandIns.sAppServer.find("gates", "gateId", gateId);
		TDefGate gate = new TDefGate();
		gate.gate_id = gateId;
		gate.gate_name = seed.optString("gateName");
		gate.home_id = login.homeId;
		gate.home_name = login.homeAddr;
		gate.ssid = seed.optString("ssid");
		gate.sn = seed.optString("sn");
		gate.type = seed.optInt("biType");
		DBHelper.getInstance().saveDefGate(gate);
	}

	private ServiceController<? extends Service> controller(Class<? extends Service> clazz, Intent intent) {
		ServiceController<? extends Service> service = mServices.get(clazz);
		if (service == null) {
			service = Robolectric.buildService(clazz, intent).create();
			mServices.put(clazz, service);
		}
		return service;
	}
}
