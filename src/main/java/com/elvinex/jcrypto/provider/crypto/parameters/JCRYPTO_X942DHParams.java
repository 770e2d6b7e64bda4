/*
 * Holds Diffie-Hellman domain parameters p, g, q and an optional j as an X942DHParameterSpec, and
 * converts them to and from a DER-encoded ASN.1 sequence. The spec is set directly through
 * engineInit(AlgorithmParameterSpec), or from bytes that DERCoder decodes and fromASN1Object
 * reads. Encoding runs the other way through toASN1Object, and the spec field stays null until one
 * of the init methods has run.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class JCRYPTO_X942DHParams extends AlgorithmParametersSpi implements
		ASN1Interface
{
	private X942DHParameterSpec dhParamSpec;

	protected byte[] engineGetEncoded() throws IOException
	{
		byte[] ret = null;
		try
		{
			// DERCoder calls back into toASN1Object on this instance. Any failure there, including
			// an unset spec, is rethrown as an IOException that keeps only the message.
			ret = com.elvinex.jcrypto.coders.DERCoder.encode(this);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		return ret;
	}

	protected byte[] engineGetEncoded(String format) throws IOException
	{
		// The format name is ignored, so every format yields the same DER bytes.
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException
	{
		// Matching is by exact class name, so a subclass of X942DHParameterSpec is rejected.
		if (!paramSpec.getName().equals(
				"com.elvinex.jcrypto.provider.spec.X942DHParameterSpec"))
			throw new InvalidParameterSpecException(
					"The AlgorithmParameterSpec class " + paramSpec.getName()
							+ " is not supported.");

		// The stored spec object itself is returned, or null if no spec has been set.
		return dhParamSpec;
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException
	{
		if (!(paramSpec instanceof X942DHParameterSpec))
			throw new InvalidParameterSpecException(
					"The AlgorithmParameterSpec parameter is not an instance of X942DHParameterSpec.");
		dhParamSpec = (X942DHParameterSpec) paramSpec;

	}

	protected void engineInit(byte[] params) throws IOException
	{
		try
		{
			ASN1Object asn1Params = com.elvinex.jcrypto.coders.DERCoder
					.decode(params);
			this.fromASN1Object(asn1Params);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

	protected void engineInit(byte[] params, String format) throws IOException
	{
		engineInit(params);
	}

	protected String engineToString()
	{
		String ret = "X942DH Community Parameters.";

		return ret;
	}

	public void fromASN1Object(ASN1Object o) throws ASN1Exception
	{
		ASN1Sequence asn1params = (ASN1Sequence)o;
		
		// Components are read by position as p, g, q, and a component of another type throws
		// ClassCastException.
		BigInteger p = ((ASN1Integer)asn1params.getComponent(0)).getBigIntegerValue();
		BigInteger g = ((ASN1Integer)asn1params.getComponent(1)).getBigIntegerValue();
		BigInteger q = ((ASN1Integer)asn1params.getComponent(2)).getBigIntegerValue();
		BigInteger j = null;
		// j is read only when a fourth component exists and is an integer; otherwise it stays
		// null.
		if (asn1params.getNumberOfComponents() > 3 && asn1params.getComponent(3) instanceof ASN1Integer)
			j = ((ASN1Integer)asn1params.getComponent(3)).getBigIntegerValue();
		
		// The constructor takes q before g, which is the reverse of their encoded order.
		dhParamSpec = new X942DHParameterSpec(p, q, g, j);
	}


	public ASN1Object toASN1Object() throws ASN1Exception
	{
		ASN1Sequence asn1params = new ASN1Sequence();

		try
		{
			// The written order p, g, q, then j must match the positional reads in fromASN1Object.
			asn1params.addComponent(new ASN1Integer(dhParamSpec.getP()));
			asn1params.addComponent(new ASN1Integer(dhParamSpec.getG()));
			asn1params.addComponent(new ASN1Integer(dhParamSpec.getQ()));
			// j is optional and is written only when present.
			if (dhParamSpec.getJ() != null)
				asn1params.addComponent(new ASN1Integer(dhParamSpec.getJ()));
		}
		catch (Exception e)
		{
			throw new ASN1Exception(e);
		}
		return asn1params;
	}

}
