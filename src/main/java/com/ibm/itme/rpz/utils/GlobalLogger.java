package com.ibm.itme.rpz.utils;

import java.util.logging.Logger;

/**
 * The one Logger that the whole client logs to.
 */
public class GlobalLogger {

	/**
	 * Logger.getLogger with this name elsewhere returns this same logger.
	 */
	private static final Logger logger = Logger.getLogger("remote-control");

	public static Logger getLogger() {
		return logger;
	}
}
