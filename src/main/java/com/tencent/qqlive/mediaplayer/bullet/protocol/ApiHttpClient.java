package com.tencent.qqlive.mediaplayer.bullet.protocol;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

/**
 * The HTTP client shared by the danmaku requests (and the image downloads): plain HTTP, the only
 * scheme their servers use, over pooled connections, made anew by reset() after a network change.
 */
public class ApiHttpClient {
	private static final int TIMEOUT_MS = 10000;
	private CloseableHttpClient mClient;

	/**
	 * Synchronized with reset(), so two callers never build two clients.
	 */
	public synchronized HttpClient getHttpClient() {
		if (mClient == null) {
			// 10 s both to connect and between data packets.
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS)
					.build();
			PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			connections.setMaxTotal(20);
			// The per-route limit equals the total, so one server may use the whole pool.
			connections.setDefaultMaxPerRoute(20);
			// a kept connection the server has closed meanwhile is not used: its failure would
			// count against the server (NACManager)
			connections.setValidateAfterInactivity(1);
			mClient = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(connections).build();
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
			// The next getHttpClient() builds a new client and a new pool.
			mClient = null;
		}
	}
}
