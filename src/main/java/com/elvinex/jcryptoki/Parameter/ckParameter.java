/*
 * Base for every parameter object, holding only an integer type code that tells which concrete
 * parameter layout a subclass carries. Each concrete subclass in this package passes its own code
 * to the one-argument constructor. The no-argument constructor leaves the code at -1, the
 * undefined marker.
 */
package com.elvinex.jcryptoki.Parameter;

abstract public class ckParameter implements java.io.Serializable {
    /**
     * Codes run from 0 to 12, one for each parameter class, and -1 is reserved for undefined.
     */
    protected static final int _PARAM_ByteArray 
	= 0;
    protected static final int _PARAM_EXTRACT 
	= 1;
    protected static final int _PARAM_KEA_DERIVE 
	= 2;
    protected static final int _PARAM_KEY_WRAP_SET_OAEP 
	= 3;
    protected static final int _PARAM_MAC_GENERAL 
	= 4;
    protected static final int _PARAM_PBE 
	= 5;
    protected static final int _PARAM_RC2_CBC 
	= 6;
    protected static final int _PARAM_RC2_MAC_GENERAL 
	= 7;
    protected static final int _PARAM_RC2 
	= 8;
    protected static final int _PARAM_RC5_CBC 
	= 9;
    protected static final int _PARAM_RC5_MAC_GENERAL 
	= 10;
    protected static final int _PARAM_RC5 
	= 11;
    protected static final int _PARAM_VERSION 
	= 12;
    protected static final int _PARAM_Undefined 
	= -1;
    
    protected int JNI_type;

    public ckParameter() {
	JNI_type = ckParameter._PARAM_Undefined;
    }

    public ckParameter(int type) {
	JNI_type = type;
    }
}
