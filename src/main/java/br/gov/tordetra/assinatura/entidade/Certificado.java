/*
 * Reads a JSignNet certificate wrapper into plain fields: serial, subject, issuer and validity
 * dates. When the certificate's OID extensions allow it, it also reads the CPF, the CNPJ and a
 * birth date. The constructor first infers the holder type from the issuer organization and the
 * content of those extensions. Each extraction then picks which extension to read according to
 * that type. CPF-bearing extensions are matched against PATTERN_CPF: an eight-character ddMMyyyy
 * date followed by eleven digits, whose last two are checked with a modulo-11 check-digit
 * calculation.
 */
package br.gov.tordetra.assinatura.entidade;

import br.gov.tordetra.cnpj.validador.CNPJValidator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsignnet.crypto.X509CertificadoWrapper;
import jsignnet.erro.JSignException;

/**
 *
 * Entidade que representa o certificado.
 */
public class Certificado {

    private String _cnpj;
    private String _cpf;
    private Date _dataEmissao;
    private Date _dataNascimento;
    private Date _dataVencimento;
    private String _emissora;
    private String _nome;
    private String _numeroDeSerie;
    private TipoCertificado _tipo;
    private X509CertificadoWrapper x509CertificadoWrapper;
    /**
     * The whole extension value must be twelve uppercase letters or digits followed by two digits;
     * group 1 is the entire match.
     */
    private static final Pattern PATTERN_CNPJ = Pattern.compile("(([A-Z\\d]{12}[\\d]{2}))");
    /**
     * Group 1 is an eight-character date-shaped prefix (day starting 0 to 3, month starting 0 or
     * 1, year starting 1 or 2). Group 2 is the eleven digits after it, and anything may follow.
     */
    private static final Pattern PATTERN_CPF = Pattern.compile("([0-3][0-9][0-1][0-9][1-2][0-9]{3})([0-9]{11}).*");
    private static final String ICP_BRASIL = "ICP-Brasil";
    private static final String OID_CNPJ_NI = "2.16.76.1.3.3";
    private static final String OID_CNPJ_RESPONSAVEL_CPF = "2.16.76.1.3.4";
    /**
     * Shared by all instances and not thread-safe, which is why each parse below synchronizes on
     * it.
     */
    private static final DateFormat FORMATO_DATA_NASCIMENTO = new SimpleDateFormat("ddMMyyyy");
    private static final String OID_CNPJ_RESPONSAVEL_NOME = "2.16.76.1.3.2";
    private static final String OID_CPF_CEI = "2.16.76.1.3.6";
    private static final String OID_CPF_ELEITOR = "2.16.76.1.3.5";
    private static final String OID_CPF_NI = "2.16.76.1.3.1";
    private static final int[] PESOS_CPF;
    private static final int GRUPO_CNPJ = 1;
    private static final int GRUPO_CPF = 2;
    private static final int GRUPO_DATA_NASCIMENTO = 1;

 	static
 	{
 		// Strict parsing rejects impossible dates such as a 31st of February instead of rolling
 		// them into the next month.
 		FORMATO_DATA_NASCIMENTO.setLenient(false);

 		PESOS_CPF = new int[]
 		{ 11, 10, 9, 8,
 		  7, 6, 5, 4,
 		  3, 2 };
 	}

    /**
     * The type must be set before the CNPJ, CPF and birth-date lookups, because each of them
     * switches on getTipo().
     */
    public Certificado(X509CertificadoWrapper x509) {
        x509CertificadoWrapper = x509;
        this.setNumeroDeSerie(x509.getSerie());
        this.setTipo(inferirTipoCertificado(x509));
        this.setCnpj(obterCNPJDoCertificado(x509, this.getTipo()));
        this.setCpf(obterCPFDoCertificado(x509, this.getTipo()));
        this.setDataNascimento(obterDataNascimento(x509, this.getTipo()));
        this.setNome(x509.getEmitidoPara());
        this.setEmissora(x509.getEmitidoPor());
        this.setDataEmissao(x509.getDataEmissao());
        this.setDataVencimento(x509.getDataVencimento());
    }

    public String getCnpj() {
        return _cnpj;
    }

    public String getCpf() {
        return _cpf;
    }

    public Date getDataEmissao() {
        return _dataEmissao;
    }

    public Date getDataNascimento() {
        return _dataNascimento;
    }

    public Date getDataVencimento() {
        return _dataVencimento;
    }

    public String getEmissora() {
        return _emissora;
    }

    public String getNome() {
        return _nome;
    }

    public String getNumeroDeSerie() {
        return _numeroDeSerie;
    }

