/*
 * Intermediate base that forwards a caller-chosen type code unchanged to ckParameter.
 */
package com.elvinex.jcryptoki.Parameter;

public class ckRCParamsBase extends ckParameter {
    public ckRCParamsBase (int type) {
      super(type);
    }
}
