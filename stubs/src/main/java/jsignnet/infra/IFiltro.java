/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: decides which certificates the certificate list may show.
 */
package jsignnet.infra;

import jsignnet.crypto.X509CertificadoWrapper;

public interface IFiltro {
	boolean isCertificadoValido(X509CertificadoWrapper certificado);
}
