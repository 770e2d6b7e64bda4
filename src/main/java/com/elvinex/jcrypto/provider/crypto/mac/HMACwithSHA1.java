/*
 * HMAC over SHA-1, using HMAC's default 64-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HMACwithSHA1 extends HMAC{
	public HMACwithSHA1() {
		super("SHA-1");
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
	}
}
