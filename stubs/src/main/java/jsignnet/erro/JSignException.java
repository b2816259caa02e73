/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: a failure to read a certificate, open a key, sign or read a signature.
 */
package jsignnet.erro;

public class JSignException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSignException(final String mensagem) {
		super(mensagem);
	}

	public JSignException(final String mensagem, final Throwable causa) {
		super(mensagem, causa);
	}
}
