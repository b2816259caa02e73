/*
 * Checks every signature read from a file and records one ValidacaoAssinatura per signature, in
 * list order, as a cancellable progress action. For each signature, run creates a result marked
 * valid and appends it. It then applies the hash, tag and certificate checks in that order, and
 * the first check that fails marks the result invalid with its message and skips the rest. The two
 * constructors differ only in the tag pattern. Cancelling stops the loop between signatures,
 * leaving results only for the signatures already reached.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.TipoCertificado;
import br.gov.tordetra.assinatura.entidade.ValidacaoAssinatura;
import br.gov.tordetra.assinatura.fachada.FachadaAssinatura;
import br.gov.tordetra.assinatura.fachada.IFachadaAssinatura;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe responsavel por fazer a validacao das assinaturas em um arquivo.
 */
public class ValidacaoDeAssinaturas extends AcaoProgressiva<Object, Object> {
    public static final String CERTIFICADO_INVALIDO = "O certificado usado para assinar o arquivo nao e' valido.";
    public static final String HASH_INVALIDO = "Hash do arquivo nao bate com assinatura";
    private static final int POSICAO_SEQUENCIA = 1;
    public static final String SEQUENCIA_INVALIDA = "Sequencia da assinatura no tag invalida";
    public static final String TAG_INVALIDO = "Tag da assinatura nao segue o padrao do SPED";
    
    /**
     * Set by whichever constructor runs; the tag check requires the whole tag to match it.
     */
    private Pattern PATTERN_TAG;
    
    private final List<Assinatura> _assinaturas;
    private volatile boolean _cancelado;
    /**
     * Default facade used for the hash comparison; setFachadaAssinatura can replace it.
     */
    private IFachadaAssinatura _fachada = new FachadaAssinatura();
    private final byte[] _hashArquivo;
    private final List<ValidacaoAssinatura> _validacoes;

    public ValidacaoDeAssinaturas(final byte[] hash,
            final List<Assinatura> assinaturas) {
    	
    	// Accepts the fixed prefix alone, or followed by two digits, three digits or both, e.g.
    	// SBRCAAEPDR01 or SBRCAAEPDR01002.
    	PATTERN_TAG = Pattern.compile("SBRCAAEPDR([0-9]{2})?([0-9]{3})?");
    	
        _hashArquivo = hash;
        _assinaturas = assinaturas;
        _validacoes = new ArrayList<ValidacaoAssinatura>();
    }
    
    public ValidacaoDeAssinaturas(final byte[] hash,
            final List<Assinatura> assinaturas, final boolean isArquivoDeOie ) {
    	
    	// Same as the plain pattern, but it also accepts the prefix followed by -OIE; here group 1
    	// spans the whole alternative.
    	PATTERN_TAG = Pattern.compile("SBRCAAEPDR((\\-OIE)|(([0-9]{2})?([0-9]{3})?))");
    	
        _hashArquivo = hash;
        _assinaturas = assinaturas;
        _validacoes = new ArrayList<ValidacaoAssinatura>();
    }

    @Override
	public void encerrar() {
        _cancelado = true;
    }

    @Override
	public Object getObjetoProcessado() {
        return "Validando assinatura " + (_validacoes.size() + 1);
    }

    @Override
	public int getProgresso() {
        // Guards the division when there are no signatures; otherwise, for example, 3 results out
        // of 4 signatures gives 75.
        if (_assinaturas.size() == 0) {
            return -1;
        }
        return (_validacoes.size() * 100) / _assinaturas.size();
    }

    public List<ValidacaoAssinatura> getValidacoes() {
        return _validacoes;
    }

