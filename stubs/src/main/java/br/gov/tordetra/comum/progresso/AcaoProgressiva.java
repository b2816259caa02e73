/*
 * Stand-in for the maker's progress framework (br.gov.tordetra.comum), which no registry serves.
 * Here: a long action run in its own thread, followed and stopped by ControleProgresso.
 */
package br.gov.tordetra.comum.progresso;

import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

public abstract class AcaoProgressiva<A, B> extends Thread {
	private volatile ExcecaoAcaoProgressiva excecao;

	/** Asks the action to stop as soon as it can. */
	public abstract void encerrar();

	/** What the action is working on now, shown beside the progress. */
	public abstract A getObjetoProcessado();

	/** Percent done, or negative when unknown. */
	public abstract int getProgresso();

	/** Keeps the failure that ended the action; ControleProgresso throws it afterwards. */
	protected void registrarExcecao(final ExcecaoAcaoProgressiva excecao) {
		this.excecao = excecao;
	}

	ExcecaoAcaoProgressiva getExcecao() {
		return excecao;
	}
}
