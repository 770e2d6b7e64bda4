/*
 * Holds a single bit-offset integer as a parameter tagged with the extract type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckEXTRACT_PARAMS extends ckParameter {
    private int JNI_ulBitFromBaseKey;
    
    public ckEXTRACT_PARAMS(int in_bitFromKey) {
	super (ckParameter._PARAM_EXTRACT);
	JNI_ulBitFromBaseKey = in_bitFromKey;
    }
}
