/*
 * Lazily built singleton TLS socket factory for Apache HttpClient whose sockets come from its own
 * SSLContext, set up with TrustAllTrustManager instead of the keystore handed to the superclass.
 * getInstance builds it once under the class lock.
 */
package com.welremex.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSslSocketFactory extends SSLSocketFactory {

	private static TrustAllSslSocketFactory instance = null;

	SSLContext sslContext = SSLContext.getInstance("TLS");

	private TrustAllSslSocketFactory(KeyStore truststore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);

		// Null key managers and random source leave those to the provider defaults; only the trust
		// manager is supplied.
		sslContext.init(null, new TrustManager[] { new TrustAllTrustManager(this) }, null);
	}

	public static synchronized TrustAllSslSocketFactory getInstance() {

		if (instance == null) {

			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());

				trustStore.load(null, null);

				instance = new TrustAllSslSocketFactory(trustStore);
				instance.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (Exception e) {
				// On failure null is returned and instance stays null, so the next call tries the
				// whole setup again.
				e.printStackTrace();
				instance = null;
			}

		}

		return instance;
	}

	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {

		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// verify throws on a host name mismatch, so the layered socket is returned only for a
		// matching host.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
