/*
 * Holds one signature's CMS bytes, its certificate, its start and end offsets, its tag and the
 * signed data. On request it parses the CMS bytes to expose the signers' signed attributes. The
 * parsed attributes are cached after the first successful call, so later changes to the signature
 * bytes are not reflected in them.
 */
package br.gov.tordetra.assinatura.entidade;

import br.gov.tordetra.assinatura.excecao.ExcecaoAssinatura;

import java.util.Hashtable;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * Entidade que contém os dados referente à assinatura.
 *
 */
public class Assinatura {

    private byte[] _bytesAssinatura;
    private Certificado _certificado;
    /**
     * End offset of the signature within the tagged byte array; the start offset below points just
     * past the tag.
     */
    private long _posicaoFim;
    private long _posicaoInicio;
    private String _tag;
    /**
     * Cache of signed attributes keyed by dotted OID string; stays null until a parse succeeds.
     */
    private Hashtable<Object,Object> dadosDoAssinante;
    private byte[] _dadoAssinado;

    public byte[] getDadoAssinado() {
		return this._dadoAssinado;
	}

	public void setDadoAssinado(byte[] dadoAssinado) {
		this._dadoAssinado = dadoAssinado;
	}

	public byte[] getBytesAssinatura() {
        return _bytesAssinatura;
    }

    public Certificado getCertificado() {
        return _certificado;
    }

    public long getPosicaoFim() {
        return _posicaoFim;
    }

    public long getPosicaoInicio() {
        return _posicaoInicio;
    }

    public String getTag() {
        return _tag;
    }

    public void setBytesAssinatura(byte[] bytesAssinatura) {
        _bytesAssinatura = bytesAssinatura;
    }

    public void setCertificado(Certificado certificado) {
        _certificado = certificado;
    }

    public void setPosicaoFim(long posicaoFim) {
        _posicaoFim = posicaoFim;
    }

    public void setPosicaoInicio(long posicaoInicio) {
        _posicaoInicio = posicaoInicio;
    }

    public void setTag(String tag) {
        _tag = tag;
    }

    @SuppressWarnings("unchecked")
	public Hashtable<Object, Object> getAtributosAssinante() throws ExcecaoAssinatura {

    	try {
    		
    		// Parsing happens only on the first call, or on the first call after a failed one.
    		if(dadosDoAssinante == null) {
    			dadosDoAssinante = new Hashtable<Object, Object>();
    			CMSSignedData sdata = new CMSSignedData(_bytesAssinatura);

    			@SuppressWarnings("rawtypes")
    			Iterator iteradorAssinantes = sdata.getSignerInfos().getSigners().iterator();

    			while(iteradorAssinantes.hasNext()) {
    				SignerInformation info = (SignerInformation) iteradorAssinantes.next();
    				// Signers without signed attributes add nothing to the table.
    				AttributeTable atributos = info.getSignedAttributes();

    				if (atributos != null) {
    					Hashtable htAtributos = atributos.toHashtable();
    					Iterator iteradorAtributos = htAtributos.keySet().iterator();

    					while (iteradorAtributos.hasNext()) {
    						ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) iteradorAtributos.next();
    						Attribute atributo = (Attribute) htAtributos.get(oid);
    						// Only the first value of each attribute is kept. If several signers
    						// carry the same OID, the last one read wins.
    						ASN1Encodable valor = atributo.getAttrValues().getObjectAt(0);
    						dadosDoAssinante.put(oid.toString(), valor);
    					}
    				}
    			}
    		}
    		return dadosDoAssinante;
    	} catch (CMSException e) {
    		// Dropping the half-filled table makes the next call parse again instead of returning
    		// partial results.
    		dadosDoAssinante = null;
    		throw new ExcecaoAssinatura("Erro recuperando dados do assinante.", e);
    	}
    }

}
