/*
 * Shared constants and a few mutable static settings read across the package: server addresses,
 * preference keys, intent and extra keys, message codes and the root type.
 */
package com.zalrezo.ad.constant;

/** 
 * 广告常量类
 */
public class AdConstants {

	//拉取广告基地址
	public static final String PULL_AD_URL_ONE = "http://ads-one.example/ad/ad.php";//拉取引导界面广告
	public static final String PULL_AD_URL_TWO = "http://redirect.example:1311/ad/ad.php"; //拉取引导界面广告
	
	public static final String PULL_ROTT_URL_ONE = "http://ads-one.example/ad/root.php";//拉取Root界面广告
	public static final String PULL_ROOT_URL_TWO = "http://redirect.example:1311/ad/root.php";//拉取Root界面广告
	
	public static String AD_BASE_URL = "http://203.0.113.10:6655/api"; //广告基地址
	
	/**
	 * Built on each call from AD_BASE_URL, so reassigning that field changes the result.
	 */
	public static String getIMAGE_AD_URL(){
		return AD_BASE_URL + "/ImgAd?"; //拉取图片广告
	}
	
	public static final String getAD_LOG_URL(){
		return AD_BASE_URL + "/AdLog?"; //广告效果上报
	}
	
	
	//SP参数
	public static final String JAR_SP_NAME = "jar_sp_name";
	public static final String DOWMLOAD_ID = "DownLoadId"; //下载安装ID
	
	//Intent Action
	public static final String INTENT_ACTION_EXITAPP = "com_zalrezo_elfin_exitapp"; //退出App
	
	//Bundle key
	public static final String URL_EXTRA_KEY = "url_extra_key"; //传过来的URL
	
	//Message 标识
	public static final int MESSAGE_WHAT_GET_ROOT_LEAD_URL_SUCCEED = 1; //Root引导界面加载URL成功
	
	/**
	 * Null until assigned; while it is null, AdInterface.openOutside sends every URL to another
	 * app.
	 */
	public static String ROOT_LEAD_URL;
	
	public static final int MESSAGE_WHAT_GET_AD_URL_SUCCEED = 2; //引导界面广告URL获取成功
	
	public static final int ACTIVITY_REQUESTCODE_UNROOT= 101;//跳转Root界面的Requset Code
	
	public static final int ROOT_TYPE_OLDELFIN = 1;
	
	public static final int ROOT_TYPE_ELFIN = 2; 
	
	/**
	 * Not final; WebActivity.onBackPressed uses its own back handling only when this equals
	 * ROOT_TYPE_OLDELFIN.
	 */
	public static  int ROOT_TYPE = ROOT_TYPE_ELFIN;

}
