package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.utils.OIDs;

import java.math.BigInteger;

/**
 *  An implementation of the CRLNumber extension
 */

public class CRLNumber extends Extension {

	/**
	 *  The crlNumber value of this extension
	 */
	mpa_num crlNumber = null;

	/**
	 *  Constructor, sets the OID of the extension
	 */
	public CRLNumber() {
		super(OIDs.cRLNumber);
	}

	/**
	 *  Constructor, sets the OID of the extension and sets crlNumber value
	 *
	 *@param  l  the crlNumber value
	 */
	public CRLNumber(int l) {
		super(OIDs.cRLNumber);
		setCRLNumber(l);
	}

	/**
	 *  Constructor, sets the OID of the extension and sets crlNumber value
	 *
	 *@param  l  the crlNumber value
	 */
	public CRLNumber(mpa_num l) {
		super(OIDs.cRLNumber);
		setCRLNumber(l);
	}

	/**
	 *  Constructor, sets the OID of the extension and sets crlNumber value
	 *
	 *@param  l  the crlNumber value
	 *@exception  Exception  thrown if problems with conversion to mpa_num
	 */
	public CRLNumber(BigInteger l) throws Exception {
		super(OIDs.cRLNumber);
		setCRLNumber(l);
	}

	/**
	 *  Gets the crlNumber value
	 *
	 *@return    The crlNumber value
	 */
	public mpa_num getCRLNumber() {
		// The internal mpa_num is returned itself, not a copy, so a caller who changes it changes
		// this extension.
		return crlNumber;
	}

	/**
	 *  Gets the CRLNumber extension value
	 *
	 *@return    the CRLNumber extension value
	 *@exception  ExtensionsException  thrown if the crlNumber value not set,
	 *      or other problem with encoding
	 */
	public ASN1OctetString getExtensionValue() throws ExtensionsException {
		try {
			if (crlNumber == null) {
				// This exception is thrown inside the try, so the catch below wraps it inside a
				// second ExtensionsException.
				throw new ExtensionsException("CRLNumber::getExtensionValue() - cRLNumber not set, value is null.");
			}

			ASN1Integer copy = new ASN1Integer(crlNumber);
			byte[] b = DERCoder.encode(copy);
			ASN1OctetString os = new ASN1OctetString(b);
			return os;
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Sets the crlNumber value
	 *
	 *@param  l  sets the crlNumber value
	 */
	public void setCRLNumber(int l) {
		// This int overload always replaces the value. The mpa_num and BigInteger overloads ignore
		// null and keep the previous value.
		crlNumber = new mpa_num(l);
	}

	/**
	 *  Sets the crlNumber value
	 *
	 *@param  l  sets the crlNumber value
	 */
	public void setCRLNumber(mpa_num l) {
		if (l != null) {
			// A copy is stored, so later changes to the caller's mpa_num do not affect this
			// extension.
			crlNumber = l.mpa_copy();
		}
	}

	/**
	 *  Sets the crlNumber value
	 *
	 *@param  l  sets the crlNumber value
	 *@exception  Exception  thrown if problems with conversion to mpa_num
	 */
	public void setCRLNumber(BigInteger l) throws Exception {
		if (l != null) {
			crlNumber = mpa_num.convertTompa_num(l);
		}
	}

	/**
	 *  Overrides method in superclass - CRLNumber cannot be a critical
	 *  extension.
	 *
	 *@param  critical  must be 'false'
	 *@exception  ExtensionsException  thrown if the value of critical is
	 *      incorrect
	 */
	public void setCritical(boolean critical) throws ExtensionsException {
		// Only false is accepted. Nothing in this class sets critical to true.
		if (critical) {
			throw new ExtensionsException("CRLNumber::setCritical() - a cRLNumber extension can never be critical.");
		}
		this.critical = critical;
	}

	/**
	 *  Sets the CRLNumber extension value
	 *
	 *@param  o  the encoded CRLNumber extension value
	 *@exception  ExtensionsException  thrown if the encoded value could not be
	 *      decoded
	 */
	public void setExtensionValue(ASN1OctetString o) throws ExtensionsException {
		try {
			ASN1Integer i = (ASN1Integer) DERCoder.decode(o.getValue());
			// If the decoded value is not an INTEGER, the ClassCastException is wrapped as an
			// ExtensionsException.
			crlNumber = i.getValue();
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Returns the CRLNumber extension in a printable form
	 *
	 *@return    the CRLNumber extension in a printable form
	 */
	public String toString() {
		// If no value has been set, this prints "CRLNumber : null".
		return "CRLNumber : " + crlNumber;
	}
}
