/*
 * Holds a word size, a round count and an initialization vector as a parameter tagged with the
 * RC5-CBC type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC5_CBC_PARAMS extends ckRCParamsBase {
    private int     JNI_ulWordsize;
    private int     JNI_ulRounds;
    private byte[]  JNI_pIv;

    public ckRC5_CBC_PARAMS(int wordsize, int rounds, byte[] iv) {
	super(ckRCParamsBase._PARAM_RC5_CBC);
	JNI_ulWordsize = wordsize;
	JNI_ulRounds = rounds;
	JNI_pIv = iv;
    }
}
