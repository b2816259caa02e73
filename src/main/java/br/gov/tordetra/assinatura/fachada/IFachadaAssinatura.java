/*
 * Contract for checking a message against a signature, given either as an Assinatura or as raw
 * bytes.
 */
package br.gov.tordetra.assinatura.fachada;

import br.gov.tordetra.assinatura.entidade.Assinatura;

public interface IFachadaAssinatura {
    boolean validarHash(byte[] mensagemOriginal, Assinatura assinatura);

	boolean validarHash(byte[] mensagemOriginal, byte[] bytesAssinatura);

}
