/*
 * Builds Assinatura objects from raw bytes found at the end of a file. The leading bytes up to an
 * offset are kept as the tag text, and the rest is kept as the PKCS7 block, from which the signer
 * certificate is extracted through JSignNet. The class also turns the reader's byte list into an
 * array.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.Certificado;

import java.util.LinkedList;

import jsignnet.aplicacao.JSignNet;
import jsignnet.crypto.X509CertificadoUtil;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

public class FabricaAssinatura {

	public Assinatura criarAssinatura(final byte[] bytesAssinatura, final int offset, final long posicaoInicio)
			throws JSignException {
		final byte[] pkcs7 = new byte[bytesAssinatura.length - offset];
		System.arraycopy(bytesAssinatura, offset, pkcs7, 0, pkcs7.length);

		final Assinatura assinatura = new Assinatura();

		assinatura.setBytesAssinatura(pkcs7);
		// Positions are absolute file offsets and the end is inclusive. With offset 12, a
		// 1012-byte input and posicaoInicio 5000, the PKCS7 runs from 5000+12=5012 to
		// 5012+1000-1=6011.
		assinatura.setPosicaoInicio(posicaoInicio + offset);
		assinatura.setPosicaoFim(assinatura.getPosicaoInicio() + pkcs7.length - 1);
		// The tag text is decoded with the platform default charset.
		assinatura.setTag(new String(bytesAssinatura, 0, offset));

		final Certificado certificado = new Certificado(obterCertificado(pkcs7, 0));

		assinatura.setCertificado(certificado);

		return assinatura;
	}

	public byte[] converterParaArray(final LinkedList<Byte> deque) {
		final byte[] resultado = new byte[deque.size()];

		int indice = 0;

		for (final Byte b : deque) {
			resultado[indice++] = b;
		}

		return resultado;
	}

	/**
	 * With a nonzero offset, only the bytes from that offset onward are handed to the extractor.
	 */
	X509CertificadoWrapper obterCertificado(final byte[] bytesAssinatura, final int offset) throws JSignException {
		if (offset != 0) {
			final byte[] pkcs7 = new byte[bytesAssinatura.length - offset];
			System.arraycopy(bytesAssinatura, offset, pkcs7, 0, pkcs7.length);

			return X509CertificadoUtil.certificadoFromBytes(JSignNet.getValidadorAssinatura().extrairCertificado(pkcs7));
		} else {
			return X509CertificadoUtil.certificadoFromBytes(JSignNet.getValidadorAssinatura()
					.extrairCertificado(bytesAssinatura));
		}
	}
}
