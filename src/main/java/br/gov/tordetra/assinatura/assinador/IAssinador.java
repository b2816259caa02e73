package br.gov.tordetra.assinatura.assinador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;

import java.util.Hashtable;
import java.util.List;

import jsignnet.crypto.X509CertificadoWrapper;

/**
 *
 * Interface que define o padrão de assinadores.
 */
public interface IAssinador {

	/**
	 * Assina os dados de acordo com o certificado e senha informados.
	 * Posteriormente executa os validadores informados.
	 *
	 * @param hashDadosAssinar
	 *            hash dos dados que estão sendo assinados.
	 * @param certificado
	 *            certificado utilizado pra assinar.
	 * @param senha
	 *            senha do certificado.
	 * @param validadoresAssinatura
	 *            implementação de validadores que serão executados posterior à
	 *            assinatura.
	 * @return objeto com a assinatura e o certificado utilizado.
	 * @throws ExcecaoAssinatura
	 *             gerada quando algum erro ocorre durante a assinatura ou
	 *             validação.
	 */
	public Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura)
			throws ExcecaoAssinatura;

	/**
	 * Assina os dados de acordo com o certificado e senha informados.
	 * Posteriormente executa os validadores informados.
	 *
	 * @param hashDadosAssinar
	 *            hash dos dados que estão sendo assinados.
	 * @param certificado
	 *            certificado utilizado pra assinar.
	 * @param senha
	 *            senha do certificado.
	 * @param validadoresAssinatura
	 *            implementação de validadores que serão executados posterior à
	 *            assinatura.
	 * @param atributosAssinatura
	 *            atributos que devem estar contidos na assinatura.
	 * @param complementoTag
	 *            complemento para tag.
	 * @return objeto com a assinatura e o certificado utilizado.
	 * @throws ExcecaoAssinatura
	 *             gerada quando algum erro ocorre durante a assinatura ou
	 *             validação.
	 */
	Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura,
			Hashtable<Object, Object> atributosAssinatura, String complementoTag)
			throws ExcecaoAssinatura;

	/**
	 * Assina os dados de acordo com o certificado e senha informados.
	 * Posteriormente executa os validadores informados.
	 *
	 * @param hashDadosAssinar
	 *            hash dos dados que estão sendo assinados.
	 * @param certificado
	 *            certificado utilizado pra assinar.
	 * @param senha
	 *            senha do certificado.
	 * @param validadoresAssinatura
	 *            implementação de validadores que serão executados posterior à
	 *            assinatura.
	 * @param atributosAssinatura
	 *            atributos que devem estar contidos na assinatura.
	 * @return objeto com a assinatura e o certificado utilizado.
	 * @throws ExcecaoAssinatura
	 *             gerada quando algum erro ocorre durante a assinatura ou
	 *             validação.
	 */
	public Assinatura assinar(byte[] hashDadosAssinar,
			X509CertificadoWrapper certificado, char[] senha,
			List<IValidadorAssinatura> validadoresAssinatura,
			Hashtable<Object, Object> atributosAssinatura)
			throws ExcecaoAssinatura;
}
