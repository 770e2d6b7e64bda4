package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.AuthorityInformationAccess;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

/**
 * This is an extension that you can place in a OCSP request that will specify a OCSP service locator.
 * <p>
 * The extension contains the issuer's name and an x509 Authority Information Access extension with one
 * or more locations that describe where the OCSP server locator entry exists. 
 * Each Authority Information Access Location entry should have an accessMethod of id-ad-ocsp.
 * <p>
 * The definition of ServiceLocator is
 * <p>
 * <pre>
 *
 * ServiceLocator ::= SEQUENCE {
 *   issuer Name, locator AuthorityInfoAccessSyntax OPTIONAL }
 *
 * </pre>
 */

public class ServiceLocator extends Extension {

    /**
     * issuer is required in the encoding; locator is optional.
     */
    private Name issuer;

    private AuthorityInformationAccess locator;

    /**
     * Constructor of an empty Service Locator
     */
    public ServiceLocator() {
	super(OIDs.id_pkix_ocsp_service_locator);
    }

    /**
     * Constructor of a valid Service Locator.
     * <p>
     * If the locator is missing, it should be set to null.
     *
     * @param issuer  The name of the CRL issuer.
     * @param locator The Authority Information Access extension that describes the server location.
     *                Can be null.
     */
    public ServiceLocator(Name issuer, AuthorityInformationAccess locator) {
	this();
	this.issuer = issuer;
	this.locator = locator;
    }

    /**
     * Get the value of the Service Locator extension.
     *
     * @return The extension value in the OCTET STRING.
     * @throws ExtensionsException If the extension value can not be encoded.
     */
    public ASN1OctetString getExtensionValue() 
    throws ExtensionsException {
	try {
	    ASN1Sequence serviceLocatorSequence = new ASN1Sequence();
	    // A missing issuer is replaced by an empty Name and stored in the field. This means the
	    // mandatory issuer component is always written.
	    if (issuer == null) {
		issuer = new Name();
	    }
	    serviceLocatorSequence.addComponent(issuer.toASN1Object());
	    // The optional locator is appended only when set, which keeps issuer at position 0.
	    if (locator != null) {
		serviceLocatorSequence.addComponent(locator.toASN1Object());
	    }
	    return (new ASN1OctetString(DERCoder.encode(serviceLocatorSequence)));
	} catch (Exception ex) {
	    throw new ExtensionsException("ServiceLocator::getExtensionValue()", ex);
	}
    }

    /**
     * Get the issuer of the CRL issuer whose CRL entries exist on this server.
     *
     * @return The name of the CRL issuer.
     */
    public Name getIssuer() {
	return issuer;
    }

    /**
     * Get the authority information access extension that describes where the server locator entries
     * can be found.
     *
     * @return The Authority Information Access extension, or null if it is missing.
     */
    public AuthorityInformationAccess getLocator() {
	return locator;
    }

    /**
     * Sets an extension's value from an ASN1OctetString object.
     *
     * @param octets The ASN.1 encoded string.
     * @throws ExtensionsException If the extension can not be updated.
     */
    public void setExtensionValue(ASN1OctetString octets) 
    throws ExtensionsException {
	// Component 0 is always read as the issuer, and a second component means a locator is present.
	// A null argument or an undecodable value ends in ExtensionsException.
	try {
	    ASN1Sequence seq = (ASN1Sequence) DERCoder.decode(octets.getValue());
	    // An existing Name is reused and decoded into in place, so a Name shared with a caller is
	    // changed too.
	    if (issuer == null) {
		issuer = new Name();
	    }
	    issuer.fromASN1Object(seq.getComponent(0));
	    // Reset first, so input without a second component clears any earlier locator.
	    locator = null;
	    if (seq.getNumberOfComponents() > 1) {
		locator = (AuthorityInformationAccess) Extension.fromASN1Object(seq.getComponent(1));
	    }
	} catch (Exception ex) {
	    throw new ExtensionsException("ServiceLocator::setExtensionValue(ASN1OctetString)", ex);
	}
    }

    /**
     * Set the issuer name of the CRL entries.
     *
     * @param issuer The CRL issuer name.
     */
    public void setIssuer(Name issuer) {
	this.issuer = issuer;
    }

    /**
     * Set the location of the server locator entries.
     *
     * @param locator The Authority Information Access extension that describes the server entries.
     */
    public void setLocator(AuthorityInformationAccess locator) {
	this.locator = locator;
    }

}
