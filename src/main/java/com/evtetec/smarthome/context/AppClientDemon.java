/*
 * Daemon receiver that keeps the app client service and the ME push service alive. start schedules
 * a repeating wake-up alarm and registers for screen-on broadcasts. Each broadcast onReceive gets
 * may change the alarm interval or the sensor registration, and then calls wakeup, which restarts
 * whichever service has stopped. mIsDemonRunning, shared by start and stop, keeps start from
 * scheduling the alarm twice.
 */
package com.evtetec.smarthome.context;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.assist.Assert;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.context.ServiceManager;
import android.framework.context.SuperSevice;
import android.framework.push.MEBridge;
import android.framework.push.MEService;
import android.log.Log;
import android.network.NetState;
import android.os.SystemClock;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.wifi.WifiScaner;

public class AppClientDemon extends BroadcastReceiver{
	
	private static final String TAG = AppClientDemon.class.getSimpleName();
	//压内存启动1小时
	public static final long DEMON_WEAKUP_LONG_INTERVAL = 60 * 60 * 1000;
	//正常启动20分钟
	public static final long DEMON_WEAKUP_INTERVAL = 20 * 60 * 1000;
	//屏幕活动启动10秒钟
	public static final long DEMON_WEAKUP_SHORT_INTERVAL = 10 * 1000;
	//压内存时的守护狗广播
	public static final String ACTION_APP_CLIENT_SLEEP = "com.evtetec.smarthome.action.APP_CLIENT_SLEEP";  
	//恢复正常间隔的守护狗广播
	public static final String ACTION_APP_CLIENT_WAKEUP = "com.evtetec.smarthome.action.APP_CLIENT_WAKEUP"; 
	//定义守护狗的广播发送状态 
	public static final String ACTION_APP_CLIENT_DAEMON = "com.evtetec.smarthome.action.APP_CLIENT_DAEMON";  
	//定义感知网络连接状态广播发送状态
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final int LAUNCHER_SHORT_INTERVAL = 10;
	
	/**
	 * Service that owns the screen-on receiver registration; when it is null, start schedules the
	 * alarm but registers nothing.
	 */
	private SuperSevice mServiceByDaemon ;
	
	/**
	 * Set once start schedules the alarm and cleared by stop, so a second start only registers the
	 * receiver again.
	 */
	protected boolean mIsDemonRunning;
	
	private static final int APP_CLIENT_SEVICE_ID = R.id.app_client_sevice;
	
	/**
	 * Checks AppClientService first and starts only it if it is down. MEService is checked only
	 * when the client service is already running; if it is down, the ME service is started and its
	 * bridge created.
	 */
	public static void wakeup(){
		boolean isClientServiceStarted = ServiceManager.getInstance().isServiceStarted(AppClientService.class);
		boolean isMEServiceStarted = ServiceManager.getInstance().isServiceStarted(MEService.class);
		if(!isClientServiceStarted){
			AppClientService.start();
			Log.i(TAG, "ME: AppClientService: %s", isClientServiceStarted);
		}else if(!isMEServiceStarted){ //手机守护狗
			MEBridge.startMEService(E.sAppContext, null);
			MEBridge.createAppMEBridge();
			Log.i(TAG, "ME: MEService: %s", isMEServiceStarted);
		}
	}

	/**
	 * 启动守护狗定时唤醒并注册亮屏监听
	 */
	public void start(SuperSevice service) {
		mServiceByDaemon = service;
		// With E.sAppContext null, nothing is scheduled or registered; only the service reference
		// is kept.
		if(E.sAppContext != null){
			if (!mIsDemonRunning) {//防止重复启动守护狗
				repeatRetryInterval(DEMON_WEAKUP_INTERVAL);//启动服务守护狗
				mIsDemonRunning = true;
			}
			IntentFilter filter = new IntentFilter();// 注册监听屏幕是否变亮
			filter.addAction(Intent.ACTION_SCREEN_ON);
			if (mServiceByDaemon != null) {
				try {
					// A registration failure is logged and ignored, leaving the alarm running
					// without screen-on handling.
					mServiceByDaemon.registerReceiver(this, filter);
				} catch (Exception e) {
					Log.d(TAG, e);
				}
			}
		}
	}
	
