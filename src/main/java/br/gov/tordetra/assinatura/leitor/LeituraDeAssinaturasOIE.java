/*
 * Runs the same backward search for signatures as LeituraDeAssinaturas, but the field between tag
 * and signature may also hold the letters O, I, E and the hyphen as well as digits. A second
 * constructor lowers the starting offset by a given count, which shifts every computed offset
 * without changing which bytes are read. Bytes are stacked in file order as they are read
 * backwards, a counter follows the field and then the tag, and a full tag match turns the stack
 * into an Assinatura.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import jsignnet.erro.JSignException;

public class LeituraDeAssinaturasOIE extends AcaoProgressiva<Object,Object> {
	
	private static final byte LETRA_O = 'O';
	private static final byte LETRA_I = 'I';
	private static final byte LETRA_E = 'E';
	private static final byte HIFEN = '-';
	
    private static final byte ZERO = '0';
    private static final byte NOVE = '9';
    /**
     * Matched from index 0 against bytes met going backwards, so the tag lies reversed in the
     * file.
     */
    private static final byte[] TAG = "RDPEAACRBS".getBytes();
    /**
     * Stack limit; a 20,000-byte stack with no tag stops the scan.
     */
    private static final int TAMANHO_MAXIMO_ASSINATURA = 20000;

    private final List<Assinatura> _assinaturas;
	private final int _digitos;
    /**
     * Volatile so that a cancel from encerrar on another thread is seen in the loop.
     */
    private volatile boolean _cancelado;
    private FabricaAssinatura _fabricaAssinatura = new FabricaAssinatura();
    private final LeitorReverso _leitor;
    private final LinkedList<Byte> _pilha = new LinkedList<Byte>();
    private final long _tamanhoArquivo;

    private long _posicaoArquivo;

    public LeituraDeAssinaturasOIE(final FileChannel channelArquivo, final int digitos)
            throws IOException {
        _digitos = digitos;
        _tamanhoArquivo = channelArquivo.size();
        _leitor = new LeitorReverso(channelArquivo);
        _assinaturas = new LinkedList<Assinatura>();
    }

    public LeituraDeAssinaturasOIE(final FileChannel channelArquivo, final int digitos, final int skipOIE)
            throws IOException {
        _digitos = digitos;
        // The reader still starts at the channel's real last byte, so computed offsets are skipOIE
        // lower than channel offsets. With skipOIE 10 and a tag at channel offset 5,000, the tag
        // is recorded at 4,990; with no signature found, getTamanhoSemAssinaturas returns the size
        // minus 10.
        _tamanhoArquivo = channelArquivo.size()-skipOIE;
        _leitor = new LeitorReverso(channelArquivo);
        _assinaturas = new LinkedList<Assinatura>();
    }

    @Override
    public void encerrar() {
        _cancelado = true;
    }

	@Override
	public Object getObjetoProcessado() {
		return String.format("Procurando assinatura %d...", _assinaturas.size()+1);
	}

	@Override
	public int getProgresso() {
		// E.g. 15,000 stacked bytes report 75.
		return ((_pilha.size() * 100)/TAMANHO_MAXIMO_ASSINATURA);
	}

	@Override
	public void run() {
        try {
            _posicaoArquivo = _tamanhoArquivo;
            // The counter is negative while the field is being read and runs from 0 to 9 while
            // matching the tag.
            int posicaoTag = -_digitos;
            for (final Byte b : _leitor) {
                final byte entrada = b.byteValue();

                // A cancel or the stack limit ends the scan before this byte is used, and a partly
                // built stack is discarded.
                if (interromperProcura()) {
                    return;
                }

                _posicaoArquivo--;
                _pilha.addFirst(entrada);

                posicaoTag = tratarEntrada(entrada, posicaoTag);
            }
        } catch (final ExcecaoAssinatura exc) {
            // Errors are registered with the base class rather than thrown; unchecked I/O errors
            // from the reader are first wrapped in ExcecaoAssinatura.
            registrarExcecao(new ExcecaoAcaoProgressiva(exc));
        } catch (final ExcecaoNaoChecadaAssinatura exc) {
            registrarExcecao(new ExcecaoAcaoProgressiva(new ExcecaoAssinatura(exc)));
        }
	}

    private void criarAssinatura() throws ExcecaoAssinatura {
        try {
            // The stack spans the first tag byte through the end of this signature, and its first
            // TAG.length+_digitos bytes form the header.
            final byte[] bytesAssinatura = _fabricaAssinatura.converterParaArray(_pilha);
            final Assinatura assinatura =
                _fabricaAssinatura.criarAssinatura(bytesAssinatura,
                                                   TAG.length+_digitos,
                                                   _posicaoArquivo);

            // Signatures are found last first, so inserting at the front keeps file order.
            _assinaturas.add(0, assinatura);
        } catch (final JSignException exc) {
            throw new ExcecaoAssinatura("Erro ao recuperar os dados da assinatura", exc);
        } finally {
            // Emptied in every case so a failed signature does not carry into the next search.
            _pilha.clear();
        }
    }

    private boolean interromperProcura() {
        //Para quando a pilha atinge o tamanho máximo de uma assinatura
        //ou quando a leitura foi cancelada.
        return _pilha.size() == TAMANHO_MAXIMO_ASSINATURA || _cancelado;
    }

    private boolean isDigito(final byte umByte) {
        // These four bytes count as digits wherever a digit is tested, including the extra-digit
        // rule at counter 0.
        if (umByte == LETRA_O || umByte == LETRA_I || umByte == LETRA_E || umByte == HIFEN) {
        	return true;
        }
        return (umByte >= ZERO && umByte <= NOVE);
    }

    private boolean lendoDigitos(final byte entrada, final int posicaoAtual) {
        return posicaoAtual < 0 && isDigito(entrada);
    }

    private boolean lendoTag(final byte entrada, final int posicaoAtual) {
        return posicaoAtual >= 0 && 
        	   (posicaoAtual+1) < TAG.length && 
        	   entrada == TAG[posicaoAtual];
    }

    /**
     * At 0, any further field byte keeps the counter there, so fields longer than _digitos are
     * accepted.
     */
    private boolean leuDigitoAdicional(final byte entrada, final int posicaoAtual) {
        return posicaoAtual == 0 && isDigito(entrada);
    }

    private boolean leuTag(final byte entrada, final int posicaoAtual) {
        return posicaoAtual >= 0 && 
        	   (posicaoAtual+1) == TAG.length && 
        	   entrada == TAG[posicaoAtual];
    }

    /**
     * Trace with _digitos 5: five field bytes, such as digits or O, I, E and hyphen, take the
     * counter from -5 to 0, TAG[0] to TAG[8] take it to 9, and TAG[9] triggers criarAssinatura. A
     * mismatch anywhere resets the counter to -5 and leaves the stack as it is.
     */
    private int tratarEntrada(final byte entrada, final int posicaoAtual)
            throws ExcecaoAssinatura {
        if (lendoDigitos(entrada, posicaoAtual)) {
            return posicaoAtual+1;
        }
        if (leuDigitoAdicional(entrada, posicaoAtual)) {
            return posicaoAtual;
        }
        if (lendoTag(entrada, posicaoAtual)) {
        	return posicaoAtual+1;
        }
        if (leuTag(entrada, posicaoAtual)) {
            criarAssinatura();
        }
        return -_digitos;
    }

    public List<Assinatura> getAssinaturas() {
        return _assinaturas;
    }

    public long getTamanhoSemAssinaturas() {
        if (getAssinaturas().size() == 0) {
            return _tamanhoArquivo;
        }
        // Offset of the earliest signature's tag, found by subtracting the header length from
        // where its bytes start; it includes the skipOIE shift when the second constructor was
        // used.
        return getAssinaturas().get(0).getPosicaoInicio() - TAG.length - _digitos;
    }
}
