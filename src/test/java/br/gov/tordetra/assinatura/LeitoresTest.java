/*
 * Builds signed files whose tag ends in a chosen suffix, optionally with extra bytes between the
 * content and the tag. It reads them back with LeitorAssinaturaLRTT, the façade and
 * FabricaAssinaturaEFDNaOIE. The OIE validator is checked on a -OIE tag, on a four-digit tag it
 * rejects, and on a file whose extra bytes it must leave out of the hash.
 */
package br.gov.tordetra.assinatura;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.FabricaAssinaturaEFDNaOIE;
import br.gov.tordetra.assinatura.leitor.LeitorAssinaturaLRTT;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.validador.ValidacaoDeAssinaturas;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaOIE;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaValidarHash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The backward scan for tags with digits and with -OIE, and the OIE validation. */
public class LeitoresTest {
	/**
	 * 22 bytes: 12 for the first line with its CRLF and 10 for the second.
	 */
	private static final byte[] CONTEUDO = "|0000|OIE|\r\n|9999|2|\r\n".getBytes(StandardCharsets.ISO_8859_1);

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/** The content, extra bytes, then a signature of the content's hash behind the tag with complemento. */
	private File arquivoAssinado(final String extra, final String complemento) throws Exception {
		final File arquivo = pasta.newFile();
		// The extra text is written after the content but left out of the hash signed below, so a
		// validator must skip it to accept the signature.
		Files.write(arquivo.toPath(), (new String(CONTEUDO, StandardCharsets.ISO_8859_1) + extra)
				.getBytes(StandardCharsets.ISO_8859_1));
		// Only the hash validator runs, so tags outside the pattern can still be produced. The
		// null passes no signer attributes, and complemento is appended to the tag.
		final Assinatura assinatura = new Assinador().assinar(MessageDigest.getInstance("SHA-1").digest(CONTEUDO),
				pessoaFisica(), SENHA, Collections.singletonList(new ValidadorAssinaturaValidarHash()), null, complemento);
		FachadaAssinatura.gravarAssinaturaEmArquivo(assinatura.getBytesAssinatura(), assinatura.getTag(),
				arquivo.getAbsolutePath());
		return arquivo;
	}

	@Test
	public void leTagComCincoDigitos() throws Exception {
		final File arquivo = arquivoAssinado("", "00001");
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			final List<Assinatura> assinaturas = new LeitorAssinaturaLRTT().getAssinaturas(raf.getChannel());
			assertEquals(1, assinaturas.size());
			assertEquals("SBRCAAEPDR00001", assinaturas.get(0).getTag());
			// 22 bytes of content plus the 15-character tag give 37.
			assertEquals(CONTEUDO.length + 15, assinaturas.get(0).getPosicaoInicio());
			assertEquals(CPF, assinaturas.get(0).getCertificado().getCpf());
			// The façade, called with the extra argument 5, must find the signature at the same
			// position.
			assertEquals(assinaturas.get(0).getPosicaoInicio(), FachadaAssinatura
					.getAssinaturasDoArquivo(raf.getChannel(), new NullMostrarProgresso(), 5).get(0).getPosicaoInicio());
		}
	}

	@Test
	public void validaArquivoOIE() throws Exception {
		final File arquivo = arquivoAssinado("", "-OIE");
		final ValidadorAssinaturaOIE validador = new ValidadorAssinaturaOIE(false, true);
		final List<ValidacaoAssinatura> validacoes = validador.validarAssinaturasOIE(arquivo.getAbsolutePath(), null);
		assertEquals(1, validacoes.size());
		assertEquals("SBRCAAEPDR-OIE", validacoes.get(0).getAssinatura().getTag());
		assertTrue(validacoes.get(0).getDescricaoErro(), validacoes.get(0).isAssinaturaValida());
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			// Given the tag, the façade finds the one -OIE signature.
			assertEquals(1, FachadaAssinatura.getAssinaturasDoArquivo(raf.getChannel(), new NullMostrarProgresso(), 0,
					"SBRCAAEPDR-OIE").size());
		}
	}

	@Test
	public void tagForaDoPadraoNaOIE() throws Exception {
		// Four digits are accepted at signing, but the OIE validator reports TAG_INVALIDO for
		// them.
		final File arquivo = arquivoAssinado("", "0001");
		final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaOIE(false, true)
				.validarAssinaturasOIE(arquivo.getAbsolutePath(), null);
		assertFalse(validacoes.get(0).isAssinaturaValida());
		assertEquals(ValidacaoDeAssinaturas.TAG_INVALIDO, validacoes.get(0).getDescricaoErro());
	}

	@Test
	public void validaEFDNaOIE() throws Exception {
		final String extra = "|OIE|";
		final File arquivo = arquivoAssinado(extra, "-OIE");
		final List<ValidacaoAssinatura> validacoes = new ValidadorAssinaturaOIE(false, true)
				.validarAssinaturasEFDNaOIE(arquivo.getAbsolutePath(), null, extra.length());
		assertEquals(1, validacoes.size());
		assertTrue(validacoes.get(0).getDescricaoErro(), validacoes.get(0).isAssinaturaValida());

		final byte[] bytes = Files.readAllBytes(arquivo.toPath());
		// 22 + 5 = 27, the offset where the tag begins.
		final int inicioTag = CONTEUDO.length + extra.length();
		final ByteArrayOutputStream bloco = new ByteArrayOutputStream();
		bloco.write(bytes, inicioTag, bytes.length - inicioTag);
		// The factory gets the block from the tag to the end, the 14-character tag length, the
		// block's offset and the extra length. It places the signature start after the tag: 27 +
		// 14 = 41.
		final Assinatura assinatura = new FabricaAssinaturaEFDNaOIE().criarAssinatura(bloco.toByteArray(), 14,
				inicioTag, extra.length());
		assertEquals("SBRCAAEPDR-OIE", assinatura.getTag());
		assertEquals(inicioTag + 14, assinatura.getPosicaoInicio());
		// The end is the file's last byte.
		assertEquals(bytes.length - 1, assinatura.getPosicaoFim());
		assertEquals(TipoCertificado.PESSOA_FISICA, assinatura.getCertificado().getTipo());
	}
}
