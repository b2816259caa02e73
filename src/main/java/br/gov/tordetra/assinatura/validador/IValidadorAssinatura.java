package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;

/**
 *
 * Esta Interface define o contrato a ser seguido pelas classes validadoras de assinatura
 *
 */
public interface IValidadorAssinatura {

    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura);

}
