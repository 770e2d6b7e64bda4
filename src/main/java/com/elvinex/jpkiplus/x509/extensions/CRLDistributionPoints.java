package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.DistributionPoint;
import com.elvinex.jpkiplus.x509.utils.GeneralNames;
import com.elvinex.jpkiplus.x509.utils.ReasonFlags;
import com.elvinex.jpkiplus.x509.utils.RelativeDistinguishedName;

import java.util.Vector;

/**
 *  An implementation of the CRLDistributionPoints extension from X.509v3
 *  <pre>
 *  CRLDistributionPoints ::= SEQUENCE  SIZE (1..MAX) OF DistributionPoint

       DistributionPoint ::= SEQUENCE {
            distributionPoint       [0]     DistributionPointName OPTIONAL,
            reasons                 [1]     ReasonFlags OPTIONAL,
            cRLIssuer               [2]     GeneralNames OPTIONAL }

       DistributionPointName ::= CHOICE {
            fullName                [0]     GeneralNames,
            nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }

       ReasonFlags ::= BIT STRING {
            unused                  (0),
            keyCompromise           (1),
            cACompromise            (2),
            affiliationChanged      (3),
            superseded              (4),
            cessationOfOperation    (5),
            certificateHold         (6) }
 *  </pre>
 */

public class CRLDistributionPoints extends Extension {
	/**
	 * Elements are kept in insertion order, which is also the order they are encoded in and the
	 * index every getter takes.
	 */
	private Vector distributionPoints = new Vector();

	/**
	 *  Constructs an empty extension
	 */
	public CRLDistributionPoints() {
		super(OIDs.cRLDistributionPoints);
	}

	/**
	 *  Constructs the extension and adds one DistributionPoint
	 *
	 *@param  dp  DistributionPoint to add
	 */
	public CRLDistributionPoints(DistributionPoint dp) {
		super(OIDs.cRLDistributionPoints);
		// Null is not rejected here; a null element would only fail later, when encoding or in the
		// indexed getters.
		distributionPoints.addElement(dp);
	}

	/**
	 *  Adds a DistributionPoint
	 *
	 *@param  dp  DistributionPoint to add
	 */
	public void addDistributionPoint(DistributionPoint dp) {
		distributionPoints.addElement(dp);
	}

	/**
	 *  Gets the CRLIssuerName for a particular CRL Distribution Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the GeneralNames object, or null if not set
	 */
	public GeneralNames getCRLIssuerName(int i) {
		// The indexed getters take the index straight to Vector.elementAt, so an index outside
		// 0..getSize()-1 throws ArrayIndexOutOfBoundsException rather than returning null.
		return ((DistributionPoint) distributionPoints.elementAt(i)).getCRLIssuerName();
	}

	/**
	 *  Gets the getDistributionPointDistinguishedName for a particular CRL Distribution Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the RelativeDistinguishedName object, or null if not set
	 */
	public RelativeDistinguishedName getDistributionPointDistinguishedName(int i) {
		return ((DistributionPoint) distributionPoints.elementAt(i)).getDistributionPointDistinguishedName();
	}

	/**
	 *  Gets the DistributionPointName for a particular CRL Distribution Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the GeneralNames object, or null if not set
	 */
	public GeneralNames getDistributionPointName(int i) {
		return ((DistributionPoint) distributionPoints.elementAt(i)).getDistributionPointName();
	}

	/**
	 *  Gets all the DistributionPoints
	 *
	 *@return    all the DistributionPoints
	 */
	public DistributionPoint[] getDistributionPoints() {
		// The returned array is new, so resizing it does not touch this extension, but its
		// elements are the same objects that are stored here.
		int size = distributionPoints.size();
		DistributionPoint dps[] = new DistributionPoint[size];

		for (int i = 0; i < size; ++i) {
			dps[i] = (DistributionPoint) distributionPoints.elementAt(i);
		}
		return dps;
	}

