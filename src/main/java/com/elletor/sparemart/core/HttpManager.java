package com.elletor.sparemart.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts form-encoded requests to the shop server and keeps its session cookie.
 */
public class HttpManager {
	private static final String TAG = HttpManager.class.getSimpleName();

	/**
	 * The shop's session id, sent with every request once the server has set it.
	 */
	public static String JSESSIONID;

	private String url;

	public HttpManager(String url) {
		this.url = url;
	}

	/**
	 * Returns the reply body, or null when the server can't be reached.
	 */
	public String submitRequest(List<NameValuePair> pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (JSESSIONID != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				String cookie = conn.getHeaderField(i);
				if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))
						&& cookie.startsWith("JSESSIONID=")) {
					JSESSIONID = cookie.substring("JSESSIONID=".length()).split(";")[0];
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
