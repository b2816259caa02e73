/*
 * Makes a FileChannel iterable from end to start. Each iterator() call starts a new
 * IteradorReverso at the current last byte, and an IOException is wrapped unchecked because
 * iterator() cannot declare it.
 */
package br.gov.tordetra.assinatura.leitor.util;

import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;

public class LeitorReverso implements Iterable<Byte> {
	private final FileChannel _channel;

	public LeitorReverso(final FileChannel channelArquivo) {
		_channel = channelArquivo;
	}

	@Override
	public Iterator<Byte> iterator() {
		try {
			return new IteradorReverso(_channel);
		} catch (final IOException exc) {
			throw new ExcecaoNaoChecadaAssinatura(exc);
		}
	}
}
