package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.EDIPartyName;
import com.elvinex.jpkiplus.x509.utils.GeneralNames;
import com.elvinex.jpkiplus.x509.utils.OtherName;

/**
 * This extension provides a list of alternative names which must be bound
 * to the issuer of a certificate. These names include e-mail addresses,
 * DNS names, URIs, and a host of other names, and may be used in SMTP e-mail,
 * HTTP over TLS, communications over VPN, etc.
 */
public class IssuerAltName
        extends Extension
{
    /**
     * Never null after the no-argument constructor. The GeneralNames constructor stores whatever
     * it is given, including null.
     */
    private GeneralNames generalNames = null;

    
    /**
     * Create an Issuer Alternative Name extension, but construct the
     * GeneralNames structure ready for use
     */
    public IssuerAltName()
    {
       super(OIDs.issuerAltName);
       generalNames = new GeneralNames();
    }

    /**
     * The generalNames passed into the constructor is set into the extension,
     * so use carefully!
     * @param generalNames A pre-populated GeneralNames structure
     */
    public IssuerAltName(GeneralNames generalNames)
    {
       super(OIDs.issuerAltName);
       // The caller's GeneralNames is shared, not copied, so later changes on either side show in
       // both.
       this.generalNames = generalNames;
    }

    /**
     * Add a directory name to the set provided.
     * @param dn The name to be added
     */
    public void addDirectoryName(Name dn)
    {
        // All add methods write straight into generalNames, which is the structure
        // getExtensionValue encodes.
        this.generalNames.addDirectoryName(dn);
    }

    /**
     * Add a DNS/domain name to the set.
     * @param dns The domain name
     * @throws ExtensionsException In the case the string is just a space
     */
    public void addDomainName(String dns)
            throws ExtensionsException
    {
        // Only a single space is refused. An empty string, other whitespace and null are all
        // passed on to addDNSName.
        if(!" ".equals(dns))
            this.generalNames.addDNSName(dns);
        else
            throw new ExtensionsException("SubjectAltName::"+
                                          "addDomainName(String)"+
                                          " - the parmaeter cannot be the space"+
                                          " character.");
    }

    /** Add an EDI party name to the extension
     * @param edi Holds EDI party name
     */
    public void addEDIPartyName (EDIPartyName edi) {
        generalNames.addEDIPartyName(edi);
    }


    /**
     * Add an email address to the set
     * @param email The Email address
     */
    public void addEmailAddress (String email)
    {
        this.generalNames.addRFC822Name(email);
    }

    /**
     * Add an IP address to the set
     * @param ip IP address (Doesn't have to be a proper length)
     */
    public void addIPAddress (byte[] ip)
    {
        // No length check is made here; the bytes go to GeneralNames as given.
        this.generalNames.addIPAddress(ip);
    }

    /** 
     * Adds an OtherName value to the set of names
     * @param other ASN.1 name
     */
    public void addOtherName (OtherName other) {
        generalNames.addOtherName(other);
    }

    /**
     * Adds a registered ID value to the set
     * @param registered The registered ID's OBJECT IDENTIFIER
     */
    public void addRegisteredID (ASN1ObjectIdentifier registered)
    {
        this.generalNames.addRegisteredID(registered);
    }

    /**
     * Adds a URI to the set
     * @param uri String containing the uniform resource identifier
     */
    public void addUniformResourceIdentifier (String uri)
    {
        this.generalNames.addUniformResourceIdentifier(uri);
    }

    /**
     * Get the directory names that have been entered into the extension
     * @return Name [] containing each of the names
     */
    public Name [] getDirectoryNames ()
    {
        // Each getter returns whatever the matching GeneralNames getter returns, for whichever
        // structure is current after any setExtensionValue.
        return this.generalNames.getDirectoryNames();
    }

    /**
     * Returns the domain names entered into the extension.
     * @return String [] of domain names
     */
    public String [] getDomainNames ()
    {
        return this.generalNames.getDNSNames();
    }

    /**
     * Returns the EDI party names entered into the extension
     * @return EDIPartyName [] of EDI party names
     */
    public EDIPartyName [] getEDIPartyNameNames ()
    {
        return this.generalNames.getEDIPartyNames();
    }

    /**
     * Returns the email addresses added to the extension.
     * @return String [] of all the email addresses added.
     */
    public String [] getEmailAddresses ()
    {
        return this.generalNames.getRFC822Names();
    }

    /**
     * Returns the extension as one octet string (the DER of the GeneralName<>)
     * @return The octet string containing DER of GenralName<>
     * @throws ExtensionsException Wrapping any exception thrown while encoding
     */
    public ASN1OctetString getExtensionValue()
            throws ExtensionsException
    {
        try
        {
            // The DER of the whole GeneralNames structure becomes the octet string content. Any
            // failure is wrapped through the Throwable constructor.
            byte [] result = DERCoder.encode(this.generalNames.toASN1Object());
            return new ASN1OctetString(result);
        }
        catch(Exception e)
        {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the GeneralNames structure that has been used to represent
     * the set of names in the extension
     * @return GeneralNames structure representing the underlying extension
     */
    public GeneralNames getGeneralNames() {
        // Returns the live structure, so changes to it alter the encoded extension.
        return generalNames;
    }

    /**
     * Returns the IP addresses entered into the extension
     * @return An array of byte[] containing the addresses entered
     */
    public byte[][] getIPAddresses() {
        return this.generalNames.getIPAddresses();
    }

    /** 
     * Returns the OtherName values stored in the extension
     * @return Set of OtherName values
     */
    public OtherName []getOtherNames() {
        return this.generalNames.getOtherNames();
    }

    /**
     * Get the registered IDs (The ASN.1 ObjectIdentifier)
     * that has been added to this extension.
     * @return ASN1ObjectIdentifier [] The set of object identifiers representing
     *                  each registered ID in the set.
     */
    public ASN1ObjectIdentifier [] getRegisteredIDs()
    {
        return this.generalNames.getRegisteredIDs();
    }

    /**
     * Returns the URIs added to the set
     * @return String [] containing each of the ASCII strings representing
     *                      a URI
     */
    public String[] getUniformResourceIdentifiers()
    {
        return generalNames.getUniformResourceIdentifiers();
    }


    /**
     * Decodes the octet string content and rebuilds the names from it.
     */
    public void setExtensionValue (ASN1OctetString extensionValue)
            throws ExtensionsException
    {
        try
        {
            ASN1Object asnGeneralNames = 
                    DERCoder.decode(extensionValue.getValue());
            // Replaces the structure rather than adding to it. A GeneralNames passed to the
            // constructor, or taken earlier from getGeneralNames, no longer backs this extension.
            // On failure, the previous names are kept.
            this.generalNames = new GeneralNames(asnGeneralNames);
        }
        catch(Exception e)
        {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the IssuerAltName as a String.
     *
     * @return String - The issuer alternative name as a String.
     *
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("IssuerAltName: ");
        // The text after the prefix comes entirely from GeneralNames.toString.
        sb.append(generalNames.toString());
        return(sb.toString());
    }
}// end class IssuerAltName
