/*
 * Holds DSA domain parameters p, q and g for the JCA AlgorithmParameters service and converts them
 * to and from a DER SEQUENCE of three INTEGERs. Encoding passes this object to DERCoder.encode,
 * with toASN1Object building the sequence. Decoding runs DERCoder.decode and then fromASN1Object,
 * which replaces dsaParamSpec. The format argument of both format overloads is ignored, and
 * dsaParamSpec stays null until an engineInit succeeds.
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
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class implements support for parameters used to initialise the 
 * values for verifying the DSA signatureS in the algorithm 
 * managed by the JCRYPTO Provider.
 *
 *
 */
public class JCRYPTO_DSAParams 
  extends AlgorithmParametersSpi
	implements ASN1Interface {

  private DSAParameterSpec dsaParamSpec;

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

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
    // The test is a suffix match on the class name, unlike the exact match in the DH and IV
    // parameter classes; java.security.spec.DSAParameterSpec itself passes.
    if (!paramSpec.getName().endsWith("java.security.spec.DSAParameterSpec")) {
      throw new InvalidParameterSpecException(
        "The AlgorithmParameterSpec class " + 
        paramSpec.getName() + " is not supported."
      );
    }
    return dsaParamSpec;
  }

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    if (! (paramSpec instanceof DSAParameterSpec)) {
      throw new InvalidParameterSpecException(
        "The AlgorithmParameterSpec parameter is not "+
        "an instance of DSAParameterSpec."
      );
    }
    dsaParamSpec = (DSAParameterSpec)paramSpec;
  }

  protected void engineInit(byte[] iv) throws IOException {

    ASN1Object obj;

    // Decode failures and wrong component types both reach the caller as an IOException carrying
    // the original message.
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
    return "DSA Parameters.";
  }

  public void fromASN1Object(ASN1Object obj) throws ASN1Exception {

    // p INTEGER
    // q INTEGER
    // g INTEGER

    BigInteger p, q ,g;

    // The object must be a sequence with at least three INTEGER components in the order p, q, g.
    // Components after the third are ignored, and a wrong type throws ClassCastException.
    p = ((ASN1Integer) (((ASN1Sequence) obj).getComponent(0))).getBigIntegerValue();
    q = ((ASN1Integer) (((ASN1Sequence) obj).getComponent(1))).getBigIntegerValue();
    g = ((ASN1Integer) (((ASN1Sequence) obj).getComponent(2))).getBigIntegerValue();

    dsaParamSpec = new DSAParameterSpec(p, q, g);
  }

  public ASN1Object toASN1Object() throws ASN1Exception {

    ASN1Sequence seq = new ASN1Sequence();

    // The order p, q, g here must match what fromASN1Object reads, so an encoded value decodes
    // back to the same three numbers.
    try {
      seq.addComponent(new ASN1Integer(dsaParamSpec.getP()));
      seq.addComponent(new ASN1Integer(dsaParamSpec.getQ()));
      seq.addComponent(new ASN1Integer(dsaParamSpec.getG()));
      return seq;
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  }
}
