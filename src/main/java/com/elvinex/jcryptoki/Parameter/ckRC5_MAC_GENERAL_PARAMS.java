/*
 * Holds a word size, a round count and a MAC length as a parameter tagged with the RC5 general-MAC
 * type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC5_MAC_GENERAL_PARAMS extends ckRCParamsBase {
    private int     JNI_ulWordsize;
    private int     JNI_ulRounds;
    private int     JNI_ulMacLength;
    
    public ckRC5_MAC_GENERAL_PARAMS(int wordsize, int rounds, int macLength) {
	super(ckRCParamsBase._PARAM_RC5_MAC_GENERAL);
	JNI_ulWordsize = wordsize;
	JNI_ulRounds = rounds;
	JNI_ulMacLength = macLength;
    }

}
