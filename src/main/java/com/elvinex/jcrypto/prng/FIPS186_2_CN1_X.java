package com.elvinex.jcrypto.prng;

import com.elvinex.jcrypto.provider.crypto.hash.SHA1;

/**
 * FIPS186.2 Change Notice 1 random number generator using the
 * standard SHA-1.
 */
public class FIPS186_2_CN1_X extends FIPSRandomGenerator {

    /**
     * Uses the standard SHA-1 starting state, unlike FIPS186_2_CN1_KR.
     */
    public FIPS186_2_CN1_X() {
	super(new SHA1());
    }

}
