/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: a modal list of the configured containers' certificates with OK and Cancel.
 */
package jsignnet.gui;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

public class DialogoCertificados extends JDialog {
	private static final long serialVersionUID = 1L;

	private final DefaultTableModel modelo = new DefaultTableModel(
			new Object[] { "Emitido para", "Emitido por", "Válido até" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(final int linha, final int coluna) {
			return false;
		}
	};
	private final JTable tabela = new JTable(modelo);
	private final List<X509CertificadoWrapper> certificados = new ArrayList<>();
	private ConfiguradorContainers configurador;
	private Logger logger = Logger.getLogger(DialogoCertificados.class.getName());
	private X509CertificadoWrapper certificadoSelecionado;

	public DialogoCertificados(final JFrame janelaPai) {
		super(janelaPai, true);
		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			final int linha = tabela.getSelectedRow();
			certificadoSelecionado = linha < 0 ? null : certificados.get(linha);
			dispose();
		});
		final JButton cancelar = new JButton("Cancelar");
		cancelar.addActionListener(e -> dispose());
		final JPanel botoes = new JPanel();
		botoes.add(ok);
		botoes.add(cancelar);
		add(new JScrollPane(tabela), BorderLayout.CENTER);
		add(botoes, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(600, 300);
	}

	public void setConfigurador(final ConfiguradorContainers configurador) {
		this.configurador = configurador;
	}

	/** Where a container that can't be read is reported; the others are still listed. */
	public void setLogger(final Logger logger) {
		this.logger = logger;
	}

	public X509CertificadoWrapper getCertificadoSelecionado() {
		return certificadoSelecionado;
	}

	@Override
	public void setVisible(final boolean visivel) {
		if (visivel) {
			carregar();
		}
		super.setVisible(visivel);
	}

	private void carregar() {
		certificadoSelecionado = null;
		certificados.clear();
		for (final String container : configurador.getContainers()) {
			try {
				certificados.addAll(configurador.lerCertificados(container));
			} catch (final JSignException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		modelo.setRowCount(0);
		for (final X509CertificadoWrapper certificado : certificados) {
			modelo.addRow(new Object[] { certificado.getEmitidoPara(), certificado.getEmitidoPor(),
					formato.format(certificado.getDataVencimento()) });
		}
		if (!certificados.isEmpty()) {
			tabela.setRowSelectionInterval(0, 0);
		}
	}
}
