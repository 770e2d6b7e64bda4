/*
 * Pairs a single byte with a byte array as a parameter tagged with the OAEP key-wrap type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckKEY_WRAP_SET_OAEP_PARAMS extends ckParameter {
    private byte    JNI_bBC;
    private byte[]  JNI_X;
    
    public ckKEY_WRAP_SET_OAEP_PARAMS(byte    in_bBC,
				      byte[]  in_X) {
	super (ckParameter._PARAM_KEY_WRAP_SET_OAEP);
	JNI_bBC = in_bBC;
	JNI_X   = in_X;
    }
}
