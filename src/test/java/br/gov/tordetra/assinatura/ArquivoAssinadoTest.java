/*
 * Builds a small bookkeeping file in a temporary folder and signs it through the shared helper. It
 * then checks each stage on the real file: reading the tag and byte positions back, validating
 * with the LRTT validator, hashing only the unsigned prefix, and truncating the signatures away
 * with both ExcluirAssinatura classes. Every test starts from the same 32-byte content, so the
 * tests can compare positions and the restored file against fixed numbers.
 */
package br.gov.tordetra.assinatura;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.excluir.ExcluirAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.LeitorAssinatura;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.util.UtilGravarAssinatura;
import br.gov.tordetra.assinatura.validador.ValidacaoDeAssinaturas;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaLRTT;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sign a file, read its signatures back, validate, hash and remove them. */
public class ArquivoAssinadoTest {
	/**
	 * 32 bytes in ISO-8859-1: 22 for the first line with its CRLF and 10 for the second. The
	 * signature positions asserted below are offsets from this length.
	 */
	private static final byte[] CONTEUDO = "|0000|LECD|01012020|\r\n|9999|2|\r\n".getBytes(StandardCharsets.ISO_8859_1);

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * Called at most once per test, since TemporaryFolder.newFile fails when the name already
	 * exists; each test gets a fresh folder.
	 */
	private File arquivo() throws Exception {
		final File arquivo = pasta.newFile("escrituracao.txt");
		Files.write(arquivo.toPath(), CONTEUDO);
		return arquivo;
	}

