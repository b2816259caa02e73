/*
 * Static entry points read signatures and a hash from a file channel, validate signatures against
 * that hash, and append a new signature to a file; instance methods verify a single hash through
 * JSignNet. Each reading or validating step builds an AcaoProgressiva, runs it through
 * executarComProgresso with a ControleProgresso and the caller's progress display, and only then
 * reads the action's result. Failures of the progress action come back as ExcecaoAssinatura.
 * Signatures are written as tag bytes followed by signature bytes at the end of the file.
 */
package br.gov.tordetra.assinatura.fachada;

import br.gov.tordetra.assinatura.certificado.util.ObterCertificado;
import br.gov.tordetra.assinatura.entidade.Assinatura;
import br.gov.tordetra.assinatura.entidade.ResultadoValidacaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;
import br.gov.tordetra.assinatura.excecao.ExcecaoNaoChecadaAssinatura;
import br.gov.tordetra.assinatura.leitor.LeitorAssinatura;
import br.gov.tordetra.assinatura.validador.IValidadorAssinatura;
import br.gov.tordetra.assinatura.validador.LeituraDeArquivo;
import br.gov.tordetra.assinatura.validador.coordenador.CoordenadorValidacaoAssinaturaAcaoProgressiva;
import br.gov.tordetra.comum.infra.log.LoggerComponente;
import br.gov.tordetra.comum.progresso.AcaoProgressiva;
import br.gov.tordetra.comum.progresso.ControleProgresso;
import br.gov.tordetra.comum.progresso.IMostrarProgresso;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoAcaoProgressiva;
import br.gov.tordetra.comum.progresso.excecao.ExcecaoProcessoCanceladoOuFechado;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;

import jsignnet.aplicacao.JSignNet;
import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

public class FachadaAssinatura implements IFachadaAssinatura
{
    /**
     * Delegates to the byte-array overload using the signature's raw bytes; a null assinatura
     * throws NullPointerException here.
     */
    public boolean validarHash(byte[] hash, Assinatura assinatura)
    {
        return validarHash(hash, assinatura.getBytesAssinatura());
    }

    public boolean validarHash(byte[] hash, byte[] assinatura)
    {
        try
        {
            // A missing hash counts as invalid and is never passed to the verifier.
            if (hash == null)
                return false;

            // JSignNet errors are logged at INFO and reported as false, so callers cannot tell a
            // rejected signature from a verifier failure.
            return JSignNet.getValidadorAssinatura().verificar(assinatura, hash);
        }
        catch (JSignException e)
        {
            LoggerComponente.getLogger().log(Level.INFO, e.getMessage(), e);
            return false;
        }
    }

    public static List<Assinatura> getAssinaturasDoArquivo(
        FileChannel channel,
        IMostrarProgresso exibirProgresso) throws ExcecaoProcessoCanceladoOuFechado,
        ExcecaoAssinatura
    {
        // Passes zero as the digit count to the overload below.
        return getAssinaturasDoArquivo(channel, exibirProgresso, 0);
    }

    public static List<Assinatura> getAssinaturasDoArquivo(
        FileChannel channel,
        IMostrarProgresso exibirProgresso,
        int digitos) throws ExcecaoProcessoCanceladoOuFechado, ExcecaoAssinatura
    {
        // getAssinaturas is read only after executarComProgresso has run the reader.
        LeitorAssinatura acao = new LeitorAssinatura(channel, digitos);
        executarComProgresso(acao, exibirProgresso);
        return acao.getAssinaturas();
    }

    public static List<Assinatura> getAssinaturasDoArquivo(
        FileChannel channel,
        IMostrarProgresso exibirProgresso,
        int digitos,
        String tag) throws ExcecaoProcessoCanceladoOuFechado, ExcecaoAssinatura
    {
        // Same as the overload above, except the reader also receives the tag.
        LeitorAssinatura acao = new LeitorAssinatura(channel, digitos, tag);
        executarComProgresso(acao, exibirProgresso);
        return acao.getAssinaturas();
    }

