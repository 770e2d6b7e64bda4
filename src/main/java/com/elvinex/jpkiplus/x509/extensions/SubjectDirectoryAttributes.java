package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.util.Enumeration;

/**
 * The X.509 version 3 certificate extension.<br>
 *
 * This class contains all the SubjectDirectoryAttributes data.
 */
public class SubjectDirectoryAttributes extends Extension {

    /**
     * Never null: the constructors and setAttributes always install an Attributes object.
     */
    private Attributes attributes = new Attributes();


    /**
     * Constructs a subjectDirectoryAttributes extension.<br>
     *
     * After constructing the object, call <code>setAttributes</code>
     * or <code>addAttribute</code> to add names to the subjectDirectoryAttributes.
     */
    public SubjectDirectoryAttributes() {
        super(OIDs.subjectDirectoryAttributes);
    }

    /**
     * Constructs a subjectDirectoryAttributes extension.
     * @param attributes Attributes
     */
    public SubjectDirectoryAttributes(Attributes attributes) {
        super(OIDs.subjectDirectoryAttributes);
        // The attributes are cloned, so later changes to the caller's object do not reach this
        // extension.
        setAttributes(attributes);
    }

    /**
     * Adds an attribute.
     * @param type com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier
     * @param value com.elvinex.jcrypto.asn1.ASN1Object
     */
    public void addAttribute(ASN1ObjectIdentifier type, ASN1Object value) {
        attributes.addAttribute(type, value);
    }

    /**
     * Creates and returns a copy of this object.
     * @return java.lang.Object
     */
    public Object clone() {
        // The constructor clones the attributes, so the copy shares no Attributes with this
        // object. The critical flag is not copied.
        return new SubjectDirectoryAttributes(this.attributes);
    }

    /**
     * Returns true if two instances of <code>Attributes</code>
     * are considered equal.  This means if their DER encodings
     * match.<br>
     *
     * @param o the object to compare with this instance.
     * @return boolean
     */
    public boolean equals(Object o) {
        try {
            byte[] derThis = DERCoder.encode(this.attributes);
            // A non-SubjectDirectoryAttributes argument throws ClassCastException, which is
            // caught, so equals returns false rather than throwing.
            byte[] derOther = DERCoder.encode(((SubjectDirectoryAttributes) o).getAttributes());
            // now compare...
            return Utils.cmpByteArrays(derThis, derOther);
        } catch (Exception e) {
            // Any encoding failure also counts as not equal.
            return false;
        }
    }

    /**
     * Returns the attribute type values as an Enumeration of <code>ASN1Object</code> objects.
     * @return java.util.Enumeration
     */
    public Enumeration getAttributeTypeValues() {
        return this.attributes.getAttributeTypeValues();
    }

    /**
     * Returns the attribute types as an Enumeration of ASN1ObjectIdentifier objects.
     * @return java.util.Enumeration
     */
    public Enumeration getAttributeTypes() {
        return this.attributes.getAttributeTypes();
    }

    /**
     * Returns the Attributes object.
     * @return Attributes
     */
    public Attributes getAttributes() {
        // A clone is returned, so callers cannot change this extension through it.
        return (Attributes)this.attributes.clone();
    }

    /**
     * Returns the raw data to be encoded in the encapsulating OCTET STRING from within the X.509 extension.<br>
     *
     * @return ASN1OctetString    The DER encoded value of the subjectDirectoryAttributes extension.
     * @throws com.elvinex.jpkiplus.x509.extensions.ExtensionsException The exception thrown by the method.
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        try {
            // Convert the SET OF attributes into an ASN1Sequence
            ASN1Sequence seqasn1 = new ASN1Sequence();
            // The attributes are converted from a SET OF into a SEQUENCE, keeping the component
            // order the SET OF gives.
            ASN1SetOf attASN1 = (ASN1SetOf)this.attributes.toASN1Object();
            int len = attASN1.getNumberOfComponents();
            for (int i = 0; i < len; i++) {
                seqasn1.addComponent(attASN1.getComponent(i));
            }
            // Now create the needed ASN1OctetString
            ASN1OctetString os = new ASN1OctetString(DERCoder.encode(seqasn1));
            return os;
        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the number of attributes in this class.
     * @return int
     */
    public int getNumberAttributes() {
        return this.attributes.getNumberAttributes();
    }

    /**
     * Sets the Attributes object into the subjectDirectoryAttributes extension.<br>
     * @param att  com.elvinex.jcrypto.pkcs.Attributes
     */
    public void setAttributes(Attributes att) {
        this.attributes = (Attributes)att.clone();
    }

    /**
     * Decodes the DER encoded X.509 certificate subjectDirectoryAttributes extension.<br>
     *
     * The returned value populates the structures to perform the Attributes decoding ASN1 structure.
     * <p>
     * The caller interrogates the returned object to retrieve the subjectDirectoryAttributes contents which
     * become available.<br>
     *
     * @param value    ASN1OctetString    The DER encoded value of the X.509 subjectDirectoryAttributes extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {
            // Decode the sequence of attributes.
            ASN1Sequence tmpSeq = (ASN1Sequence)DERCoder.decode(value.getValue());
            ASN1ObjectIdentifier oid;
            ASN1Sequence currtAtt = null;

            //Decode the Attributes component
            this.attributes = new Attributes();
            int i = 0;

            while ( i < tmpSeq.getNumberOfComponents() ) {
                // Each currAtt is a sequence
                currtAtt = (ASN1Sequence) tmpSeq.getComponent( i++ );
                // the sequence must not be empty
                if (currtAtt.getNumberOfComponents() == 0)
                    throw new ExtensionsException("SubjectDurectoryAttributes.setExtensionValue(),"
                        + "Invalid Attribute object");
                // Index 0 is the attribute type; index 1 must be its SET of values, of which only
                // the first value is kept.
                oid = (ASN1ObjectIdentifier) currtAtt.getComponent(0 ); // OID
                // Add to the Attributes Object
                this.attributes.addAttribute( oid, currtAtt.getComponent( 1 ).getComponent( 0 ) );
            }

        } catch(Exception e) {
            throw new ExtensionsException( e );
        }
    }

    /**
     * Returns a String readable form representation of the subjectDirectoryAttributes extension.<br>
     * 
     * @return java.lang.String
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();

        Enumeration types = this.getAttributeTypes();
        Enumeration values = this.getAttributeTypeValues();
        // The two enumerations are read in step with this count, which assumes every attribute has
        // both a type and a value.
        int numAtts= this.getNumberAttributes();

        // The return value;
        sb.append( new StringBuffer().append( "SubjectDirectoryAttributes").
                append( " (with ").append( numAtts).
                append( " components):\r\n").toString());

        for(int i = 0; i < numAtts ; i++)
        {
            sb.append( new StringBuffer().append(" Attribute ").append( i).
                    append( " type:  ").append( ((ASN1ObjectIdentifier) types.nextElement()).getDescription()).
                    append( "\r\n").toString());
            sb.append( new StringBuffer().append(" Attribute ").append( i).
                    append( " value: ").append( values.nextElement()).
                    append( "\r\n").toString());
        }   

        return sb.toString();
    }
}
