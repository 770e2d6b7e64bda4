/*
 * Turns a mechanism flag word into the names of its set bits, in ascending bit order, and joins
 * those names into a comma-separated string.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckMechanismFlags 
  extends ckFlags
  implements Serializable {

    // Constructors ------------------------------------------------------------------

    ckMechanismFlags() { super(); }

    ckMechanismFlags(int flags) { super(flags); };


    // Public Interface --------------------------------------------------------------
    
    // Returns array of flags (as strings) contained in the Mechanism Flags argument.
    public String[] flagsToString() {
	// The array is sized by the count of all set bits, so any bit with no name here leaves a slot
	// empty, and the final copy trims those slots.
	String flagStrings[] = new String[numberOfFlags()];
	int i = 0;

	if (isFlag(CKF_HW))
	    flagStrings[i++] = "CKF_HW";

	if (isFlag(CKF_ENCRYPT))
	    flagStrings[i++] = "CKF_ENCRYPT";

	if (isFlag(CKF_DECRYPT))
	    flagStrings[i++] = "CKF_DECRYPT";

	if (isFlag(CKF_DIGEST))
	    flagStrings[i++] = "CKF_DIGEST";

	if (isFlag(CKF_SIGN))
	    flagStrings[i++] = "CKF_SIGN";

	if (isFlag(CKF_SIGN_RECOVER))
	    flagStrings[i++] = "CKF_SIGN_RECOVER";

	if (isFlag(CKF_VERIFY))
	    flagStrings[i++] = "CKF_VERIFY";

	if (isFlag(CKF_VERIFY_RECOVER))
	    flagStrings[i++] = "CKF_VERIFY_RECOVER";

	if (isFlag(CKF_GENERATE))
	    flagStrings[i++] = "CKF_GENERATE";

	if (isFlag(CKF_GENERATE_KEY_PAIR))
	    flagStrings[i++] = "CKF_GENERATE_KEY_PAIR";

	if (isFlag(CKF_WRAP))
	    flagStrings[i++] = "CKF_WRAP";

	if (isFlag(CKF_UNWRAP))
	    flagStrings[i++] = "CKF_UNWRAP";

	if (isFlag(CKF_DERIVE))
	    flagStrings[i++] = "CKF_DERIVE";

	if (isFlag(CKF_EXTENSION))
	    flagStrings[i++] = "CKF_EXTENSION";

	// Example: 0x00000005 counts 2 set bits, but only CKF_HW matches, so the result has length 1.
	return java.util.Arrays.copyOf(flagStrings, i);
    }


    public String toString() {
	// Example: 0x00000300 yields "CKF_ENCRYPT, CKF_DECRYPT", and a word with no named bits yields
	// an empty string.
	String mechanismFlags = "";
	String flagStrings[] = flagsToString();
	int    i             = 0;


	while (i < flagStrings.length) {
	    mechanismFlags += (i==0) ? "" : ", ";
	    mechanismFlags += flagStrings[i];
	    i++;
	}
	return mechanismFlags;
    }
}