	/**
	 * Reads every signature from offset 0; the file is closed again before the list is returned.
	 */
	private static List<Assinatura> lerAssinaturas(final File arquivo) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			return FachadaAssinatura.getAssinaturasDoArquivo(raf.getChannel(), new NullMostrarProgresso());
		}
	}

	@Test
	public void assinaLeValidaERemoveAsAssinaturas() throws Exception {
		final File arquivo = arquivo();
		assinarArquivo(arquivo, pessoaFisica());

		List<Assinatura> assinaturas = lerAssinaturas(arquivo);
		assertEquals(1, assinaturas.size());
		assertEquals("SBRCAAEPDR", assinaturas.get(0).getTag());
		// The signature bytes start right after the 10-character tag that follows the content: 32
		// + 10 = 42.
		assertEquals(CONTEUDO.length + 10, assinaturas.get(0).getPosicaoInicio());
		// The signature runs to the file's last byte, so the end position is inclusive.
		assertEquals(arquivo.length() - 1, assinaturas.get(0).getPosicaoFim());
		assertEquals(TipoCertificado.PESSOA_FISICA, assinaturas.get(0).getCertificado().getTipo());
		assertEquals(CPF, assinaturas.get(0).getCertificado().getCpf());
		assertEquals(NASCIMENTO, new SimpleDateFormat("ddMMyyyy").format(assinaturas.get(0).getCertificado()
				.getDataNascimento()));

		// The helper hashes only the content without signatures, so this second signature covers
		// the same 32 bytes as the first and both must validate below.
		assinarArquivo(arquivo, pessoaFisica());
		assinaturas = lerAssinaturas(arquivo);
		assertEquals(2, assinaturas.size());
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			final LeitorAssinatura leitor = new LeitorAssinatura(raf.getChannel(), 0);
			new LeitorAssinatura(raf.getChannel(), 0, "SBRCAAEPDR-OIE");
			assertEquals(2, leitor.getAssinaturas().size());
		}
		// Both signatures are checked against the file on disk; a failing one puts its error text
		// in the assertion message.
		final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaLRTT(false, true)
				.validarAssinaturas(arquivo.getAbsolutePath(), null);
		assertEquals(2, validacoes.size());
		for (final ValidacaoAssinatura validacao : validacoes) {
			assertTrue(validacao.getDescricaoErro(), validacao.isAssinaturaValida());
		}

		// Truncating at the content length drops both signatures at once, which is why the bytes
		// must equal CONTEUDO exactly afterwards.
		assertTrue(new ExcluirAssinatura().excluirAssinaturaEscrituracao(arquivo, CONTEUDO.length));
		assertArrayEquals(CONTEUDO, Files.readAllBytes(arquivo.toPath()));
		// Signed again so the class of the same name in the excluirAssinatura package is checked
		// on the same kind of file.
		assinarArquivo(arquivo, pessoaFisica());
		assertTrue(new br.gov.tordetra.assinatura.excluirAssinatura.ExcluirAssinatura()
				.excluirAssinaturaEscrituracao(arquivo, CONTEUDO.length));
		assertArrayEquals(CONTEUDO, Files.readAllBytes(arquivo.toPath()));
	}

	@Test
	public void conteudoAlteradoDaErroDeHash() throws Exception {
		final File arquivo = arquivo();
		assinarArquivo(arquivo, pessoaFisica());
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "rw")) {
			// Offset 3 lies inside the signed 32 bytes, so the recomputed hash no longer matches
			// while the signature block stays untouched.
			raf.seek(3);
			raf.write('X');
		}
		final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaLRTT(false, true)
				.validarAssinaturas(arquivo.getAbsolutePath(), null);
		assertFalse(validacoes.get(0).isAssinaturaValida());
		assertEquals(ValidacaoDeAssinaturas.HASH_INVALIDO, validacoes.get(0).getDescricaoErro());
		// Without the file's hash nothing is verified, so the signature is not taken as valid.
		final ValidacaoAssinatura semHash = new ValidadorAssinaturaLRTT(false, false)
				.validarAssinaturas(arquivo.getAbsolutePath(), null).get(0);
		assertEquals(ValidacaoDeAssinaturas.HASH_INVALIDO, semHash.getDescricaoErro());
	}

	@Test
	public void certificadoSemDadosICPBrasilEhInvalido() throws Exception {
		final File arquivo = arquivo();
		// Only the first validator of VALIDADORES, the hash check, runs here, so a certificate
		// without the holder's ICP-Brasil data can still sign; AssinadorTest shows the full list
		// refusing it.
		final Assinatura assinatura = new Assinador().assinar(MessageDigest.getInstance("SHA-1").digest(CONTEUDO),
				criar("Sem Dados", ICP_BRASIL, false), SENHA, VALIDADORES.subList(0, 1));
		final File soAssinatura = pasta.newFile();
		// Writes the signature bytes alone to a separate file, which must match them byte for
		// byte.
		UtilGravarAssinatura.gravarAssinatura(soAssinatura.getAbsolutePath(), assinatura);
		assertArrayEquals(assinatura.getBytesAssinatura(), Files.readAllBytes(soAssinatura.toPath()));
		// Appends tag and signature to the content file, so validation then fails on the
		// certificate rather than on the hash.
		FachadaAssinatura.gravarAssinaturaEmArquivo(assinatura.getBytesAssinatura(), assinatura.getTag(),
				arquivo.getAbsolutePath());
		final ValidacaoAssinatura validacao = new ValidadorAssinaturaLRTT(false, true)
				.validarAssinaturas(arquivo.getAbsolutePath(), null).get(0);
		assertEquals(ValidacaoDeAssinaturas.CERTIFICADO_INVALIDO, validacao.getDescricaoErro());
	}

	@Test
	public void hashDoArquivoSemAsAssinaturas() throws Exception {
		final File arquivo = arquivo();
		assinarArquivo(arquivo, pessoaFisica());
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			final LeitorAssinatura leitor = new LeitorAssinatura(raf.getChannel(), 0);
			// The length without signatures equals the original 32 bytes, and hashing exactly that
			// prefix gives the SHA-1 of CONTEUDO.
			assertEquals(CONTEUDO.length, leitor.getTamanhoSemAssinaturas());
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(CONTEUDO), FachadaAssinatura
					.getHashDoArquivo(raf.getChannel(), new NullMostrarProgresso(), CONTEUDO.length));
		}
	}

	@Test
	public void excluirFalhaSemArquivo() {
		// A file that was never created yields false from both classes rather than an exception.
		final File inexistente = new File(pasta.getRoot(), "nao-existe.txt");
		assertFalse(new ExcluirAssinatura().excluirAssinaturaEscrituracao(inexistente, 0));
		assertFalse(new br.gov.tordetra.assinatura.excluirAssinatura.ExcluirAssinatura()
				.excluirAssinaturaEscrituracao(inexistente, 0));
	}
}
