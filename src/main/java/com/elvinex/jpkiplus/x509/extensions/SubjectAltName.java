package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.EDIPartyName;
import com.elvinex.jpkiplus.x509.utils.GeneralNames;
import com.elvinex.jpkiplus.x509.utils.OtherName;

/**
 * The X.509 version 3 certificate subjectAltName extension.<br>
 *
 * This class contains all the SubjectAltName data.
 */
public class SubjectAltName extends Extension {

    // GeneralNames implements the <code>ASN1Composite</code> interface to perform
    // the encoding of the GeneralNames ASN1 structure.
    private GeneralNames generalNames = null;


    /**
     * Constructs a subjectAltName extension.<br>
     *
     * After constructing the object, call <code>addNameType</code>
     * to add names to the subjectAltName.
     */
    public SubjectAltName() {
        super(OIDs.subjectAltName);

        // Starts empty; getExtensionValue then encodes an empty GeneralNames.
        this.generalNames = new GeneralNames();
    }

     /**
     * Constructs a subjectAltName extension.
     * @param general GeneralNames.
     */
    public SubjectAltName( GeneralNames general) {
        super(OIDs.subjectAltName);
        // The GeneralNames passed in is used directly, so later additions through either reference
        // are shared.
        this.generalNames = general;
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as a <B>directoryName</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  com.elvinex.jpkiplus.x509.Name
     */
    public void addDirectoryName(Name alternativename) {

        generalNames.addDirectoryName ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as a <B>dNSName</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  java.lang.String
     * @throws ExtensionsException
     */
    public void addDomainName(String alternativename) throws ExtensionsException {

        // Only a single space is refused; the string is passed on unchanged otherwise, including
        // an empty one.
        if ( !" ".equals( alternativename ) )
            generalNames.addDNSName ( alternativename );
        else
            throw new ExtensionsException( "SubjectAltName::addDomainName(String) - the parmaeter cannot be the space character.");
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as an <B>ediPartyName</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  com.elvinex.jpkiplus.x509.utils.EDIPartyName
     */
    public void addEDIPartyName(EDIPartyName alternativename) {
        generalNames.addEDIPartyName ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as an <B>rfc822Name</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  java.lang.String
     */
    public void addEmailAddress(String alternativename) {

        generalNames.addRFC822Name ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as an <B>ipAddress</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename   byte[]
     */
    public void addIPAddress(byte alternativename[]) {

        generalNames.addIPAddress ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as an <B>otherName</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  com.elvinex.jpkiplus.x509.utils.OtherName
     */
    public void addOtherName(OtherName alternativename) {

        generalNames.addOtherName ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as a <B>registeredID</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier
     */
    public void addRegisteredID(ASN1ObjectIdentifier alternativename) {

        generalNames.addRegisteredID ( alternativename );
    }

    /**
     * Adds an alternative name into the <code>GeneralNames</code> structure
     * of the <code>SubjectAltName</code>.<br>
     *
     * The name is added as a <B>uniformResourceIdentifier</B> to the <code>GeneralNames</code> sequence of names.
     *
     * @param alternativename  java.lang.String
     */
    public void addUniformResourceIdentifier(String alternativename) {

        generalNames.addUniformResourceIdentifier ( alternativename );
    }

    /**
     * Returns an array of the directory names in this object.
     * @return Name[]
     */
    public Name[] getDirectoryNames() {

        return generalNames.getDirectoryNames ();
    }

    /**
     * Returns an array of the domain names.
     * @return String[]
     */
    public String[] getDomainNames() {

        return generalNames.getDNSNames ();
    }

    /**
     * Returns an array of EDIPartyNames.
     * @return EDIPartyName[]
     */
    public EDIPartyName[] getEDIPartyNameNames() {

        return generalNames.getEDIPartyNames ();
    }

    /**
     * Returns an array of the e-mail addresses.
     * @return String[]
     */
    public String[] getEmailAddresses() {

        return generalNames.getRFC822Names ();
    }

    /**
     * Returns the raw data to be encoded in the encapsulating OCTET STRING from within the X.509 extension.<br>
     *
     * The subjectAltName extension consists of one field containing the following:<br>
     * subjectAltName - [SEQUENCE of GeneralName] OPTIONAL<br>
     * @return ASN1OctetString    The DER encoded value of the subjectAltName extension.
     * @throws com.elvinex.jpkiplus.x509.extensions.ExtensionsException The exception thrown by the method.
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        byte decodedResult[];

        try {
            ASN1OctetString answer = null;
            decodedResult = DERCoder.encode( generalNames );

            answer = new ASN1OctetString( decodedResult );

            return answer;

        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the GeneralNames data within the SubjectAltName.
     * @return com.elvinex.jpkiplus.x509.utils.GeneralNames
     */
    public GeneralNames getGeneralNames() {

        // The live GeneralNames is returned, so names added through it appear in this extension's
        // encoding.
        return generalNames;
    }

    /**
     * Returns an array of the IP addresses.
     * @return byte[][]
     */
    public byte[][] getIPAddresses() {

        return generalNames.getIPAddresses ();
    }

    /**
     * Returns an array of OtherName objects.
     * @return OtherName[]
     */
    public OtherName[] getOtherNames() {

        return generalNames.getOtherNames ();
    }

    /**
     * Returns an array of ASN1ObjectIdentifier objects.
     * @return ASN1ObjectIdentifier[]
     */
    public ASN1ObjectIdentifier[] getRegisteredIDs() {

        return generalNames.getRegisteredIDs ();
    }

    /**
     * Returns an array of the uniform resource identifiers.
     * @return String[]
     */
    public String[] getUniformResourceIdentifiers() {

        return generalNames.getUniformResourceIdentifiers ();
    }

    /**
     * Decodes the DER encoded X.509 subjectAltName extension.<br>
     *
     * The returned value populates the structures to perform the GeneralName decoding ASN1 structure.
     * <p>
     * The caller interrogates the returned object to retrieve any of the alternative name contents which<br>
     * become available.<br>
     *
     * @param value    ASN1OctetString    The DER encoded value of the subjectAltName extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {

            // The old names are replaced only when decoding succeeds; on failure the previous
            // GeneralNames is kept.
            generalNames = new GeneralNames( DERCoder.decode( value.getValue() ));

        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns a String readable form representation of the subjectAltName extension.<br>
     * 
     * @return java.lang.String
     */
    public String toString() {
        // The return value;
        String returnedValue = "SubjectAltName: ";

        returnedValue += generalNames.toString ();

        return returnedValue;
    }

}
