/*
 * Sends GET and POST requests to the application under test and parses JSON answers. Each instance
 * has its own cookie manager, so separate instances act as separate sessions.
 */
package jex.web;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import jex.json.JSONObject;

/**
 * Requests to the example application that the build starts, keeping one session's cookies.
 */
public class Http {

	/**
	 * The port comes from the it.port system property and defaults to 18080.
	 */
	private static final String BASE = "http://127.0.0.1:" + System.getProperty("it.port", "18080") + "/";

	private HttpClient _client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public HttpResponse<String> get(String path, String... headers) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET(), headers);
	}

	public HttpResponse<String> post(String path, byte[] body, String... headers) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path)).POST(HttpRequest.BodyPublishers.ofByteArray(body)), headers);
	}

	private HttpResponse<String> send(HttpRequest.Builder builder, String... headers) throws Exception {
		// Headers are alternating names and values and are passed only when some are given.
		if(headers.length > 0) builder.headers(headers);
		return _client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
	}

	public JSONObject json(String path, String... headers) throws Exception {
		// Parses the body as JSON whatever the status code.
		return JSONObject.fromObject(get(path, headers).body());
	}
}
