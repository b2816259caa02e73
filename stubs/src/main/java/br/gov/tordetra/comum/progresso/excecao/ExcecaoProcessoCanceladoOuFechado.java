/*
 * Stand-in for the maker's progress framework (br.gov.tordetra.comum), which no registry serves.
 * Here: the user cancelled or closed the progress display.
 */
package br.gov.tordetra.comum.progresso.excecao;

public class ExcecaoProcessoCanceladoOuFechado extends Exception {
	private static final long serialVersionUID = 1L;

	public ExcecaoProcessoCanceladoOuFechado() {
		super("Processo cancelado ou fechado pelo usuário");
	}
}
