package br.gov.tordetra.assinatura.certificado.util;

import br.gov.tordetra.assinatura.filtro.FiltroCertificadoAutenticacaoServidor;

import java.awt.Frame;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFrame;

import jsignnet.aplicacao.JSignNet;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.gui.ConfiguradorContainers;
import jsignnet.gui.DialogoCertificados;
import jsignnet.gui.DialogoSenha;

/**
 *
 * Classe utilizada para recuperar o certificado desejado.
 */
public class ObterCertificado {

	private static Logger LOGGER = Logger.getLogger(ObterCertificado.class
			.getName());

	public static X509CertificadoWrapper recuperarCertificado(JFrame janelaPrincipal) {
		return recuperarCertificado(janelaPrincipal, true);
	}
	/**
	 * Recupera um certificado selecionado pelo usuário a partir da janela
	 * informada.
	 *
	 * @return o certificado recuperado.
	 */
	public static X509CertificadoWrapper recuperarCertificado(JFrame janelaPrincipal, boolean utilizarFiltroCertificadoAutenticacaoServidor) {
		// Configura os containers CAPI, PKCS11 e JKS.
		ConfiguradorContainers configurador = new ConfiguradorContainers(
				JSignNet.getLeitorCertificados());
		configurador.setPathContainerPKCS11(getDiretorioConfiguracao()
				.getAbsolutePath());
		configurador.adicionaContainer(ConfiguradorContainers.CAPI);
		configurador.adicionaContainer(ConfiguradorContainers.PKCS11);
		configurador.adicionaContainer(ConfiguradorContainers.JKS);
		
		if(utilizarFiltroCertificadoAutenticacaoServidor) {
			configurador.setFiltro(FiltroCertificadoAutenticacaoServidor
					.singleton());
		}

		DialogoCertificados dialogo = new DialogoCertificados(janelaPrincipal);
		configurador.setDialogoPai(dialogo);
		dialogo.setLocationRelativeTo(janelaPrincipal);
		dialogo.setConfigurador(configurador);
		dialogo.setTitle("Lista de Certificados");
		dialogo.setLogger(LOGGER);

		dialogo.setVisible(true);
		X509CertificadoWrapper certificadoSelecionado = dialogo
				.getCertificadoSelecionado();
		janelaPrincipal.update(janelaPrincipal.getGraphics());

		return certificadoSelecionado;

	}

	/**
	 * Obtém a senha do certificado. Se o sistema operacional não for Windows,
	 * solicita a senha ao usuário; caso contrário retorna uma senha vazia.
	 *
	 * @param janelaPrincipal
	 *            janela pai do diálogo de senha.
	 * @return a senha do certificado.
	 */
	public static char[] lerSenha(Frame janelaPrincipal) {
		if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return new DialogoSenha(janelaPrincipal).lerSenha("Mensagem",
					"Entre com a senha do certificado");
		}
		return "".toCharArray();
	}

	public static File getDiretorioConfiguracao() {
		File dir = new File(System.getProperty("user.home"), "sped");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

}
