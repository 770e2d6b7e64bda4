/*
 * Bundles a sender flag, two random byte arrays and a public-data array into one parameter tagged
 * with the KEA-derive type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckKEA_DERIVE_PARAMS extends ckParameter {
    private boolean   JNI_isSender;
    private byte[]    JNI_RandomA;
    private byte[]    JNI_RandomB;
    private byte[]    JNI_PublicData;
    
    public ckKEA_DERIVE_PARAMS(boolean  isSender,
			       byte[]   in_randomA,
			       byte[]   in_randomB,
			       byte[]   in_publicData) {
	super (ckParameter._PARAM_KEA_DERIVE);
	// The arrays are stored by reference, not copied.
	JNI_isSender   = isSender;
	JNI_RandomA    = in_randomA;
	JNI_RandomB    = in_randomB;
	JNI_PublicData = in_publicData;
    }
}
