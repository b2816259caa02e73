package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;

/**
 * Progress display that shows nothing. LeitorAssinaturaLRTT uses it when no display is given.
 */
public class NullMostrarProgresso implements IMostrarProgresso {
	private static final long serialVersionUID = 292728355623054986L;

	@Override
	public void exibir() {
		//Não faz nada
	}

	@Override
	public void fechar() {
		//Não faz nada
	}

	@Override
	public void fecharProgresso() {
		//Não faz nada
	}

	@Override
	public boolean foiCanceladoOuFechado() {
		// Never reports cancellation.
		return false;
	}

	@Override
	public void setProgresso(final Object objetoSendoProcessado, final int progresso) {
		//Não faz nada
	}

	@Override
	public void setTituloAcao(final String string) {
		//Não faz nada		
	}

	@Override
	public void setTitulo(final String titulo) {
		//Não faz nada
	}

}
