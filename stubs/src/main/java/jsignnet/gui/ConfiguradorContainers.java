/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: the certificate containers the list reads. JKS is the user's key store ~/.keystore (JKS
 * type, keytool's default file); CAPI (the Windows store) and PKCS11 (a token) list nothing here.
 */
package jsignnet.gui;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsignnet.aplicacao.LeitorCertificados;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;
import jsignnet.infra.IFiltro;

public class ConfiguradorContainers {
	public static final String CAPI = "CAPI";
	public static final String PKCS11 = "PKCS11";
	public static final String JKS = "JKS";

	private final LeitorCertificados leitor;
	private final List<String> containers = new ArrayList<>();
	private IFiltro filtro;
	/** Where the PKCS11 token's settings lie, and the window its prompts would open on; no token here. */
	private String pathContainerPKCS11;
	private Window dialogoPai;

	public ConfiguradorContainers(final LeitorCertificados leitor) {
		this.leitor = leitor;
	}

	public void adicionaContainer(final String container) {
		containers.add(container);
	}

	public void setPathContainerPKCS11(final String pathContainerPKCS11) {
		this.pathContainerPKCS11 = pathContainerPKCS11;
	}

	/** Certificates the filter refuses are left out of the list. */
	public void setFiltro(final IFiltro filtro) {
		this.filtro = filtro;
	}

	public void setDialogoPai(final Window dialogoPai) {
		this.dialogoPai = dialogoPai;
	}

	List<String> getContainers() {
		return containers;
	}

	List<X509CertificadoWrapper> lerCertificados(final String container) throws JSignException {
		final List<X509CertificadoWrapper> certificados = new ArrayList<>();
		if (JKS.equals(container)) {
			certificados.addAll(leitor.lerRepositorio(new File(System.getProperty("user.home"), ".keystore"), JKS));
		}
		if (filtro != null) {
			certificados.removeIf(certificado -> !filtro.isCertificadoValido(certificado));
		}
		return certificados;
	}
}
