package com.galvadex.cexmag.testsupport;

import storestub.StoreServer;

/** Starts the store stand-in once per JVM and routes every http URL of the app to it. */
public final class StubNet {
	private static StoreServer server;

	private StubNet() {
	}

	public static synchronized StoreServer start() {
		if (server == null) {
			server = StoreServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}
}
