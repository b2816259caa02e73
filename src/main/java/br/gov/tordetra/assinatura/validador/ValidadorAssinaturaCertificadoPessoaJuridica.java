/*
 * Checks that a signature's certificate is of the legal-entity type. A mismatch yields an invalid
 * result with the corresponding error message, and the hash argument plays no part.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

/**
 *
 * Esta Classe valida se a Assinatura analisada tem um certificado de pessoa jurídica
 *
 */
public class ValidadorAssinaturaCertificadoPessoaJuridica implements IValidadorAssinatura {

    @Override
    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura) {
        // The signature is bound to the result when it is created, and validity is then set from
        // the single type comparison, so a null certificate type counts as a mismatch.
        ResultadoValidacaoAssinatura resultado = new ResultadoValidacaoAssinatura(assinatura, false);
        boolean certificadoPessoaJuridica = TipoCertificado.PESSOA_JURIDICA.equals(assinatura.getCertificado().getTipo());
        resultado.setAssinaturaValida(certificadoPessoaJuridica);
        if (!certificadoPessoaJuridica) {
            resultado.setDescricaoErro(MensagemAssinatura.MSG_CERTIFICADO_NAO_CNPJ.getMensagem());
        }
        return resultado;
    }
}
