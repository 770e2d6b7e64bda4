/*
 * Names the two session bits, read-write first and then serial, and joins the names with commas
 * for display.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckSessionFlags 
  extends ckFlags
  implements Serializable {

    // Constructors ------------------------------------------------------------------

  public ckSessionFlags() {}

  public ckSessionFlags(int flags) { super(flags); }


    // Public Interface --------------------------------------------------------------
    
    // Returns array of flags (as strings) contained in the Session Flags argument.
    public String[] flagsToString() {
	// The array length equals the count of all set bits in the word, and only the two session bits
	// are filled in.
	String flagStrings[] = new String[numberOfFlags()];
	int i = 0;

	if (isFlag(CKF_RW_SESSION))
	    flagStrings[i++] = new String("CKF_RW_SESSION");

	if (isFlag(CKF_SERIAL_SESSION))
	    flagStrings[i++] = new String("CKF_SERIAL_SESSION");

	return flagStrings;
    }


    public String toString() {
	// Example: 0x00000006 gives "CKF_RW_SESSION, CKF_SERIAL_SESSION".
	String sessionFlags = "";
	String flagStrings[] = flagsToString();
	int    i             = 0;


	while (i < flagStrings.length) {
	    sessionFlags += (i==0) ? "" : ", ";
	    sessionFlags += flagStrings[i];
	    i++;
	}
	return sessionFlags;
    }
}
