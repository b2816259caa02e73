/*
 * Computes a SHA1 digest over the leading bytes of a file channel, up to a content length given at
 * construction, as a cancellable progress action. run rewinds the channel, reads fixed-size
 * chunks, hashes only the bytes inside that length and stops once the length is reached. Failures
 * are registered as an ExcecaoAssinatura inside an ExcecaoAcaoProgressiva rather than thrown, and
 * a cancel via encerrar leaves the hash null.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LeituraDeArquivo extends AcaoProgressiva<Object, Object> {
    private static final int TAMANHO_BUFFER = 32 * 1024;
    /**
     * Volatile so that a flag set by encerrar on another thread is seen by the read loop in run.
     */
    private volatile boolean _cancelado;
    private final FileChannel _channel;
    private MessageDigest _digest;
    private byte[] _hash;
    private final long _tamanhoConteudoSemAssinatura;
    private long _totalBytesLidos;

    public LeituraDeArquivo(final FileChannel channel,
            final long tamanhoConteudo) {
        _channel = channel;
        _tamanhoConteudoSemAssinatura = tamanhoConteudo;
    }

    @Override
	public void encerrar() {
        _cancelado = true;
    }

    public byte[] getHashArquivo() {
        return _hash;
    }

    @Override
	public Object getObjetoProcessado() {
        return "Calculando hash do arquivo";
    }

    @Override
	public int getProgresso() {
        // Percent of content bytes consumed so far; for example, 49152 of 98304 bytes gives 50.
        return (int) ((_totalBytesLidos * 100) / _tamanhoConteudoSemAssinatura);
    }

    @Override
	public void run() {
        try {
            // Rewinds because the same channel may already have been advanced by an earlier
            // reader, and hashing must start at the first byte.
            _channel.position(0);

            final ByteBuffer buffer = ByteBuffer.wrap(new byte[TAMANHO_BUFFER]);
            int lidos = _channel.read(buffer);
            while (lidos > 0) {
                atualizarDigest(buffer.array(), lidos);
                atualizarTotalBytesLidos(lidos);
                buffer.clear();
                // Se leu todo o conteudo mas ainda continua lendo, eh pq
                // existe mais assinaturas para ser lidas

                if (leuTodoConteudo()) {
                    break;
                }

                if (_cancelado) {
                    // Returns before digest(), so no partial hash is stored.
                    return;
                }

                lidos = _channel.read(buffer);
            }

            _hash = getDigest().digest();
        } catch (NoSuchAlgorithmException exc) {
            registrarExcecao(new ExcecaoAcaoProgressiva(new ExcecaoAssinatura(
                    "Erro ao calcular hash do arquivo", exc)));
        } catch (IOException exc) {
            registrarExcecao(new ExcecaoAcaoProgressiva(new ExcecaoAssinatura(
                    "Erro ao ler arquivo assinado", exc)));
        }
    }

    private void atualizarDigest(final byte[] bytes, final int lidos)
            throws NoSuchAlgorithmException {
        // With 100000 content bytes and 32768-byte reads, the fourth read starts at 98304, so
        // limite is 1696 and only those bytes enter the digest; the rest of the chunk is signature
        // data.
        final long limite = _tamanhoConteudoSemAssinatura - _totalBytesLidos;
        if (lidos <= limite) {
            getDigest().update(bytes, 0, lidos);
        } else {
            getDigest().update(bytes, 0, (int) limite);
        }
    }

    private void atualizarTotalBytesLidos(final int lidos) {
        _totalBytesLidos += lidos;
    }

    private MessageDigest getDigest() throws NoSuchAlgorithmException {
        if (_digest == null) {
            _digest = MessageDigest.getInstance("SHA1");
        }
        return _digest;
    }

    private boolean leuTodoConteudo() {
        return _totalBytesLidos >= _tamanhoConteudoSemAssinatura;
    }
}
