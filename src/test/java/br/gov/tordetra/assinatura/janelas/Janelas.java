/*
 * Lets a test act on modal dialogs. A call that blocks on a dialog runs on a pool thread, and
 * esperarDialogo polls the open windows for one with a given title. achar and apertar then search
 * that dialog's component tree and click a button on the event thread.
 */
package br.gov.tordetra.assinatura.janelas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds the dialogs a person would see and presses their buttons. */
final class Janelas {
	/**
	 * Cached pool: each waiting call gets its own thread, reused once idle, so blocked calls never
	 * queue behind each other.
	 */
	private static final ExecutorService FUNDO = Executors.newCachedThreadPool();

	private Janelas() {
	}

	/** Runs a call that blocks on a modal dialog. */
	static <T> Future<T> emSegundoPlano(final Callable<T> chamada) {
		return FUNDO.submit(chamada);
	}

	static Dialog esperarDialogo(final String titulo) throws InterruptedException {
		// Polls every 50 ms, 200 times, so a dialog has about ten seconds to appear. Only a
		// showing Dialog with exactly this title matches.
		for (int i = 0; i < 200; i++) {
			for (final Window janela : Window.getWindows()) {
				if (janela instanceof Dialog && janela.isShowing() && titulo.equals(((Dialog) janela).getTitle())) {
					return (Dialog) janela;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Diálogo não apareceu: " + titulo);
	}

	/**
	 * Depth-first search in component order. It returns the first component of the type that
	 * passes the condition, looking inside each child container before moving to the next sibling,
	 * and gives null if nothing matches.
	 */
	static <T extends Component> T achar(final Container raiz, final Class<T> tipo, final Predicate<T> condicao) {
		for (final Component componente : raiz.getComponents()) {
			if (tipo.isInstance(componente) && condicao.test(tipo.cast(componente))) {
				return tipo.cast(componente);
			}
			if (componente instanceof Container) {
				final T achado = achar((Container) componente, tipo, condicao);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	static void apertar(final Container raiz, final String texto) throws Exception {
		final AbstractButton botao = achar(raiz, AbstractButton.class, b -> texto.equals(b.getText()));
		if (botao == null) {
			throw new AssertionError("Botão não encontrado: " + texto);
		}
		// doClick runs on the event thread, and invokeAndWait waits until the button's listeners
		// have run.
		SwingUtilities.invokeAndWait(botao::doClick);
	}
}
