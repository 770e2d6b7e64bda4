package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption parameters (PKCS#5 PBEParameter): the salt and the iteration count,
 * encoded as SEQUENCE { salt OCTET STRING, iterationCount INTEGER }.
 */

public class PBEParameters extends AlgorithmParametersSpi {

    /**
     * Set by either engineInit; the getters read it, so it must be initialised first.
     */
    private PBEParameterSpec pbeParamSpec;

    /**
     * Returns the parameters in ASN.1 DER.
     *
     * @return the DER encoding of the PBEParameter sequence
     * @exception IOException on encoding errors
     */
    protected byte[] engineGetEncoded() throws IOException {
	try {
	    ASN1Sequence seq = new ASN1Sequence();
	    // Salt first, then the count, in the PKCS#5 order. engineInit(byte[]) reads them back as
	    // components 0 and 1.
	    seq.addComponent(new ASN1OctetString(pbeParamSpec.getSalt()));
	    seq.addComponent(new ASN1Integer(pbeParamSpec.getIterationCount()));
	    return DERCoder.encode(seq);
	} catch (Exception e) {
	    // Before any engineInit the spec is null, so encoding fails here as an IOException.
	    throw new IOException(e.getMessage());
	}
    }

    /**
     * @param format this parameter is ignored: only the DER form exists.
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
	return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
	throws InvalidParameterSpecException {
	// Accepts PBEParameterSpec and any of its supertypes, such as AlgorithmParameterSpec. The
	// stored spec itself is returned, or null before initialisation.
	if (!paramSpec.isAssignableFrom(PBEParameterSpec.class))
	    throw new InvalidParameterSpecException("The AlgorithmParameterSpec class " + paramSpec.getName() + " is not supported.");
	return pbeParamSpec;
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
	if (!(paramSpec instanceof PBEParameterSpec))
	    throw new InvalidParameterSpecException("The AlgorithmParameterSpec parameter is not an instance of PBEParameterSpec.");
	// The caller's object is stored as given, not copied.
	pbeParamSpec = (PBEParameterSpec) paramSpec;
    }

    /**
     * Imports the DER encoded PBEParameter sequence.
     *
     * @param toBeDecoded the ASN.1 DER encoded parameters
     * @exception IOException on decoding errors
     */
    protected void engineInit(byte[] toBeDecoded) throws IOException {
	try {
	    // Input that is not a sequence, or has components of other types, fails as a cast and is
	    // reported as IOException.
	    ASN1Sequence seq = (ASN1Sequence) DERCoder.decode(toBeDecoded);
	    pbeParamSpec = new PBEParameterSpec(((ASN1OctetString) seq.getComponent(0)).getValue(),
		((ASN1Integer) seq.getComponent(1)).getIntValue());
	} catch (Exception e) {
	    throw new IOException(e.getMessage());
	}
    }

    /**
     * @param decodingFormat this parameter is ignored: only the DER form is understood.
     */
    protected void engineInit(byte[] toBeDecoded, String decodingFormat) throws IOException {
	engineInit(toBeDecoded);
    }

    protected String engineToString() {
	return "PBE Parameters.";
    }
}
