/*
 * Contract for cutting a file back to a given length and reporting success.
 */
package br.gov.tordetra.assinatura.excluirAssinatura;

import java.io.File;

public interface IExcluirAssinatura {

	boolean excluirAssinaturaEscrituracao(File arqEscrituracao, long tamanhoArquivoOriginal);

}
