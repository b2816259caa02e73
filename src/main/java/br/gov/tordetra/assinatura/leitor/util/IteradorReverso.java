/*
 * Walks a FileChannel from its last byte to its first, reading one byte per next() into a one-byte
 * direct buffer at an explicit position. This moves the channel's own position as it goes.
 */
package br.gov.tordetra.assinatura.leitor.util;

import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class IteradorReverso implements Iterator<Byte> {
	private final ByteBuffer buffer = ByteBuffer.allocateDirect(1);

	private final FileChannel _channel;
	private long _posicao;

	public IteradorReverso(final FileChannel entrada) throws IOException {
		_channel = entrada;
		// For an empty file this gives -1, so hasNext is false at once.
		_posicao = _channel.size() - 1;
	}

	@Override
	public boolean hasNext() {
		return _posicao >= 0;
	}

	@Override
	public Byte next() {
		try {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			_channel.position(_posicao);

			buffer.position(0);

			final int lidos = _channel.read(buffer);

			if (lidos <= 0) {
				throw new EOFException();
			}

			_posicao -= lidos;

			buffer.flip();

			return buffer.get();
		} catch (final IOException exc) {
			// IOException is wrapped unchecked because Iterator.next cannot declare it.
			throw new ExcecaoNaoChecadaAssinatura(exc);
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
