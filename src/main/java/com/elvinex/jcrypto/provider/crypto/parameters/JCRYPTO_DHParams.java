/*
 * Holds Diffie-Hellman parameters for the JCA AlgorithmParameters service and converts them to and
 * from a DER SEQUENCE of p, g and an optional l. Encoding hands this object to DERCoder.encode,
 * and toASN1Object builds the sequence from dhParamSpec. Decoding runs DERCoder.decode and then
 * fromASN1Object, which replaces dhParamSpec. The format strings are ignored, and dhParamSpec
 * stays null until an engineInit succeeds.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
 * This class implements support for parameters used to initialise the 
 * values for generating Diffie-Hellman keys and performing  
 * key exchanges in the algorithm managed by the JCRYPTO Provider.
 *
 *
 */
public class JCRYPTO_DHParams extends AlgorithmParametersSpi
	implements ASN1Interface
{

  private DHParameterSpec dhParamSpec;
    
  protected byte[] engineGetEncoded() throws IOException {
		byte[] encoded;

		try {
			encoded = DERCoder.encode(this);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

		return encoded;
	}
    
  protected byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}
    
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) 
        throws InvalidParameterSpecException {
    // This is an exact name match, so only DHParameterSpec itself is accepted.
    if (! paramSpec.getName().equals("javax.crypto.spec.DHParameterSpec"))
      throw new InvalidParameterSpecException("The AlgorithmParameterSpec class " + paramSpec.getName() + " is not supported.");
    return dhParamSpec;
  }
    
  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    if (! (paramSpec instanceof DHParameterSpec) )
      throw new InvalidParameterSpecException("The AlgorithmParameterSpec parameter is not an instance of DHParameterSpec.");
    dhParamSpec = (DHParameterSpec)paramSpec;
  }
    
	protected void engineInit(byte[] iv) throws IOException {
        
		ASN1Object obj;

		// Any decode or cast failure, such as a non-sequence or a non-integer component, reaches
		// the caller as an IOException with the same message.
		try {
			obj = DERCoder.decode(iv);
			fromASN1Object(obj);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

	}
    
  protected void engineInit(byte[] iv, String format) throws IOException {
    engineInit(iv);
  }
  
  protected String engineToString() {
    return "DH Community Parameters.";
  }

	public void fromASN1Object(ASN1Object obj) throws ASN1Exception
	{

		/*
   * p INTEGER
   * g INTEGER
   * l INTEGER
   */
		BigInteger p, g;
		int l = 0;

		ASN1Sequence seq = (ASN1Sequence) obj;

		p = ((ASN1Integer) seq.getComponent(0)).getBigIntegerValue();
		g = ((ASN1Integer) seq.getComponent(1)).getBigIntegerValue();

	  // Optional parameter
		if (seq.getNumberOfComponents() == 3) {
			l = ((ASN1Integer) obj.getComponent(2)).getIntValue();
			dhParamSpec = new DHParameterSpec(p, g, l);
		} else
			dhParamSpec = new DHParameterSpec(p, g);
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
        
		ASN1Sequence seq = new ASN1Sequence();

		try {
			seq.addComponent(new ASN1Integer(dhParamSpec.getP()));
			seq.addComponent(new ASN1Integer(dhParamSpec.getG()));
			// The PrivateValueLength is optional in ASN.1 form. getL() returns
			// 0 if it has not been set; then no PrivateValueLength is inserted.
			int l = 0;
			// Round trip: an l of 0 yields the two-element sequence, and an l of 160 yields three
			// elements, which fromASN1Object reads back as the same l.
			if ((l = dhParamSpec.getL()) != 0)
				seq.addComponent(new ASN1Integer(l));
			return seq;
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}
	}
}
