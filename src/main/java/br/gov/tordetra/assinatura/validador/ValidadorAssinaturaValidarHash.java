/*
 * Verifies a signature's bytes against the hash of the signed file using the JSignNet validator.
 * It reads each signer's signing date and certificate, and for each signer chooses between a full
 * verification and one that ignores the signing date. Any failing path, including a missing hash
 * or a library exception, gives an invalid result with the hash error message.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.mensagem.MensagemAssinatura;
import br.gov.tordetra.comum.infra.log.LoggerComponente;

import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

import jsignnet.aplicacao.JSignNet;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

/**
 *
 * Esta Classe valida o Hash do arquivo a partir da Assinatura digital.
 *
 */
public class ValidadorAssinaturaValidarHash implements IValidadorAssinatura {

    @Override
    public ResultadoValidacaoAssinatura validarAssinaturas(byte[] hashArquivo, Assinatura assinatura) {
        ResultadoValidacaoAssinatura resultado = new ResultadoValidacaoAssinatura(assinatura, false);
        boolean hashValido = false;
        try {
            // With a null hash nothing is checked, and hashValido stays false.
            if (hashArquivo != null) {
                Map<String, Date> dataAssinaturas = JSignNet.getValidadorAssinatura()
                        .getDataAssinaturas(assinatura.getBytesAssinatura(), hashArquivo);
                Map<String, X509CertificadoWrapper> certificadoAssinantes = JSignNet.getValidadorAssinatura()
                        .getCertificadosAssinantes(assinatura.getBytesAssinatura(), hashArquivo);
                // At least one signing date is required, and the date map and the certificate map
                // must be the same size; otherwise the result stays invalid.
                if (dataAssinaturas.size() > 0
                        && dataAssinaturas.size() == certificadoAssinantes.size()) {
                    // hashValido is reassigned for every signer, so the value left after the loop
                    // comes from the last entry visited.
                    for (Map.Entry<String, Date> item : dataAssinaturas.entrySet()) {
                        Date dataAssinatura = item.getValue();
                        Date dataEmissaoCertificado = certificadoAssinantes.get(item.getKey()).getDataEmissao();
                        Date dataVencimentoCertificado = certificadoAssinantes.get(item.getKey()).getDataVencimento();
                        // The signing date must fall strictly between issue and expiry. A date
                        // equal to either bound, or a certificate missing either date, takes the
                        // branch that ignores the signing date.
                        if (dataEmissaoCertificado != null
                                && dataVencimentoCertificado != null
                                && dataAssinatura.after(dataEmissaoCertificado)
                                && dataAssinatura.before(dataVencimentoCertificado)) {
                            //Verifica Assinatura
                            hashValido=JSignNet.getValidadorAssinatura().verificar(assinatura.getBytesAssinatura(), hashArquivo);
                        } else {
                            // Verifica Assinatura ignorando a data da assinatura
                            hashValido = JSignNet.getValidadorAssinatura().verificarIgnorandoDataAssinatura(
                                    assinatura.getBytesAssinatura(), hashArquivo);
                        }
                    }
                }
            }
        } catch (JSignException e) {
            // Library errors are logged at INFO and turned into an invalid result instead of
            // propagating to the caller.
            LoggerComponente.getLogger().log(Level.INFO, e.getMessage(), e);
            hashValido = false;
        }
        resultado.setAssinaturaValida(hashValido);
        if (!hashValido) {
            resultado.setDescricaoErro(MensagemAssinatura.MSG_HASH_INVALIDO.getMensagem());
        }
        return resultado;
    }
}
