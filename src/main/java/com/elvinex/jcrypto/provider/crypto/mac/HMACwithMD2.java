/*
 * HMAC over MD2 with a 16-byte key block, set after the superclass constructor runs.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

public class HMACwithMD2 extends HMAC {
	    
	    public HMACwithMD2() {
		    super("MD2");
		    JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
		    blockSize = 16;
	    }
}
