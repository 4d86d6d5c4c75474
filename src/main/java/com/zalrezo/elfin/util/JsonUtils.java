package com.zalrezo.elfin.util;

import com.google.gson.Gson;
import com.zalrezo.elfin.entity.Script;

import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonUtils {

	/** 解析 script.prop */
	public static Script parPropJson(InputStream inputStream) {
		return new Gson().fromJson(new InputStreamReader(inputStream), Script.class);
	}
}
