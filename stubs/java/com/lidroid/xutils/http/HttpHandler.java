// Stand-in for xUtils 2, which no registry serves.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
