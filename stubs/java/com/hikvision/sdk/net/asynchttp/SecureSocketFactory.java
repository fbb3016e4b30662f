// Stand-in for Hikvision's SecureSocketFactory (video platform HTTPS): trusts the certificate of the
// trust store under the given alias.
package com.hikvision.sdk.net.asynchttp;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;
import java.security.KeyStoreException;

public class SecureSocketFactory extends SSLSocketFactory {
	public SecureSocketFactory(KeyStore trustStore, String alias) throws Exception {
		super(trustStore);
		if (!trustStore.isCertificateEntry(alias)) {
			throw new KeyStoreException("No certificate " + alias + " in the trust store");
		}
	}
}
