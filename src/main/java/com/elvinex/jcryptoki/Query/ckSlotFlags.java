/*
 * Names the set slot bits in ascending order (token present, removable device, then hardware slot)
 * and joins the names with commas.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckSlotFlags 
  extends ckFlags
  implements Serializable {

    // Constructors ------------------------------------------------------------------

    ckSlotFlags() { super(); }

    ckSlotFlags(int flags) { super(flags); };


    // Public Interface --------------------------------------------------------------
    
    // Returns array of flags (as strings) contained in the Slot Flags argument.
    public String[] flagsToString() {
	// The length equals the count of all set bits in the word, and only the three slot bits are
	// filled in.
	String flagStrings[] = new String[numberOfFlags()];
	int i = 0;

	if (isFlag(CKF_TOKEN_PRESENT))
	    flagStrings[i++] = new String("CKF_TOKEN_PRESENT");

	if (isFlag(CKF_REMOVABLE_DEVICE))
	    flagStrings[i++] = new String("CKF_REMOVABLE_DEVICE");

	if (isFlag(CKF_HW_SLOT))
	    flagStrings[i++] = new String("CKF_HW_SLOT");

	return flagStrings;
    }


    public String toString() {
	// Example: 0x00000005 gives "CKF_TOKEN_PRESENT, CKF_HW_SLOT".
	String slotFlags = "";
	String flagStrings[] = flagsToString();
	int    i             = 0;


	while (i < flagStrings.length) {
	    slotFlags += (i==0) ? "" : ", ";
	    slotFlags += flagStrings[i];
	    i++;
	}
	return slotFlags;
    }
}