    @Override
	public void run() {
        // Itera em cada assinatura e verifica se esta tudo ok
        for (final Assinatura assinatura : _assinaturas) {
            if (_cancelado) {
                break;
            }

            final ValidacaoAssinatura validacao = new ValidacaoAssinatura();
            
            // Without a computed file hash, the signature's own bytes are recorded as the original
            // message instead.
            if ( _hashArquivo == null ) {
            	validacao.setMensagemOriginal(assinatura.getBytesAssinatura());
            }
            else {
            	validacao.setMensagemOriginal(_hashArquivo);	
            }
            validacao.setAssinatura(assinatura);
            validacao.setAssinaturaValida(true);
            // Appended before any check, so a failed signature still has its result and progress
            // counts it.
            _validacoes.add(validacao);

            // Order matters: only the first failing check sets the error description, so a
            // signature with both a bad hash and a bad tag reports HASH_INVALIDO.
            if (hashInvalido(assinatura, validacao)) {
                continue;
            }

            if (tagInvalido(assinatura, validacao)) {
                continue;
            }

            if (certificadoInvalido(assinatura, validacao)) {
                continue;
            }
        }
    }

    private boolean certificadoInvalido(final Assinatura assinatura,
            final ValidacaoAssinatura resultado) {
        // A certificate passes only when its type equals PESSOA_FISICA or PESSOA_JURIDICA; any
        // other type, including null, fails.
        final boolean certificadoValido = isAssinaturaPessoaFisica(assinatura)
                || isAssinaturaPessoaJuridicaAutorizada(assinatura);

        if (!certificadoValido) {
            resultado.setAssinaturaValida(false);
            resultado.setDescricaoErro(CERTIFICADO_INVALIDO);
        }

        return !certificadoValido;
    }

    private boolean hashInvalido(final Assinatura assinatura,
            final ValidacaoAssinatura resultado) {
        // The comparison itself is delegated to the facade, which receives the file hash as given,
        // possibly null.
        final boolean hashValido = _fachada.validarHash(_hashArquivo,
                assinatura);

        if (!hashValido) {
            resultado.setAssinaturaValida(false);
            resultado.setDescricaoErro(HASH_INVALIDO);
        }

        return !hashValido;
    }

    private boolean isAssinaturaPessoaFisica(final Assinatura assinatura) {
        return TipoCertificado.PESSOA_FISICA.equals(assinatura.getCertificado()
                .getTipo());
    }

    private boolean isAssinaturaPessoaJuridica(final Assinatura assinatura) {
        return TipoCertificado.PESSOA_JURIDICA.equals(assinatura
                .getCertificado().getTipo());
    }

    private boolean isAssinaturaPessoaJuridicaAutorizada(
            final Assinatura assinatura) {
        // Any PESSOA_JURIDICA certificate counts as authorized; no further condition is checked.
        return isAssinaturaPessoaJuridica(assinatura);
    }

    @SuppressWarnings("unused")
    private boolean sequenciaInvalida(final Assinatura assinatura,
            final ValidacaoAssinatura resultado) {
        final Matcher matcher = PATTERN_TAG.matcher(assinatura.getTag());

        if (!matcher.matches()) {
            resultado.setAssinaturaValida(false);
            resultado.setDescricaoErro(TAG_INVALIDO);

            return true;
        }

        final int sequenciaLida = Integer.parseInt(matcher
                .group(POSICAO_SEQUENCIA));
        final int sequenciaEsperada = _assinaturas.indexOf(assinatura) + 1;

        if (sequenciaLida != sequenciaEsperada) {
            resultado.setAssinaturaValida(false);
            resultado.setDescricaoErro(SEQUENCIA_INVALIDA);

            return true;
        }

        return false;
    }

    private boolean tagInvalido(final Assinatura assinatura,
            final ValidacaoAssinatura resultado) {
        // matches() requires the entire tag to fit the pattern, not just a prefix of it.
        final boolean tagValido = PATTERN_TAG.matcher(assinatura.getTag())
                .matches();

        if (!tagValido) {
            resultado.setAssinaturaValida(false);
            resultado.setDescricaoErro(TAG_INVALIDO);
        }

        return !tagValido;
    }
    
    /**
     * Package-visible so that same-package code can substitute the facade; it must be set before
     * run to take effect.
     */
    void setFachadaAssinatura( final IFachadaAssinatura fachada ) {
    	_fachada = fachada;
    }
}
