/*
 * Holds the outcome of checking one signature: the signature, whether it passed, an error
 * description and the original message bytes. Each value is stored by the constructor or a setter
 * and returned as is by its getter, with no checks between them.
 */
package br.gov.tordetra.assinatura.entidade;

public class ResultadoValidacaoAssinatura {
	private Assinatura _assinatura;
	private boolean _assinaturaValida;
	private String _descricaoErro;
	private byte[] _mensagemOriginal;

	public ResultadoValidacaoAssinatura() {
	}

	/**
	 * Only the signature and its validity are set here; the error description and original message
	 * stay null until their setters are called.
	 */
	public ResultadoValidacaoAssinatura(Assinatura assinatura,
			boolean assinaturaValida) {
		_assinatura = assinatura;
		_assinaturaValida = assinaturaValida;
	}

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

	public void setMensagemOriginal(byte[] mensagemOriginal) {
		_mensagemOriginal = mensagemOriginal;
	}

}
