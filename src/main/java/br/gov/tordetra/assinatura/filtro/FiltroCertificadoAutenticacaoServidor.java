/*
 * Certificate filter, exposed as one shared instance, that accepts a certificate only when its
 * extended key usage list lacks the TLS web server authentication identifier. A certificate whose
 * usage cannot be read is logged and rejected.
 */
package br.gov.tordetra.assinatura.filtro;

import br.gov.tordetra.comum.infra.log.LoggerComponente;

import java.io.IOException;
import java.util.logging.Level;

import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.infra.IFiltro;

public class FiltroCertificadoAutenticacaoServidor implements IFiltro {

    private final String AUTENTICACAO_SERVIDOR = "1.3.6.1.5.5.7.3.1";
    
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static FiltroCertificadoAutenticacaoServidor instancia = new FiltroCertificadoAutenticacaoServidor();

    private FiltroCertificadoAutenticacaoServidor() {
    }
    
    public static FiltroCertificadoAutenticacaoServidor singleton() {
        return instancia;
    }

    @Override
    public boolean isCertificadoValido(X509CertificadoWrapper certificado) {
        // A certificate listing server authentication among its usages is rejected; one listing
        // only other usages passes.
        try {
            // o tipo de uso de chave 1.3.6.1.5.5.7.3.1 é usado para especificar chaves usadas para validação de servidor WEB
            // 1.3.6.1.5.5.7.3.1             id-kp-serverAuth TLS Web server authentication
            return !certificado.getUsoAvancadoChave().contains(AUTENTICACAO_SERVIDOR);
        } catch (IOException e) {
            LoggerComponente.getLogger().log(Level.WARNING, "Ocorreu um erro ao ler o uso avançado da chave do certificado", e);
        }
        // Reached only after an IOException, so an unreadable usage list means rejection.
        return false;
    }
}
