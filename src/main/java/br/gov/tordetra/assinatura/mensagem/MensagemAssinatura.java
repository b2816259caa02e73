/*
 * User-facing Portuguese texts for failures in signing and in checking signatures. They cover
 * certificate type, ICP-Brasil chain, A3, validity and server-use problems, authentication or
 * write failures, and hash, sequence or tag mismatches. Each constant carries its text, which
 * getMensagem returns.
 */
package br.gov.tordetra.assinatura.mensagem;

public enum MensagemAssinatura {

	/**
	 * The embedded \n splits this message over two lines when it is displayed.
	 */
	MSG_ERRO_AUTENTICACAO_CERTIFICADO("O arquivo não foi assinado. \nOcorreu algum problema na autenticação do Certificado ou a operação foi cancelada pelo Usuário"),
	MSG_IMPOSSIVEL_ASSINAR("Não foi possível assinar."), 
	MSG_IMPOSSIVEL_GRAVAR_ASSINATURA("Não foi possível assinar. Verifique se é possível escrever no arquivo."),
	MSG_CERTIFICADO_ECPF("O certificado utilizado para a assinatura deverá ser do tipo e-CPF ou e-PF"), 
	MSG_CERTIFICADO_ICPBRASIL("O certificado utilizado para a assinatura não pertence à cadeia de certificados do ICP-Brasil."), 
	MSG_CERTIFICADO_A3("O certificado utilizado para a assinatura não é do Tipo A3."), 
	MSG_CERTIFICADO_INVALIDO("O certificado usado para assinar o arquivo não é valido."), 
	MSG_CERTIFICADO_NAO_CNPJ("O certificado usado para assinar o arquivo não é do tipo e-CNPJ ou e-PJ."),
	MSG_CERTIFICADO_NAO_CNPJ_OU_CPF("O certificado usado para assinar o arquivo não e' do tipo e-CNPJ ou e-PJ ou e-CPF ou e-PF."),
	MSG_CERTIFICADO_NAO_CPF("O certificado usado para assinar o arquivo não é do tipo e-CPF ou e-PF."),
	MSG_CERTIFICADO_AUTENTICACAO_SERVIDOR("O certificado selecionado é um certificado de servidor e, portanto, não pode ser utilizado."),
	MSG_HASH_INVALIDO("Hash do arquivo não bate com assinatura"),
	MSG_SEQUENCIA_INVALIDA("Sequência da assinatura no tag inválida"),
	MSG_TAG_INVALIDO("Tag da assinatura não segue o padrao do SPED");

	/**
	 * Set once by the constructor and returned unchanged by getMensagem.
	 */
	private String mensagem;

	MensagemAssinatura(final String mensagem) {
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem;
	}
}
