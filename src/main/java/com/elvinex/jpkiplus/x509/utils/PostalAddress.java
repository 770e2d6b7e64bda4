/*
 * Holds postal address lines as Strings, encoded as a SEQUENCE of UTF8String and decoded from a
 * SEQUENCE of any ASN1String type. Lines come from addPostalAddress, from fromASN1Object, or from
 * getPostalAddress, which finds the address attribute in a Name and decodes it.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.DistinguishedName;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class PostalAddress implements ASN1Interface {

	private Vector addressLines = null;
	private int tag = 6;

	public PostalAddress() {
	}

	public void addPostalAddress(String postaladdress) throws Exception {
		if (addressLines == null)
			addressLines = new Vector();
		addressLines.addElement(postaladdress);
	}

	public void fromASN1Object(ASN1Object a1Obj) throws ASN1Exception {
		try {
			ASN1Sequence seq = (ASN1Sequence)a1Obj;
			// A new Vector replaces the earlier lines, so each decode starts from empty.
			addressLines = new Vector();
			for(int i = 0; i < seq.getNumberOfComponents(); i++)
				addressLines.addElement(((ASN1String) seq.getComponent(i)).getValue());
		} catch (Exception e) {
			throw new ExtensionsException("PostalAddress.setExtensionValue()", e);
		}
	}
	
	public Vector getPostalAddress(Name name) throws Exception {
		if (name == null)
			throw new Exception("PostalAddress.getPostalAddress(), NullPointer Exception");
		Iterator it = name.getDname().getRDNs().iterator();
		while (it.hasNext()) {
			Collection col = (Collection)it.next();
			Object obj = col.iterator().next();
			if (obj instanceof DistinguishedName.AVA)
				if ( ((DistinguishedName.AVA)obj).getOID().equals("2.5.4.16") ) {
					ASN1Object a1obj = DERCoder.decode(((DistinguishedName.AVA)obj).getData());
					fromASN1Object(a1obj);
				}
		}
		return addressLines;
	}

	public Vector getPostaladdress() throws ExtensionsException {
		return addressLines;
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Sequence seq = new ASN1Sequence();
		// Throws when no line was ever added or decoded; an empty Vector gives an empty sequence.
		if (addressLines == null)
			throw new ExtensionsException("PostalAddress is null");
		try {
			for (int i = 0; i < addressLines.size(); i++) {
				seq.addComponent(new ASN1UTF8String((String) addressLines.elementAt(i)));
			}
		} catch (Exception e) {
			throw new ExtensionsException("PostalAddress.getExtensionValue()", e);
		}
		return seq;
	}
}
