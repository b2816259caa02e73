/*
 * Removes trailing bytes from a file by cutting it back to a given length, and returns false
 * instead of throwing when the file is missing, not writable or the I/O fails.
 */
package br.gov.tordetra.assinatura.excluirAssinatura;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ExcluirAssinatura implements IExcluirAssinatura {
	
	@Override
	public boolean excluirAssinaturaEscrituracao(final File arqEscrituracao, final long tamanhoArquivoOriginal) {
		boolean assinaturaExcluirSucesso = true;
		try {
    		//Exclui assinatura no arquivo de escrituracao
    		if (arqEscrituracao.exists() && arqEscrituracao.canWrite()) {
    			try (RandomAccessFile raf = new RandomAccessFile(arqEscrituracao, "rw");){
    				// Truncates in place; a length such as
    				// LeituraDeAssinaturas.getTamanhoSemAssinaturas, the offset where the first
    				// signature's tag begins, drops every signature after it.
    				raf.setLength(tamanhoArquivoOriginal);
    			}
    		} else {
    			assinaturaExcluirSucesso = false;
    		}
		} catch (final IOException e) {
			assinaturaExcluirSucesso = false;
		}
		return assinaturaExcluirSucesso;
	}

}
