package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.PolicyInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CertificatePolicies extends Extension {
	private List policyInformations = new ArrayList();

	/**
	 *  Constructs an empty extension
	 */
	public CertificatePolicies() {
		super(OIDs.certificatePolicies);
	}

	public void addPolicyInformation(PolicyInformation policyInformation) {
		policyInformations.add(policyInformation);
	}

	public boolean equals(Object obj) {
		// Equality depends only on the policy list and its order. hashCode is not overridden to
		// match.
		return obj != null && obj instanceof CertificatePolicies && policyInformations.equals(((CertificatePolicies) obj).policyInformations);
	}

	/**
	 *  Gets the extension value
	 *
	 *@return    the extension value
	 *@exception  ExtensionsException  thrown if there are no policy information
	 *      elements or if the extension cannot be encoded
	 */
	public ASN1OctetString getExtensionValue() throws ExtensionsException {
		// An empty list is refused here because the syntax needs at least one PolicyInformation.
		if (policyInformations.isEmpty()) {
			throw new ExtensionsException("No Policy Information elements");
		}
		try {
			ASN1Sequence seq = new ASN1Sequence();
			Iterator iterator = policyInformations.iterator();
			while (iterator.hasNext()) {
				PolicyInformation policyInformation = (PolicyInformation) iterator.next();
				seq.addComponent(policyInformation.toASN1Object());
			}

			byte[] b = DERCoder.encode(seq);
			return new ASN1OctetString(b);
		} catch (Exception ex) {
			// Only the text of the cause is kept, so the original exception and its stack trace
			// are lost.
			throw new ExtensionsException(ex.toString());
		}
	}

	/**
	 *  Gets the policy information
	 *
	 *@return    the list of policy information
	 */
	public List getPolicyInformations() {
		// This is a read-only view of the live list, so it reflects later additions and decodes.
		return Collections.unmodifiableList(policyInformations);
	}
	/**
	 *  Sets the extension value
	 *
	 *@param  o  extension value, encoded
	 *@exception  ExtensionsException  thrown if the extension value cannot be
	 *      decoded or has structural errors
	 */
	public void setExtensionValue(ASN1OctetString o) throws ExtensionsException {
		// The list is cleared before decoding. A decode that fails partway leaves the policies
		// added so far.
		policyInformations.clear();
		try {
			// Input is read with BER, which is more lenient than DER, while getExtensionValue
			// always writes DER.
			ASN1Sequence seq = (ASN1Sequence) BERCoder.decode(o.getValue());
			for (int i = 0; i < seq.getNumberOfComponents(); i++) {
				policyInformations.add(new PolicyInformation(seq.getComponent(i)));
			}

		} catch (Exception ex) {
			throw new ExtensionsException(ex.toString());
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CertificatePolicies").append(policyInformations);
		return buffer.toString();
	}
}
