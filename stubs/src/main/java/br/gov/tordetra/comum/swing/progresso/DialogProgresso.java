/*
 * Stand-in for the maker's Swing library (br.gov.tordetra.comum), which no registry serves.
 * Here: a progress dialog with the action's text, a bar and a Cancel button; Cancel or the close
 * box hides it and marks it cancelled. Subclasses say how it is shown, updated and closed.
 */
package br.gov.tordetra.comum.swing.progresso;

import br.gov.tordetra.comum.progresso.IMostrarProgresso;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public abstract class DialogProgresso extends JDialog implements IMostrarProgresso {
	private static final long serialVersionUID = 1L;

	private final JLabel tituloAcao = new JLabel(" ");
	private final JProgressBar barraProgresso = new JProgressBar(0, 100);
	private volatile boolean canceladoOuFechado;

	public DialogProgresso(final Dialog janelaPai, final String titulo) {
		super(janelaPai, titulo);
		montar();
	}

	public DialogProgresso(final JFrame janelaPai, final String titulo) {
		super(janelaPai, titulo);
		montar();
	}

	private void montar() {
		final JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> cancelar());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				cancelar();
			}
		});
		barraProgresso.setStringPainted(true);
		final JPanel painel = new JPanel(new BorderLayout(0, 8));
		painel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		painel.add(tituloAcao, BorderLayout.NORTH);
		painel.add(barraProgresso, BorderLayout.CENTER);
		final JPanel botoes = new JPanel();
		botoes.add(cancelar);
		painel.add(botoes, BorderLayout.SOUTH);
		setContentPane(painel);
		setSize(380, 140);
	}

	private void cancelar() {
		canceladoOuFechado = true;
		setVisible(false);
	}

	public JProgressBar getBarraProgresso() {
		return barraProgresso;
	}

	@Override
	public void setTitulo(final String titulo) {
		setTitle(titulo);
	}

	@Override
	public void setTituloAcao(final String texto) {
		tituloAcao.setText(texto);
	}

	@Override
	public boolean foiCanceladoOuFechado() {
		return canceladoOuFechado;
	}

	@Override
	public void fecharProgresso() {
		fechar();
	}
}
