/*
 * Builds Certificado objects from generated key entries and checks the type, CPF, CNPJ, birth
 * date, name and issuer read from them. It also covers the cases that fall back to DESCONHECIDO,
 * concurrent reads of the birth date, and the ValidarCertificado checks on issuer and key usage.
 */
package br.gov.tordetra.assinatura;

import static br.gov.tordetra.assinatura.CertificadosDeTeste.*;
import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.certificado.util.ValidarCertificado;
import br.gov.tordetra.assinatura.entidade.Certificado;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jsignnet.crypto.X509CertificadoWrapper;

import org.junit.Test;

/** The holder's ICP-Brasil data read from the certificate, and the certificate checks. */
public class CertificadoTest {

	@Test
	public void pessoaFisica() throws Exception {
		final X509CertificadoWrapper x509 = CertificadosDeTeste.pessoaFisica();
		final Certificado certificado = new Certificado(x509);
		assertEquals(TipoCertificado.PESSOA_FISICA, certificado.getTipo());
		assertEquals(CPF, certificado.getCpf());
		// An individual's certificate carries no CNPJ, so the getter returns null.
		assertNull(certificado.getCnpj());
		assertEquals(NASCIMENTO, new SimpleDateFormat("ddMMyyyy").format(certificado.getDataNascimento()));
		assertEquals("Fulano de Tal", certificado.getNome());
		// The issuer's name comes from the CN of ICP_BRASIL, not from its O.
		assertEquals("AC Teste", certificado.getEmissora());
		assertEquals(x509.getDataVencimento(), certificado.getDataVencimento());
	}

	@Test
	public void pessoaJuridicaComCnpjAlfanumerico() throws Exception {
		final Certificado certificado = new Certificado(criar("Empresa", ICP_BRASIL, false,
				dadosPessoaJuridica("12ABC34501DE35")));
		assertEquals(TipoCertificado.PESSOA_JURIDICA, certificado.getTipo());
		// Letters in the CNPJ are kept as given. The CPF and birth date are still read from the
		// first pair of dadosPessoaJuridica.
		assertEquals("12ABC34501DE35", certificado.getCnpj());
		assertEquals(CPF, certificado.getCpf());
		assertEquals(NASCIMENTO, new SimpleDateFormat("ddMMyyyy").format(certificado.getDataNascimento()));
	}

	@Test
	public void tipoDesconhecido() throws Exception {
		// An issuer other than ICP_BRASIL gives DESCONHECIDO even though the CPF is still read.
		final Certificado outraAC = new Certificado(criar("Outra AC", "CN=AC, O=Outra, C=BR", false,
				dadosPessoaFisica(CPF)));
		assertEquals(TipoCertificado.DESCONHECIDO, outraAC.getTipo());
		assertEquals(CPF, outraAC.getCpf());
		// 12345678900 differs from CPF only in its last digit, and the type falls back to
		// DESCONHECIDO.
		assertEquals(TipoCertificado.DESCONHECIDO,
				new Certificado(criar("Digito Errado", ICP_BRASIL, false, dadosPessoaFisica("12345678900"))).getTipo());
		final String[] dataInvalida = dadosPessoaFisica(CPF);
		// Replaces the first 8 characters of the value, the NASCIMENTO part, with 31021980, a day
		// February does not have.
		dataInvalida[1] = "31021980" + dataInvalida[1].substring(8);
		assertEquals(TipoCertificado.DESCONHECIDO,
				new Certificado(criar("Data Invalida", ICP_BRASIL, false, dataInvalida)).getTipo());
		// 11222333000180 differs from CNPJ only in its last digit.
		assertEquals(TipoCertificado.DESCONHECIDO, new Certificado(criar("CNPJ Errado", ICP_BRASIL, false,
				dadosPessoaJuridica("11222333000180"))).getTipo());
	}

	@Test
	public void dadosLidosEmParalelo() throws Exception {
		final X509CertificadoWrapper x509 = CertificadosDeTeste.pessoaFisica();
		// 400 tasks on 8 threads build Certificado from one shared wrapper. Future.get rethrows
		// any task failure, so a wrong or failed date fails the test.
		final ExecutorService threads = Executors.newFixedThreadPool(8);
		final List<Future<Date>> datas = new ArrayList<>();
		for (int i = 0; i < 400; i++) {
			datas.add(threads.submit(() -> new Certificado(x509).getDataNascimento()));
		}
		threads.shutdown();
		for (final Future<Date> data : datas) {
			assertEquals(NASCIMENTO, new SimpleDateFormat("ddMMyyyy").format(data.get()));
		}
	}

	@Test
	public void validarCertificado() throws Exception {
		final ValidarCertificado validar = new ValidarCertificado();
		final X509CertificadoWrapper pessoaFisica = CertificadosDeTeste.pessoaFisica();
		final X509CertificadoWrapper empresa = criar("Empresa", ICP_BRASIL, false, dadosPessoaJuridica(CNPJ));
		final X509CertificadoWrapper servidor = criar("servidor.teste", ICP_BRASIL, true);
		assertTrue(validar.validarCertificadoICPBrasil(pessoaFisica));
		assertFalse(validar.validarCertificadoICPBrasil(servidor));
		assertFalse(validar.validarCertificadoICPBrasil(criar("Outra", "CN=AC, O=Outra, C=BR", false,
				dadosPessoaFisica(CPF))));
		// A subject named ICP-Brasil is not enough: the issuer here is still the other authority.
		assertFalse(validar.validarCertificadoICPBrasil(criar("ICP-Brasil", "CN=AC, O=Outra, C=BR", false,
				dadosPessoaFisica(CPF))));
		assertTrue(validar.validarCertificadoECPF(pessoaFisica));
		assertTrue(validar.validarCertificadoECPF(empresa));
		// The server certificate has the serverAuth key usage and no otherName pairs. It fails
		// both ICP-Brasil checks but is the one recognized as a server's.
		assertFalse(validar.validarCertificadoECPF(servidor));
		assertTrue(validar.isCertificadoAutenticacaoServidor(servidor));
		assertFalse(validar.isCertificadoAutenticacaoServidor(pessoaFisica));
	}
}
