// Stand-in for xUtils 2, which no registry serves.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {

	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		query.append(query.length() == 0 ? '?' : '&')
				.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	public String getQueryString() {
		return query.toString();
	}
}
