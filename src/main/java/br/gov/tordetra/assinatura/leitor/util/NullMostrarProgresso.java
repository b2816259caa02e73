/*
 * Progress display that does nothing, for running a progressive action with nothing shown.
 */
package br.gov.tordetra.assinatura.leitor.util;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;

public class NullMostrarProgresso implements IMostrarProgresso {
	@Override
	public void setTitulo(final String titulo) {
	}

	@Override
	public void setTituloAcao(final String tituloAcao) {
	}

	@Override
	public boolean foiCanceladoOuFechado() {
		return false;
	}

	@Override
	public void setProgresso(final Object objetoProcessadoAgora, final int progresso) {
	}

	@Override
	public void fecharProgresso() {
	}

	@Override
	public void exibir() {
	}

	@Override
	public void fechar() {
	}
}
