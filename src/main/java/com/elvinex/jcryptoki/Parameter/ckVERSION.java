/*
 * Carries a major and a minor version byte as a parameter tagged with the version type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckVERSION extends ckParameter {
    byte JNI_major;
    byte JNI_minor;
    
    public ckVERSION(byte in_major, byte in_minor) {
	super(ckParameter._PARAM_VERSION);
	JNI_major = in_major;
	JNI_minor = in_minor;
    }
}
