package com.quaterix.ss;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether server №1 answers: a request for the feed address the app loads from it gives
 * 200 within a few seconds. It blocks, so it is called off the UI thread only.
 */
public class ConnectionDetectorx {

	/**
	 * Subclasses replace this in their constructor so that the same check runs against another
	 * server.
	 */
	String url = rootf1.url1;

	public ConnectionDetectorx(Context context) {
	}

	public boolean isConnectingToInternet() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 3 s, so a silent server gives false after about 6
			// s.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			try {
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, a malformed URL included, counts as the server not answering.
			return false;
		}
	}
}
