package com.zalrezo.ad.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zalrezo.ad.constant.AdConstants;
import com.zalrezo.ad.encrypt.DesUtil;
import com.zalrezo.ad.mode.ImageInfo;
import com.zalrezo.ad.mode.ResultWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AdHttpUtil {

	private static HttpComponentsClientHttpRequestFactory httpClientRequestFactory = new HttpComponentsClientHttpRequestFactory();

	private static RestTemplate getRestTemplate() {
		RestTemplate client = new RestTemplate();
		if (httpClientRequestFactory == null) {
			httpClientRequestFactory = new HttpComponentsClientHttpRequestFactory();
		}
		httpClientRequestFactory.setConnectTimeout(20000);
		httpClientRequestFactory.setReadTimeout(20000);
		client.setRequestFactory(httpClientRequestFactory);
		client.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		return client;
	}

	private static ResponseEntity exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class responseType) {

		ResponseEntity entity = null;
		
		HttpHeaders hh = new HttpHeaders();
		HttpEntity<?> entityWithHeaders ;
		if (requestEntity == null) {
			entityWithHeaders = new HttpEntity(null, hh);
		} else {
			hh.putAll(requestEntity.getHeaders());
			entityWithHeaders = new HttpEntity(requestEntity.getBody(), hh) ;
		}
		
		try {
			entity = getRestTemplate().exchange(new URL(url).toURI(), method, entityWithHeaders, responseType);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (HttpClientErrorException e) {
			throw e;
		} catch (ResourceAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	// 捕获异常HttpClientErrorException : 响应HttpMessageNotFound 或者其他报错
	private static Object getForObject(Context context, String url) {
		ResultWrapper wrapper = null;
		try {
			ResponseEntity<Object> re = exchange(url, HttpMethod.GET, null, ResultWrapper.class);
			if (re != null) {
				wrapper = (ResultWrapper) re.getBody();
			}
		} catch (HttpClientErrorException e) {
			e.printStackTrace();
		}
		return wrapper;
	}

	/**
	 * 获取手机唯一标示
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		String macAddress = info.getMacAddress();
		return imei + macAddress;
	}

	private static Toast mToast;

	public static void showToast(Context context, String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * 通过imei请求图片广告
	 * 
	 * @param context
	 * @return
	 */
	public static ResultWrapper<?> getImageAd(Context context) {
		ResultWrapper wrapper = null;
		String imei = getDeviceId(context);
		
		JSONObject json = new JSONObject();
		try {
			json.put("imei", imei);
			// 请求参数
			String waitSign = json.toString();
			// 加密数据
			String finalString = DesUtil.encode(waitSign);
			// 请求url
			String url = AdConstants.getIMAGE_AD_URL() + "Data=" + finalString;
			// 查询数据
			wrapper = (ResultWrapper) getForObject(context, url);
			String data = (String) wrapper.getData();
			// 反编码
			String decodeString = DesUtil.decode(data);
			ObjectMapper om = new ObjectMapper();
			ImageInfo[]  infos = om.readValue(decodeString.getBytes(), ImageInfo[].class);
			wrapper.setData(infos);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			wrapper = null; // 请求或解密失败
		}
		return wrapper;
	}

	/**
	 * 提交广告日志
	 * 
	 * @param context
	 * @param adguid
	 * @param type
	 * @return
	 */
	public static ResultWrapper postAdLog(Context context, String adguid, int type) {
		String imei = getDeviceId(context);
		JSONObject json = new JSONObject();
		ResultWrapper wrapper = null ;
		try {
			json.put("imei", imei);
			json.put("adguid", adguid);
			json.put("logtype", type);
			
			String waitEncrypt = json.toString();
			String encrypt = DesUtil.encode(waitEncrypt);
			
			String url = AdConstants.getAD_LOG_URL() + "Data=" + encrypt;
			wrapper = (ResultWrapper) getForObject(context, url);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return wrapper;
	}

	public static void getBaseUrl(final Context context, final String pullUrl, final int type, final Handler handler, final int what) {

		new Thread() {
			public void run() {
				super.run();
				try {
					URL url = new URL(pullUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.connect();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String returnString = reader.readLine();
					reader.close();
					connection.disconnect();
					if (returnString == null) {
						throw new IOException("empty reply");
					}
					if (type == 1) {
						if (AdConstants.ROOT_TYPE == AdConstants.ROOT_TYPE_ELFIN) {
							AdConstants.ROOT_LEAD_URL = "https://" + returnString + "/Root.shtml";
						} else if (AdConstants.ROOT_TYPE == AdConstants.ROOT_TYPE_OLDELFIN) {
							AdConstants.ROOT_LEAD_URL = "https://" + returnString + "/RootSoft.shtml";
						}
					} else {
						AdConstants.AD_BASE_URL = "http://" + returnString + "/api";
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(what);

			}
		}.start();

	}

}
