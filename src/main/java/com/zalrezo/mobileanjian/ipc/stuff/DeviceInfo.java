package com.zalrezo.mobileanjian.ipc.stuff;

import android.os.Build;
import android.os.Environment;

import com.zalrezo.mobileanjian.ipc.utils.CLog;

public final class DeviceInfo {

	private static final String TAG = "IPC";
	
	
	private static boolean mEverConnected = false;
	private static String imei = null,
						macAddr = null;
	private static String default_im = null,
						  my_im = null;
	private static String sdPath = null;
	private static int rotationStatus = 0;
	
	private static int 	screenResolutionX = 0,
						screenResolutionY = 0;
	
	private static String appId = null;
	private static String imeiCode = null;
	
	private static final int apiLevel = android.os.Build.VERSION.SDK_INT;
	private static final String brand = android.os.Build.BRAND;
	private static final String model = android.os.Build.MODEL;
	private static final String androidId = android.os.Build.ID;
	private static final String cpuAbi = android.os.Build.CPU_ABI;

	public static boolean getEverConnected(){
		return mEverConnected;
	}
	
	public static void setEverConnected(){
		mEverConnected = true;
		
	}
	
	public static String getMacAddr() {
		return macAddr;
	}
	public static void setMacAddr(String macAddr) {
		DeviceInfo.macAddr = macAddr;
	}
	public static String getImei() {
		return imei;
	}
	public static void setImei(String imei) {
		DeviceInfo.imei = imei;
	}
	public static String getDefault_im() {
		return default_im;
	}
	
	
	public static void setDefaultIm(String default_im) {
		DeviceInfo.default_im = default_im;
	}
	public static String getMy_im() {
		return my_im;
	}
	public static void setMyIm(String myIm) {
		my_im = myIm;
	}
	public static int getRotationStatus() {
		return rotationStatus;
	}
	public static void setRotationStatus(int rotationStatus) {
		DeviceInfo.rotationStatus = rotationStatus;
	}
	public static int getScreenResolutionX() {
		return screenResolutionX;
	}
	public static void setScreenResolutionX(int screenResolutionX) {
		DeviceInfo.screenResolutionX = screenResolutionX;
	}
	public static int getScreenResolutionY() {
		return screenResolutionY;
	}
	public static void setScreenResolutionY(int screenResolutionY) {
		DeviceInfo.screenResolutionY = screenResolutionY;
	}
	
	public static int getApilevel(){
		return apiLevel;
	}
	
	public static String getBrand(){
		return brand;
	}
	
	public static String getModel(){
		return model;
	}
	
	public static String getAndroidid(){
		return androidId;
	}
	
	public static String getCpuAbi(){
		return cpuAbi;
	}
	
	public static String getSdPath(){
		return sdPath != null ? sdPath : Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static void setSdPath(String path){
		sdPath = path;
	}
	
	public static void setAppId(String mAppId){
		appId = mAppId;
	}
	
	public static void setImeiCode(String mImeiCode){
		imeiCode = mImeiCode;
	}
	
	public static String getAppId(){
		return appId;
	}
	
	public static String getImeiCode(){
		return imeiCode;
	}
	
	public static void print(){
		CLog.i(TAG, "----------BEGIN DEVICE INFORMATEION---------");
		CLog.i(TAG, "\tBrand: " + getBrand());
		CLog.i(TAG, "\tModel: " + getModel());
		CLog.i(TAG, "\tAPI Level: " + getApilevel());
		CLog.i(TAG, "\tAndroid ID: " +  getAndroidid());
		CLog.i(TAG, "\tCPU ABI: " + getCpuAbi());
		CLog.i(TAG, "\tIMEI: " + getImei());
		CLog.i(TAG, "\tMAC address: " + getMacAddr());
		CLog.i(TAG, "\tDefault IM: " + getDefault_im());
		CLog.i(TAG, "\tMy IM: " + getMy_im());
		CLog.i(TAG, "\trotation status: " + getRotationStatus());
		CLog.i(TAG, "----------ENDDEVICE INFORMATEION---------");
	}

	public static String toDebugString(){
		String msg = "==== 设备信息 ====";
		
		msg += "\n品牌: " + getBrand();
		msg += "\n型号: " + getModel();
		msg += "\nIMEI: " + getImei();
		msg += "\nMAC地址: " + getMacAddr();
		msg += "\n分辨率: " + getScreenResolutionX() + " " + getScreenResolutionY();
		msg += "\n\n\n";
		
		return msg;
	}
}
