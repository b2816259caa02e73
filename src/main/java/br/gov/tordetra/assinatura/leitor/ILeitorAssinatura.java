/*
 * Contract for getting the signatures read from a file, failing with ExcecaoAssinatura.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;

import java.util.List;

public interface ILeitorAssinatura {
	List<Assinatura> getAssinaturas() throws ExcecaoAssinatura;
}
