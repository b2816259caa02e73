/*
 * Appends the bytes of a signature to the end of a file and reports any I/O failure as the
 * module's signature exception.
 */
package br.gov.tordetra.assinatura.util;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

import java.io.IOException;
import java.io.RandomAccessFile;

public class UtilGravarAssinatura {
    private UtilGravarAssinatura() {
    }

    public static void gravarAssinatura(String caminhoArquivo, Assinatura assinatura) throws ExcecaoAssinatura {
        // Mode "rwd" creates the file if it is absent and writes each content update synchronously
        // to storage before returning.
        try (RandomAccessFile arquivo = new RandomAccessFile(caminhoArquivo, "rwd");) {
            long tamanhoArquivo = arquivo.length();
            // Seeking to the current length turns the write into an append, so the existing
            // content is left untouched.
            arquivo.seek(tamanhoArquivo);
            arquivo.write(assinatura.getBytesAssinatura());
        } catch (IOException e) {
            throw new ExcecaoAssinatura(MensagemAssinatura.MSG_IMPOSSIVEL_GRAVAR_ASSINATURA.getMensagem(), e);
        }
    }
}
