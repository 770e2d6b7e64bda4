/*
 * Sets up the shared RSA signature engine for SHA-1: mechanism 6 with the SHA-1 digest identifier.
 */
package com.elvinex.pkcs11.provider.signature;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;

public class JCRYPTO_PKCS11_SHA1withRSA_Signature
	extends JCRYPTO_PKCS11_Signature
{
	public JCRYPTO_PKCS11_SHA1withRSA_Signature()
		throws InstantiationException
	{
		super( 6 );
		digestAlgorithm = AlgorithmIdentifier.sha1;
	}
}