	private void repeatRetryInterval(long triggerAtMillis) {
		AlarmManager am = (AlarmManager) E.sAppContext
				.getSystemService(Context.ALARM_SERVICE);
		repeatRetryInterval(am, triggerAtMillis);
	}

	/**
	 * The alarm runs on elapsed time, so wall-clock changes do not shift it. For example,
	 * 1,200,000 ms fires first 20 minutes from now, then every 20 minutes. The PendingIntent
	 * matches on the same action and request code 0, so a new call replaces the earlier schedule
	 * instead of adding a second one.
	 */
	private void repeatRetryInterval(AlarmManager am, long triggerAtMillis) {
		if (am != null) {
			final Intent meIntent = new Intent(ACTION_APP_CLIENT_DAEMON);
			PendingIntent operation = PendingIntent.getBroadcast(
					E.sAppContext, 0, meIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) E.sAppContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, triggerAtMillis, operation);
		}
	}
	
	/**
	 * Cancels the repeating daemon alarm by matching its action and request code, then lets start
	 * schedule again.
	 */
	public void stop(){
		Intent intent = new Intent(ACTION_APP_CLIENT_DAEMON);
		PendingIntent pi = PendingIntent.getBroadcast(E.sAppContext, 0, intent, Intent.FLAG_RECEIVER_FOREGROUND);
		AlarmManager am = (AlarmManager)E.sAppContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		mIsDemonRunning = false;
	}
	
	/**
	 * FLAG_NO_CREATE yields null when no matching broadcast PendingIntent exists, so this reports
	 * whether one is pending for the action with request code 0; an empty action gives false.
	 */
	public boolean has(String action){
		boolean ret = false;
		if(Assert.notEmpty(action)){
			Intent intent = new Intent(action);
			PendingIntent pi = PendingIntent.getBroadcast(E.sAppContext, 0, intent,PendingIntent.FLAG_NO_CREATE);
			ret = pi != null ;
		}
		return ret;
	}
	
	/**
	 * Unlike repeatRetryInterval, triggerAtMillis here is an absolute wall-clock time, and the
	 * broadcast fires only once.
	 */
	public void setRetryInterval(String action, long triggerAtMillis) {
		if(Assert.notEmpty(action)){
			Intent intent = new Intent(action);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					E.sAppContext, 0, intent,PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) E.sAppContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,pendingIntent);
		}
	}
	
	/**
	 * Schedules a one-time service intent for the app client action 5000 ms from now, tagged with
	 * the extra deamon_flag set to 1001.
	 */
	public void setMESeviceDeamonRetryInterval(){
		if(E.sAppContext != null){
			Intent intent = new Intent(IRuntime.obtainAPPClientAction());
			intent.putExtra("deamon_flag", 1001);
			PendingIntent pendingIntent = PendingIntent.getService(E.sAppContext, 0, intent,PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) E.sAppContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+5000L,pendingIntent);
		}
	}

	/**
	 * wakeup runs after every branch, including unmatched actions, so each received broadcast also
	 * checks the services.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		// SLEEP stretches the alarm to 3,600,000 ms, and WAKEUP restores 1,200,000 ms.
		if(ACTION_APP_CLIENT_SLEEP.equals(action)){//长时间压内存，改为每1小时启动守护狗
			repeatRetryInterval(DEMON_WEAKUP_LONG_INTERVAL);
		}else if(ACTION_APP_CLIENT_WAKEUP.equals(action)){ //正常启动20分钟
			repeatRetryInterval(DEMON_WEAKUP_INTERVAL);
		}else if(Intent.ACTION_SCREEN_ON.equals(action)){//屏幕变亮时注册传感器
			AppClientService.registerSensor();
		}else if (Intent.ACTION_SCREEN_OFF.equals(action)) {//屏幕变暗时注销传感器
			AppClientService.unregisterSensor();
		}else if(ACTION_CONNECTIVITY_CHANGE.equals(action)){//网络连接变化广播
			// Sensors stay registered only when the device is on Wi-Fi and WifiScaner reports its
			// specific network; any other connectivity change unregisters them.
			if(NetState.isWIFIConnected() && WifiScaner.isJZGWIFIConnected()){//切换到WIFI网络，注册传感器
				AppClientService.registerSensor();
			}else{//切换到4G网络或者连接到其他WIFI网络，注销传感器
				AppClientService.unregisterSensor();
			}
		}
		wakeup();
	}
}
