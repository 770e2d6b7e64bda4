package com.elvinex.pkcs11.provider.signature;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;

public class JCRYPTO_PKCS11_MD5withRSA_Signature
	extends JCRYPTO_PKCS11_Signature
{
	public JCRYPTO_PKCS11_MD5withRSA_Signature()
		throws InstantiationException
	{
		// Passes 528 to the base class and names MD5 as digest identifier.
		super( 528 );
		digestAlgorithm = AlgorithmIdentifier.md5;
	}
}
