/*
 * Holds an effective-bits count and a MAC length as a parameter tagged with the RC2 general-MAC
 * type code, passed through ckRCParamsBase.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC2_MAC_GENERAL_PARAMS extends ckRCParamsBase {
    private int    JNI_ulEffectiveBits;
    private int    JNI_ulMacLength;
    
    public ckRC2_MAC_GENERAL_PARAMS(int in_effectiveBits, int in_macLength) {
	super(ckRCParamsBase._PARAM_RC2_MAC_GENERAL);
	JNI_ulEffectiveBits = in_effectiveBits;
	JNI_ulMacLength = in_macLength;
    }
}
