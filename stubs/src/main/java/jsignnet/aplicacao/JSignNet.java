/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: hands out the signature validator and the certificate reader.
 */
package jsignnet.aplicacao;

public final class JSignNet {
	private static final ValidadorAssinatura VALIDADOR = new ValidadorAssinatura();
	private static final LeitorCertificados LEITOR = new LeitorCertificados();

	private JSignNet() {
	}

	public static ValidadorAssinatura getValidadorAssinatura() {
		return VALIDADOR;
	}

	public static LeitorCertificados getLeitorCertificados() {
		return LEITOR;
	}
}
