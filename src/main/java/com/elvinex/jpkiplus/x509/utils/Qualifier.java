package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
 * A policy qualifier: its toASN1Object gives the qualifier value, and PolicyQualifierInfo puts
 * the identifier in front of it.
 */
public abstract class Qualifier implements ASN1Interface {
    private ASN1ObjectIdentifier id;

    protected Qualifier(ASN1ObjectIdentifier id) {
        this.id = id;
    }

    /**
     * Equal when of the same class with the same identifier; subclasses compare their values.
     */
    public boolean equals(Object obj) {
        // getClass is compared rather than using instanceof, so a subclass never equals its parent
        // and equals stays symmetric.
        return obj != null && obj.getClass() == getClass()
                && id.equals(((Qualifier) obj).id);
    }

    public ASN1ObjectIdentifier getId() {
        return id;
    }

    public int hashCode() {
        // Only id is hashed, which stays consistent however subclasses extend equals.
        return id.hashCode();
    }
}
