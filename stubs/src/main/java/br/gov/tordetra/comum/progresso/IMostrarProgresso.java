/*
 * Stand-in for the maker's progress framework (br.gov.tordetra.comum), which no registry serves.
 * Here: what a display of an action's progress must offer to ControleProgresso.
 */
package br.gov.tordetra.comum.progresso;

public interface IMostrarProgresso {
	void setTitulo(String titulo);

	void setTituloAcao(String tituloAcao);

	boolean foiCanceladoOuFechado();

	void setProgresso(Object objetoProcessadoAgora, int progresso);

	void fecharProgresso();

	/** Shows the display; a modal one blocks until it is hidden. */
	void exibir();

	void fechar();
}