    public TipoCertificado getTipo() {
        return _tipo;
    }

    public void setCnpj(String cnpj) {
        _cnpj = cnpj;
    }

    public void setCpf(String cpf) {
        _cpf = cpf;
    }

    public void setDataEmissao(Date dataEmissao) {
        _dataEmissao = dataEmissao;
    }

    public void setDataNascimento(Date dataNascimento) {
        _dataNascimento = dataNascimento;
    }

    public void setDataVencimento(Date dataVencimento) {
        _dataVencimento = dataVencimento;
    }

    public void setEmissora(String emissora) {
        _emissora = emissora;
    }

    public void setNome(String nome) {
        _nome = nome;
    }

    public void setNumeroDeSerie(String numeroDeSerie) {
        _numeroDeSerie = numeroDeSerie;
    }

    public void setTipo(TipoCertificado tipo) {
        _tipo = tipo;
    }

    private TipoCertificado inferirTipoCertificado(X509CertificadoWrapper x509) {
        // Only issuers whose organization contains ICP-Brasil are classified. The CPF test runs
        // first, so a certificate passing both tests is PESSOA_FISICA, and a failed extension read
        // yields DESCONHECIDO.
        if (x509.getOrganizacaoEmissora().contains(ICP_BRASIL)) {
            try {
                if (temOIDsCPF(x509)) {
                    return TipoCertificado.PESSOA_FISICA;
                } else if (temOIDsCNPJ(x509)) {
                    return TipoCertificado.PESSOA_JURIDICA;
                }
            } catch (JSignException exc) {
                return TipoCertificado.DESCONHECIDO;
            }
        }

        return TipoCertificado.DESCONHECIDO;
    }

    private boolean temOIDsCNPJ(X509CertificadoWrapper x509)
    		throws JSignException {
        // Legal-entity type needs three things: a valid responsible-person CPF extension, a CNPJ
        // accepted by CNPJValidator and a non-empty responsible-name extension.
        return isExtensaoCPFValida(x509.getValorExtensao(OID_CNPJ_RESPONSAVEL_CPF))
        	   && isExtensaoCNPJValida(x509)
               && (x509.getValorExtensao(OID_CNPJ_RESPONSAVEL_NOME).length() > 0);
    }

    private boolean temOIDsCPF(X509CertificadoWrapper x509)
    		throws JSignException {
        // Natural-person type needs a valid holder CPF extension plus non-empty CEI and voter
        // extensions.
        return isExtensaoCPFValida(x509.getValorExtensao(OID_CPF_NI))
        	   && (x509.getValorExtensao(OID_CPF_CEI).length() > 0)
               && (x509.getValorExtensao(OID_CPF_ELEITOR).length() > 0);
    }

 	boolean isCPFValido(String cpf) {
	    // Compares the characters from index 9 onward with the two check digits computed from the
	    // first nine. Callers pass the eleven-digit group, so this is a two-character comparison.
	    return cpf.substring(9).equals(calcularDV(cpf, PESOS_CPF));
    }

    private boolean isExtensaoCNPJValida(X509CertificadoWrapper x509)
    		throws JSignException {
        return CNPJValidator.isValid(x509.getValorExtensao(OID_CNPJ_NI));
    }

    private boolean isExtensaoCPFValida(String extensao) {
        Matcher matcherCPF = PATTERN_CPF.matcher(extensao);
        // The date is checked before the check digits, and a failed match stops before any group
        // is read.
        return (matcherCPF.matches())
        	   && isDataNascimentoValida(matcherCPF.group(GRUPO_DATA_NASCIMENTO))
               && isCPFValido(matcherCPF.group(GRUPO_CPF));
    }

    /**
     * Computes both CPF check digits from the first nine digits. soma1 weighs them 10 down to 2,
     * and soma2 weighs them 11 down to 3. The second digit also adds twice the first, as the tenth
     * digit's weight is 2. For 123456789, soma1 is 210 with remainder 1, so dv1 is 0. soma2 is 255
     * with remainder 2, so dv2 is 9, giving 09.
     */
    private static String calcularDV(String entrada, int[] pesos) {
        int soma1 = 0;
        int soma2 = 0;

        int max = pesos.length - 1;
        for (int i = 0; i < max; i++) {
            // Subtracting 48, the code of the character 0, turns an ASCII digit into its numeric
            // value.
            int digito = entrada.charAt(i) - 48;
            soma1 += pesos[(i + 1)] * digito;
            soma2 += pesos[i] * digito;
        }

        int dv1 = truncar(soma1);
        int dv2 = truncar(soma2 + 2 * dv1);

        return String.valueOf(dv1) + String.valueOf(dv2);
    }

