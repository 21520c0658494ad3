/*
 * Holds the selected server type in a static field; getServer() falls back to Production while
 * none has been set.
 */
package com.inqbarna.citypass.controllers;

import com.inqbarna.citypass.model.Server;

/**
 * Keeps which of the project's servers the requests go to (Production until the debug selector
 * sets another).
 */
public class APIController {

	/**
	 * Null until set: Production.
	 */
	private static Server.ServerType server;

	public static void setServer(Server.ServerType serverType) {
		server = serverType;
	}

	public static Server.ServerType getServer() {
		return server == null ? Server.ServerType.Production : server;
	}
}
