/*
 * Keeps an ordered list of RecipientInfo entries and converts it to and from an ASN.1 SET OF
 * SEQUENCE, handing each element's encoding and parsing to RecipientInfo. Lookup is by position or
 * by matching IssuerAndSerialNumber.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.util.Vector;

public class RecipientInfos implements ASN1Interface{

	// Variable declation
	private Vector recipientInfos = new Vector();

	// constructors
	public RecipientInfos() {
	}
	
	public RecipientInfos(final ASN1Object asn1Object) throws ASN1Exception {
		fromASN1Object(asn1Object);
	}

	/**
	 * Copies the references into this object's own Vector; each element is cast to RecipientInfo,
	 * so any other type throws ClassCastException.
	 */
	public RecipientInfos(Vector recipientInfos) {
		int i=0;
		while (i < this.recipientInfos.size()) {
			this.recipientInfos.removeElementAt(i);
		}
		i=0;
		while (i < recipientInfos.size()) {
			this.recipientInfos.addElement((RecipientInfo)recipientInfos.elementAt(i));
			i++;
		}
	}

	// Update methods

	public void addRecipientInfo(RecipientInfo newRecipientInfo) {
		recipientInfos.addElement(newRecipientInfo);
	}
		
	public	void	fromASN1Object(final ASN1Object asn1Object) throws ASN1Exception {
		ASN1SetOf recInfos = (ASN1SetOf)asn1Object;
		int num = recInfos.getNumberOfComponents();
		int i=0;
		// Removing at index 0 without advancing i empties the list, so parsing replaces earlier
		// entries instead of appending to them.
		while (i < this.recipientInfos.size()) {
			this.recipientInfos.removeElementAt(i);
		}
		i = 0;
		while (i < num) {
			this.addRecipientInfo(new RecipientInfo(recInfos.getComponent(i)));
			i++;
		}
	}

	/* Queries  */

	public int getNumberOfRecipientInfo() {
		return(this.recipientInfos.size());
	}

	/**
	 * Returns the first entry; on an empty list elementAt throws ArrayIndexOutOfBoundsException.
	 */
	public RecipientInfo getRecipientInfo() {
		return((RecipientInfo)this.recipientInfos.elementAt(0));
	}

	/**
	 * Linear scan using IssuerAndSerialNumber.equals; the first match wins, and null means no
	 * entry matched.
	 */
	public RecipientInfo getRecipientInfo(IssuerAndSerialNumber isn) {
		int i=0;
		while (i < this.recipientInfos.size()) {
			RecipientInfo ri = (RecipientInfo)this.recipientInfos.elementAt(i);
			IssuerAndSerialNumber rIsn = ri.getIssuerAndSerialNumber();
			if (rIsn.equals(isn)) {
				return((RecipientInfo)this.recipientInfos.elementAt(i));
			}
			i++;
		}
		return(null);
	}

	public RecipientInfo[] getRecipientInfos() {
		RecipientInfo[] result = new RecipientInfo[this.recipientInfos.size()];
		int i=0;
		while (i < result.length) {
			result[i] = (RecipientInfo)this.recipientInfos.elementAt(i);
			i++;
		}
		return(result);
	}

	public void removeAllRecipientInfoObjects() {
		this.recipientInfos.removeAllElements();
	}

	/**
	 * Each entry's toASN1Object may generate its content key, so encoding can change the entries'
	 * state.
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1SetOf recInfos = new ASN1SetOf(ASN1.SEQUENCE);
		int i=0;
		while (i < recipientInfos.size()) {
			recInfos.addComponent(((RecipientInfo)recipientInfos.elementAt(i)).toASN1Object());
			i++;
		}
		return(recInfos);
	}
}
