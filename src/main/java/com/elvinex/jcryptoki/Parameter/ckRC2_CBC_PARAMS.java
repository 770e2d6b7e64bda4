/*
 * Holds an effective-bits count and an initialization vector as a parameter tagged with the
 * RC2-CBC type code.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRC2_CBC_PARAMS extends ckRCParamsBase {
    private int    JNI_ulEffectiveBits;
    private byte[] JNI_iv;

    public ckRC2_CBC_PARAMS (int in_effectiveBits, byte[] in_iv) {
      super(ckRCParamsBase._PARAM_RC2_CBC);
      JNI_ulEffectiveBits = in_effectiveBits;
      JNI_iv = in_iv;
    }
}
