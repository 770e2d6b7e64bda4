/*
 * Carries one MAC length integer as a parameter tagged with the general-MAC type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckMAC_GENERAL_PARAMS extends ckParameter {
    private int JNI_ulMACLength;

    public ckMAC_GENERAL_PARAMS(int in_MACLength ) {
	super (ckParameter._PARAM_MAC_GENERAL);
	JNI_ulMACLength = in_MACLength;
    }
}
