/*
 * Fetches the update-check URL from the properties and returns the body as text, or null on a
 * non-200 status or any exception. Once opened, the connection is disconnected in every case.
 */
package com.raldero.ucha.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final int TIMEOUT = 5000;

	/**
	 * GET检查更新的地址(assets/url.properties的update_url), 返回内容, 出错时返回null
	 */
	public static String getResponseString() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(PropertyUtil.get().getString("update_url")).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			// Decoding happens only after all bytes are in, so a multi-byte character split across
			// two 1024-byte reads stays intact.
			return baos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
