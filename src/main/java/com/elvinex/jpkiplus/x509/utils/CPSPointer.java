package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * The CPS pointer policy qualifier: the URI of the certification practice statement.
 *
 * <pre>
 *   CPSuri ::= IA5String
 * </pre>
 */
public class CPSPointer extends Qualifier {
    private String uri;

    /**
     * Creates a CPSPointer from its IA5String.
     *
     * @exception ASN1Exception if the object is not a string
     */
    public CPSPointer(ASN1Object obj) throws ASN1Exception {
        super(OIDs.id_qt_cps);
        // Throws unless the object is an ASN.1 string.
        fromASN1Object(obj);
    }

    public CPSPointer(String uri) {
        super(OIDs.id_qt_cps);
        this.uri = uri;
    }

    public boolean equals(Object obj) {
        // The URI is compared only once Qualifier.equals has held.
        return super.equals(obj) && uri.equals(((CPSPointer) obj).uri);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        if (!(obj instanceof ASN1String))
            throw new ASN1Exception("CPSPointer::fromASN1Object() - the CPS URI is not a string.");
        // Any string type is accepted here; toASN1Object always writes an IA5String.
        uri = ((ASN1String) obj).getValue();
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        return new ASN1IA5String(uri);
    }

    public String toString() {
        return "CPSPointer[" + uri + "]";
    }
}
