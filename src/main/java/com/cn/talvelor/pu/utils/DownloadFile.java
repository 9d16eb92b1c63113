/*
 * Downloads a URL to a file path on the calling thread, writing 1 KB chunks and reporting the
 * running byte count to a progress dialog.
 */
package com.cn.talvelor.pu.utils;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件，并在进度框中显示进度
 */
public class DownloadFile {

	public static File getFile(String url, String filePath, ProgressDialog pd)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IllegalStateException("下载失败：" + conn.getResponseCode());
		}
		// The maximum is the reported body length, or -1 when the server sends none. Progress is
		// counted in bytes: a 2500-byte body reports 1024, then 2048, then 2500.
		pd.setMax(conn.getContentLength());
		File file = new File(filePath);
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
