/*
 * Generates RSA key pairs and X.509 certificates with Bouncy Castle, all signed by one authority
 * key made on first use. Each certificate goes into a fresh in-memory JKS store under the holder's
 * name, protected by SENHA. The holder's data goes into the subject alternative name as otherName
 * entries built from OID, value pairs, which the dados methods supply for an individual and a
 * company. assinarArquivo ties these together for the other tests: it hashes the content before
 * any signature, signs with VALIDADORES and appends the result.
 */
package br.gov.tordetra.assinatura;

import br.gov.tordetra.assinatura.assinador.Assinador;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.leitor.LeitorAssinatura;
import br.gov.tordetra.assinatura.leitor.util.NullMostrarProgresso;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaCertificadoPessoaFisicaouJuridica;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaTagValida;
import br.gov.tordetra.assinatura.validador.ValidadorAssinaturaValidarHash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jsignnet.crypto.X509CertificadoWrapper;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificates made at run time, as an ICP-Brasil authority would issue them, in a JKS key store. */
public final class CertificadosDeTeste {
	public static final char[] SENHA = "senha123".toCharArray();
	public static final String CPF = "12345678909";
	public static final String CNPJ = "11222333000181";
	public static final String NASCIMENTO = "01021980";
	/**
	 * The tests treat this issuer name as ICP-Brasil and pass other names to get certificates that
	 * fail those checks.
	 */
	public static final String ICP_BRASIL = "CN=AC Teste, O=ICP-Brasil, C=BR";
	/**
	 * Run on each signature in this order; ValidacaoTest shows the first failing one supplying the
	 * error.
	 */
	public static final List<IValidadorAssinatura> VALIDADORES = Arrays.asList(new ValidadorAssinaturaValidarHash(),
			new ValidadorAssinaturaTagValida(), new ValidadorAssinaturaCertificadoPessoaFisicaouJuridica());

	/**
	 * Created by the first call to adicionar and then reused, so every certificate is signed by
	 * the same key whatever issuer name it carries.
	 */
	private static KeyPair chavesAC;
	private static X509CertificadoWrapper pessoaFisica;

	private CertificadosDeTeste() {
	}

	public static String[] dadosPessoaFisica(final String cpf) {
		// Each pair is an OID followed by its value. The first value starts with the 8-character
		// birth date followed by the CPF, which CertificadoTest relies on when it replaces the
		// date.
		return new String[] { "2.16.76.1.3.1", NASCIMENTO + cpf + "00000000000000000000000000", "2.16.76.1.3.6",
				"000000000000", "2.16.76.1.3.5", "0000000000000000000" };
	}

	public static String[] dadosPessoaJuridica(final String cnpj) {
		// The company's first value repeats NASCIMENTO and CPF, so a company certificate also
		// yields a CPF and a birth date.
		return new String[] { "2.16.76.1.3.4", NASCIMENTO + CPF + "00000000000000000000000000", "2.16.76.1.3.2",
				"FULANO RESPONSAVEL", "2.16.76.1.3.3", cnpj };
	}

	/** The individual's certificate, made once and shared by the tests. */
	public static X509CertificadoWrapper pessoaFisica() throws Exception {
		// Made on the first call and then returned unchanged, so all tests share one key pair and
		// serial number.
		if (pessoaFisica == null) {
			pessoaFisica = criar("Fulano de Tal", ICP_BRASIL, false, dadosPessoaFisica(CPF));
		}
		return pessoaFisica;
	}

	/** A key entry issued by emissor, with the otherNames given as OID, value pairs. */
	public static X509CertificadoWrapper criar(final String nome, final String emissor, final boolean servidor,
			final String... nomesAlternativos) throws Exception {
		final KeyStore repositorio = KeyStore.getInstance("JKS");
		// Loading with null creates an empty store, which must happen before entries can be added.
		repositorio.load(null, null);
		adicionar(repositorio, nome, emissor, servidor, nomesAlternativos);
		return new X509CertificadoWrapper(repositorio, nome);
	}

	public static void adicionar(final KeyStore repositorio, final String nome, final String emissor,
			final boolean servidor, final String... nomesAlternativos) throws Exception {
		final KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
		gerador.initialize(2048);
		if (chavesAC == null) {
			chavesAC = gerador.generateKeyPair();
		}
		final KeyPair chaves = gerador.generateKeyPair();
		// The current time serves as the serial number and as the base of a validity window from
		// one day before to 365 days after.
		final long agora = System.currentTimeMillis();
		final JcaX509v3CertificateBuilder construtor = new JcaX509v3CertificateBuilder(new X500Name(emissor),
				BigInteger.valueOf(agora), new Date(agora - 86400000L), new Date(agora + 365 * 86400000L),
				new X500Name("CN=" + nome + ", C=BR"), chaves.getPublic());
		// Pairs are read two at a time, so an odd trailing element is ignored.
		final GeneralName[] nomes = new GeneralName[nomesAlternativos.length / 2];
		for (int i = 0; i < nomes.length; i++) {
			// The value is encoded as ISO-8859-1 bytes inside an OCTET STRING.
			nomes[i] = new GeneralName(GeneralName.otherName, new OtherName(
					new ASN1ObjectIdentifier(nomesAlternativos[2 * i]),
					new DEROctetString(nomesAlternativos[2 * i + 1].getBytes("ISO-8859-1"))).toASN1Primitive());
		}
		// With no pairs the certificate has no subject alternative name at all, as with the server
		// certificate in CertificadoTest.
		if (nomes.length > 0) {
			construtor.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(nomes));
		}
		if (servidor) {
			construtor.addExtension(Extension.extendedKeyUsage, false,
					new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
		}
		final X509Certificate certificado = new JcaX509CertificateConverter().getCertificate(
				construtor.build(new JcaContentSignerBuilder("SHA256withRSA").build(chavesAC.getPrivate())));
		// The private key is stored under the holder's name with SENHA, the same password the
		// tests pass when signing.
		repositorio.setKeyEntry(nome, chaves.getPrivate(), SENHA, new Certificate[] { certificado });
	}

	/** Saves the key store as the user's ~/.keystore under a new home folder. */
	public static void salvarComoKeystoreDoUsuario(final KeyStore repositorio, final File home) throws Exception {
		// Changes user.home for the whole JVM, so anything reading it later in the same run sees
		// the new folder.
		System.setProperty("user.home", home.getAbsolutePath());
		try (FileOutputStream saida = new FileOutputStream(new File(home, ".keystore"))) {
			repositorio.store(saida, SENHA);
		}
	}

	/** Signs the file's content without the signatures already there and appends the new one. */
	public static Assinatura assinarArquivo(final File arquivo, final X509CertificadoWrapper certificado)
			throws Exception {
		final byte[] hash;
		try (RandomAccessFile raf = new RandomAccessFile(arquivo, "r")) {
			final FileChannel canal = raf.getChannel();
			// Offset 0 and the length without signatures make the hash cover only the original
			// content, so an already signed file is signed again over the same bytes.
			final long tamanho = new LeitorAssinatura(canal, 0).getTamanhoSemAssinaturas();
			hash = FachadaAssinatura.getHashDoArquivo(canal, new NullMostrarProgresso(), tamanho);
		}
		final Assinatura assinatura = new Assinador().assinar(hash, certificado, SENHA, VALIDADORES);
		FachadaAssinatura.gravarAssinaturaEmArquivo(assinatura.getBytesAssinatura(), assinatura.getTag(),
				arquivo.getAbsolutePath());
		return assinatura;
	}
}
