package br.gov.tordetra.assinatura.validador.coordenador;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Esta classe é responsável pela validação dos atributos de uma lista de assinatura
 * realizada por um validador específico e acompanhamento do progresso
 *
 */
public class CoordenadorValidacaoAssinaturaAcaoProgressiva extends AcaoProgressiva<Object, Object>
        implements ICoordenadorValidacaoAssinatura {

    /** Assinaturas */
    private List<Assinatura>                  _assinaturas;
    /** Hash do arquivo originalmente assinado */
    private byte[]                            _hashDadosAssinados;
    /** Validadores das assiantaturas */
    List<IValidadorAssinatura>               _validadoresAssinatura;
    /** Resultado da validação das assinaturas */
    private List<ResultadoValidacaoAssinatura> _resultadosValidacao  = new ArrayList<>();

    /**
     * Construtor que recebe como parâmetro uma lista de assinaturas, seus respectivos validadores
     * de assinatura e o hash do arquivo original assinado.
     * @param assinaturas
     *            lista de assinaturas
     * @param validadoresAssinatura
     *            lista de validadores
     * @param hashDadosAssinados
     *            hash do arquivo originalmente assinado
     */
    public CoordenadorValidacaoAssinaturaAcaoProgressiva(final List<Assinatura> assinaturas,
            final List<IValidadorAssinatura> validadoresAssinatura,
            final byte[] hashDadosAssinados) {
        _assinaturas = assinaturas;
        _hashDadosAssinados = hashDadosAssinados;
        _validadoresAssinatura = validadoresAssinatura;
    }

    /*
     * (non-Javadoc)
     * gerar resultado das validações aplicado a uma assinatura (validadores)
     * gerar resultado das validações aplicado a uma lista de assinaturas (usa o resultado anterior)
     * colocar hash do arquivo original
     *
     * @see
     * br.gov.tordetra.assinatura.validador.coordenador.ICoordenadorValidacaoAssinatura#validarAssinatura(java
     * .util.List, java.util.List, byte[])
     */
    @Override
    public List<ResultadoValidacaoAssinatura> validarAssinatura(final List<Assinatura> assinaturas,
            final List<IValidadorAssinatura> validadoresAssinatura, final byte[] hashDadosAssinados) {
        _resultadosValidacao = new ArrayList<>();
        // Percorre todas as assinaturas
        for (Assinatura assinatura : assinaturas) {
            ResultadoValidacaoAssinatura resultadoValidacao = new ResultadoValidacaoAssinatura();
            resultadoValidacao.setAssinaturaValida(true);
            // Percorre todas as regras de validação das assinaturas
            for (IValidadorAssinatura validador : validadoresAssinatura) {
                // Se uma assinatura não passar em uma validação pula para a próxima assinatura
                resultadoValidacao = validador.validarAssinaturas(hashDadosAssinados, assinatura);
                if (!resultadoValidacao.isAssinaturaValida()) {
                    break;
                }
            }
            if (hashDadosAssinados == null) {
                resultadoValidacao.setMensagemOriginal(assinatura.getBytesAssinatura());
            } else {
                resultadoValidacao.setMensagemOriginal(hashDadosAssinados);
            }
            resultadoValidacao.setAssinatura(assinatura);
            _resultadosValidacao.add(resultadoValidacao);
        }
        return _resultadosValidacao;
    }

    public void encerrar() {
        interrupt();
    }

    public Object getObjetoProcessado() {
        return "Validando assinatura " + (_resultadosValidacao.size() + 1);
    }

    public int getProgresso() {
        if (_assinaturas.size() == 0) {
            return -1;
        } else {
            return _resultadosValidacao.size() * 100 / _assinaturas.size();
        }
    }

    public List<ResultadoValidacaoAssinatura> getValidacoes() {
        return _resultadosValidacao;
    }

    public void run() {
        // Executa a validação das assinaturas informadas no construtor
        validarAssinatura(_assinaturas, _validadoresAssinatura, _hashDadosAssinados);
    }
}
