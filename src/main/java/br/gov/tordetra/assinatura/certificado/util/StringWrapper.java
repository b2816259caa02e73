package br.gov.tordetra.assinatura.certificado.util;

/**
 * Texto procurado nos dados do certificado, entregue a String.contains como CharSequence.
 */
public class StringWrapper implements CharSequence {

	private final String texto;

	public StringWrapper(String texto) {
		this.texto = texto;
	}

	public int length() {
		return texto.length();
	}

	public char charAt(int indice) {
		return texto.charAt(indice);
	}

	public CharSequence subSequence(int inicio, int fim) {
		return texto.subSequence(inicio, fim);
	}

	@Override
	public String toString() {
		return texto;
	}
}
