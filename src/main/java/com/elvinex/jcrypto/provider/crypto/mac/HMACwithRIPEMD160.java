/*
 * HMAC over the digest named RIPEMD-160, using HMAC's default 64-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HMACwithRIPEMD160 extends HMAC {
    public HMACwithRIPEMD160() {
	super("RIPEMD-160");
	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }
}
