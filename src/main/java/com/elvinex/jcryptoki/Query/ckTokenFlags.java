/*
 * Turns a token flag word into names for the nine lowest token bits, CKF_RNG through
 * CKF_TOKEN_INITIALIZED, and joins those names with commas.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckTokenFlags 
  extends ckFlags
  implements Serializable {

  // Constructors ------------------------------------------------------------------

  ckTokenFlags() { super(); }

  ckTokenFlags(int flags) { super(flags); };


  // Public Interface --------------------------------------------------------------
    
  // Returns array of flags (as strings) contained in the Token Flags argument.
  public String[] flagsToString() {
    // The array is sized by all set bits, including CKF_SECONDARY_AUTHENTICATION and the PIN-state
    // bits, which get no name here.
    String flagStrings[] = new String[numberOfFlags()];
    int i = 0;

    if (isFlag(CKF_RNG))
      flagStrings[i++] = new String("CKF_RNG");

    if (isFlag(CKF_WRITE_PROTECTED))
      flagStrings[i++] = new String("CKF_WRITE_PROTECTED");

    if (isFlag(CKF_LOGIN_REQUIRED))
      flagStrings[i++] = "CKF_LOGIN_REQUIRED";

    if (isFlag(CKF_USER_PIN_INITIALIZED))
      flagStrings[i++] = new String("CKF_USER_PIN_INITIALIZED");

    if (isFlag(CKF_RESTORE_KEY_NOT_NEEDED))
      flagStrings[i++] = new String("CKF_RESTORE_KEY_NOT_NEEDED");

    if (isFlag(CKF_CLOCK_ON_TOKEN))
      flagStrings[i++] = new String("CKF_CLOCK_ON_TOKEN");

    if (isFlag(CKF_PROTECTED_AUTHENTICATION_PATH))
      flagStrings[i++] = new String("CKF_PROTECTED_AUTHENTICATION_PATH");

    if (isFlag(CKF_DUAL_CRYPTO_OPERATIONS))
      flagStrings[i++] = new String("CKF_DUAL_CRYPTO_OPERATIONS");

    if (isFlag(CKF_TOKEN_INITIALIZED))
      flagStrings[i++] = new String("CKF_TOKEN_INITIALIZED");

    // The copy trims the slots left empty by unnamed bits. Example: 0x00010401 counts 3 set bits
    // but names only CKF_RNG and CKF_TOKEN_INITIALIZED.
    return java.util.Arrays.copyOf(flagStrings, i);
  }


  public String toString() {
    // A word with no named bits gives an empty string.
    String tokenFlags    = "";
    String flagStrings[] = flagsToString();
    int    i             = 0;


    while (i < flagStrings.length) {
      tokenFlags += (i==0) ? "" : ", ";
      tokenFlags += flagStrings[i];
      i++;
    }
    return tokenFlags;
  }
}
