/*
 * Pairs a mechanism type number with a ckParameter. The type can be read and overwritten through
 * the two type overloads, while the parameter is fixed by the constructor.
 */
package com.elvinex.jcryptoki.Query;

import com.elvinex.jcryptoki.Parameter.ckParameter;

import java.io.Serializable;

public class ckMechanism implements Serializable {
  
  // instance variables
  private int          JNI_mechanism;
  private ckParameter  JNI_parameter;
    
  public ckMechanism(int in_mechanism, ckParameter in_parameter) {
    JNI_mechanism = in_mechanism;
    JNI_parameter = in_parameter;
  }
  
  // public interface
  public int type() { return JNI_mechanism; }
  
  public void type(int in_mechanism) { JNI_mechanism = in_mechanism; }
}
