package com.tencent.qqlive.mediaplayer.bullet.protocol;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * The HTTP client shared by the danmaku requests (and the image downloads): pooled connections,
 * made anew by reset() after a network change.
 */
public class ApiHttpClient {
	private static final int TIMEOUT_MS = 10000;
	private CloseableHttpClient mClient;

	public synchronized HttpClient getHttpClient() {
		if (mClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS)
					.build();
			mClient = HttpClients.custom().setDefaultRequestConfig(config).setMaxConnTotal(20)
					.setMaxConnPerRoute(20).build();
		}
		return mClient;
	}

	public synchronized void reset() {
		if (mClient != null) {
			try {
				mClient.close();
			} catch (IOException e) {
				// the next client is made anyway
			}
			mClient = null;
		}
	}
}
