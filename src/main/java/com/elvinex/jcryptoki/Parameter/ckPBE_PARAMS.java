/*
 * Gathers an initialization vector, a password string, a salt and an iteration count into one
 * parameter tagged with the PBE type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckPBE_PARAMS extends ckParameter {
    private byte[]  JNI_InitVector;
    private String  JNI_Password;
    private byte[]  JNI_Salt;
    private int     JNI_Iteration;
    
    public ckPBE_PARAMS(byte[]  in_initVector,
			String  in_password,
			byte[]  in_salt,
			int     in_iteration) {
	super(ckParameter._PARAM_PBE);
	JNI_InitVector = in_initVector;
	JNI_Password  = in_password;
	JNI_Salt = in_salt;
	JNI_Iteration = in_iteration;
    }
}
