/*
 * Factory variant whose criarDialogo ignores both arguments and returns a NullMostrarProgresso
 * instead of a dialog. Disposal is inherited unchanged.
 */
package br.gov.tordetra.assinatura.fronteira;

import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;

import java.awt.Window;

public class FabricaMostrarProgressoDummy extends FabricaMostrarProgresso
{
    @Override
    public IMostrarProgresso criarDialogo(Window janelaPrincipal, String titulo)
    {
        return new NullMostrarProgresso();
    }
}
