/*
 * Signs a hash through the JSignNet certificate wrapper, puts a text tag in front of the signature
 * bytes, and records where the signature starts and ends in that tagged array. It then runs the
 * supplied validators over the result through FachadaAssinatura before returning it. The two
 * shorter overloads only delegate to the six-argument one, passing null for the missing attribute
 * table or tag complement. Every failure comes out as ExcecaoAssinatura. A validator rejection
 * keeps its own description, JSignException becomes the certificate-authentication message, and
 * anything else becomes the cannot-sign message.
 */
package br.gov.tordetra.assinatura.assinador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.Certificado;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import jsignnet.aplicacao.Hash;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSProcessableByteArray;

/**
 * Assina os dados de acordo com o certificado informado.
 *
 */
public class Assinador implements IAssinador {

	/**
	 * Delegates with no signed attributes and no tag complement, so the tag is the fixed prefix
	 * alone.
	 */
	public Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura)
			throws ExcecaoAssinatura {
		return this.assinar(hashDadosAssinar, certificado, senha,
				validadoresAssinatura, null, null);
	}

	public Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura,
			Hashtable<Object, Object> atributosAssinatura, String complementoTag)
			throws ExcecaoAssinatura {
		try {
			// A null table is passed on as a null AttributeTable rather than an empty one;
			// otherwise the hashtable's entries become the authenticated attributes.
			AttributeTable atributosAutenticados = atributosAssinatura == null ? null
					: new AttributeTable(atributosAssinatura);
			// Gera a assinatura dado o certificado
			byte[] bytesAssinatura = certificado.assinarDigitalmente(
					Hash.SHA1, senha, true, true,
					new CMSProcessableByteArray(hashDadosAssinar), true,
					atributosAutenticados, null);
			// Gera a tag.
			String tag = "SBRCAAEPDR";
			// The complement is appended after the fixed prefix, so it also moves the start offset
			// recorded below.
			if (complementoTag != null) {
				tag += complementoTag;
			}

			// O byte array com a tag e a assinatura.
			byte[] bytesTagAssinatura = concatenar(tag.getBytes(),
					bytesAssinatura);
			// Criando a assinatura para validação.
			Assinatura assinatura = new Assinatura();
			assinatura.setBytesAssinatura(bytesAssinatura);
			// The offset is counted in tag characters, which equals the byte offset in the tagged
			// array when each tag character encodes to one byte. With the 10-character prefix and
			// no complement, a 500-byte signature gives start 10 and end 510.
			assinatura.setPosicaoInicio(tag.length());
			assinatura.setPosicaoFim(bytesTagAssinatura.length);
			assinatura.setCertificado(new Certificado(certificado));
			assinatura.setTag(tag);

			// Valida a assinatura com os validadores informados.
			ResultadoValidacaoAssinatura resultadoValidacaoAssinatura = FachadaAssinatura
					.validarAssinaturasDoArquivo(new NullMostrarProgresso(),
							Collections.singletonList(assinatura),
							validadoresAssinatura, hashDadosAssinar).get(0);

			// Only one signature was submitted, so the first result belongs to it.
			if (!resultadoValidacaoAssinatura.isAssinaturaValida()) {
				throw new ExcecaoAssinatura(
						resultadoValidacaoAssinatura.getDescricaoErro());
			}
			return assinatura;

		} catch (ExcecaoAssinatura exc) {
			// Rethrown unchanged so a validator rejection keeps its own message instead of being
			// rewrapped by the generic catch below.
			throw exc;
		} catch (JSignException exc) {
			throw new ExcecaoAssinatura(
					MensagemAssinatura.MSG_ERRO_AUTENTICACAO_CERTIFICADO
							.getMensagem(), exc);
		} catch (Exception e) {
			throw new ExcecaoAssinatura(
					MensagemAssinatura.MSG_IMPOSSIVEL_ASSINAR.getMensagem(), e);
		}

	}

	public Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura,
			Hashtable<Object, Object> atributosAssinatura)
			throws ExcecaoAssinatura {
		return this.assinar(hashDadosAssinar, certificado, senha,
				validadoresAssinatura, atributosAssinatura, null);
	}

	/**
	 * Joins the arrays in argument order; the catch exists only because OutputStream.write
	 * declares IOException.
	 */
	private byte[] concatenar(byte[]... arrays) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (byte[] bytes : arrays) {
			try {
				buffer.write(bytes);
			} catch (IOException exc) {
				throw new RuntimeException(exc);
			}
		}
		return buffer.toByteArray();
	}
}
