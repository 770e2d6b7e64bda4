/*
 * Holds an ordered list of SingleResponse objects and converts it to and from ASN.1. Entries come
 * from addResponse, from addResponses (which copies another list's entries by index) or from
 * fromASN1Object, which first empties the list and then rebuilds each entry from one component of
 * a sequence. toASN1Object walks the same indexes to emit a SEQUENCE OF, so decoding and
 * re-encoding keep entry order.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.util.Vector;

/**
 *
 * This is a helper class that represents the SingleResponses substructure of a BasicResponse. 
 */
public class SingleResponses implements ASN1Interface {
    
    private Vector responses = new Vector();

    /**
     * Constructor
     */
    public SingleResponses() {}

    /**
     * Adds a SingleResponse 
     */
    public void addResponse(SingleResponse response) {
	responses.addElement(response);
    }

    /**
     * Adds a list of SingleResponses 
     */
    public void addResponses(SingleResponses singles) {
	// A null list is ignored, so callers can pass an absent list without checking.
	if (singles == null) return;
	for (int i = 0; i < singles.getNumberOfResponses(); i++)
	    addResponse(singles.getResponse(i));
    }

    public void fromASN1Object(ASN1Object object) throws ASN1Exception {
	// Clearing first makes decoding replace the contents rather than append; a null object leaves
	// the list empty.
	responses.removeAllElements();
	if (object == null)
	    return;
	ASN1Sequence list = (ASN1Sequence)object;
	for (int i = 0; i < list.getNumberOfComponents(); i++)
	    addResponse(new SingleResponse(list.getComponent(i)));
    }


    public int getNumberOfResponses() {
	return responses.size();
    }

    /**
     * Returns a single response. Note the index starts at zero
     */
    public SingleResponse getResponse(int index) {
	// Out-of-range indexes, including any index on an empty list, give null instead of throwing.
	if ((index < 0) || (index >= responses.size()))
	    return null;
	return (SingleResponse)responses.elementAt(index);
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
	// The element tag 48 is the DER tag for a constructed SEQUENCE, one per entry.
	ASN1SequenceOf list = new ASN1SequenceOf(new ASNTag(48, "SingleResponse"));
	for (int i = 0; i < getNumberOfResponses(); i++)
	    list.addComponent(getResponse(i). toASN1Object());
	return list;
    }


}
