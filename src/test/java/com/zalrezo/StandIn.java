package com.zalrezo;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.*;

// a named server's stand-in: answers body, queues "METHOD URI BODY"
public class StandIn implements AutoCloseable {
	/**
	 * One entry per request. An empty body leaves a trailing space after the URI.
	 */
	public final BlockingQueue<String> asked = new LinkedBlockingQueue<>();
	public final HttpServer server;

	/**
	 * Port 0 binds a free port; read it back from server.getAddress().
	 */
	public StandIn(String host, int port, String body) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
			ex.getResponseHeaders().set("Content-Type", "application/json");
			// A length of 0 sends the body chunked, so a body of any length works.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		server.start();
	}

	public void close() {
		server.stop(0);
	}
}
