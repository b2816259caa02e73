/*
 * Stand-in for the maker's progress framework (br.gov.tordetra.comum), which no registry serves.
 * Here: runs an action while a display follows it, stops it on cancel, and reports how it ended.
 */
package br.gov.tordetra.comum.progresso;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

public class ControleProgresso {
	private static final long INTERVALO_MS = 50;

	private final AcaoProgressiva<?, ?> acao;
	private final IMostrarProgresso mostrar;
	private volatile boolean exibicaoEncerrada;
	private volatile boolean cancelado;

	public ControleProgresso(final AcaoProgressiva<?, ?> acao, final IMostrarProgresso mostrar) {
		this.acao = acao;
		this.mostrar = mostrar;
	}

	/**
	 * Starts the action and shows the display until the action ends or the user cancels. Throws
	 * ExcecaoProcessoCanceladoOuFechado after a cancel, else the failure the action registered.
	 */
	public void iniciar() throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		final Thread acompanhamento = new Thread(this::acompanhar, "acompanhamento-" + acao.getName());
		acompanhamento.setDaemon(true);
		acao.start();
		acompanhamento.start();
		try {
			mostrar.exibir();
		} finally {
			exibicaoEncerrada = true;
		}
		try {
			acao.join();
			acompanhamento.join();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			acao.encerrar();
			throw new ExcecaoProcessoCanceladoOuFechado();
		}
		if (cancelado) {
			throw new ExcecaoProcessoCanceladoOuFechado();
		}
		if (acao.getExcecao() != null) {
			throw acao.getExcecao();
		}
	}

	private void acompanhar() {
		try {
			while (acao.isAlive()) {
				if (!cancelado && mostrar.foiCanceladoOuFechado()) {
					cancelado = true;
					acao.encerrar();
				}
				mostrar.setProgresso(acao.getObjetoProcessado(), acao.getProgresso());
				acao.join(INTERVALO_MS);
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			fecharAteOFimDaExibicao();
		}
	}

	/** The display may not be up yet when the action ends, so it is closed until exibir returns. */
	private void fecharAteOFimDaExibicao() {
		mostrar.fechar();
		while (!exibicaoEncerrada) {
			try {
				Thread.sleep(INTERVALO_MS);
			} catch (final InterruptedException e) {
				return;
			}
			mostrar.fechar();
		}
	}
}
