package com.zalrezo.elfin.entity;

/** 更新信息：更新服务器返回的 JSON，键名同请求 */
public class UpdateInfo {

	/**
	 * Field names match the JSON keys exactly, including case, because Gson maps by field name.
	 */
	private String FileSize;
	private String UpdateNotice;
	private int UpdateType; // 0 强制更新
	private String DownLoadPath;

	public String getFileSize() {
		return FileSize;
	}

	public String getUpdateNotice() {
		return UpdateNotice;
	}

	public int getUpdateType() {
		return UpdateType;
	}

	public String getDownLoadPath() {
		return DownLoadPath;
	}
}
