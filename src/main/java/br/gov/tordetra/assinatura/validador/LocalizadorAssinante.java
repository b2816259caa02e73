/*
 * Scans a byte stream one byte at a time with a table-driven state machine, collecting each line
 * that starts with "|J930|" and parsing it into an Assinante. Callers feed bytes in order through
 * tratarEntrada, read results from getAssinantes and may stop once isPesquisaFinalizada is true. A
 * line starting with "|M" or "|9" ends the search for good. A record must follow "\r\n" and is
 * parsed only when the next '\r' arrives, so a final line without one yields no signer.
 */
package br.gov.tordetra.assinatura.validador;

import br.gov.tordetra.assinatura.entidade.Assinante;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe que localiza assinantes de assinaturas
 */
public class LocalizadorAssinante {

    private static class Entradas {

        private static final byte NEWLINE = '\n';
        private static final byte RETURN = '\r';
        private static final byte PIPE = '|';
        private static final byte ZERO = '0';
        private static final byte TRES = '3';
        private static final byte NOVE = '9';
        private static final byte JOTA = 'J';
        private static final byte EME = 'M';
    }

    private static class Estados {

        private static final int INICIO = 0;
        private static final int NEWLINE = 1;
        private static final int ABRE_PIPE = 2;
        private static final int JOTA = 3;
        private static final int NOVE = 4;
        private static final int TRES = 5;
        private static final int ZERO = 6;
        private static final int FECHA_PIPE = 7;
        private static final int ASSINANTE = 8;
        private static final int FIM = 9;
    }
    private static final int GRUPO_NOME = 1;
    private static final int GRUPO_CPF_CNPJ = 2;
    private static final int GRUPO_DESCRICAO = 3;
    private static final int GRUPO_QUALIFICACAO = 4;
    private static final int GRUPO_CRC = 5;
    
    /**
     * Matches the whole buffered line, leading pipe included: name, 11 or 14 digits, description,
     * exactly 3 digits, then 0 to 255 characters; e.g. "|A|12345678901|B|900||" matches with an
     * empty last field.
     */
    private static final Pattern PATTERN_ASSINANTE  = Pattern.compile( "\\|([^|]+)\\|([0-9]{11}(?:[0-9]{3})?)\\|([^|]+)\\|([0-9]{3})\\|([^|]{0,255})\\|" );
    /**
     * Maps each byte value to a TRANSICOES column: the eight marker bytes get columns 1 to 8 and
     * every other byte shares column 0.
     */
    private static final byte[] POSICOES = new byte[256];
    /**
     * Rows are states and columns are byte classes; unset cells stay 0, so any byte without an
     * explicit transition sends the machine back to INICIO.
     */
    private static final byte[][] TRANSICOES = new byte[10][9];

    // Máquina de estados: procura linhas "\r\n|J930|..." e termina ao encontrar "|M" ou "|9"
    static {
        POSICOES[Entradas.RETURN & 0xFF] = 1;
        POSICOES[Entradas.NEWLINE & 0xFF] = 2;
        POSICOES[Entradas.PIPE & 0xFF] = 3;
        POSICOES[Entradas.JOTA & 0xFF] = 4;
        POSICOES[Entradas.NOVE & 0xFF] = 5;
        POSICOES[Entradas.TRES & 0xFF] = 6;
        POSICOES[Entradas.ZERO & 0xFF] = 7;
        POSICOES[Entradas.EME & 0xFF] = 8;

        // '\r' restarts line detection from any state; the ASSINANTE and FIM rows are overwritten
        // below.
        for ( int i = 0; i < TRANSICOES.length; i++ ) {
            TRANSICOES[i][POSICOES[Entradas.RETURN & 0xFF]] = Estados.NEWLINE;
        }

        TRANSICOES[Estados.NEWLINE][POSICOES[Entradas.NEWLINE & 0xFF]] = Estados.ABRE_PIPE;
        TRANSICOES[Estados.ABRE_PIPE][POSICOES[Entradas.PIPE & 0xFF]] = Estados.JOTA;
        TRANSICOES[Estados.JOTA][POSICOES[Entradas.JOTA & 0xFF]] = Estados.NOVE;
        TRANSICOES[Estados.JOTA][POSICOES[Entradas.EME & 0xFF]] = Estados.FIM;
        TRANSICOES[Estados.JOTA][POSICOES[Entradas.NOVE & 0xFF]] = Estados.FIM;
        TRANSICOES[Estados.NOVE][POSICOES[Entradas.NOVE & 0xFF]] = Estados.TRES;
        TRANSICOES[Estados.TRES][POSICOES[Entradas.TRES & 0xFF]] = Estados.ZERO;
        TRANSICOES[Estados.ZERO][POSICOES[Entradas.ZERO & 0xFF]] = Estados.FECHA_PIPE;
        TRANSICOES[Estados.FECHA_PIPE][POSICOES[Entradas.PIPE & 0xFF]] = Estados.ASSINANTE;

        // Inside a record every byte stays in ASSINANTE until the next '\r'.
        for ( int i = 0; i < TRANSICOES[Estados.ASSINANTE].length; i++ ) {
            TRANSICOES[Estados.ASSINANTE][i] = Estados.ASSINANTE;
        }

        TRANSICOES[Estados.ASSINANTE][POSICOES[Entradas.RETURN & 0xFF]] = Estados.NEWLINE;
        
        // FIM absorbs every byte, '\r' included, so the search never restarts.
        for ( int i = 0; i < TRANSICOES[Estados.FIM].length; i++ ) {
            TRANSICOES[Estados.FIM][i] = Estados.FIM;
        }
    }
    private final List<Assinante> _assinantes = new ArrayList<Assinante>();
    private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    private int _estado = Estados.INICIO;

    public List<Assinante> getAssinantes() {
        return _assinantes;
    }

    public boolean isPesquisaFinalizada() {
        if ( _estado == Estados.FIM ) {
            return true;
        } else {
            return false;
        }
    }

    public void tratarEntrada( byte entrada ) {
        byte novoEstado = TRANSICOES[_estado][POSICOES[entrada & 0xFF]];

        // Leaving ASSINANTE on '\r' ends a record: it is parsed, then the buffer is cleared for
        // the next one.
        if ( _estado == Estados.ASSINANTE && novoEstado == Estados.NEWLINE ) {
            criarAssinante();
            _buffer.reset();
        }

        _estado = novoEstado;

        // Checked after the update, so the '|' closing "|J930|" is buffered too, giving the
        // pattern its leading pipe, while the ending '\r' is not.
        if ( _estado == Estados.ASSINANTE ) {
            _buffer.write( entrada );

        }
    }

    private void criarAssinante() {
        try {
            // ISO-8859-1 turns each byte into one char, so the regex sees exactly the buffered
            // bytes.
            String campos = new String( _buffer.toByteArray(), "ISO8859-1" );
            Matcher matcher = PATTERN_ASSINANTE.matcher( campos );
            
            if ( matcher.matches() ) {
                Assinante assinante = new Assinante();
                assinante.setNome( matcher.group( GRUPO_NOME ) );
                assinante.setIdentificador( matcher.group( GRUPO_CPF_CNPJ ) );
                assinante.setDescricaoQualificacao( matcher.group( GRUPO_DESCRICAO ) );
                assinante.setCodigoQualificacao( matcher.group( GRUPO_QUALIFICACAO ) );
                assinante.setCrc( matcher.group( GRUPO_CRC ) );
                
                _assinantes.add( assinante );
            }
            
        } catch ( Exception exc ) {
            // linha inválida: assinante ignorado
        }
    }
}
