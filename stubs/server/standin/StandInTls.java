// Not a stand-in: the TLS server side that the stand-ins share. It loads their key pair (-Dstandin.keystore, PKCS12,
// password "changeit") into the JDK's own TLS (SunJSSE), so that it also works inside Robolectric.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInTls {

	public static synchronized SSLContext serverContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);

		// SunJSSE sets up its table of named groups once per JVM, through java.security.AlgorithmParameters. Inside
		// Robolectric the Conscrypt provider comes first, can't describe every curve in that table and so breaks
		// SunJSSE for good; the first engine is therefore made while Conscrypt is set aside.
		Provider[] providers = Security.getProviders();
		int conscrypt = -1;
		for (int i = 0; i < providers.length; i++) {
			if (providers[i].getName().equals("Conscrypt")) {
				conscrypt = i;
				Security.removeProvider("Conscrypt");
			}
		}
		try {
			ssl.createSSLEngine();
		} finally {
			if (conscrypt >= 0) {
				Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
			}
		}
		return ssl;
	}
}
