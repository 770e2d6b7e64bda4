/*
 * Holds an optional semantics identifier and an optional set of registration authority names, and
 * converts them to and from an ASN.1 SEQUENCE. Decoding chooses the meaning of the first element
 * from its runtime class and treats any second element as the names. Encoding writes the
 * identifier before the names, skips whichever is absent, and throws when both are absent. The
 * object keeps and returns the references it is given.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

public class SemanticsInfo implements ASN1Interface
{
    private ASN1ObjectIdentifier semanticsIdentifier     = null;

    private GeneralNames         registrationAuthorityNames = null;

    //////////////////////////////////////////////////////////////////

    public SemanticsInfo()
    {
    }

    public SemanticsInfo(ASN1ObjectIdentifier semanticsIdentifier)
    {
        setSemanticsIdentifier(semanticsIdentifier);
    }
    
    public SemanticsInfo(GeneralNames registrationAuthorityNames)
    {
        setRegistrationAuthorityNames(registrationAuthorityNames);
    }

    //////////////////////////////////////////////////////////////////  

    public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception
    {
        // Null input raises an exception, and any other input must be an ASN1Sequence or the cast
        // fails. Fields are only ever assigned here, never cleared, so values from earlier calls
        // or constructors survive when the input lacks them.
        if (asn1Object == null)
            throw new ASN1Exception("SemanticInfo.fromASN1Object(),NullPointerException");
        int i = 0;
        ASN1Sequence idSPKI = (ASN1Sequence) asn1Object;
        
        if (idSPKI.getComponent(0) != null)
        {
        	
        	// An OID in the first position becomes the identifier. A SEQUENCE there is read as the
        	// names, which covers an encoding that leaves the identifier out.
        	if(idSPKI.getComponent(0) instanceof ASN1ObjectIdentifier ) 	{
        		this.semanticsIdentifier = (ASN1ObjectIdentifier)idSPKI.getComponent(0);
        	} 
        	else if(idSPKI.getComponent(0) instanceof ASN1Sequence )
            {
                    this.registrationAuthorityNames = new GeneralNames(
                    			idSPKI.getComponent(0));
            } 
        }
        
        // A second element is always read as the names and replaces any names already taken from
        // the first element.
        if (idSPKI.getNumberOfComponents() > 1)
        	this.registrationAuthorityNames = new GeneralNames(
        			idSPKI.getComponent(1));
        
    }

    /////////////////////////////

    public GeneralNames getRegistrationAuthorityNames()
    {
    		if (this.registrationAuthorityNames != null) 
    		{
            return this.registrationAuthorityNames;
    		}else return null;
        
    }

    /////////////////////////////

    public ASN1ObjectIdentifier getSemanticsIdentifier()
    {
        return this.semanticsIdentifier;
    }

    //////////////////////////////////////////////////////////////////

	public boolean hasRegistrationAuthorityNames() {
		// Reports true only when names have been set or decoded. They can never be cleared once
		// set, because the setter ignores null.
		if (this.registrationAuthorityNames != null) {
			return true;
		}
		return false;
	}

	public boolean hasSemanticsIdentifier() {
		if (this.getSemanticsIdentifier() != null) {
			return true;
		}
		return false;
	}
	
    /**
     * Null is ignored, so names cannot be removed through this setter, unlike
     * setSemanticsIdentifier, which accepts null.
     */
    public void setRegistrationAuthorityNames(GeneralNames registrationAuthorityNames)
    {
        if (registrationAuthorityNames != null)
        {
        	this.registrationAuthorityNames = registrationAuthorityNames;
        }
    }

    //////////////////////////////////////////////////////////////////

    public void setSemanticsIdentifier(ASN1ObjectIdentifier semanticsIdentifier)
    {
        this.semanticsIdentifier = semanticsIdentifier;
    }

    //////////////////////////////////////////////////////////////////

    public ASN1Object toASN1Object() throws ASN1Exception
    {
        ASN1Sequence idSPKI   = new ASN1Sequence();
       
        // At least one field must be set. For example, an instance built only from names encodes
        // as a one-element SEQUENCE holding those names.
        if ( (this.semanticsIdentifier == null) && (this.registrationAuthorityNames == null ) ) 
        	throw new ASN1Exception("SemanricsInfo.toASN1Object(),At least at least one of the fields " +
        			"semanticsIdentifier and nameRegistrationAuthorities must be present.");
        
        if (this.semanticsIdentifier != null) {
            
        	idSPKI.addComponent(this.semanticsIdentifier);
        }
        if (this.registrationAuthorityNames != null) {    	
        	idSPKI.addComponent(this.registrationAuthorityNames);
        }
        
        return idSPKI;
    }

    //////////////////////////////////////////////////////////////////

}