	/**
	 *  Gets the extension value
	 *
	 *@return    the extension value
	 *@exception  ExtensionsException  thrown if the extension cannot be
	 *      encoded
	 */
	public ASN1OctetString getExtensionValue() throws ExtensionsException {
		// With no distribution points an empty SEQUENCE is encoded, even though the syntax
		// requires at least one element.
		ASN1Sequence seq = new ASN1Sequence();

		int size = distributionPoints.size();
		try {
			for (int i = 0; i < size; ++i) {
				DistributionPoint dp = (DistributionPoint) distributionPoints.elementAt(i);
				seq.addComponent(dp);
			}
			byte[] b = DERCoder.encode(seq);
			ASN1OctetString os = new ASN1OctetString(b);
			return os;
		} catch (Exception e) {
			// Any encoding failure, including a null element, comes back wrapped as an
			// ExtensionsException.
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Gets the Name (as a jpkiplus Name object) for a particular CRL Distribution
	 *  Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the distribution point Name
	 *@exception  ExtensionsException  thrown when no Name is available
	 */
	public Name getName(int i) throws ExtensionsException {
		return ((DistributionPoint) distributionPoints.elementAt(i)).getName();
	}

	/**
	 *  Gets the ReasonFlags for a particular CRL Distribution Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the ReasonFlags object, or null if not set
	 */
	public ReasonFlags getReasonFlags(int i) {
		return ((DistributionPoint) distributionPoints.elementAt(i)).getReasonFlags();
	}

	/**
	 *  Returns the number of DistributionPoints
	 *
	 *@return    number of DistributionPoints
	 */
	public int getSize() {
		return distributionPoints.size();
	}

	/**
	 *  Gets the URI (as a string) for a particular CRL Distribution Point
	 *
	 *@param  i  index of DistributionPoint (ie. starting at 0)
	 *@return    the distribution point URI, or null if the index is past the end
	 *@exception  ExtensionsException  thrown when no URI is available
	 */
	public String getURI(int i) throws ExtensionsException {
		// Only this getter returns null for an index past the end. A negative index still reaches
		// elementAt and throws.
		if (i >= distributionPoints.size()) {
			return null;
		}
		// By this point size() is greater than i, so this check cannot be true for any
		// non-negative i.
		if (distributionPoints.size() == 0) {
			return null;
		}
		return ((DistributionPoint) distributionPoints.elementAt(i)).getURI();
	}

	/**
	 *  Sets the extension value
	 *
	 *@param  o  the extension value
	 *@exception  ExtensionsException  thrown if the extension value is not
	 *      a valid CRLDistributionPoints ASN.1 SEQUENCE
	 */
	public void setExtensionValue(ASN1OctetString o) throws ExtensionsException {
		try {
			byte[] content = o.getValue();
			// The old list is replaced before decoding starts. If a DistributionPoint fails to
			// parse, the elements read up to that point stay in place when the exception is
			// thrown.
			distributionPoints = new Vector();

			byte[] temp = null;
			int index = 0;
			// read components until the coder reports there are no more
			while (index > -1) {
				temp = null;
				try {
					// The index goes up even when the call throws. The loop ends only through the
					// CoderException, which is taken to mean there are no more components.
					temp = DERCoder.getComponent(content, index++);
				} catch (CoderException ce) {
					index = -1;
				}
				if (index > -1) {
					// A DistributionPoint that cannot be parsed is not caught by the inner catch,
					// so it aborts the whole decode.
					distributionPoints.addElement(new DistributionPoint(temp));
				}
			}
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Returns the extension in a printable form
	 *
	 *@return    this extension in a printable form
	 */
	public String toString() {
		String s = "";

		s = "CRLDistributionPoints: \n";
		for (int i = 0; i < distributionPoints.size(); i++) {
			// The header line ends with "\n", but each entry ends with "\r\n".
			s += " CRL Distribution Point " + i + "\r\n";
			s += distributionPoints.elementAt(i).toString() + "\r\n";
		}

		return s;
	}
}
