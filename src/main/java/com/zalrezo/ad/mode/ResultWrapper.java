package com.zalrezo.ad.mode;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** 广告服务器应答 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultWrapper<T> {

	/**
	 * Only data is read; any other reply fields are ignored.
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
