/*
 * Validates a signature's tag text against a fixed pattern. When the tag does not match, the
 * result is marked invalid and given the tag error message; the hash argument is ignored.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;

import java.util.regex.Pattern;

/**
 *
 * Esta Classe valida se a Assinatura analisada possui uma Tag válida (SBRCAAEPDRXXXXX)
 *
 */
public class ValidadorAssinaturaTagValida implements IValidadorAssinatura {

    /**
     * matches() requires the whole tag to fit: the prefix alone, or the prefix followed by exactly
     * 2, 3 or 5 digits. For example, 4 digits fail, because neither combination of the optional
     * groups absorbs them.
     */
    private final Pattern PATTERN_TAG = Pattern.compile("SBRCAAEPDR([0-9]{2})?([0-9]{3})?");

    @Override
    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura) {
        ResultadoValidacaoAssinatura resultado = new ResultadoValidacaoAssinatura(assinatura, false);
        boolean tagValido  = PATTERN_TAG.matcher(assinatura.getTag()).matches();
        resultado.setAssinaturaValida(tagValido);
        if (!tagValido) {
            resultado.setDescricaoErro(MensagemAssinatura.MSG_TAG_INVALIDO.getMensagem());
        }
        return resultado;
    }
}
