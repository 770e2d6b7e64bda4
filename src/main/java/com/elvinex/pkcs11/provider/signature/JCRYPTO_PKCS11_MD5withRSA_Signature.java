package com.elvinex.pkcs11.provider.signature;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;

public class JCRYPTO_PKCS11_MD5withRSA_Signature
	extends JCRYPTO_PKCS11_Signature
{
	public JCRYPTO_PKCS11_MD5withRSA_Signature()
		throws InstantiationException
	{
		// Passes CKM_MD5_RSA_PKCS (5), as SHA1withRSA passes CKM_SHA1_RSA_PKCS (6), and names MD5
		// as digest identifier.
		super( 5 );
		digestAlgorithm = AlgorithmIdentifier.md5;
	}
}
