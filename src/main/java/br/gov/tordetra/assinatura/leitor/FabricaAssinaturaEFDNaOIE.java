/*
 * Builds an Assinatura from a block of bytes that holds a text header followed by signature data:
 * the header becomes the tag, the rest becomes the signature bytes, and file offsets are computed
 * from where the block began. The signer certificate is pulled from the signature data through
 * JSignNet's validator and wrapped in a Certificado. converterParaArray turns a scanner's byte
 * stack into the array these methods take.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.Certificado;

import java.util.LinkedList;

import jsignnet.aplicacao.JSignNet;
import jsignnet.crypto.X509CertificadoUtil;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

public class FabricaAssinaturaEFDNaOIE {

	public Assinatura criarAssinatura(byte[] bytesAssinatura, int posicaoInicioAssinatura, long posicaoArquivo, int posicaoInicioAssinaturaOIE) throws JSignException {
		// Example: a 1,015-byte block with a 15-byte header found at file offset 1,000 gives a
		// 1,000-byte array, start offset 1,015 and inclusive end offset 2,014.
		byte[] pkcs7 = new byte[bytesAssinatura.length - posicaoInicioAssinatura];
		System.arraycopy(bytesAssinatura, posicaoInicioAssinatura, pkcs7, 0, pkcs7.length);

		Assinatura assinatura = new Assinatura();
		assinatura.setBytesAssinatura(pkcs7);
		assinatura.setPosicaoInicio(posicaoArquivo + posicaoInicioAssinatura);
		assinatura.setPosicaoFim(assinatura.getPosicaoInicio() + pkcs7.length-1);
		// The header is decoded with the platform default charset.
		String tag = new String(bytesAssinatura, 0, posicaoInicioAssinatura);
		assinatura.setTag(tag);

		// Passing 0 as the start makes obterCertificado hand the whole array to the extractor, so
		// the last argument has no effect on this path.
		Certificado certificado = new Certificado(this.obterCertificado(pkcs7, 0, posicaoInicioAssinaturaOIE));
		assinatura.setCertificado(certificado);

		return assinatura;
	}

	byte[] converterParaArray(LinkedList<Byte> contents) {
		byte[] aux = new byte[contents.size()];
        int i = 0;
        for (byte b : contents) {
			aux[i++] = b;
		}
        return aux;
	}

	X509CertificadoWrapper obterCertificado(byte[] bytesAssinatura, int posicaoInicioAssinatura, int posicaoInicioAssinaturaOie) throws JSignException {
		// With a non-zero start, the copy leaves the last posicaoInicioAssinaturaOie slots of the
		// new array at zero.
		if (posicaoInicioAssinatura != 0) {
			byte[] pkcs7 = new byte[bytesAssinatura.length - posicaoInicioAssinatura];
			System.arraycopy(bytesAssinatura, posicaoInicioAssinatura, pkcs7, 0, pkcs7.length - posicaoInicioAssinaturaOie);
			return X509CertificadoUtil.certificadoFromBytes(JSignNet.getValidadorAssinatura().extrairCertificado(pkcs7));	
		}
		return X509CertificadoUtil.certificadoFromBytes(JSignNet.getValidadorAssinatura().extrairCertificado(bytesAssinatura));
	}

}
