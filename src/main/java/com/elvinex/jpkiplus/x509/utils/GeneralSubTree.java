package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

/**
	A GeneralSubTree class implementation
	For the Name Contraints Extension

	GeneralSubTree ::= SEUQENCE {
		base			GeneralName,
		minimum		[0]	BaseDistance DEFAULT 0,
		maximum	   [1]	BaseDistange OPTIONAL	}
 */
public class GeneralSubTree implements ASN1Interface {

	/**
	 * Starts as an unset GeneralName, so toASN1Object throws until a base is given.
	 */
	private GeneralName	base	= new GeneralName();
	int	minimum;
	/**
	 * Field-level -1 means no maximum; toASN1Object omits [1] for it.
	 */
	int	maximum	= -1;	// -1 means there is no maximum

	/**
	 * Creates a GeneralSubTree from its ASN1Object representation
	 *
	 * @param generalSubTreeObj the input General SubTree Object.
	 *
	 * @exception ASN1Exception Thrown if an error occurs setting the field in Asn1Object form.
	*/
	public GeneralSubTree( ASN1Object generalSubTreeObj) throws ASN1Exception {
		fromASN1Object( generalSubTreeObj);
	}

	/**
	 * Constructs a default GeneralSubTree.
	*/
	public GeneralSubTree() {
	}

	/**
	 * Creates a GeneralSubTree from its ASN1Object representation.
	 *
	 * @param obj the input ASN1Object.
	 *
	 * @exception ASN1Exception Thrown if an error occurs constructing the object.
	*/
	public void fromASN1Object( ASN1Object obj) throws ASN1Exception {
		ASN1Sequence seq = (ASN1Sequence) obj;

		// base is parsed into the existing object, which is shared with anyone holding getBase().
		base.fromASN1Object( seq.getComponent( 0));

		// Defaults are set again before reading, so absent components don't keep values from an
		// earlier parse.
		minimum = 0;
		maximum = -1;
		for ( int i = 1; i < seq.getNumberOfComponents(); i++) {
			ASN1Integer bd = null;
			try {
				bd = (ASN1Integer) com.elvinex.jcrypto.coders.DERCoder.decodeImplicit( seq.getComponent( i), com.elvinex.jcrypto.asn1.ASN1.INTEGER);
			} catch( CoderException ce) {
				throw new ASN1Exception( ce);
			}

			// Components tagged other than 0 or 1 are skipped without error.
			if ( bd.taggedValue() == 0) {
				minimum = bd.getIntValue();
			} else if ( bd.taggedValue() == 1) {
				maximum = bd.getIntValue();
			}
		}
	}

	/**
	 * Gets the base GeneralName for this GeneralSubTree.
	 *
	 * @return the base GeneralName for this GeneralSubTree.
	*/
	public GeneralName getBase() {
		return base;
	}

	/**
	 * Gets the maximum bound specified where the default is -1 for this GeneralSubTree.
	 * If the default value -1 is returned, this implies that no maximum bound is specified
	 * <p>
	 * -1 means there is no maximum.
	 *
	 * @return the maximum bound, or -1 if the maximum bound is not specified..
	*/
	public int getMaximum() {
		return maximum;
	}

	/**
	 * Gets the minimum bound specified where the default is 0 for this GeneralSubTree.
	 * If the default value 0 is returned, this implies that no minimum bound is specified
	 *
	 * @return the minimum bound, or 0 if the minimum bound is not specified..
	*/
	public int getMinimum() {
		return minimum;
	}

	/**
	 * Sets the base GeneralName for this GeneralSubTree.
	 *
	 * @param base the base GeneralName for this GeneralSubTree.
	*/
	public void setBase( GeneralName base) {
		this.base = base;
	}

	/**
	 * Sets the maximum bound specified where the default is -1 for this GeneralSubTree.
	 * If the default value -1 is set, this implies that no maximum bound is specified
	 * <p>
	 * -1 means there is no maximum.
	 *
	 * @param maximum set the maximum bound, or -1 if the maximum bound is not specified.
	 *
	*/
	public void setMaximum( int maximum) {
		this.maximum = maximum;
	}

	/**
	 * Sets the minimum bound specified where the default is 0 for this GeneralSubTree.
	 * If the default value 0 is set, this implies that no minimum bound is specified
	 *
	 * @param minimum the minimum bound, or 0 if the minimum bound is not specified.
	 *
	*/
	public void setMinimum( int minimum) {
		this.minimum = minimum;
	}

	/**
	 * Gets the GeneralSubtree's ASN1Object representation.
	 *
	 * @return ASN1Object the GeneralSubTree's ASN1Object representation.
	 *
	 * @exception ASN1Exception Thrown if an error occurs constructing the object.
	*/
	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Sequence generalSubTree = new ASN1Sequence();
		generalSubTree.addComponent( base.toASN1Object());

		// minimum has DEFAULT 0, so DER requires leaving it out when it is 0.
		if ( minimum != 0) {
			generalSubTree.addComponent( new ASN1Integer( minimum));
			// The tag goes on the last added index, because the position depends on whether
			// minimum was written.
			generalSubTree.setComponentImplicit( generalSubTree.getNumberOfComponents() - 1, 0);
		}

		if ( maximum != -1) {
			generalSubTree.addComponent( new ASN1Integer( maximum));
			generalSubTree.setComponentImplicit( generalSubTree.getNumberOfComponents() - 1, 1);
		}
		return generalSubTree;
	}

	/**
	 * Gets the string representation of this GeneralSubTree.
	 *
	 * @return the string representation of this GeneralSubTree'.
	*/
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append( "GeneralSubTree[");
		buf.append( "base=").append( base);
		buf.append( ",min=").append( minimum);
		// Any negative maximum is treated as absent here, but toASN1Object encodes negatives other
		// than -1.
		if ( maximum >= 0) {
			buf.append( ",max=").append( maximum);
		}
		buf.append( ']');
		return buf.toString();
	}
}
