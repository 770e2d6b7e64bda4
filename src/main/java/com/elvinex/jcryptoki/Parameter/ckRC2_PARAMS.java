/*
 * Stores one integer as a parameter tagged with the RC2 type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC2_PARAMS extends ckRCParamsBase {
    private int     JNI_Params;
    
    public ckRC2_PARAMS(int params) {
	super(ckRCParamsBase._PARAM_RC2);
	JNI_Params = params;
    }
}
