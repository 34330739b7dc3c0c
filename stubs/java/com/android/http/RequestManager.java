// Stand-in for the HTTP library's RequestManager: a UTF-8 form POST on a worker thread, answered on the main thread.
package com.android.http;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestManager {

	private static final RequestManager INSTANCE = new RequestManager();

	private Handler mHandler;

	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	/** 回调送到应用的主线程 */
	public void init(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/** data 为参数 Map，以 UTF-8 表单提交 */
	public LoadControler post(final String url, final Object data,
			final RequestListener listener, final int actionId) {
		final LoadControler controler = new LoadControler();
		listener.onRequest();
		Thread worker = new Thread(() -> {
			String response = null, error = null;
			try {
				response = send(url, (Map<?, ?>) data);
			} catch (IOException e) {
				error = e.toString();
			}
			final String result = response, errorMsg = error;
			mHandler.post(() -> {
				if (controler.isCanceled()) {
					return;
				}
				if (errorMsg == null) {
					listener.onSuccess(result, url, actionId);
				} else {
					listener.onError(errorMsg, url, actionId);
				}
			});
		});
		worker.setDaemon(true);
		worker.start();
		return controler;
	}

	private static String send(String url, Map<?, ?> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<?, ?> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8))
					.append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
