package com.sydetro.photoeditor.commerce;

/**
 * The store the build targets. URL and HTTP are the prefixes that the package name completes to
 * the app's page, in the store app and on the web.
 */
public class Market {
	/**
	 * This is null until set() is called, and getTarget() returns null before then.
	 */
	private static Market m_target;

	public final String URL;
	public final String HTTP;

	private Market(EMarkets market) {
		URL = market.m_url;
		HTTP = market.m_http;
	}

	public static void set(EMarkets market) {
		// Each call replaces the target, so the last call wins.
		m_target = new Market(market);
	}

	public static Market getTarget() {
		return m_target;
	}
}
