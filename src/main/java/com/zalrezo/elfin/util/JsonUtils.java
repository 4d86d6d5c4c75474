package com.zalrezo.elfin.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalrezo.elfin.entity.Script;
import com.zalrezo.elfin.entity.UpdateInfo;

import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonUtils {

	/** 解析 script.prop */
	public static Script parPropJson(InputStream inputStream) {
		// Only non-transient fields are filled; the file fields are left null.
		return new Gson().fromJson(new InputStreamReader(inputStream), Script.class);
	}

	/** 解析更新服务器的应答，不是 json 时返回 null */
	public static UpdateInfo[] parUpdateJson(String json) {
		try {
			// Expects a JSON array; empty input also gives null.
			return new Gson().fromJson(json, UpdateInfo[].class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
}
