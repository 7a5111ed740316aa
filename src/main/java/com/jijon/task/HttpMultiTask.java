/*
 * Sends one POST per execute call. execute unpacks its varargs on the calling thread, and a new
 * thread runs request, which builds the whole body in memory before connecting. The reply bytes,
 * or an error code's UTF-8 bytes, go back through a Handler on the main looper. mListener is read
 * only when that posted runnable runs, so whichever listener is set at delivery time is the one
 * called. Each call has its own thread and connection, so replies from overlapping calls come back
 * in no fixed order.
 */
package com.jijon.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * execute(url, params[, files]) POSTs on a background thread and hands the reply body to the
 * listener on the main looper. params (HashMap<String,String>, may be null) go form-urlencoded in
 * UTF-8; a non-empty files map (HashMap<String,byte[]>) makes it multipart/form-data with one part
 * "<key>.jpg" per file. A failed request gives the body RESULT_DISCONNECT, a timeout RESULT_TIMEOUT.
 */
public class HttpMultiTask {
	/**
	 * taskCode is the constructor's value and url is the one given to execute, so one shared
	 * listener can tell replies apart.
	 */
	public interface OnHttpTaskResultListener {
		void onHttpResult(int taskCode, String url, byte[] body);
	}

	public static final String RESULT_DISCONNECT = "-1100";
	public static final String RESULT_TIMEOUT = "-1200";
	/**
	 * Both are in milliseconds; running out of either throws SocketTimeoutException, which execute
	 * reports as RESULT_TIMEOUT.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private final int nTaskCode;
	private OnHttpTaskResultListener mListener;

	public HttpMultiTask(Context ctx, int taskCode) {
		nTaskCode = taskCode;
	}

	public void setOnHttpTaskResultListener(OnHttpTaskResultListener listener) {
		mListener = listener;
	}

	@SuppressWarnings("unchecked")
	public void execute(Object... params) {
		// A wrong argument type throws ClassCastException here, on the caller's thread, before any
		// thread starts.
		final String strUrl = (String) params[0];
		final HashMap<String, String> mParams = params.length > 1 ? (HashMap<String, String>) params[1] : null;
		final HashMap<String, byte[]> mFiles = params.length > 2 ? (HashMap<String, byte[]>) params[2] : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] body;
				try {
					body = request(strUrl, mParams, mFiles);
				} catch (SocketTimeoutException e) {
					body = RESULT_TIMEOUT.getBytes(StandardCharsets.UTF_8);
				} catch (Exception e) {
					// Any other failure, including the exception request throws for a non-2xx
					// status, becomes RESULT_DISCONNECT.
					body = RESULT_DISCONNECT.getBytes(StandardCharsets.UTF_8);
				}
				final byte[] result = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) mListener.onHttpResult(nTaskCode, strUrl, result);
					}
				});
			}
		}).start();
	}

	private static byte[] request(String strUrl, HashMap<String, String> params, HashMap<String, byte[]> files) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String contentType;
		// An empty files map sends urlencoded; entries with null bytes are skipped, but they still
		// make the request multipart.
		if (files != null && !files.isEmpty()) {
			String boundary = "----jijon" + System.nanoTime();
			contentType = "multipart/form-data; boundary=" + boundary;
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n");
				}
			}
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				if (e.getValue() == null) continue;
				// The filename is always the key plus ".jpg", so key "photo" gives photo.jpg.
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getKey()
						+ ".jpg\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(e.getValue());
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
		} else {
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// For example, a=1 and b="x y" give a=1&b=x+y, with pairs in HashMap iteration
					// order.
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			write(out, sb.toString());
		}

		HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			// The fixed length must equal the bytes written, which is why the body is fully built
			// before connecting.
			con.setFixedLengthStreamingMode(out.size());
			try (OutputStream os = con.getOutputStream()) {
				out.writeTo(os);
			}
			if (con.getResponseCode() / 100 != 2) throw new Exception("HTTP " + con.getResponseCode());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
			}
			return reply.toByteArray();
		} finally {
			con.disconnect();
		}
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
