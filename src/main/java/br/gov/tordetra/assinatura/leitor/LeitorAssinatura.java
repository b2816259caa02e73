/*
 * Finds the signatures appended to the end of a file by reading it backward, byte by byte, through
 * LeitorReverso. Each byte is pushed to the front of _pilha and matched against the reversed tag.
 * When the whole tag matches, _pilha holds tag, digits and PKCS7 in file order; FabricaAssinatura
 * turns it into an Assinatura, and then it is cleared. The scan stops at the file start, on
 * encerrar, or when 20000 bytes pile up with no tag, and the result is cached in _assinaturas.
 */
package br.gov.tordetra.assinatura.leitor;

import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;
import br.gov.tordetra.assinatura.leitor.util.LeitorReverso;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import jsignnet.erro.JSignException;

/**
 * Esta classe le as assinaturas do SPED (PKCS7) que se encontram no final de um arquivo.
 * 
 * Para o processamento do arquivo eh utilizada uma especie de automato com pilha. Os dados do arquivo sao lidos, ja em ordem reversa, 
 * de modo semelhante a um PDA, sendo verificado o aceite dos dados conforme um metodo simples de "reconhecimento" de padrao como um
 * automato finito.
 * 
 */
public class LeitorAssinatura extends AcaoProgressiva<Object, Object> implements ILeitorAssinatura {
	/**
	 * Most bytes held without a complete tag before the scan stops; it is also the 100% mark of
	 * getProgresso.
	 */
	private static final int TAMANHO_MAXIMO_ASSINATURA = 20000;
	/**
	 * Tag bytes in reverse order, because reading backward meets the tag last byte first; getBytes
	 * uses the default charset.
	 */
	private final byte[] TAG;

	private final long _tamanhoArquivo;

	/**
	 * Count of bytes between the tag and the PKCS7 block; TAG.length plus this is the offset given
	 * to the factory.
	 */
	private final int _digitos;

	private final LeitorReverso _leitor;

	private List<Assinatura> _assinaturas;

	private final LinkedList<Byte> _pilha = new LinkedList<Byte>();

	private FabricaAssinatura _fabricaAssinatura = new FabricaAssinatura();

	/**
	 * File offset of the byte most recently pushed; after a full tag match it is where that tag
	 * starts.
	 */
	private long _posicaoArquivo;
	private volatile boolean _cancelado;

	public LeitorAssinatura(final FileChannel channelArquivo, final int digitos, final String tag)
			throws ExcecaoAssinatura {
		final StringBuilder sbTag = new StringBuilder(tag);
		sbTag.reverse();
		TAG = sbTag.toString().getBytes();

		_digitos = digitos;

		try {
			_tamanhoArquivo = channelArquivo.size();
		} catch (final IOException e) {
			throw new ExcecaoAssinatura("Erro ao ler arquivo.", e);
		}

		_leitor = new LeitorReverso(channelArquivo);
	}

	public LeitorAssinatura(final FileChannel channelArquivo, final int digitos) throws ExcecaoAssinatura {
		this(channelArquivo, digitos, "SBRCAAEPDR");
	}

	@Override
	public void encerrar() {
		_cancelado = true;
	}

	@Override
	public Object getObjetoProcessado() {
		return String.format("Procurando assinatura %d...", (_assinaturas == null ? 0 : _assinaturas.size() + 1));
	}

	@Override
	public int getProgresso() {
		// For example, 5000 held bytes give 5000*100/20000 = 25.
		return _pilha.size() * 100 / TAMANHO_MAXIMO_ASSINATURA;
	}

	@Override
	public void run() {
		getAssinaturas();
	}

	private void criarAssinatura() throws ExcecaoAssinatura {
		try {
			final byte[] bytesAssinatura = _fabricaAssinatura.converterParaArray(_pilha);

			final Assinatura assinatura = _fabricaAssinatura.criarAssinatura(bytesAssinatura, TAG.length + _digitos,
					_posicaoArquivo);

			// Signatures are found last first, so inserting at index 0 keeps the list in file
			// order.
			_assinaturas.add(0, assinatura);
		} catch (final JSignException exc) {
			throw new ExcecaoAssinatura("Erro ao recuperar os dados da assinatura", exc);
		} finally {
			// Cleared even when extraction fails, so the next match starts empty.
			_pilha.clear();
		}
	}

	private boolean interromperProcura() {
		return _pilha.size() == TAMANHO_MAXIMO_ASSINATURA || _cancelado;
	}

	private boolean lendoTag(final byte entrada, final int posicaoAtual) {
		return posicaoAtual >= 0 && posicaoAtual + 1 < TAG.length && entrada == TAG[posicaoAtual];
	}

	private boolean leuTag(final byte entrada, final int posicaoAtual) {
		return posicaoAtual >= 0 && posicaoAtual + 1 == TAG.length && entrada == TAG[posicaoAtual];
	}

	/**
	 * Returns the index of the next expected tag byte; a mismatch and a completed tag both reset
	 * it to 0.
	 */
	private int tratarEntrada(final byte entrada, final int posicaoAtual) throws ExcecaoAssinatura {
		if (lendoTag(entrada, posicaoAtual)) {
			return posicaoAtual + 1;
		} else if (leuTag(entrada, posicaoAtual)) {
			criarAssinatura();
		}

		return 0;
	}

	@Override
	public List<Assinatura> getAssinaturas() {
		if (_assinaturas == null) {
			try {
				_assinaturas = new LinkedList<Assinatura>();

				_posicaoArquivo = _tamanhoArquivo;

				int posicaoTag = 0;

				for (final Byte b : _leitor) {
					if (interromperProcura()) {
						break;
					}

					_posicaoArquivo--;

					_pilha.addFirst(b);

					posicaoTag = tratarEntrada(b, posicaoTag);
				}
			} catch (final ExcecaoAssinatura exc) {
				// Errors go to registrarExcecao instead of being thrown; signatures found before
				// the failure stay in the non-null list, so later calls do not rescan.
				registrarExcecao(new ExcecaoAcaoProgressiva(exc));
			} catch (final ExcecaoNaoChecadaAssinatura exc) {
				registrarExcecao(new ExcecaoAcaoProgressiva(new ExcecaoAssinatura(exc)));
			}
		}

		return _assinaturas;
	}

	public long getTamanhoSemAssinaturas() {
		if (getAssinaturas().size() == 0) {
			return _tamanhoArquivo;
		} else {
			// The first PKCS7 start minus tag and digits is where the first tag begins, which is
			// the length of the content before all signatures.
			return getAssinaturas().get(0).getPosicaoInicio() - TAG.length - _digitos;
		}
	}
}
