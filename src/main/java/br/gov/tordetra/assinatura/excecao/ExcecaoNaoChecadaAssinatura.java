/*
 * Unchecked wrapper that lets a checked cause leave code that cannot declare it, such as the
 * concatenar helper in FachadaAssinatura.
 */
package br.gov.tordetra.assinatura.excecao;

public class ExcecaoNaoChecadaAssinatura extends RuntimeException {
	private static final long serialVersionUID = -9112767448154450333L;

    public ExcecaoNaoChecadaAssinatura(Throwable causa) {
		super(causa);
	}
}
