/*
 * Stores KDF parameters as a KDFParameterSpec and converts them to and from a DER-encoded ASN.1
 * sequence. The outer sequence holds an inner sequence of an object identifier and a counter octet
 * string, then an optional party A info octet string, then a supplementary public info octet
 * string. Decoded bytes pass through fromASN1Object and encoding goes through toASN1Object, and
 * the spec field stays null until an init method runs.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.provider.spec.KDFParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The class <i>KDFParams</i> is used to handle parameters of a KDF.
 *
 * It is used internaly by the crypto factory.<br>
 *
 */
public class KDFParams extends AlgorithmParametersSpi implements
		ASN1Interface
{
	private KDFParameterSpec KDFParamSpec;

	protected byte[] engineGetEncoded() throws IOException
	{
		byte[] ret = null;
		try
		{
			// Failures inside toASN1Object, including an unset spec, surface here as an
			// IOException that keeps only the message.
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
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException
	{
		// Only the exact KDFParameterSpec class name passes, so subclasses are rejected.
		if (!paramSpec.getName().equals(
				"com.elvinex.jcrypto.provider.spec.KDFParameterSpec"))
			throw new InvalidParameterSpecException(
					"The AlgorithmParameterSpec class " + paramSpec.getName()
							+ " is not supported.");

		// The stored spec object itself is returned, or null before any init.
		return KDFParamSpec;
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException
	{
		if (!(paramSpec instanceof KDFParameterSpec))
			throw new InvalidParameterSpecException(
					"The AlgorithmParameterSpec parameter is not an instance of KDFParameterSpec.");
		KDFParamSpec = (KDFParameterSpec) paramSpec;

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
		String ret = "KDF Parameters.";

		return ret;
	}

	public void fromASN1Object(ASN1Object o) throws ASN1Exception
	{
		ASN1Sequence asn1params = (ASN1Sequence)o;
		int numberComponents = asn1params.getNumberOfComponents();
		byte[] partyAInfo = null;
		byte[] suppPubInfo;

		ASN1Sequence AlgoritmIdentifier = (ASN1Sequence)asn1params.getComponent(0);

		ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)AlgoritmIdentifier.getComponent(0);
		// The counter is kept as raw octets and is not converted to a number.
		byte[] counter = ((ASN1OctetString)AlgoritmIdentifier.getComponent(1)).getValue();
		
		// Whether party A info is present is decided by the component count alone. Three or more
		// components mean index 1 is party A info and index 2 is supplementary info; two
		// components mean index 1 is supplementary info. Tags are not checked.
		if (numberComponents > 2 )
		{
			partyAInfo = ((ASN1OctetString)(asn1params.getComponent(1))).getValue();
			suppPubInfo = ((ASN1OctetString)(asn1params.getComponent(2))).getValue();
		}
		else
			suppPubInfo = ((ASN1OctetString)(asn1params.getComponent(1))).getValue();
		KDFParamSpec = new KDFParameterSpec(oid, counter, partyAInfo, suppPubInfo);
	}


	public ASN1Object toASN1Object() throws ASN1Exception
	{
		try
		{
			ASN1Sequence KDFParams = new ASN1Sequence();
			ASN1Sequence oid = new ASN1Sequence();

			oid.addComponent(KDFParamSpec.getoid());
			oid.addComponent(new ASN1OctetString(KDFParamSpec.getCounter()));
			KDFParams.addComponent(oid);
			// With party A info, that value goes at index 1 under explicit tag 0 and is marked
			// optional, and supplementary info follows at index 2 under tag 2. Without it,
			// supplementary info moves to index 1 but keeps tag 2.
			if (KDFParamSpec.getPartyAInfo() != null )
			{
				KDFParams.addComponent(new ASN1OctetString(
					KDFParamSpec.getPartyAInfo()));
				KDFParams.setComponentExplicit(1,0);
				KDFParams.setComponentOptional(1, true);
				KDFParams.addComponent(new ASN1OctetString(
					KDFParamSpec.getSuppPubInfo()));
				KDFParams.setComponentExplicit(2,2);
			}
			else
			{
				KDFParams.addComponent(new ASN1OctetString(
					KDFParamSpec.getSuppPubInfo()));
				KDFParams.setComponentExplicit(1,2);
			}
			return KDFParams;

		}
		catch (ASN1Exception e)
		{
			// An ASN1Exception is rethrown unchanged so it is not wrapped twice. Other exceptions,
			// such as a NullPointerException from an unset spec, are wrapped in an ASN1Exception.
			throw e;
		}
		catch (Exception e)
		{
			throw new ASN1Exception(e);
		}
	}

}