    public static byte[] getHashDoArquivo(
        FileChannel channel,
        IMostrarProgresso exibirProgresso,
        long offSetFinalLeitura) throws ExcecaoProcessoCanceladoOuFechado,
        ExcecaoAssinatura
    {
        // The hash is taken from the action only after it has been run.
        LeituraDeArquivo acao = new LeituraDeArquivo(channel, offSetFinalLeitura);
        executarComProgresso(acao, exibirProgresso);
        return acao.getHashArquivo();
    }

    private static void executarComProgresso(
        AcaoProgressiva<Object, Object> acao,
        IMostrarProgresso exibirProgresso) throws ExcecaoProcessoCanceladoOuFechado,
        ExcecaoAssinatura
    {
        // Any ExcecaoAcaoProgressiva raised by iniciar becomes an ExcecaoAssinatura with the same
        // message and the original as its cause.
        ControleProgresso controle = new ControleProgresso(acao, exibirProgresso);
        try
        {
            controle.iniciar();
        }
        catch (ExcecaoAcaoProgressiva e)
        {
            throw new ExcecaoAssinatura(e.getMessage(), e);
        }

    }

    public static List<ResultadoValidacaoAssinatura> validarAssinaturasDoArquivo(
        IMostrarProgresso exibirProgresso,
        List<Assinatura> assinaturas,
        List<IValidadorAssinatura> validadoresAssinatura,
        byte[] hashDadosAssinados) throws ExcecaoProcessoCanceladoOuFechado,
        ExcecaoAssinatura
    {
        // The coordinator receives the signatures, the validators and the hash of the signed data.
        // Its list of results is read after the action has run.
        CoordenadorValidacaoAssinaturaAcaoProgressiva acao = new CoordenadorValidacaoAssinaturaAcaoProgressiva(
                assinaturas, validadoresAssinatura, hashDadosAssinados);
        executarComProgresso(acao, exibirProgresso);
        return acao.getValidacoes();
    }

    public static X509CertificadoWrapper selecionarCertificado(JFrame janelaPrincipal)
    {
        // Leaves certificate choice to ObterCertificado, passing the main window along.
        return ObterCertificado.recuperarCertificado(janelaPrincipal);
    }

	public static void gravarAssinaturaEmArquivo(byte[] bytesAssinatura, String tagAssinatura, String caminhoArquivo) throws ExcecaoAssinatura
    {
    		// Mode rwd creates the file if it is absent and writes content synchronously to
    		// storage. Try-with-resources closes the file on the error path too.
    		try (RandomAccessFile arquivo = new RandomAccessFile(caminhoArquivo, "rwd"))
    		{ 
    			// getBytes uses the platform default charset, so a reader must use the same one to
    			// find the tag. For example, a 2-byte tag and a 256-byte signature append 258
    			// bytes.
    			byte[] bytesTagAssinatura = concatenar(tagAssinatura.getBytes(), bytesAssinatura);

    			long tamanhoArquivo = arquivo.length();

    			// Seeking to the current length keeps existing content and writes after it.
    			// ExcluirAssinatura can undo this by truncating to the old length.
    			arquivo.seek(tamanhoArquivo);

    			//Grava a assinatura no final
    			arquivo.write(bytesTagAssinatura);

    		}catch (IOException e) {
    			 throw new ExcecaoAssinatura("Erro ao gravar assinatura", e);
    		}
     }

	/**
	 * Joins the arrays in argument order into a new array. ByteArrayOutputStream.write declares
	 * IOException even though it writes to memory, hence the unchecked wrapper. A null element
	 * makes write throw NullPointerException.
	 */
	private static byte[] concatenar(byte[]... arrays) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		for (byte[] bytes : arrays) {
			try {
				buffer.write(bytes);
			} catch (IOException e) {
				throw new ExcecaoNaoChecadaAssinatura(e);
			}
		}
		
		return buffer.toByteArray();
	}
    
}
