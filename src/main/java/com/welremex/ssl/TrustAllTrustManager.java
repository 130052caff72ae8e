/*
 * X509TrustManager whose check methods return without examining the chain, so every client and
 * server certificate passes; getAcceptedIssuers returns null, and the stored factory is not read
 * here.
 */
package com.welremex.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager {

	final TrustAllSslSocketFactory factory;

	TrustAllTrustManager(TrustAllSslSocketFactory factory) {
		this.factory = factory;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain,
			String authType) {
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain,
			String authType) {
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
