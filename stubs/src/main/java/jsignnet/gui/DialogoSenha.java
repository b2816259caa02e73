/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: a modal password prompt with OK and Cancel.
 */
package jsignnet.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class DialogoSenha extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JLabel mensagem = new JLabel();
	private final JPasswordField campoSenha = new JPasswordField(20);
	private char[] senha;

	public DialogoSenha(final Frame janelaPai) {
		super(janelaPai, true);
		final ActionListener confirmar = e -> {
			senha = campoSenha.getPassword();
			dispose();
		};
		campoSenha.addActionListener(confirmar);
		final JButton ok = new JButton("OK");
		ok.addActionListener(confirmar);
		final JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> dispose());
		final JPanel painel = new JPanel(new BorderLayout(0, 8));
		painel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		painel.add(mensagem, BorderLayout.NORTH);
		painel.add(campoSenha, BorderLayout.CENTER);
		final JPanel botoes = new JPanel();
		botoes.add(ok);
		botoes.add(cancelar);
		painel.add(botoes, BorderLayout.SOUTH);
		setContentPane(painel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Shows the prompt and waits: the typed characters after OK, null after Cancel. */
	public char[] lerSenha(final String titulo, final String texto) {
		setTitle(titulo);
		mensagem.setText(texto);
		senha = null;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return senha;
	}
}
