package br.gov.tordetra.assinatura.certificado.util;

import br.gov.tordetra.comum.infra.log.LoggerComponente;

import java.io.IOException;
import java.util.logging.Level;

import jsignnet.crypto.X509CertificadoWrapper;

/**
 * Classe que contém métodos utilizado na validação do certificado.
 *
 */
public class ValidarCertificado {

	private final String OID_CPF_TITULAR = "2.16.76.1.3.1";
	private final String OID_CNPJ_NI = "2.16.76.1.3.3";
	private final String AUTENTICACAO_SERVIDOR = "1.3.6.1.5.5.7.3.1";
	

	public boolean isCertificadoAutenticacaoServidor(
			X509CertificadoWrapper certificado) throws IOException {
		try {
			return certificado.getUsoAvancadoChave().contains(
					AUTENTICACAO_SERVIDOR);
		} catch (IOException e) {
			LoggerComponente
					.getLogger()
					.log(Level.WARNING,
							"Ocorreu um erro ao ler o uso avançado da chave do certificado",
							e);
			throw e;
		}
	}

	/**
	 * Verifica dados do certificado e se o certificado foi emitido pela ICP-Brasil.
	 */
	public Boolean validarCertificadoICPBrasil(X509CertificadoWrapper certificado) {
		try {
			// Procura os OIDs da ICP-Brasil nos nomes alternativos do certificado.
			String nomesAlternativos = certificado.getNomesAlternativos();

			StringWrapper oidCpfTitular = new StringWrapper(OID_CPF_TITULAR);
			StringWrapper oidCpfCei = new StringWrapper("2.16.76.1.3.6");
			StringWrapper oidCpfEleitor = new StringWrapper("2.16.76.1.3.5");
			StringWrapper oidCnpjNi = new StringWrapper(OID_CNPJ_NI);
			StringWrapper oidCpfResponsavel = new StringWrapper("2.16.76.1.3.4");
			StringWrapper oidNomeResponsavel = new StringWrapper("2.16.76.1.3.2");
			StringWrapper oidDado7 = new StringWrapper("2.16.76.1.3.7");
			StringWrapper marcaIcpBrasil = new StringWrapper("ICP-Brasil");
			
			if (nomesAlternativos.contains(oidCpfTitular)
					|| nomesAlternativos.contains(oidCpfCei)
					|| nomesAlternativos.contains(oidCpfEleitor)
					|| nomesAlternativos.contains(oidCnpjNi)
					|| nomesAlternativos.contains(oidCpfResponsavel)
					|| nomesAlternativos.contains(oidNomeResponsavel)
					|| nomesAlternativos.contains(oidDado7)) {
				if (certificado.getOrganizacaoEmissora().contains(marcaIcpBrasil))
					return true;
				else return false;
			}
			return false;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Valida o certificado ECPF que é definido pelo OID_CPF_TITULAR ou OID_CNPJ_NI
	 * @param certificado
	 *            certificado a validar.
	 * @return true se algum dos OIDs estiver presente.
	 */
	public Boolean validarCertificadoECPF(X509CertificadoWrapper certificado) {
		try {
			String nomesAlternativos = certificado.getNomesAlternativos();
			StringWrapper oid = new StringWrapper(this.OID_CPF_TITULAR);
			if (nomesAlternativos.contains(oid)) {
				return true;
			} else {
				oid = new StringWrapper(this.OID_CNPJ_NI);
				if (nomesAlternativos.contains(oid))
					return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

}
