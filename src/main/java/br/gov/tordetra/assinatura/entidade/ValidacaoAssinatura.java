/*
 * Carries the outcome of checking one signature: the Assinatura checked, whether it held, an error
 * text and the message bytes it was checked against, through plain getters and setters with Java's
 * false and null as defaults.
 */
package br.gov.tordetra.assinatura.entidade;

public class ValidacaoAssinatura {
    private Assinatura _assinatura;
    private boolean _assinaturaValida;
    private String _descricaoErro;
    private byte[] _mensagemOriginal;

    public Assinatura getAssinatura() {
        return _assinatura;
    }

    public String getDescricaoErro() {
        return _descricaoErro;
    }

    public byte[] getMensagemOriginal() {
        return _mensagemOriginal;
    }

    public boolean isAssinaturaValida() {
        return _assinaturaValida;
    }

    public void setAssinatura(Assinatura assinatura) {
        _assinatura = assinatura;
    }

    public void setAssinaturaValida(boolean assinaturaValida) {
        _assinaturaValida = assinaturaValida;
    }

    public void setDescricaoErro(String descricaoErro) {
        _descricaoErro = descricaoErro;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through
     * getMensagemOriginal.
     */
    public void setMensagemOriginal(byte[] mensagemOriginal) {
        _mensagemOriginal = mensagemOriginal;
    }
}
