/*
 * Accepts a signature whose certificate is of either the natural-person or the legal-entity type.
 * Any other type is rejected with a message that covers both; the file hash is not used.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

public class ValidadorAssinaturaCertificadoPessoaFisicaouJuridica implements IValidadorAssinatura {

    @Override
    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura) {
        ResultadoValidacaoAssinatura resultado = new ResultadoValidacaoAssinatura(assinatura, false);
        // The constants are the receivers of equals, so a null certificate type makes both
        // comparisons false and the signature is marked invalid rather than throwing.
        boolean certificadoPessoaFisicaouJuridica = TipoCertificado.PESSOA_FISICA.equals(assinatura.getCertificado()
                .getTipo()) || TipoCertificado.PESSOA_JURIDICA.equals(assinatura.getCertificado().getTipo());
        resultado.setAssinaturaValida(certificadoPessoaFisicaouJuridica);
        if (!certificadoPessoaFisicaouJuridica) {
            resultado.setDescricaoErro(MensagemAssinatura.MSG_CERTIFICADO_NAO_CNPJ_OU_CPF.getMensagem());
        }
        return resultado;
    }
}
