/*
 * Modal progress dialog for signature work. exibir centres it on its parent and shows it.
 * setProgresso and fechar queue their UI changes on the Swing event thread with invokeLater, so
 * worker threads can call them.
 */
package br.gov.tordetra.assinatura.fronteira;

import br.gov.tordetra.comum.swing.progresso.DialogProgresso;

import java.awt.Dialog;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class DialogoProgressoAssinatura extends DialogProgresso
{
    private static final long serialVersionUID = 440979471277662086L;

    public DialogoProgressoAssinatura(Dialog janelaPai, String titulo)
    {
        super(janelaPai, titulo);
    }

    public DialogoProgressoAssinatura(JFrame janelaPai, String titulo)
    {
        super(janelaPai, titulo);
    }

    public void exibir()
    {
        this.setLocationRelativeTo(this.getParent());
        // Because the dialog is modal, setVisible(true) blocks the calling thread until the dialog
        // is hidden, for example by fechar.
        this.setModal(true);
        this.setVisible(true);
    }

    public void setProgresso(Object objetoProcessadoAgora, final int progresso)
    {
        SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A negative value switches the bar to indeterminate mode and leaves its
                        // value alone. For example, -1 gives an indeterminate bar and 40 sets the
                        // value to 40.
                        getBarraProgresso().setIndeterminate(progresso < 0);
                        if (!getBarraProgresso().isIndeterminate())
                            getBarraProgresso().setValue(progresso);
                        // The title comes from toString, so a null objetoProcessadoAgora makes the
                        // queued task throw NullPointerException.
                        setTituloAcao(objetoProcessadoAgora.toString());
                    }
                });
    }

    public void fechar()
    {
        SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only hides the dialog; disposal is left to
                        // FabricaMostrarProgresso.destruirDialogo.
                        DialogoProgressoAssinatura.this.setVisible(false);
                    }
                });

    }

	@Override
	public void dispose() {
		super.dispose();
	}
}
