/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: lists the key entries of a key store file.
 */
package jsignnet.aplicacao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

public class LeitorCertificados {

	/** The certificates with a private key in the file; none when the file does not exist. */
	public List<X509CertificadoWrapper> lerRepositorio(final File arquivo, final String tipo) throws JSignException {
		final List<X509CertificadoWrapper> certificados = new ArrayList<>();
		if (!arquivo.exists()) {
			return certificados;
		}
		try (InputStream entrada = new FileInputStream(arquivo)) {
			final KeyStore repositorio = KeyStore.getInstance(tipo);
			repositorio.load(entrada, null);
			for (final String alias : Collections.list(repositorio.aliases())) {
				if (repositorio.isKeyEntry(alias) && repositorio.getCertificate(alias) instanceof X509Certificate) {
					certificados.add(new X509CertificadoWrapper(repositorio, alias));
				}
			}
		} catch (final IOException | GeneralSecurityException e) {
			throw new JSignException("Erro ao ler o repositório de certificados " + arquivo, e);
		}
		return certificados;
	}
}
