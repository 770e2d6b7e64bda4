/*
 * Holds a word size and a round count as a parameter tagged with the RC5 type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC5_PARAMS extends ckRCParamsBase {
    private int JNI_ulWordsize;
    private int JNI_ulRounds;
    
    public ckRC5_PARAMS(int wordsize, int rounds) {
	super(ckRCParamsBase._PARAM_RC5);
	JNI_ulWordsize = wordsize;
	JNI_ulRounds   = rounds;
    }
}
