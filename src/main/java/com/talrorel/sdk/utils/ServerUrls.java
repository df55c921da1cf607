package com.talrorel.sdk.utils;

import java.net.URI;

/**
 * Points the backend base URLs that the code names at another server: where the system property
 * talrorel.server (e.g. http://127.0.0.1:8731) is set, a URL keeps its path but takes that scheme,
 * host and port. Unset, URLs stand as written.
 */
public final class ServerUrls {

	public static final String SERVER_PROPERTY = "talrorel.server";

	private ServerUrls() {
	}

	public static String rewrite(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		URI uri = URI.create(url);
		String rest = url.substring(url.indexOf("//") + 2 + uri.getRawAuthority().length());
		return server.replaceAll("/+$", "") + rest;
	}
}
