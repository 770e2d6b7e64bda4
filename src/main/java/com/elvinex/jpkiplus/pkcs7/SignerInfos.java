package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.util.Vector;

/**
* Provides for storing, creating and parsing SignerInfo objects.
*/
public class SignerInfos implements com.elvinex.jcrypto.asn1.ASN1Interface {
    private Vector signerInfos = new Vector();

	/**
	* Instantiates a new SignerInfos object.
	*/
    public SignerInfos()
    {

    }
	/**
	* Instantiates a new SignerInfos object from an ASN1Object 
	*
	* @param asn1ObjSrc The ASN1Object source.
	*/
    public SignerInfos(ASN1Object asn1ObjSrc) throws ASN1Exception {
	this();
	fromASN1Object(asn1ObjSrc);
    }

	/**
	* Instantiates a new SignerInfos object from a Vector 
	*
	* @param infos the Vector source.
	*/

    public SignerInfos(Vector infos) {
	this();
	// The list is empty right after construction. This loop does nothing, i stays 0, and every
	// element of infos is copied by reference.
	int i = 0;
	while (i < signerInfos.size()) {
	    signerInfos.removeElementAt(i);
	}
	for (; i < infos.size(); i++) {
	    // Each element must be a SignerInfo, or a ClassCastException is thrown.
	    signerInfos.addElement((SignerInfo)infos.elementAt(i));
	}
    }

	/**
	* Sets the encrypted digest of the SignerInfo associated with the given IssuerAndSerialNumber.
	*
	* @param signerIssuerAndSerialNumber The signer IssuerAndSerialNumber associated with the encrypted digest
	* @param signature The byte array of signatures that is to be placed in this SignedInfo object
	* @return boolean true if the object was able to be added, false otherwise
	*/

    public boolean addEncryptedDigest (IssuerAndSerialNumber signerIssuerAndSerialNumber, byte[] signature) 
    {
		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo signerInfo = (SignerInfo)signerInfos.elementAt(i);
			// Matching uses reference identity, not value equality. It only finds the very
			// IssuerAndSerialNumber object held by the SignerInfo, and the first match wins.
			if (signerInfo.getIssuerAndSerialNumber() == signerIssuerAndSerialNumber) {
				signerInfo.setEncryptedDigest(signature);
				return true;
			}
		}
		return false;
    }

	/**
	* Adds in a SignerInfo object to this SignerInfos object.
	*
	* @param signerInfo The SignerInfo object that is to be added.
	*/

    public void addSignerInfo(SignerInfo signerInfo) 
    {
		signerInfos.addElement(signerInfo);
    }

	/**
	* Parses  this SignerInfos object from an ASN1Object
	*
	* @param asn1ObjSrc The ASN1Object source
	* @exception ASN1Exception Thrown if there was an error in parsing the object
	*/

    public void fromASN1Object(ASN1Object asn1ObjSrc) throws ASN1Exception {
		ASN1SetOf originalSequence = (ASN1SetOf)asn1ObjSrc;
		int numComponents = originalSequence.getNumberOfComponents();

		// Existing entries are removed before parsing. If one component fails to parse, the
		// earlier ones stay loaded and the exception propagates.
		int i = 0;
		while (i < signerInfos.size())
		    signerInfos.removeElementAt(i);

		for (i = 0; i < numComponents; i++)
			addSignerInfo(new SignerInfo(originalSequence.getComponent(i)));
    }

	/**
	* Gets the number of SignerInfo objects in this SignerInfos object
	*
	* @return int The number of SignerInfo objects in this SignerInfos object.
	*/

    public int getNumberSignerInfos() 
    {
		return signerInfos.size();
    }

	/**
	* Retrieves the first SignerInfo in this SignerInfos object.
	*
	* @return SignerInfo The first SignerInfo object in this SignerInfos object.
	*/

    public SignerInfo getSignerInfo()  
    {
		// This throws ArrayIndexOutOfBoundsException when the collection is empty.
		return (SignerInfo)signerInfos.elementAt(0);
    }

	/**
	* Retrieves the SignerInfo in this SignerInfos object associated with the IssuerAndSerialNumber
	*
	* @param signerIssuerAndSerialNumber IssuerAndSerialNumber The IssuerAndSerialNumber to search with
	* @return SignerInfo The  SignerInfo object in this SignerInfos object associated with the IssuerAndSerialNumber, and null if it is
	*	not found
	*/

    public SignerInfo getSignerInfo(IssuerAndSerialNumber signerIssuerAndSerialNumber) 
    {
		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo signerInfo = (SignerInfo)signerInfos.elementAt(i);
			// The lookup is by reference identity, so an equal but separate IssuerAndSerialNumber
			// returns null.
			if (signerInfo.getIssuerAndSerialNumber() == signerIssuerAndSerialNumber) {
				return signerInfo;
			}
		}
		return null;
    }

	/**
	* Retrieves the SignerInfo objects in this SignerInfos object.
	*
	* @return SignerInfo[] Array of SignerInfo object in this SignerInfos object.
	* @see SignerInfo
	*/

    public SignerInfo[] getSignerInfos() {
		// A new array is returned, but it holds the same SignerInfo instances.
		SignerInfo[] signerInfos1 = new SignerInfo[signerInfos.size()];
		for (int i = 0; i < signerInfos1.length; i++) {
			signerInfos1[i] = (SignerInfo)signerInfos.elementAt(i);
		}
		return signerInfos1;
    }

	/**
	* Removes all SignerInfo objects in this SignerInfos object
	*/
    public void removeAllSignerInfoObjects() {
		signerInfos.removeAllElements();
    }

	/**
	* Retrieves an ASN1Object representation of this object.
	*
	* @return ASN1Object The ASN1Object representation of this object
	* @exception ASN1Exception Thrown if there was an error in creating the ASN1Object
	*/


    public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1SetOf signersASN1Array = new ASN1SetOf(ASN1.SEQUENCE);

		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo signerInfo = (SignerInfo)signerInfos.elementAt(i);
			// Each SignerInfo keeps its parsed sequence, so re-encoding reproduces what was read.
			signersASN1Array.addComponent(signerInfo.toASN1Object());
		}
		return signersASN1Array;
    }
}
