/*
 * Signs one hash with test certificates and validates lists of signatures through
 * FachadaAssinatura.validarAssinaturasDoArquivo, with chosen validators and a given hash. Each
 * test checks the result's validity, its signature, the original hash and the message of the first
 * failing validator.
 */
package br.gov.tordetra.assinatura;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaCertificadoPessoaFisica;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaCertificadoPessoaJuridica;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Validating signatures with a chosen list of validators: the first failing one gives the error. */
public class ValidacaoTest {
	private static final byte[] HASH = AssinadorTest.sha1("dados");

	/**
	 * The expected hash is passed in directly, so no file is read.
	 */
	private static List<ResultadoValidacaoAssinatura> validar(final List<Assinatura> assinaturas,
			final List<IValidadorAssinatura> validadores, final byte[] hash) throws Exception {
		return FachadaAssinatura.validarAssinaturasDoArquivo(new NullMostrarProgresso(), assinaturas, validadores,
				hash);
	}

	@Test
	public void primeiroValidadorQueFalhaDaOErro() throws Exception {
		final Assinatura valida = new Assinador().assinar(HASH, pessoaFisica(), SENHA, VALIDADORES);
		// Signed with two digits so that it passes; the tag is then cut to one digit, which the
		// tag validator rejects.
		final Assinatura tagErrada = new Assinador().assinar(HASH, pessoaFisica(), SENHA, VALIDADORES, null, "00");
		tagErrada.setTag("SBRCAAEPDR0");

		List<ResultadoValidacaoAssinatura> resultados = validar(Arrays.asList(valida, tagErrada), VALIDADORES, HASH);
		assertTrue(resultados.get(0).isAssinaturaValida());
		assertSame(valida, resultados.get(0).getAssinatura());
		// The result keeps the same signature instance and the hash it was checked against.
		assertArrayEquals(HASH, resultados.get(0).getMensagemOriginal());
		assertEquals(MensagemAssinatura.MSG_TAG_INVALIDO.getMensagem(), resultados.get(1).getDescricaoErro());

		resultados = validar(Arrays.asList(valida), VALIDADORES, AssinadorTest.sha1("outros dados"));
		// The hash check comes first in VALIDADORES, so its message is the one reported.
		assertEquals(MensagemAssinatura.MSG_HASH_INVALIDO.getMensagem(), resultados.get(0).getDescricaoErro());

		final List<IValidadorAssinatura> pessoaJuridica = Collections
				.<IValidadorAssinatura>singletonList(new ValidadorAssinaturaCertificadoPessoaJuridica());
		// Only the company validator runs here, and an individual's certificate fails it.
		assertEquals(MensagemAssinatura.MSG_CERTIFICADO_NAO_CNPJ.getMensagem(),
				validar(Arrays.asList(valida), pessoaJuridica, HASH).get(0).getDescricaoErro());
	}

	@Test
	public void certificadoDeEmpresa() throws Exception {
		final Assinatura empresa = new Assinador().assinar(HASH,
				criar("Empresa", ICP_BRASIL, false, dadosPessoaJuridica(CNPJ)), SENHA, VALIDADORES);
		assertTrue(validar(Arrays.asList(empresa), Collections.<IValidadorAssinatura>singletonList(
				new ValidadorAssinaturaCertificadoPessoaJuridica()), HASH).get(0).isAssinaturaValida());
		// The company certificate also carries a CPF, yet the individual validator still rejects
		// it.
		assertEquals(MensagemAssinatura.MSG_CERTIFICADO_NAO_CPF.getMensagem(), validar(Arrays.asList(empresa),
				Collections.<IValidadorAssinatura>singletonList(new ValidadorAssinaturaCertificadoPessoaFisica()), HASH)
				.get(0).getDescricaoErro());
	}
}
