/*
 * Validates the signatures of an LRTT file in three progress-dialog steps over one file channel:
 * read the signatures, optionally hash the content that precedes them, then check each signature.
 * Each step is a progress action run by ControleProgresso with a dialog from the chosen factory.
 * The steps pass data through the fields, so the getters reflect the last call. A failure inside
 * an action reaches the caller as the ExcecaoAssinatura it wraps.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.fronteira.FabricaMostrarProgresso;
import br.gov.tordetra.assinatura.fronteira.FabricaMostrarProgressoDummy;
import br.gov.tordetra.assinatura.leitor.LeituraDeAssinaturas;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.ControleProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class ValidadorAssinaturaLRTT {
	
	private List<Assinatura> assinaturas;
	/**
	 * When false, hashArquivo stays null and ValidacaoDeAssinaturas falls back to each signature's
	 * own bytes.
	 */
	private boolean calculaHashArquivo;
	private final FabricaMostrarProgresso fabricaMostrarProgresso;
	private byte[] hashArquivo;
	private List<ValidacaoAssinatura> validacoes;
	
	public ValidadorAssinaturaLRTT() {
		this(true, true);
	}
	
	public ValidadorAssinaturaLRTT(final boolean mostrarDialogo, final boolean calculaHashArquivo) {
		// The factory chosen here decides whether each step shows a real dialog.
		this(mostrarDialogo ? new FabricaMostrarProgresso()
				: new FabricaMostrarProgressoDummy());
		
		this.calculaHashArquivo = calculaHashArquivo;
		
	}
	
	private ValidadorAssinaturaLRTT(final FabricaMostrarProgresso fabricaMostrarProgresso) {
		this.fabricaMostrarProgresso = fabricaMostrarProgresso;
	}
	
	public List<Assinatura> getAssinaturas() {
		return assinaturas;
	}
	
	public byte[] getHashArquivo() {
		return hashArquivo;
	}
	
	/**
	 * Valida as assinaturas de um arquivo que esteja no padrao LRTT
	 */
	public List<ValidacaoAssinatura> validarAssinaturas(
			final String localizacaoArquivo, final Window janelaPrincipal)
			throws ExcecaoAssinatura, ExcecaoProcessoCanceladoOuFechado {
		final File arquivo = new File(localizacaoArquivo);

		// Reports a missing file before any stream is opened.
		if (!arquivo.exists()) {
			throw new ExcecaoAssinatura("Arquivo não encontrado.");
		}

		// Closing the stream is covered too; any IOException, including one raised on close,
		// becomes an ExcecaoAssinatura.
		try ( FileInputStream fis = new FileInputStream(arquivo) ) {
			return processarInputStream(fis, janelaPrincipal);
		} catch (final IOException exc) {
			throw new ExcecaoAssinatura("Erro ao ler arquivo assinado", exc);
		}
	}

	@SuppressWarnings("resource")
	private List<ValidacaoAssinatura> processarInputStream(
			final FileInputStream fis, final Window janelaPrincipal)
			throws ExcecaoProcessoCanceladoOuFechado, IOException,
			ExcecaoAssinatura {

		try (FileChannel channel = fis.getChannel()) {
			// Validation reads assinaturas and hashArquivo, so it must follow the reading step.
			lerInformacoesDoArquivo(channel, janelaPrincipal);
			validarInformacoesDoArquivo(janelaPrincipal);
			return validacoes;
		} catch (final ExcecaoAcaoProgressiva exc) {
			// Relies on each action wrapping an ExcecaoAssinatura, as LeituraDeArquivo does; any
			// other cause type would end in a ClassCastException.
			throw (ExcecaoAssinatura) exc.getCause();
		}
	}

	private void executarComProgresso(
			final AcaoProgressiva<Object, Object> acao,
			final Window janelaPrincipal, final String titulo)
			throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		final IMostrarProgresso dialogo = fabricaMostrarProgresso.criarDialogo(
				janelaPrincipal, titulo);

		final ControleProgresso controle = new ControleProgresso(acao, dialogo);
		try {
			controle.iniciar();
		} finally {
			// The dialog is destroyed even when the action is cancelled or fails.
			fabricaMostrarProgresso.destruirDialogo(dialogo);
		}
	}

	private void lerInformacoesDoArquivo(final FileChannel channel,
			final Window janelaPrincipal) throws IOException,
			ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {

		final LeituraDeAssinaturas leituraAssinaturas = new LeituraDeAssinaturas(
				channel, 0);
		executarComProgresso(leituraAssinaturas, janelaPrincipal,
				"Lendo assinaturas do arquivo");
		assinaturas = leituraAssinaturas.getAssinaturas();

		// Hashing needs the content length found by the signature reader, and it reuses the same
		// channel, which LeituraDeArquivo rewinds itself.
		if (calculaHashArquivo) {
			final LeituraDeArquivo leituraArquivo = new LeituraDeArquivo(channel,
					leituraAssinaturas.getTamanhoSemAssinaturas());
			executarComProgresso(leituraArquivo, janelaPrincipal,
					"Calculando hash do arquivo");
			// Null if the hash action was cancelled.
			hashArquivo = leituraArquivo.getHashArquivo();
		}
	}

	private void validarInformacoesDoArquivo(final Window janelaPrincipal)
			throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		// The two-argument constructor selects the tag pattern without the -OIE form.
		final ValidacaoDeAssinaturas acao = new ValidacaoDeAssinaturas(
				hashArquivo, assinaturas);
		executarComProgresso(acao, janelaPrincipal, "Validando assinaturas");

		validacoes = acao.getValidacoes();
	}
}
