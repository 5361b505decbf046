/*
 * Static wrappers around the SDK's VoIP setup manager for loudspeaker, mute, camera, caller info,
 * echo cancellation, codecs, ring tones and remote user state. Each method fetches the manager
 * from ECDevice at call time and forwards its arguments. Because no method here guards against a
 * null manager, the SDK must already provide one before any of them runs.
 */
package com.evtetec.smarthome.appvoip.call;

import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

public class VoipSettingHelper {
	public VoipSettingHelper() {
	}
	
	/**
	 *  @description : 打开该设置可以一直使用扬声器播放声音
	 *  @param enable
	 */
	public static void enableLoudSpeaker(boolean enable) {
		ECDevice.getECVoIPSetupManager().enableLoudSpeaker(enable);
	}
	
	/**
	 *  @description : 获取当前扬声器是否打开
	 */
	public static boolean getLoudSpeakerStatus() {
		return ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
	}
	
	/**
	 *  @description : 设置是否静音
	 */
	public static void enableMute(boolean on) {
		ECDevice.getECVoIPSetupManager().setMute(on);
	}
	
	/**
	 *  @description : 获取当前是否静音
	 */
	public static boolean getMuteStatus() {
		return ECDevice.getECVoIPSetupManager().getMuteStatus();
	}
	
	/**
	 *  @description : 获取系统设备可用摄像头列表
	 */
	public static CameraInfo[] getCameraInfos() {
		return ECDevice.getECVoIPSetupManager().getCameraInfos();
	}
	
	/**
	 * 设置视频参数
	 * @param cameraIndex 摄像头下标
	 * @param previewFormatIndex 视频格式下标
	 * @param frameRate 视频采集帧率
	 * @param rotatemode 视频旋转模式
	 * @param checkorientation
	 */
	public static  void selectCamera(int cameraIndex,int previewFormatIndex,int frameRate,ECVoIPSetupManager.Rotate rotatemode,boolean checkorientation){
		// All five arguments are forwarded unchanged, with no range check here, so validating the
		// indices and frame rate is left to the SDK.
		ECDevice.getECVoIPSetupManager().selectCamera(cameraIndex, previewFormatIndex, frameRate, rotatemode, checkorientation);
	}
	
	/**
	 * 设置用户信息
	 * @param nickname
	 * @param phonenumber
	 */
	public static void  setCallUserInfo(String nickname, String phonenumber){
		// A fresh user-info object is built on each call, so nickname and phone number are always
		// replaced together, and a null for either is forwarded as is.
		VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();
        mUserInfo.setNickName(nickname);
        mUserInfo.setPhoneNumber(phonenumber);
		ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
		manager.setVoIPCallUserInfo(mUserInfo);
	}
	
	/**
	 *  @description : 开启音频配置项（回音消除，会议模式），参数不影响结果
	 */
	public static void  enableAudioConfig(boolean enable){
		ECVoIPSetupManager mSetupManager = ECDevice.getECVoIPSetupManager();
		// Always turns on AUDIO_EC with EC_Conference mode, whatever value enable holds.
		mSetupManager.setAudioConfigEnabled(ECVoIPSetupManager.AudioType.AUDIO_EC,true,ECVoIPSetupManager.AudioMode.EC_Conference);  
	}
	
	/**
	 *  @description : 获取当前的音频配置
	 */
	public static ECVoIPSetupManager.AudioMode getAudioConfig(){
		ECVoIPSetupManager mSetupManager = ECDevice.getECVoIPSetupManager();
		// Reads back the mode of the same AUDIO_EC type that enableAudioConfig sets.
		return mSetupManager.getAudioConfigMode(ECVoIPSetupManager.AudioType.AUDIO_EC);
	}
	
	/** 
	 * 开启指定的Codec
     * @param   codec
	 */ 
	public static void setCodec(ECVoIPSetupManager.Codec codec){
		ECVoIPSetupManager mSetupManager = ECDevice.getECVoIPSetupManager();
		// Only ever enables the codec, because true is hard-coded; getCodecEnabled reads the same
		// per-codec flag.
		mSetupManager.setCodecEnabled(codec, true);
	}
	
	/** 
	 * 获取Codec是否开启 
	 * @param codec
	 */
	public static boolean getCodecEnabled(ECVoIPSetupManager.Codec codec){
		ECVoIPSetupManager mSetupManager = ECDevice.getECVoIPSetupManager();
		return mSetupManager.getCodecEnabled(codec);
	}
	
	/** 
	 * 获取对方用户状态
	 * @param voipAccount
	 * @param listener
	 */
	public static void isUserState(String voipAccount,ECDevice.OnGetUserStateListener listener){
		// The result arrives through the listener rather than as a return value.
		ECDevice.getUserState(voipAccount, listener);
	} 
	
	/** 
	 * 启动通话末尾提示音开关
	 * @param enable
	 */
	public static void setDisconnectSoundEnabled(boolean enable){
		ECDevice.getECVoIPSetupManager().setDisconnectSoundEnabled(enable);    
	}
	
	/** 
	 * 自定义主叫回铃音，始终不使用SD卡
	 * @param useSdCard
	 * @param url
	 */
	public static void setOutgoingSoundEnabled(boolean useSdCard, String url){
		// useSdCard is not read and false is passed instead, so url is always handed to the SDK as
		// a non-SD-card location.
		ECDevice.getECVoIPSetupManager().setOutGoingRingUrl(false,url);    
	}
	
	/** 
	 * 自定义被叫铃音
	 * @param useSdCard
	 * @param localUrl
	 */
	public static void setIncomingSoundEnabled(boolean useSdCard, String localUrl){
		// Unlike the outgoing tone, useSdCard is forwarded here as given.
		ECDevice.getECVoIPSetupManager().setInComingRingUrl(useSdCard,localUrl);
	}
	
	/** 
	 * 自定义忙音
	 * @param enable
	 * @param url
	 */
	public static void setBusyRingToneEnable(boolean enable, String url){
		ECDevice.getECVoIPSetupManager().setBusyRingTone(enable, url);
	}
}
