/*
 * Validates the signatures of an OIE file with the same three progress-dialog steps as the LRTT
 * validator: read the signatures, optionally hash the preceding content, then check each
 * signature. There are two entry points. validarAssinaturasOIE reads the signatures of the whole
 * OIE file, while validarAssinaturasEFDNaOIE passes a start position on to the signature reader.
 * Each entry point opens the file and calls its own processarInputStream overload, which picks the
 * matching reading step; both share the validation step, which uses the tag pattern that also
 * accepts -OIE. Results and intermediate data live in fields, so the getters reflect the last
 * call.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.fronteira.FabricaMostrarProgresso;
import br.gov.tordetra.assinatura.fronteira.FabricaMostrarProgressoDummy;
import br.gov.tordetra.assinatura.leitor.LeituraDeAssinaturasOIE;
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

public class ValidadorAssinaturaOIE {
	
	private List<Assinatura> assinaturas;
	/**
	 * When false, hashArquivo stays null and each signature's own bytes become the original
	 * message during validation.
	 */
	private boolean calculaHashArquivo;
	private final FabricaMostrarProgresso fabricaMostrarProgresso;
	private byte[] hashArquivo;
	private List<ValidacaoAssinatura> validacoes;
	
	public ValidadorAssinaturaOIE() {
		// Defaults to showing dialogs and computing the file hash.
		this(true, true);
	}
	
	public ValidadorAssinaturaOIE(final boolean mostrarDialogo, final boolean calculaHashArquivo) {
		this(mostrarDialogo ? new FabricaMostrarProgresso()
				: new FabricaMostrarProgressoDummy());
		
		this.calculaHashArquivo = calculaHashArquivo;
		
	}
	
	private ValidadorAssinaturaOIE(final FabricaMostrarProgresso fabricaMostrarProgresso) {
		this.fabricaMostrarProgresso = fabricaMostrarProgresso;
	}
	
	public List<Assinatura> getAssinaturas() {
		return assinaturas;
	}
	
	public byte[] getHashArquivo() {
		return hashArquivo;
	}
	
	/**
	 * Valida as assinaturas de um arquivo que esteja no padrao OIE
	 */
	public List<ValidacaoAssinatura> validarAssinaturasOIE(
			final String localizacaoArquivo, final Window janelaPrincipal)
			throws ExcecaoAssinatura, ExcecaoProcessoCanceladoOuFechado {
		final File arquivo = new File(localizacaoArquivo);

		// Fails early with a clear message instead of a stream-opening error.
		if (!arquivo.exists()) {
			throw new ExcecaoAssinatura("Arquivo não encontrado.");
		}

		// The stream closes on exit; any IOException, including one raised on close, becomes an
		// ExcecaoAssinatura.
		try (FileInputStream fis = new FileInputStream(arquivo)) {
			return processarInputStream(fis, janelaPrincipal);
		} catch (final IOException exc) {
			throw new ExcecaoAssinatura("Erro ao ler arquivo assinado", exc);
		}
	}

	@SuppressWarnings("resource")
	private List<ValidacaoAssinatura> processarInputStream(
			final FileInputStream fis, final Window janelaPrincipal)
			throws IOException,
			ExcecaoAssinatura, ExcecaoProcessoCanceladoOuFechado {

		try (FileChannel channel = fis.getChannel()) {
			
			// Reading must precede validation, which consumes assinaturas and hashArquivo.
			lerInformacoesDoArquivoDeOIE(channel, janelaPrincipal);
			validarInformacoesDoArquivoDeOIE(janelaPrincipal);
			return validacoes;
		
		} catch (final ExcecaoAcaoProgressiva exc) {
			// Assumes the action wrapped an ExcecaoAssinatura; any other cause type would raise a
			// ClassCastException here.
			throw (ExcecaoAssinatura) exc.getCause();
		}
	}

	/**
	 * Valida as assinaturas de um arquivo que esteja no padrao OIE mas que
	 * possui um arquivo EFD
	 */
	public List<ValidacaoAssinatura> validarAssinaturasEFDNaOIE(
			final String localizacaoArquivo, final Window janelaPrincipal, final int posicaoInicialAssinaturaOIE )
			throws ExcecaoAssinatura, ExcecaoProcessoCanceladoOuFechado {
		
		final File arquivo = new File(localizacaoArquivo);

		if (!arquivo.exists()) {
			throw new ExcecaoAssinatura("Arquivo não encontrado.");
		}

		try (FileInputStream fis = new FileInputStream(arquivo)) {
			// The overload taking a position selects the EFD reading step.
			return processarInputStream(fis, janelaPrincipal, posicaoInicialAssinaturaOIE );
		} catch (final IOException exc) {
			throw new ExcecaoAssinatura("Erro ao ler arquivo assinado", exc);
		}
	}

	@SuppressWarnings("resource")
	private List<ValidacaoAssinatura> processarInputStream(
			final FileInputStream fis, final Window janelaPrincipal, final int posicaoInicialAssinaturaOIE)
			throws IOException, ExcecaoProcessoCanceladoOuFechado,
			ExcecaoAssinatura {

		try (FileChannel channel = fis.getChannel()) {
			
			// Only this reading step differs from the whole-file path; validation is identical.
			lerInformacoesDoArquivoDeOIEParaAcharAssinaturaEFD(channel, janelaPrincipal, posicaoInicialAssinaturaOIE);
			validarInformacoesDoArquivoDeOIE(janelaPrincipal);
			return validacoes;
		
		} catch (final ExcecaoAcaoProgressiva exc) {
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
			// Destroying the dialog in finally keeps it from staying open after a cancel or
			// failure.
			fabricaMostrarProgresso.destruirDialogo(dialogo);
		}
	}

	private void lerInformacoesDoArquivoDeOIE(final FileChannel channel,
			final Window janelaPrincipal) throws IOException,
			ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {

		final LeituraDeAssinaturasOIE leituraAssinaturas = new LeituraDeAssinaturasOIE(
				channel, 4);
		executarComProgresso(leituraAssinaturas, janelaPrincipal,
				"Lendo assinaturas do arquivo");
		assinaturas = leituraAssinaturas.getAssinaturas();

		// The hash covers only the content length reported by the signature reader, so it runs
		// after that reader finishes.
		if (calculaHashArquivo) {
			final LeituraDeArquivo leituraArquivo = new LeituraDeArquivo(channel,
					leituraAssinaturas.getTamanhoSemAssinaturas());
			executarComProgresso(leituraArquivo, janelaPrincipal,
					"Calculando hash do arquivo");
			// Null when hashing was cancelled before the end of the content.
			hashArquivo = leituraArquivo.getHashArquivo();
		}
	}

	private void lerInformacoesDoArquivoDeOIEParaAcharAssinaturaEFD(final FileChannel channel,
			final Window janelaPrincipal, final int posicaoInicialAssinaturaOIE) throws IOException,
			ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {

		final LeituraDeAssinaturasOIE leituraAssinaturas = new LeituraDeAssinaturasOIE(
				channel, 4, posicaoInicialAssinaturaOIE);
		executarComProgresso(leituraAssinaturas, janelaPrincipal,
				"Lendo assinaturas do arquivo");
		assinaturas = leituraAssinaturas.getAssinaturas();

		if (calculaHashArquivo) {
			final LeituraDeArquivo leituraArquivo = new LeituraDeArquivo(channel,
					leituraAssinaturas.getTamanhoSemAssinaturas());
			executarComProgresso(leituraArquivo, janelaPrincipal,
					"Calculando hash do arquivo");
			// Null when hashing was cancelled.
			hashArquivo = leituraArquivo.getHashArquivo();
		}
	}
	
	private void validarInformacoesDoArquivoDeOIE(final Window janelaPrincipal)
			throws ExcecaoAcaoProgressiva, ExcecaoProcessoCanceladoOuFechado {
		final ValidacaoDeAssinaturas acao = new ValidacaoDeAssinaturas(
				hashArquivo, assinaturas, true );
		executarComProgresso(acao, janelaPrincipal, "Validando assinaturas");

		validacoes = acao.getValidacoes();
	}
	
}
