/*
 * Checked exception for signature failures. Its four constructors pass a message, a cause, both or
 * neither straight to Exception, so callers must catch or declare it.
 */
package br.gov.tordetra.assinatura.excecao;

public class ExcecaoAssinatura extends Exception {
    private static final long serialVersionUID = -6328349740095097401L;

    public ExcecaoAssinatura() {
        super();
    }

    public ExcecaoAssinatura(String mensagem) {
        super(mensagem);
    }

    public ExcecaoAssinatura(Throwable causa) {
        super(causa);
    }

    public ExcecaoAssinatura(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
