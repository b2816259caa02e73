/*
 * Creates and disposes progress displays. criarDialogo picks the DialogoProgressoAssinatura
 * constructor that matches the parent window's type, and destruirDialogo disposes the display when
 * it is a Window.
 */
package br.gov.tordetra.assinatura.fronteira;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JFrame;

public class FabricaMostrarProgresso
{
    public IMostrarProgresso criarDialogo(Window janelaPrincipal, String titulo)
    {
        // Casting null succeeds, so a missing parent goes to the Dialog constructor. Other Window
        // types, such as a plain Frame, reach the exception below.
        if (janelaPrincipal == null
                || Dialog.class.isAssignableFrom(janelaPrincipal.getClass()))
            return new DialogoProgressoAssinatura((Dialog) janelaPrincipal, titulo);

        if (JFrame.class.isAssignableFrom(janelaPrincipal.getClass()))
            return new DialogoProgressoAssinatura((JFrame) janelaPrincipal, titulo);

        throw new IllegalArgumentException(
                "janelaPrincipal: deve ser instancia de JFrame ou Dialog");
    }

    public void destruirDialogo(IMostrarProgresso dialogoProgresso)
    {
        // Displays that are not windows are left untouched.
        if (dialogoProgresso != null
                && Window.class.isAssignableFrom(dialogoProgresso.getClass()))
            ((Window) dialogoProgresso).dispose();
    }
}
