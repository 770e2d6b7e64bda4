package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.AccessDescription;

import java.util.Vector;

/**
 * The X.509 Subject Information Access extension.
 *
 */
public class SubjectInformationAccess extends Extension {

    private Vector    accessDescriptions;


    /**
     * Constructs a SubjectInformation Access extension.
     */
    public SubjectInformationAccess() {
        super(OIDs.kpSubjectInfoAccess);
        // Never null, so the size and loop calls below need no null check.
        accessDescriptions = new Vector();
    }


    /**
     * Adds a AccessDescription to this obect.
     * @param access AccessDescription.
     */
    public void addAccessDescription(AccessDescription access) {
        this.accessDescriptions.addElement(access);
    }

    /**
     * Returns the ASN1Object representation of the SubjectAccessInformation.
     * @return ASN1Object
     * @throws com.elvinex.jcrypto.asn1.ASN1Exception
     */
    public ASN1Object getASN1Value() throws ASN1Exception {
        ASN1Sequence seq = new ASN1Sequence();
        // Builds the same SEQUENCE as getExtensionValue, but returns it without DER encoding.
        for (int i=0; i!=this.accessDescriptions.size(); i++) {
            AccessDescription ad =
                            (AccessDescription)this.accessDescriptions.elementAt(i);
            ASN1Object obj = ad.toASN1Object();
            seq.addComponent(obj);
        }
        return seq;
    }

    /**
     * Returns the Vector of AccessDescription objects.
     * @return Vector
     */
    public Vector getAccessDescriptions() {
        // The live Vector is returned; changes to it change the encoding.
        return this.accessDescriptions;
    }

    /**
     * Returns the DER encoding of this object.
     * @return ASN1OctetString    The DER encoded value of the subjectInfoAccess extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        try {
            ASN1Sequence seq = new ASN1Sequence();
            for (int i=0; i!=this.accessDescriptions.size(); i++) {
                AccessDescription ad =
                                (AccessDescription)this.accessDescriptions.elementAt(i);
                ASN1Object obj = ad.toASN1Object();
                seq.addComponent(obj);
            }
            return new ASN1OctetString(DERCoder.encode(seq));
        } catch(CoderException e) {
            throw new ExtensionsException(e);
        } catch(ASN1Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the number of AccessDescription objects in this object.
     * @return int The number of access descriptions.
     */
    public int getNumberAccessDescription() {
        return this.accessDescriptions.size();
    }

    /**
     * The critical flag is ignored for the subjectInformationAccess extension.
     * @param critical The critical flag.
     * @throws ExtensionsException The thrown exception.
     */
    public void setCritical(boolean critical) throws ExtensionsException {

    }

    /**
     * Constructs this object out of the DER encoding found in the X509 extension. <br>
     * @param value ASN1OctetString  The DER encoding of the subjectInfoAccess extension.
     * @throws ExtensionsException
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {
            ASN1Sequence seq = (ASN1Sequence)DERCoder.decode(value.getValue());
            int size = seq.getNumberOfComponents();
            // Decoded descriptions are added to those already present rather than replacing them,
            // so calling this twice duplicates entries.
            for (int i=0; i<size; i++) {
                AccessDescription ad = new AccessDescription();
                ad.fromASN1Object(seq.getComponent(i));
                this.addAccessDescription(ad);
            }
        } catch(CoderException e) {
            throw new ExtensionsException(e);
        } catch(ASN1Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns a String readable form representation of the subjectInfoAccess extension.
     * @return String.
     */
    public String toString() {
        // The return value;
        StringBuffer sb = new StringBuffer();
        sb.append( "SubjectInformationAccess[");
        for (int i=0; i<this.accessDescriptions.size(); i++) {
           if (i > 0) sb.append(",");
           sb.append( this.accessDescriptions.elementAt(i));
        }
        sb.append(']');
        return sb.toString();
    }
}
