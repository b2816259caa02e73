/*
 * Checks that a signature's certificate is of the natural-person type. The result is valid only on
 * a match and otherwise carries the matching error message. The file hash argument is not used.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

/**
 *
 * Esta Classe valida se a Assinatura analisada tem um certificado de pessoa física
 *
 */
public class ValidadorAssinaturaCertificadoPessoaFisica implements IValidadorAssinatura {

    @Override
    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura) {
        // The result starts invalid and its validity is then overwritten, so an error description
        // is set only when the check fails.
        ResultadoValidacaoAssinatura resultado = new ResultadoValidacaoAssinatura(assinatura, false);
        boolean certificadoPessoaFisica = TipoCertificado.PESSOA_FISICA.equals(assinatura.getCertificado().getTipo());
        resultado.setAssinaturaValida(certificadoPessoaFisica);
        if (!certificadoPessoaFisica) {
            resultado.setDescricaoErro(MensagemAssinatura.MSG_CERTIFICADO_NAO_CPF.getMensagem());
        }
        return resultado;
    }
}
