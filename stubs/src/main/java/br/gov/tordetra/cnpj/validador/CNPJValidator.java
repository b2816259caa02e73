/*
 * Stand-in for the maker's CNPJ library (br.gov.tordetra.cnpj), which no registry serves.
 * Here: checks a CNPJ of 12 characters [A-Z0-9] and 2 check digits (modulo 11, weights 2 to 9
 * from the right, each character counting as its code minus 48).
 */
package br.gov.tordetra.cnpj.validador;

import java.util.regex.Pattern;

public final class CNPJValidator {
	private static final Pattern FORMATO = Pattern.compile("[A-Z0-9]{12}[0-9]{2}");

	private CNPJValidator() {
	}

	public static boolean isValid(final String cnpj) {
		if (cnpj == null || !FORMATO.matcher(cnpj).matches()) {
			return false;
		}
		final int dv1 = digitoVerificador(cnpj, 12);
		final int dv2 = digitoVerificador(cnpj, 13);
		return cnpj.charAt(12) - '0' == dv1 && cnpj.charAt(13) - '0' == dv2;
	}

	/** Check digit over the first tamanho characters. */
	private static int digitoVerificador(final String cnpj, final int tamanho) {
		int soma = 0;
		int peso = 2;
		for (int i = tamanho - 1; i >= 0; i--) {
			soma += (cnpj.charAt(i) - 48) * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		final int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
