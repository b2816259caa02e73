/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: reads a DER certificate into a wrapper.
 */
package jsignnet.crypto;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import jsignnet.erro.JSignException;

public final class X509CertificadoUtil {
	private X509CertificadoUtil() {
	}

	public static X509CertificadoWrapper certificadoFromBytes(final byte[] der) throws JSignException {
		try {
			return new X509CertificadoWrapper((X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der)));
		} catch (final CertificateException | ClassCastException e) {
			throw new JSignException("Os dados não são um certificado X.509", e);
		}
	}
}
