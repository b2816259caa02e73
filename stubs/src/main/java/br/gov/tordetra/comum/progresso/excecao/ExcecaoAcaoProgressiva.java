/*
 * Stand-in for the maker's progress framework (br.gov.tordetra.comum), which no registry serves.
 * Here: the failure of an AcaoProgressiva, carried to the caller of ControleProgresso.iniciar.
 */
package br.gov.tordetra.comum.progresso.excecao;

public class ExcecaoAcaoProgressiva extends Exception {
	private static final long serialVersionUID = 1L;

	public ExcecaoAcaoProgressiva(final Throwable causa) {
		super(causa.getMessage(), causa);
	}
}
