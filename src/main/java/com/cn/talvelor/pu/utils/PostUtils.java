/*
 * Sends form-encoded POST requests to a URL kept in a static field and returns the response body
 * as text. The constructor only sets that shared path, so an instance must be made before
 * sendPostMessage is called. Every later call, from any caller, goes to the most recently given
 * URL. A successful response that sets a cookie also overwrites the static sessionId.
 */
package com.cn.talvelor.pu.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单提交工具：构造时记下地址，之后以静态方法提交，并保存服务器返回的会话Cookie
 */
public class PostUtils {

	/** 登录返回的会话Cookie（name=value），其后的请求原样放进Cookie头 */
	public static String sessionId = "";

	private static String path;

	public PostUtils(String url) {
		path = url;
	}

	/**
	 * 以application/x-www-form-urlencoded方式提交参数，阻塞直到返回，失败时返回""
	 */
	public static String sendPostMessage(Map<String, String> params, String encode) {
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection connection = null;
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Keys are written as given and only values are URL-encoded: key a with value
					// "x y" in UTF-8 becomes a=x+y. A null value is sent as an empty string, and a
					// null map gives an empty body.
					if (buffer.length() > 0) {
						buffer.append("&");
					}
					String value = entry.getValue() == null ? "" : entry.getValue();
					buffer.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(value, encode));
				}
			}
			byte[] data = buffer.toString().getBytes(encode);
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + encode);
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// A non-200 status, an unknown charset name or an I/O error all end with the empty
			// string returned below.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 保存会话Cookie，只取name=value部分
				String cookie = connection.getHeaderField("Set-Cookie");
				if (cookie != null) {
					sessionId = cookie.split(";")[0];
				}
				return readStream(connection.getInputStream(), encode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "";
	}

	private static String readStream(InputStream in, String encode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// The whole body is gathered as bytes before decoding, so a multi-byte character split
		// across two reads is not broken.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), encode);
	}
}
