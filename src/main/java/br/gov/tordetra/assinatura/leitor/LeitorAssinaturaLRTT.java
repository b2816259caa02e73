/*
 * Finds the signatures in a channel by running a LeituraDeAssinaturas scan that expects five
 * digits after each tag, under ControleProgresso so that a display can show progress and cancel
 * it, then returns what the scan found. Errors from the scan, cancellation and I/O failures all
 * come out as ExcecaoAssinatura.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.comum.progresso.ControleProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class LeitorAssinaturaLRTT {
    public List<Assinatura> getAssinaturas(final FileChannel channelArquivo) throws ExcecaoAssinatura {
        // Uses a display that shows nothing and never reports cancellation.
        return getAssinaturas(channelArquivo, new NullMostrarProgresso());
    }
    public List<Assinatura> getAssinaturas(final FileChannel channelArquivo, final IMostrarProgresso janelaProgresso) throws ExcecaoAssinatura {
        try {
            final LeituraDeAssinaturas leituraDeAssinaturas = new LeituraDeAssinaturas(channelArquivo, 5);
            new ControleProgresso(leituraDeAssinaturas, janelaProgresso).iniciar();
            return leituraDeAssinaturas.getAssinaturas();
        } catch (final ExcecaoAcaoProgressiva exc) {
            // Unwraps the cause; LeituraDeAssinaturas registers ExcecaoAcaoProgressiva only around
            // an ExcecaoAssinatura, so the cast holds for its errors.
            throw (ExcecaoAssinatura)exc.getCause();
        } catch (final ExcecaoProcessoCanceladoOuFechado exc) {
            throw new ExcecaoAssinatura(exc);
        } catch (final IOException exc) {
            throw new ExcecaoAssinatura(exc);
        }
    }
}
