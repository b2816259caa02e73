/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: reads CMS SignedData with BouncyCastle and checks its signatures over a given content.
 */
package jsignnet.aplicacao;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jsignnet.crypto.X509CertificadoUtil;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

public class ValidadorAssinatura {

	/** The DER of the first signer's certificate. */
	public byte[] extrairCertificado(final byte[] pkcs7) throws JSignException {
		final CMSSignedData dados = ler(pkcs7, null);
		final Collection<SignerInformation> assinantes = dados.getSignerInfos().getSigners();
		if (assinantes.isEmpty()) {
			throw new JSignException("A assinatura não tem assinantes");
		}
		try {
			return certificado(dados, assinantes.iterator().next()).getEncoded();
		} catch (final IOException e) {
			throw new JSignException("Erro ao ler o certificado do assinante", e);
		}
	}

	/** Each signature verifies over the content and was made while its certificate was valid. */
	public boolean verificar(final byte[] pkcs7, final byte[] conteudo) throws JSignException {
		return verificar(pkcs7, conteudo, true);
	}

	public boolean verificarIgnorandoDataAssinatura(final byte[] pkcs7, final byte[] conteudo) throws JSignException {
		return verificar(pkcs7, conteudo, false);
	}

	/** Signer to signing time, for the signers that carry one. */
	public Map<String, Date> getDataAssinaturas(final byte[] pkcs7, final byte[] conteudo) throws JSignException {
		final Map<String, Date> datas = new LinkedHashMap<>();
		for (final SignerInformation assinante : ler(pkcs7, conteudo).getSignerInfos().getSigners()) {
			final Attribute data = assinante.getSignedAttributes() == null ? null
					: assinante.getSignedAttributes().get(CMSAttributes.signingTime);
			if (data != null) {
				datas.put(chave(assinante), Time.getInstance(data.getAttrValues().getObjectAt(0)).getDate());
			}
		}
		return datas;
	}

	/** Signer to certificate, with the keys of getDataAssinaturas. */
	public Map<String, X509CertificadoWrapper> getCertificadosAssinantes(final byte[] pkcs7, final byte[] conteudo)
			throws JSignException {
		final CMSSignedData dados = ler(pkcs7, conteudo);
		final Map<String, X509CertificadoWrapper> certificados = new LinkedHashMap<>();
		for (final SignerInformation assinante : dados.getSignerInfos().getSigners()) {
			try {
				certificados.put(chave(assinante),
						X509CertificadoUtil.certificadoFromBytes(certificado(dados, assinante).getEncoded()));
			} catch (final IOException e) {
				throw new JSignException("Erro ao ler o certificado do assinante", e);
			}
		}
		return certificados;
	}

	private boolean verificar(final byte[] pkcs7, final byte[] conteudo, final boolean conferirData)
			throws JSignException {
		final CMSSignedData dados = ler(pkcs7, conteudo);
		final Collection<SignerInformation> assinantes = dados.getSignerInfos().getSigners();
		for (final SignerInformation assinante : assinantes) {
			final X509CertificateHolder certificado = certificado(dados, assinante);
			try {
				final JcaSimpleSignerInfoVerifierBuilder verificador = new JcaSimpleSignerInfoVerifierBuilder();
				// Built from the certificate, BouncyCastle also checks the signing time against its validity.
				if (!assinante.verify(conferirData ? verificador.build(certificado)
						: verificador.build(new JcaX509CertificateConverter().getCertificate(certificado)
								.getPublicKey()))) {
					return false;
				}
			} catch (final CMSException e) {
				return false;
			} catch (final OperatorCreationException | CertificateException e) {
				throw new JSignException("Erro ao verificar a assinatura", e);
			}
		}
		return !assinantes.isEmpty();
	}

	private static CMSSignedData ler(final byte[] pkcs7, final byte[] conteudo) throws JSignException {
		try {
			return conteudo == null ? new CMSSignedData(pkcs7)
					: new CMSSignedData(new CMSProcessableByteArray(conteudo), pkcs7);
		} catch (final CMSException | RuntimeException e) {
			throw new JSignException("Os dados não são uma assinatura CMS", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static X509CertificateHolder certificado(final CMSSignedData dados, final SignerInformation assinante)
			throws JSignException {
		final Collection<X509CertificateHolder> certificados = dados.getCertificates().getMatches(assinante.getSID());
		if (certificados.isEmpty()) {
			throw new JSignException("O certificado do assinante não está na assinatura");
		}
		return certificados.iterator().next();
	}

	private static String chave(final SignerInformation assinante) {
		return assinante.getSID().getIssuer() + " " + assinante.getSID().getSerialNumber();
	}
}
