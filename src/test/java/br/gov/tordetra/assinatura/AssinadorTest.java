/*
 * Signs a fixed SHA-1 hash with test certificates and checks the Assinatura returned. It covers
 * the tag and holder, the hash check through both FachadaAssinatura overloads, and signer
 * attributes, both passed in and added. It also checks the errors raised before any signature is
 * made, for a wrong password and for a certificate without the holder's data.
 */
package br.gov.tordetra.assinatura;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

import java.security.MessageDigest;
import java.util.Hashtable;

import jsignnet.crypto.X509CertificadoWrapper;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.junit.Test;

/** Signing a hash and checking the new signature with the validators given. */
public class AssinadorTest {
	private static final byte[] HASH = sha1("conteudo assinado");

	/**
	 * Wraps the checked exceptions of the digest and the encoding so the method can initialize
	 * static fields here and in ValidacaoTest.
	 */
	static byte[] sha1(final String texto) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(texto.getBytes("UTF-8"));
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void assinaSemAtributos() throws Exception {
		final Assinatura assinatura = new Assinador().assinar(HASH, pessoaFisica(), SENHA, VALIDADORES);
		assertEquals("SBRCAAEPDR", assinatura.getTag());
		assertEquals(CPF, assinatura.getCertificado().getCpf());
		final FachadaAssinatura fachada = new FachadaAssinatura();
		assertTrue(fachada.validarHash(HASH, assinatura));
		// The byte-array overload must reject the signature when the hash comes from other
		// content.
		assertFalse(fachada.validarHash(sha1("outro conteudo"), assinatura.getBytesAssinatura()));
	}

	@Test
	public void atributosDoAssinante() throws Exception {
		final ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("2.16.76.1.10.1");
		final Hashtable<Object, Object> atributos = new Hashtable<>();
		// The attribute is stored under its OID object but read back below under the dotted
		// string, so the returned table is keyed by string.
		atributos.put(oid, new Attribute(oid, new DERSet(new DERUTF8String("recibo 42"))));
		final Assinatura assinatura = new Assinador().assinar(HASH, pessoaFisica(), SENHA, VALIDADORES, atributos);
		final Hashtable<Object, Object> lidos = assinatura.getAtributosAssinante();
		assertEquals(new DERUTF8String("recibo 42"), lidos.get("2.16.76.1.10.1"));
		// A signing time attribute is present although only one attribute was passed in.
		assertTrue("signing time", lidos.containsKey("1.2.840.113549.1.9.5"));
	}

	@Test
	public void senhaErradaNaoAssina() throws Exception {
		try {
			new Assinador().assinar(HASH, pessoaFisica(), "errada".toCharArray(), VALIDADORES);
			fail();
		} catch (final ExcecaoAssinatura e) {
			assertEquals(MensagemAssinatura.MSG_ERRO_AUTENTICACAO_CERTIFICADO.getMensagem(), e.getMessage());
		}
	}

	@Test
	public void certificadoSemDadosICPBrasilNaoPassaNoValidador() throws Exception {
		final X509CertificadoWrapper semDados = criar("Sem Dados", ICP_BRASIL, false);
		try {
			// The full VALIDADORES list rejects a certificate made with no otherName pairs before
			// anything is signed.
			new Assinador().assinar(HASH, semDados, SENHA, VALIDADORES);
			fail();
		} catch (final ExcecaoAssinatura e) {
			assertEquals(MensagemAssinatura.MSG_CERTIFICADO_NAO_CNPJ_OU_CPF.getMensagem(), e.getMessage());
		}
	}
}
