/*
 * Checks the progress dialogs opened by the signature code. A real validation of a freshly signed
 * file must open its three step dialogs in order and leave no window showing. A validation held up
 * by a slow validator must stop with ExcecaoProcessoCanceladoOuFechado when its dialog is
 * cancelled, either by the button or by a window-closing event. Blocking calls run through
 * Janelas.emSegundoPlano while the test thread finds the dialog and acts on it.
 */
package br.gov.tordetra.assinatura.janelas;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static br.gov.tordetra.assinatura.janelas.Janelas.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.fronteira.FabricaMostrarProgresso;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaLRTT;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The progress dialog follows each step, closes when it ends, and Cancel stops the action. */
public class ProgressoTest {
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test(timeout = 60000)
	public void dialogoDeCadaPassoAbreEFechaMesmoComPassoRapido() throws Exception {
		final File arquivo = pasta.newFile();
		// A small file of two pipe-delimited lines with CRLF endings, encoded as ISO-8859-1. It is
		// signed before the listener is added, so any dialogs the signing opens are not recorded.
		Files.write(arquivo.toPath(), "|0000|\r\n|9999|2|\r\n".getBytes("ISO-8859-1"));
		assinarArquivo(arquivo, pessoaFisica());

		final List<String> abertos = Collections.synchronizedList(new ArrayList<>());
		// Records the title of every Dialog as it opens, through the toolkit-wide AWT event hook.
		final AWTEventListener ouvinte = evento -> {
			if (evento.getID() == WindowEvent.WINDOW_OPENED && evento.getSource() instanceof Dialog) {
				abertos.add(((Dialog) evento.getSource()).getTitle());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(ouvinte, AWTEvent.WINDOW_EVENT_MASK);
		try {
			final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaLRTT()
					.validarAssinaturas(arquivo.getAbsolutePath(), null);
			assertTrue(validacoes.get(0).getDescricaoErro(), validacoes.get(0).isAssinaturaValida());
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(ouvinte);
		}
		// An empty task on the event thread returns only after the events queued before it have
		// been dispatched.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Arrays.asList("Lendo assinaturas do arquivo", "Calculando hash do arquivo",
				"Validando assinaturas"), abertos);
		// Every window in the JVM must be hidden at the end, so each step dialog closed even when
		// its step finished quickly.
		for (final Window janela : Window.getWindows()) {
			assertFalse(janela.getName(), janela.isShowing());
		}
	}

	@Test(timeout = 60000)
	public void cancelarOuFecharParaAAcao() throws Exception {
		final Assinatura assinatura = new Assinatura();
		// Returns valid at once for the first signature, compared by identity, and sleeps 30
		// seconds for any other. An interrupt turns into an invalid result instead of an
		// exception.
		final IValidadorAssinatura lento = (hash, a) -> {
			try {
				if (a != assinatura) {
					Thread.sleep(30000);
				}
				return new ResultadoValidacaoAssinatura(a, true);
			} catch (final InterruptedException e) {
				return new ResultadoValidacaoAssinatura(a, false);
			}
		};
		// Runs once with the Cancel button and once with a WINDOW_CLOSING event, each time with a
		// new dialog.
		for (final boolean peloBotao : new boolean[] { true, false }) {
			final IMostrarProgresso dialogo = new FabricaMostrarProgresso().criarDialogo(null, "Validando");
			final long inicio = System.nanoTime();
			final Future<List<ResultadoValidacaoAssinatura>> validacao = emSegundoPlano(() -> FachadaAssinatura
					.validarAssinaturasDoArquivo(dialogo, Arrays.asList(assinatura, new Assinatura()),
							Collections.singletonList(lento), null));
			final Dialog janela = esperarDialogo("Validando");
			// Waits up to 100 × 50 ms for the second signature to start. With one of two done, the
			// bar should read 1 / 2 × 100 = 50.
			for (int i = 0; i < 100 && achar(janela, JLabel.class, l -> "Validando assinatura 2".equals(l.getText()))
					== null; i++) {
				Thread.sleep(50);
			}
			assertNotNull("bar at 50%", achar(janela, JProgressBar.class, b -> b.getValue() == 50));
			assertNotNull(achar(janela, JLabel.class, l -> "Validando assinatura 2".equals(l.getText())));
			if (peloBotao) {
				apertar(janela, "Cancelar");
			} else {
				// Dispatching WINDOW_CLOSING on the event thread acts as the close box would.
				SwingUtilities.invokeAndWait(() -> janela.dispatchEvent(new WindowEvent(janela,
						WindowEvent.WINDOW_CLOSING)));
			}
			try {
				validacao.get(20, TimeUnit.SECONDS);
				fail();
			} catch (final ExecutionException e) {
				assertTrue(e.getCause() instanceof ExcecaoProcessoCanceladoOuFechado);
			}
			// Under 20 seconds shows that the call did not wait for the 30-second sleep to finish.
			assertTrue(TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - inicio) < 20);
			assertFalse(janela.isShowing());
		}
	}
}
