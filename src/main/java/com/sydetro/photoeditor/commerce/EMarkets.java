package com.sydetro.photoeditor.commerce;

/**
 * The stores the app is published in, with the prefixes of their app links.
 */
public enum EMarkets {
	/**
	 * The market: prefix opens the store app and the https one opens a browser. Both end in id= so
	 * that the package name can be appended.
	 */
	GOOGLE("market://details?id=", "https://play.google.com/store/apps/details?id=");

	final String m_url;
	final String m_http;

	EMarkets(String url, String http) {
		m_url = url;
		m_http = http;
	}
}
