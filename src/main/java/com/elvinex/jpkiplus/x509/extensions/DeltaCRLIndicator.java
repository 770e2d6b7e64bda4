package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.utils.OIDs;

import java.math.BigInteger;

/**
 *  An implementation of the DeltaCRLIndicator extension
 */

public class DeltaCRLIndicator extends Extension {

	/**
	 *  The deltaCRLIndicator value of this extension
	 */
	mpa_num indicator = null;

	/**
	 *  Constructor, sets the OID of the extension
	 */
	public DeltaCRLIndicator() {
		super(OIDs.deltaCRLIndicator);
		// Every constructor forces critical to true, because this extension is only allowed to be
		// critical.
		critical = true;
	}

	/**
	 *  Constructor, sets the OID of the extension and sets deltaCRLIndicator value
	 *
	 *@param  l  the deltaCRLIndicator value
	 */
	public DeltaCRLIndicator(int l) {
		super(OIDs.deltaCRLIndicator);
		setDeltaCRLIndicator(l);
		// critical is assigned directly, not through setCritical, so the checked override is not
		// called here.
		critical = true;
	}

	/**
	 *  Constructor, sets the OID of the extension and sets deltaCRLIndicator value
	 *
	 *@param  l  the deltaCRLIndicator value
	 */
	public DeltaCRLIndicator(mpa_num l) {
		super(OIDs.deltaCRLIndicator);
		setDeltaCRLIndicator(l);
		critical = true;
	}

	/**
	 *  Constructor, sets the OID of the extension and sets deltaCRLIndicator value
	 *
	 *@param  l  the deltaCRLIndicator value
	 *@exception  Exception  thrown if problems with conversion to mpa_num
	 */
	public DeltaCRLIndicator(BigInteger l)
		 throws Exception {
		super(OIDs.deltaCRLIndicator);
		setDeltaCRLIndicator(l);
		critical = true;
	}

	/**
	 *  Gets the deltaCRLIndicator value
	 *
	 *@return    The deltaCRLIndicator value
	 */
	public mpa_num getDeltaCRLIndicator() {
		// The internal mpa_num is returned itself, not a copy.
		return indicator;
	}

	/**
	 *  Gets the DeltaCRLIndicator extension value
	 *
	 *@return    the DeltaCRLIndicator extension value
	 *@exception  ExtensionsException  thrown if the deltaCRLIndicator value not
	 *      set, or other problem with encoding
	 */
	public ASN1OctetString getExtensionValue()
		 throws ExtensionsException {
		try {
			if (indicator == null) {
				// Thrown inside the try, so the catch below wraps it again.
				throw new ExtensionsException("DeltaCRLIndicator::getExtensionValue() - deltaCRLIndicator not set, value is null.");
			}

			ASN1Integer copy = new ASN1Integer(indicator);
			byte[] b = DERCoder.encode(copy);
			ASN1OctetString os = new ASN1OctetString(b);
			return os;
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Overrides method in superclass - DeltaCRLIndicator cannot be a non-critical
	 *  extension.
	 *
	 *@param  critical  must be 'true'
	 *@exception  ExtensionsException  thrown if the value of critical is
	 *      incorrect
	 */
	public void setCritical(boolean critical)
		 throws ExtensionsException {
		// Only true is accepted, which matches what the constructors set.
		if (!critical) {
			throw new ExtensionsException("DeltaCRLIndicator::setCritical() - a deltaCRLIndicator extension can never be non-critical.");
		}
		this.critical = critical;
	}

	/**
	 *  Sets the deltaCRLIndicator value
	 *
	 *@param  l  sets the deltaCRLIndicator value
	 */
	public void setDeltaCRLIndicator(int l) {
		indicator = new mpa_num(l);
	}

	/**
	 *  Sets the deltaCRLIndicator value
	 *
	 *@param  l  sets the deltaCRLIndicator value
	 */
	public void setDeltaCRLIndicator(mpa_num l) {
		if (l != null) {
			// A copy is stored, so later changes to the caller's object do not reach this
			// extension.
			indicator = l.mpa_copy();
		}
	}

	/**
	 *  Sets the deltaCRLIndicator value
	 *
	 *@param  l  sets the deltaCRLIndicator value
	 *@exception  Exception  thrown if problems with conversion to mpa_num
	 */
	public void setDeltaCRLIndicator(BigInteger l)
		 throws Exception {
		// Unlike setCRLNumber, this BigInteger overload has no null check, so null goes straight
		// to convertTompa_num.
		indicator = mpa_num.convertTompa_num(l);
	}

	/**
	 *  Sets the DeltaCRLIndicator extension value
	 *
	 *@param  o  the encoded DeltaCRLIndicator extension value
	 *@exception  ExtensionsException  thrown if the encoded value could not be
	 *      decoded
	 */
	public void setExtensionValue(ASN1OctetString o)
		 throws ExtensionsException {
		try {
			ASN1Integer i = (ASN1Integer) DERCoder.decode(o.getValue());
			// If the decoded value is not an INTEGER, the ClassCastException is not a
			// CoderException but is still caught and wrapped here.
			indicator = i.getValue();
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Returns the DeltaCRLIndicator extension in a printable form
	 *
	 *@return    the DeltaCRLIndicator extension in a printable form
	 */
	public String toString() {
		return "DeltaCRLIndicator : " + indicator;
	}
}
