/*
 * Lists the three certificate kinds: PESSOA_FISICA, PESSOA_JURIDICA and DESCONHECIDO.
 */
package br.gov.tordetra.assinatura.entidade;

public enum TipoCertificado {
	PESSOA_FISICA, PESSOA_JURIDICA, DESCONHECIDO
}
