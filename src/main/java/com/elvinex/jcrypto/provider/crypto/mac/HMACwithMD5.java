/*
 * HMAC over MD5, using HMAC's default 64-byte key block.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HMACwithMD5 extends HMAC {
    public HMACwithMD5() {
	super("MD5");
	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }
}
