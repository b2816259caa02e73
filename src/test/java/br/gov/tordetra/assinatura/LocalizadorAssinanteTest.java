/*
 * Feeds a bookkeeping text one byte at a time to LocalizadorAssinante and checks the signers it
 * collects from |J930| lines, the fields it keeps for each, and that the search ends at the |9999|
 * line.
 */
package br.gov.tordetra.assinatura;

import static org.junit.Assert.*;

import br.gov.tordetra.assinatura.entidade.Assinante;
import br.gov.tordetra.assinatura.validador.LocalizadorAssinante;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The signers of a bookkeeping file's |J930| lines, fed byte by byte. */
public class LocalizadorAssinanteTest {

	@Test
	public void encontraAssinantesAteOFimDoBloco() {
		final String escrituracao = "|0000|LECD|\r\n"
				+ "|J930|Fulano de Tal|12345678909|Contador|900|SP-123456/O-7|\r\n"
				+ "|J930|Linha Invalida|123|Diretor|203||\r\n"
				+ "|J930|Empresa Teste|11222333000181|Diretor|203||\r\n"
				+ "|9999|10|\r\n"
				+ "|J930|Depois do Fim|98765432100|Diretor|203||\r\n";
		final LocalizadorAssinante localizador = new LocalizadorAssinante();
		// ISO-8859-1 gives one byte per character, so the parser sees exactly the text's
		// characters.
		for (final byte b : escrituracao.getBytes(StandardCharsets.ISO_8859_1)) {
			localizador.tratarEntrada(b);
		}
		assertTrue(localizador.isPesquisaFinalizada());
		final List<Assinante> assinantes = localizador.getAssinantes();
		// Two signers: the line with identifier 123 is not counted, and the line after |9999|
		// comes after the search has ended.
		assertEquals(2, assinantes.size());
		assertEquals("Fulano de Tal", assinantes.get(0).getNome());
		assertEquals("12345678909", assinantes.get(0).getIdentificador());
		assertEquals("Contador", assinantes.get(0).getDescricaoQualificacao());
		assertEquals("900", assinantes.get(0).getCodigoQualificacao());
		assertEquals("SP-123456/O-7", assinantes.get(0).getCrc());
		assertEquals("11222333000181", assinantes.get(1).getIdentificador());
		// An empty CRC field is kept as an empty string, not null.
		assertEquals("", assinantes.get(1).getCrc());
	}
}
