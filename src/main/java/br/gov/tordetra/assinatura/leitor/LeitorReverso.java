/*
 * Makes a channel iterable from its last byte to its first, so a for-each loop can scan it
 * backwards.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;

class LeitorReverso implements Iterable<Byte> {
    private final FileChannel _channel;

    public LeitorReverso(final FileChannel channelArquivo) {
        _channel = channelArquivo;
    }

    @Override
    public Iterator<Byte> iterator() {
        try {
            // Each call starts a fresh IteradorReverso at the channel's current end; the checked
            // IOException from reading the size becomes unchecked.
            return new IteradorReverso(_channel);
        } catch (final IOException exc) {
            throw new ExcecaoNaoChecadaAssinatura(exc);
        }
    }

}
