/*
 * A QCStatement whose id defaults to OIDs.oid_id_gov_subjectSignatureType and whose info is an
 * ENUMERATED value, normally one of the four SIGNATURE_TYPE constants.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.OIDs;

public class PolishQCStatement extends QCStatement {
	private  ASN1ObjectIdentifier statementId = OIDs.oid_id_gov_subjectSignatureType;
	private ASN1Enumerated statementInfo = null;
	
	public static final int SIGNATURE_TYPE_OWNERNAME = 1;
	public static final int SIGNATURE_TYPE_ENTITLED_REPRESENTATIVE = 2;
	public static final int SIGNATURE_TYPE_MEMBER_ORGANIZATION = 3;
	public static final int SIGNATURE_TYPE_PUBLIC_GOVERNMENT_AGENCY = 4;

	/**
	 * Stays -1 until the int setter runs.
	 */
	private int signatureType = -1;
	
	/**
	 * Retrieves the QCStatement's ID.
	 * @return The object identifier of this QCStatement.
	 */
	public ASN1ObjectIdentifier getStatementId() {
		return statementId;
	}

	/**
	 * Retrieves the ASN.1 object stored in this QCStatement.
	 */
	public ASN1Object getStatementInfo() {
		return statementInfo;
	}

	public void setStatementId(ASN1ObjectIdentifier oid) {
		statementId = oid;
	}

	/**
	 * Records the number and wraps it as ENUMERATED; for example,
	 * SIGNATURE_TYPE_MEMBER_ORGANIZATION stores 3 in both.
	 */
	public void setStatementInfo(int bitFlag) {
		signatureType = bitFlag;
		statementInfo = new ASN1Enumerated(bitFlag);
	}

	/**
	 * The argument must be an ASN1Enumerated, or the cast throws ClassCastException.
	 */
	public void setStatementInfo(ASN1Object a1Obj) {
		statementInfo = (ASN1Enumerated)a1Obj;
	}
}
