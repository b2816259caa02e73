/*
 * Walks a file channel backwards one byte at a time, from the last byte down to offset 0, moving
 * the channel's position before each one-byte read. Because the shared channel's position changes
 * on every call, other reads through the same channel would disturb the walk. I/O errors surface
 * as the unchecked ExcecaoNaoChecadaAssinatura, since Iterator methods cannot throw IOException.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.NoSuchElementException;

class IteradorReverso implements Iterator<Byte> {
    private final FileChannel _channel;
    private long _posicao;
    private final ByteBuffer buffer;

    public IteradorReverso(final FileChannel entrada) 
        throws IOException
    {
        buffer = ByteBuffer.allocateDirect(1);
        _channel = entrada;
        // The size is read once here; an empty channel gives -1, so hasNext is false from the
        // start.
        _posicao = _channel.size()-1;
    }

    public boolean hasNext() {
        return _posicao >= 0;
    }

    public Byte next() {
        try {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            _channel.position(_posicao);
            // Resetting the position lets the single-byte buffer be filled again.
            buffer.position(0);
            int lidos = _channel.read(buffer);
            if (lidos <= 0) {
                throw new EOFException();
            }
            // A successful read returns 1, so this steps back one byte; a read of 0 or -1 has
            // already been reported as end of file.
            _posicao -= lidos;
            buffer.flip();
            return buffer.get();
        } catch (IOException exc) {
            throw new ExcecaoNaoChecadaAssinatura(exc);
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
