/*
 * Wraps a raw byte array as a parameter tagged with the byte-array type code; the no-argument
 * constructor leaves the array null.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckByteArrayParam extends ckParameter {
    private byte[]  JNI_Params;
    
    public ckByteArrayParam() {
	super (ckParameter._PARAM_ByteArray);
	JNI_Params = null;
    }

    public ckByteArrayParam(byte[] in_params) {
	super (ckParameter._PARAM_ByteArray);
	JNI_Params = in_params;
    }
}
