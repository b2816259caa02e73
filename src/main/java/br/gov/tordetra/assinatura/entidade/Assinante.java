/*
 * Plain mutable holder for one signer's five text fields, written through setters and read back
 * through getters; each field stays null until its setter is called.
 */
package br.gov.tordetra.assinatura.entidade;

public class Assinante {
    /**
     * Kept as a String, so a code's leading zeros survive.
     */
    private String _codigoQualificacao;
    private String _identificador;
    /**
     * Stored as given, without being computed or checked here.
     */
    private String _crc;
    private String _descricaoQualificacao;
    private String _nome;

    public String getCodigoQualificacao() {
        return _codigoQualificacao;
    }

    public String getIdentificador() {
        return _identificador;
    }

    public String getCrc() {
        return _crc;
    }

    public String getDescricaoQualificacao() {
        return _descricaoQualificacao;
    }

    public String getNome() {
        return _nome;
    }

    public void setCodigoQualificacao(String codigoQualificacao) {
        this._codigoQualificacao = codigoQualificacao;
    }

    public void setIdentificador(String identificador) {
        this._identificador = identificador;
    }

    public void setCrc(String crc) {
        this._crc = crc;
    }

    public void setDescricaoQualificacao(String descricaoQualificacao) {
        this._descricaoQualificacao = descricaoQualificacao;
    }

    public void setNome(String nome) {
        this._nome = nome;
    }
}
