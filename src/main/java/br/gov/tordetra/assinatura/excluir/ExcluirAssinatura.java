/*
 * Removes an appended signature by cutting the file back to a given original length. It reports
 * success as a boolean instead of throwing.
 */
package br.gov.tordetra.assinatura.excluir;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ExcluirAssinatura implements IExcluirAssinatura {

	@Override
	public boolean excluirAssinaturaEscrituracao(File arqEscrituracao,
			long tamanhoArquivoOriginal) {
		// Starts true, so only the missing-file, read-only and IOException paths turn it false.
		boolean assinaturaExcluirSucesso = true;
		try {
			// verifica se o arquivo existe e ele tem permissao de escrita
			if (arqEscrituracao.exists() && arqEscrituracao.canWrite()) {
				try (RandomAccessFile raf = new RandomAccessFile(arqEscrituracao, "rw")) {
					// setLength truncates when the length is shorter than the file. When it is
					// longer the file grows instead, so the caller has to pass the length recorded
					// before the signature was appended.
					raf.setLength(tamanhoArquivoOriginal);
				}
			} else {
				assinaturaExcluirSucesso = false;
			}
		} catch (IOException e) {
			assinaturaExcluirSucesso = false;
		}
		return assinaturaExcluirSucesso;
	}

}
