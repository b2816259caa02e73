/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: an X.509 certificate, read with the JDK and BouncyCastle, and, when it comes from a key
 * store, the private key that signs CMS data with it.
 */
package jsignnet.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import jsignnet.aplicacao.Hash;
import jsignnet.erro.JSignException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class X509CertificadoWrapper {
	private final X509Certificate certificado;
	private final KeyStore repositorio;
	private final String alias;

	public X509CertificadoWrapper(final X509Certificate certificado) {
		this(certificado, null, null);
	}

	/** The key entry alias of the key store; its key opens with the password given to sign. */
	public X509CertificadoWrapper(final KeyStore repositorio, final String alias) throws GeneralSecurityException {
		this((X509Certificate) repositorio.getCertificate(alias), repositorio, alias);
	}

	private X509CertificadoWrapper(final X509Certificate certificado, final KeyStore repositorio, final String alias) {
		this.certificado = certificado;
		this.repositorio = repositorio;
		this.alias = alias;
	}

	public String getSerie() {
		return certificado.getSerialNumber().toString();
	}

	public String getEmitidoPara() {
		return valorNome(certificado.getSubjectX500Principal(), BCStyle.CN);
	}

	public String getEmitidoPor() {
		return valorNome(certificado.getIssuerX500Principal(), BCStyle.CN);
	}

	public String getOrganizacaoEmissora() {
		return valorNome(certificado.getIssuerX500Principal(), BCStyle.O);
	}

	public Date getDataEmissao() {
		return certificado.getNotBefore();
	}

	public Date getDataVencimento() {
		return certificado.getNotAfter();
	}

	/** Text of the subject alternative name's otherName with this OID; "" when there is none. */
	public String getValorExtensao(final String oid) throws JSignException {
		for (final GeneralName nome : nomesAlternativos()) {
			if (nome.getTagNo() == GeneralName.otherName) {
				final OtherName outro = OtherName.getInstance(nome.getName());
				if (outro.getTypeID().getId().equals(oid)) {
					return texto(outro.getValue());
				}
			}
		}
		return "";
	}

	/** The subject alternative names as text, each otherName as OID=value. */
	public String getNomesAlternativos() throws JSignException {
		final StringBuilder nomes = new StringBuilder();
		for (final GeneralName nome : nomesAlternativos()) {
			if (nomes.length() > 0) {
				nomes.append(", ");
			}
			if (nome.getTagNo() == GeneralName.otherName) {
				final OtherName outro = OtherName.getInstance(nome.getName());
				nomes.append(outro.getTypeID().getId()).append('=').append(texto(outro.getValue()));
			} else {
				nomes.append(nome.getName());
			}
		}
		return nomes.toString();
	}

	/** The extended key usage OIDs, empty when the extension is absent. */
	public List<String> getUsoAvancadoChave() throws IOException {
		try {
			final List<String> usos = certificado.getExtendedKeyUsage();
			return usos == null ? Collections.<String>emptyList() : usos;
		} catch (final CertificateParsingException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Signs the content as CMS SignedData with the key the password opens. The signed attributes
	 * given (may be null) are joined by content type, message digest and signing time.
	 */
	public byte[] assinarDigitalmente(final Hash hash, final char[] senha, final boolean incluirCertificado,
			final boolean incluirCadeia, final CMSTypedData conteudo, final boolean destacada,
			final AttributeTable atributosAssinados, final AttributeTable atributosNaoAssinados)
			throws JSignException {
		final PrivateKey chave = chavePrivada(senha);
		try {
			final JcaSignerInfoGeneratorBuilder assinante = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build())
					.setSignedAttributeGenerator(atributosAssinados == null ? new DefaultSignedAttributeTableGenerator()
							: new DefaultSignedAttributeTableGenerator(atributosAssinados));
			if (atributosNaoAssinados != null) {
				assinante.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(atributosNaoAssinados));
			}
			final CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
			gerador.addSignerInfoGenerator(assinante.build(
					new JcaContentSignerBuilder(hash.name() + "with" + chave.getAlgorithm()).build(chave), certificado));
			final List<Certificate> certificados = new ArrayList<>();
			if (incluirCertificado) {
				certificados.add(certificado);
			}
			final Certificate[] cadeia = repositorio.getCertificateChain(alias);
			if (incluirCadeia && cadeia != null) {
				certificados.addAll(Arrays.asList(cadeia).subList(1, cadeia.length));
			}
			gerador.addCertificates(new JcaCertStore(certificados));
			return gerador.generate(conteudo, !destacada).getEncoded();
		} catch (final GeneralSecurityException | OperatorCreationException | CMSException | IOException e) {
			throw new JSignException("Erro ao assinar com o certificado " + getEmitidoPara(), e);
		}
	}

	@Override
	public String toString() {
		return "Emitido para: " + certificado.getSubjectX500Principal() + "; emitido por: "
				+ certificado.getIssuerX500Principal();
	}

	private PrivateKey chavePrivada(final char[] senha) throws JSignException {
		if (repositorio == null || senha == null) {
			throw new JSignException("Certificado sem chave privada ou senha não informada");
		}
		try {
			final Key chave = repositorio.getKey(alias, senha);
			if (!(chave instanceof PrivateKey)) {
				throw new JSignException("O certificado não tem chave privada");
			}
			return (PrivateKey) chave;
		} catch (final UnrecoverableKeyException e) {
			throw new JSignException("Senha do certificado incorreta", e);
		} catch (final GeneralSecurityException e) {
			throw new JSignException("Erro ao abrir a chave privada", e);
		}
	}

	private List<GeneralName> nomesAlternativos() throws JSignException {
		final byte[] extensao = certificado.getExtensionValue(Extension.subjectAlternativeName.getId());
		if (extensao == null) {
			return Collections.emptyList();
		}
		try {
			return Arrays.asList(GeneralNames.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extensao))
					.getNames());
		} catch (final IOException | IllegalArgumentException e) {
			throw new JSignException("Erro ao ler os nomes alternativos do certificado", e);
		}
	}

	private static String texto(final ASN1Encodable valor) {
		if (valor instanceof ASN1String) {
			return ((ASN1String) valor).getString();
		}
		if (valor instanceof ASN1OctetString) {
			return new String(((ASN1OctetString) valor).getOctets(), StandardCharsets.ISO_8859_1);
		}
		return valor.toString();
	}

	private static String valorNome(final X500Principal principal, final ASN1ObjectIdentifier atributo) {
		final RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs(atributo);
		return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}
}
