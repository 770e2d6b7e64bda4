package com.elvinex.jcrypto.prng;

import com.elvinex.jcrypto.provider.crypto.hash.SHA1;

/**
 * FIPS186.2 Change Notice 1 random number generator whose SHA-1
 * starts from a custom initial state.
 */
public class FIPS186_2_CN1_KR extends FIPSRandomGenerator {
    /**
     * The same five words as the standard SHA-1 starting state, only in a different order, so
     * digests differ from plain SHA-1.
     */
    private static final int[] initialState = {
	0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0, 0x67452301
    };

    public FIPS186_2_CN1_KR() {
	super(new SHA1(initialState));
    }

}
