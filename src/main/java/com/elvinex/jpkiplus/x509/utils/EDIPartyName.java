package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

/*
 * This class provides a representation of the EDIPartyName choice of a GeneralName.
 *
 * EDIPartyName ::= SEQUENCE {
 * 	nameAssigner	[0]	DirectoryString OPTIONAL,
 * 	partyName		[1]	DirectoryString }
 */

public class EDIPartyName implements ASN1Interface {
	/**
	 * Optional; null means it is left out when encoding and printed as "null".
	 */
	private String		nameAssigner	= null;
	private String		partyName		= null;

	/*********************************************************************************/
	/* constructors                                                                  */
	/*********************************************************************************/

	public EDIPartyName( ASN1Object eDIObj) throws ASN1Exception {
		fromASN1Object( eDIObj);
	}

	/*
	 * Creates an EDIPartyName with a partyName only.
	 */
	public EDIPartyName( String pn) {
		partyName = pn;
	}

	public EDIPartyName( String na, String pn) {
		nameAssigner = na;
		partyName = pn;
	}

	/**
	 * Throws NullPointerException when the other object's partyName is null.
	 */
	public boolean equals(Object o) {
		if ( !( o instanceof EDIPartyName))
			return false;
		EDIPartyName npn = (EDIPartyName) o;
		// nameAssigner is optional and may be null
		boolean sameAssigner = (npn.getNameAssigner() == null) ? (getNameAssigner() == null) : npn.getNameAssigner().equals(getNameAssigner());
		if ((npn.getPartyName().equals(getPartyName())) && sameAssigner)
			return true;
		else
			return false;
	}

	/**
	 * Reads components from the last to the first; each one is explicitly tagged [0] or [1].
	 */
	public void fromASN1Object( ASN1Object eDIObj) throws ASN1Exception {
		ASN1Sequence eDIPartyName = (ASN1Sequence) eDIObj;

		/**
		  The sequence holds one or two components, as nameAssigner is optional.
		*/
		int count = eDIPartyName.getNumberOfComponents();
		while ( count != 0) {
			count--;
			ASN1Object obj = null;
			try {
				// Strips the explicit tag; the tag number is still available from taggedValue
				// below.
				obj = com.elvinex.jcrypto.coders.DERCoder.decodeExplicit( eDIPartyName.getComponent( count));
			} catch( CoderException ce) {
				throw new ASN1Exception( ce);
			}
			switch ( obj.taggedValue()) {
				// nameAssigner [0]	DirectoryString OPTIONAL,
				case 0:
					nameAssigner = new String( ((ASN1String) obj).getValue());
					break;

				// partyName [1] DirectoryString }
				case 1:
					partyName = new String( ((ASN1String) obj).getValue());
					break;
				default:
					// Any tag other than 0 or 1 makes the whole parse fail.
					throw new ASN1Exception( "EDIPartyName::fromASN1Object() - Unknown explicit tag type '" + obj.taggedValue() + "' for EDIPartyName.");
			}
		}
	}

	/*********************************************************************************/
	/* attribute accessor methods                                                    */
	/*********************************************************************************/
	/*
	 * get name assigner
	 */
	public String getNameAssigner() {
		return nameAssigner;
	}

	/*
	 * get party name
	 */
	public String getPartyName() {
		return partyName;
	}

	/*********************************************************************************/
	/* implementation of ASN1Interface                                               */
	/*********************************************************************************/
	/*
	 * get EDI party name as ASN1 object
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Sequence eDIPartyName = new ASN1Sequence();
		int count = 0;

		// The optional nameAssigner goes first, so partyName is index 0 or 1.
		if ( nameAssigner != null) {
			eDIPartyName.addComponent( ASN1String.getDirectoryString( nameAssigner));
			eDIPartyName.setComponentExplicit( count++, 0);
		}
		// partyName is required, so encoding stops here instead of producing a sequence without
		// it.
		if ( partyName == null) {
			throw new ASN1Exception( "EDIPartyName::toASN1Object() - partyName is not optional in EDIPartyName.");
		}
		eDIPartyName.addComponent( ASN1String.getDirectoryString( partyName));
		eDIPartyName.setComponentExplicit( count, 1);
		return eDIPartyName;
	}

	/*
	 * print out the formatted EDI party name
	 */
	public String toString() {
		String out = "";
		out += "  NameAssigner:     " + nameAssigner + "\r\n";
		out += "  PartyName:        " + partyName + "\r\n";
		return out;
    }
}
