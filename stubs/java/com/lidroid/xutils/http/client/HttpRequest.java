// Stand-in for xUtils 2, which no registry serves.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET here; xUtils 2 also defines POST and other methods.
	 */
	public enum HttpMethod {
		GET
	}
}
