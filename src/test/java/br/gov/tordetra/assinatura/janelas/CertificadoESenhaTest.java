/*
 * Drives the certificate list and password dialogs as a user would. Each call that opens a modal
 * dialog runs in the background through Janelas, while the test thread waits for the dialog by its
 * title, reads or fills its components and presses a button, then checks what the call returned.
 * The second test points user.home at a temporary folder; home keeps the value read before any
 * test changes it, so restaurar can put it back after each test.
 */
package br.gov.tordetra.assinatura.janelas;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static br.gov.tordetra.assinatura.janelas.Janelas.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.certificado.util.ObterCertificado;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jsignnet.crypto.X509CertificadoWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Choosing a certificate of ~/.keystore and typing its password in the dialogs. */
public class CertificadoESenhaTest {
	/**
	 * Title of the certificate list dialog that both list-based tests wait for.
	 */
	private static final String LISTA = "Lista de Certificados";

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * Read when the test object is built, before this test can change user.home, so restaurar
	 * restores the real value.
	 */
	private final String home = System.getProperty("user.home");
	private JFrame janela;

	@Before
	public void criarJanela() {
		janela = new JFrame("Programa");
	}

	@After
	public void restaurar() {
		janela.dispose();
		System.setProperty("user.home", home);
	}

	/**
	 * Takes the first JTable in depth-first order, whatever its contents.
	 */
	private static JTable tabela(final Dialog dialogo) {
		return achar(dialogo, JTable.class, t -> true);
	}

	@Test(timeout = 60000)
	public void escolheCertificadoSemOsDeServidor() throws Exception {
		// An empty JKS store (load with a null stream creates one) gets a personal certificate and
		// one whose fourth argument is true. The list from FachadaAssinatura is expected to show
		// only the first, while recuperarCertificado with false shows both.
		final KeyStore repositorio = KeyStore.getInstance("JKS");
		repositorio.load(null, null);
		adicionar(repositorio, "Fulano de Tal", ICP_BRASIL, false, dadosPessoaFisica(CPF));
		adicionar(repositorio, "servidor.teste", ICP_BRASIL, true);
		salvarComoKeystoreDoUsuario(repositorio, pasta.getRoot());

		Future<X509CertificadoWrapper> escolha = emSegundoPlano(() -> FachadaAssinatura.selecionarCertificado(janela));
		Dialog dialogo = esperarDialogo(LISTA);
		final JTable lista = tabela(dialogo);
		assertEquals(1, lista.getRowCount());
		assertEquals("Fulano de Tal", lista.getValueAt(0, 0));
		assertEquals("AC Teste", lista.getValueAt(0, 1));
		// The selection is changed on the event thread, and invokeAndWait returns only after it is
		// applied, so OK sees a selected row.
		SwingUtilities.invokeAndWait(() -> lista.setRowSelectionInterval(0, 0));
		apertar(dialogo, "OK");
		final X509CertificadoWrapper escolhido = escolha.get(20, TimeUnit.SECONDS);
		assertEquals("Fulano de Tal", escolhido.getEmitidoPara());
		// Signing 20 zero bytes with the chosen certificate and SENHA shows that the wrapper
		// reaches the private key and carries the CPF the certificate was created with.
		assertEquals(CPF, new Assinador().assinar(new byte[20], escolhido, SENHA, VALIDADORES).getCertificado()
				.getCpf());

		escolha = emSegundoPlano(() -> ObterCertificado.recuperarCertificado(janela, false));
		dialogo = esperarDialogo(LISTA);
		assertEquals(2, tabela(dialogo).getRowCount());
		// Cancel must end the call with null rather than a certificate.
		apertar(dialogo, "Cancelar");
		assertNull(escolha.get(20, TimeUnit.SECONDS));
	}

	@Test(timeout = 60000)
	public void repositorioIlegivelEhRegistradoEADialogoAbre() throws Exception {
		System.setProperty("user.home", pasta.getRoot().getAbsolutePath());
		// Bytes that no KeyStore can parse. The dialog must still open with no rows, and the
		// failure must be logged exactly once.
		Files.write(new File(pasta.getRoot(), ".keystore").toPath(), "não é um repositório".getBytes("UTF-8"));
		final List<LogRecord> registros = new ArrayList<>();
		final Handler registro = new Handler() {
			@Override
			public void publish(final LogRecord r) {
				registros.add(r);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Logger named after ObterCertificado. The handler is removed in finally, so the capture
		// does not outlive this test even when an assertion fails.
		final Logger logger = Logger.getLogger(ObterCertificado.class.getName());
		logger.addHandler(registro);
		try {
			final Future<X509CertificadoWrapper> escolha = emSegundoPlano(
					() -> FachadaAssinatura.selecionarCertificado(janela));
			final Dialog dialogo = esperarDialogo(LISTA);
			assertEquals(0, tabela(dialogo).getRowCount());
			apertar(dialogo, "OK");
			assertNull(escolha.get(20, TimeUnit.SECONDS));
			assertEquals(1, registros.size());
		} finally {
			logger.removeHandler(registro);
		}
	}

	@Test(timeout = 60000)
	public void senhaDigitadaOuCancelada() throws Exception {
		Future<char[]> senha = emSegundoPlano(() -> ObterCertificado.lerSenha(janela));
		Dialog dialogo = esperarDialogo("Mensagem");
		assertNotNull(achar(dialogo, JLabel.class, l -> "Entre com a senha do certificado".equals(l.getText())));
		final JPasswordField campo = achar(dialogo, JPasswordField.class, c -> true);
		// setText runs on the event thread; the expected result is the typed text as a char array.
		SwingUtilities.invokeAndWait(() -> campo.setText("segredo"));
		apertar(dialogo, "OK");
		assertArrayEquals("segredo".toCharArray(), senha.get(20, TimeUnit.SECONDS));

		senha = emSegundoPlano(() -> ObterCertificado.lerSenha(janela));
		dialogo = esperarDialogo("Mensagem");
		apertar(dialogo, "Cancelar");
		// Cancel on the password dialog yields null.
		assertNull(senha.get(20, TimeUnit.SECONDS));
	}
}
