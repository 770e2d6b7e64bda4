/*
 * Subclasses JCRYPTO_NullwithRSASignature and changes only its padding setting, to "X509", so all
 * signing and verifying is inherited.
 */
package com.elvinex.jcrypto.provider.crypto.signatures;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class JCRYPTO_NoDigestWithX509RSASignature extends JCRYPTO_NullwithRSASignature {

    public JCRYPTO_NoDigestWithX509RSASignature() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
	// This runs after the parent constructor, so it replaces any padding value that constructor
	// set.
	paddingAlgorithm = ("X509");
    }
}
