/*
 * Command-line program that signs or validates one file. It checks the arguments and creates a
 * window that it passes to the certificate, password and validation calls. It then runs one action
 * and exits with 0, with 1 for a signing error or cancellation, or with 2 for wrong arguments.
 * Signing hashes the content without existing signatures, signs it with the three validators the
 * tests use and appends the result. Validating prints each signature's holder and status.
 */
package br.gov.tordetra.assinatura.exemplo;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.certificado.util.ObterCertificado;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.Certificado;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.LeitorAssinatura;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaCertificadoPessoaFisicaouJuridica;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaLRTT;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaTagValida;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaValidarHash;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import jsignnet.crypto.X509CertificadoWrapper;

/**
 * A calling program's part, no more: its window and the file's path.
 * Usage: {@code assinar ARQUIVO} or {@code validar ARQUIVO}.
 */
public class Exemplo {

	public static void main(final String[] args) {
		if (args.length != 2 || !Arrays.asList("assinar", "validar").contains(args[0])) {
			System.err.println("Uso: assinar ARQUIVO | validar ARQUIVO");
			// Exit code 2 marks a usage error, before any window is made.
			System.exit(2);
		}
		final JFrame janela = new JFrame("Exemplo");
		int saida = 0;
		try {
			if ("assinar".equals(args[0])) {
				assinar(janela, args[1]);
			} else {
				validar(janela, args[1]);
			}
		} catch (final ExcecaoAssinatura | ExcecaoProcessoCanceladoOuFechado e) {
			System.err.println(e.getMessage());
			saida = 1;
		} finally {
			janela.dispose();
		}
		// Ends the process with 0 on success, or 1 when signing or validating failed or was
		// cancelled.
		System.exit(saida);
	}

	private static void assinar(final JFrame janela, final String caminho) throws ExcecaoAssinatura,
			ExcecaoProcessoCanceladoOuFechado {
		// Checked before any dialog, so a wrong path fails without asking for a certificate.
		if (!new File(caminho).isFile()) {
			throw new ExcecaoAssinatura("Arquivo não encontrado.");
		}
		final X509CertificadoWrapper certificado = FachadaAssinatura.selecionarCertificado(janela);
		// If no certificate is chosen, no password is asked for. Both that case and a null
		// password end in the authentication error.
		final char[] senha = certificado == null ? null : ObterCertificado.lerSenha(janela);
		if (senha == null) {
			throw new ExcecaoAssinatura(MensagemAssinatura.MSG_ERRO_AUTENTICACAO_CERTIFICADO.getMensagem());
		}
		final byte[] hash;
		try (RandomAccessFile arquivo = new RandomAccessFile(caminho, "r")) {
			final FileChannel canal = arquivo.getChannel();
			// Only the content before existing signatures is hashed, so a file that already has
			// signatures can be signed again.
			final long tamanhoConteudo = new LeitorAssinatura(canal, 0).getTamanhoSemAssinaturas();
			hash = FachadaAssinatura.getHashDoArquivo(canal, new NullMostrarProgresso(), tamanhoConteudo);
		} catch (final IOException e) {
			throw new ExcecaoAssinatura("Erro ao ler arquivo.", e);
		}
		final Assinatura assinatura = new Assinador().assinar(hash, certificado, senha, Arrays.asList(
				new ValidadorAssinaturaValidarHash(), new ValidadorAssinaturaTagValida(),
				new ValidadorAssinaturaCertificadoPessoaFisicaouJuridica()));
		FachadaAssinatura.gravarAssinaturaEmArquivo(assinatura.getBytesAssinatura(), assinatura.getTag(), caminho);
		System.out.println("Assinado por " + descrever(assinatura.getCertificado()));
	}

	private static void validar(final JFrame janela, final String caminho) throws ExcecaoAssinatura,
			ExcecaoProcessoCanceladoOuFechado {
		final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaLRTT().validarAssinaturas(caminho, janela);
		// An empty list gets its own message, since the loop below then prints nothing.
		if (validacoes.isEmpty()) {
			System.out.println("Nenhuma assinatura no arquivo.");
		}
		for (final ValidacaoAssinatura validacao : validacoes) {
			System.out.println(descrever(validacao.getAssinatura().getCertificado()) + ": "
					+ (validacao.isAssinaturaValida() ? "válida" : validacao.getDescricaoErro()));
		}
	}

	private static String descrever(final Certificado certificado) {
		// The CNPJ takes precedence when present, since a company certificate also carries a CPF.
		final String documento = certificado.getCnpj() != null ? "CNPJ " + certificado.getCnpj()
				: "CPF " + certificado.getCpf();
		return certificado.getNome() + ", " + documento + ", " + certificado.getTipo();
	}
}