    private static int truncar(int valor) {
        // Remainders 0 and 1 would give 11 and 10, so both map to 0; any other remainder r gives
        // 11 - r.
        int dif = 11 - valor % 11;

        if (dif > 9) {
            return 0;
        }

        return dif;
    }

    private static boolean isDataNascimentoValida(String data) {
        try {
            synchronized (FORMATO_DATA_NASCIMENTO) {
                FORMATO_DATA_NASCIMENTO.parse(data);
            }
            return true;
        } catch (ParseException exc) {
        }
        return false;
    }

    /**
     * Natural-person certificates have no CNPJ; both other types try the CNPJ extension.
     */
    private String obterCNPJDoCertificado(X509CertificadoWrapper x509, TipoCertificado tipo) {
        switch (tipo) {
        case PESSOA_FISICA:
            return null;
        }
        return extrairCNPJ(x509);
    }

    private String extrairCNPJ(X509CertificadoWrapper x509) {
        try {
            // A value that does not match in full, or a failed extension read, gives null.
            Matcher matcher = PATTERN_CNPJ.matcher(x509.getValorExtensao(OID_CNPJ_NI));
            if (!matcher.matches()) {
                return null;
            }
            return matcher.group(GRUPO_CNPJ);
        } catch (JSignException exc) {
        }
        return null;
    }

    private String obterCPFDoCertificado(X509CertificadoWrapper x509, TipoCertificado tipo) {
        switch (tipo) {
            case PESSOA_FISICA:
            	return extrairCPF(x509, OID_CPF_NI);
            case PESSOA_JURIDICA:
            	return extrairCPF(x509, OID_CNPJ_RESPONSAVEL_CPF);
            // With an unknown type, the holder CPF is tried first and the responsible-person CPF
            // second; the result is null if neither matches.
            case DESCONHECIDO:

            	String cpfTitular = extrairCPF(x509, OID_CPF_NI);

            	if(cpfTitular != null)
                     return cpfTitular;

            	String cpfResponsavel = extrairCPF(x509, OID_CNPJ_RESPONSAVEL_CPF);

            	if(cpfResponsavel != null)
                     return cpfResponsavel;

            	break;
            default:
            	return null;
        }

        return null;
    }

    private String extrairCPF(X509CertificadoWrapper x509, String oid) {
        try {
            Matcher matcher = PATTERN_CPF.matcher(x509.getValorExtensao(oid));

            if (!matcher.matches()) {
                return null;
            }
            return matcher.group(GRUPO_CPF);
        } catch (JSignException exc) {
        }
        return null;
    }

    private Date obterDataNascimento(X509CertificadoWrapper x509, TipoCertificado tipo) {
        switch (tipo) {
            case PESSOA_FISICA:
            	return extrairData(x509, OID_CPF_NI);
            case PESSOA_JURIDICA:
            	return extrairData(x509, OID_CNPJ_RESPONSAVEL_CPF);
            // Same fallback order as the CPF lookup, but reading the date prefix instead of the
            // digits.
            case DESCONHECIDO:

           	    Date nascimentoTitular = extrairData(x509, OID_CPF_NI);

            	if(nascimentoTitular != null)
            		return nascimentoTitular;

            	Date nascimentoResponsavel = extrairData(x509, OID_CNPJ_RESPONSAVEL_CPF);

            	if(nascimentoResponsavel != null)
                     return nascimentoResponsavel;

        }

        return null;
    }

    private Date extrairData(X509CertificadoWrapper x509, String oid) {
        try {
            Matcher matcher = PATTERN_CPF.matcher(x509.getValorExtensao(oid));

            if (!matcher.matches()) {
                return null;
            }
            // This parse also rejects impossible dates, and a ParseException gives null just like
            // a non-matching value.
            String nascimentoString = matcher.group(GRUPO_DATA_NASCIMENTO);
            synchronized (FORMATO_DATA_NASCIMENTO) {
                return FORMATO_DATA_NASCIMENTO.parse(nascimentoString);
            }
        } catch (JSignException exc) {
        } catch (ParseException exc) {
        }
        return null;
    }

	public X509CertificadoWrapper getX509CertificadoWrapper() {
		return x509CertificadoWrapper;
	}

	public void setX509CertificadoWrapper(
			X509CertificadoWrapper x509CertificadoWrapper) {
		// Replaces only the wrapper; the fields derived from it in the constructor are not
		// recomputed.
		this.x509CertificadoWrapper = x509CertificadoWrapper;
	}
}
