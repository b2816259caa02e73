package br.gov.tordetra.assinatura.validador.coordenador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;

import java.util.List;

/**
 *
 * Esta Interface define o contrato a ser seguido pelas classes coordenadoras da validação de assinaturas
 *
 */
public interface ICoordenadorValidacaoAssinatura {

    public List<ResultadoValidacaoAssinatura> validarAssinatura(List<Assinatura> assinaturas,
            List<IValidadorAssinatura> validadoresAssinatura, byte[] hashDadosAssinados);

}
