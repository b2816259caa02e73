/*
 * Contract for stripping a signature by cutting a file back to a given length, returning true on
 * success.
 */
package br.gov.tordetra.assinatura.excluir;

import java.io.File;

public interface IExcluirAssinatura {

	boolean excluirAssinaturaEscrituracao(final File arqEscrituracao,
			final long tamanhoArquivoOriginal);
	
}
