/*
 * Wraps one session state number and compares it with, or names it by, the five state constants.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckSessionState implements Serializable {
    
    // Constants --------------------------------------------------------------
    public static final int CKS_RO_PUBLIC_SESSION = 0;
    public static final int CKS_RO_USER_FUNCTIONS = 1;
    public static final int CKS_RW_PUBLIC_SESSION = 2;
    public static final int CKS_RW_USER_FUNCTIONS = 3;
    public static final int CKS_RW_SO_FUNCTIONS   = 4;


    // Instance Variables -----------------------------------------------------
    private int m_state;


    /**
     * The default state is 0, the same as CKS_RO_PUBLIC_SESSION.
     */
    ckSessionState() {}

    ckSessionState(int state) { m_state = state; }

    
    // Public Interface -------------------------------------------------------
    public boolean isState(int state) { 
	// Uses plain equality, so exactly one of the five constants matches any value from 0 to 4.
	if (m_state == state)  return true; 
	return false;
    }

    // Returns session state as a string
    public String toString() {
	// Stays null when the value lies outside 0 to 4, so toString then returns null. Example: a
	// state of 3 gives "CKS_RW_USER_FUNCTIONS".
	String state = null;

	if (m_state == CKS_RO_PUBLIC_SESSION)
	    state = new String("CKS_RO_PUBLIC_SESSION");
	else if (m_state == CKS_RO_USER_FUNCTIONS)
	    state = new String("CKS_RO_USER_FUNCTIONS");
	else if (m_state == CKS_RW_PUBLIC_SESSION)
	    state = new String("CKS_RW_PUBLIC_SESSION");
	else if (m_state == CKS_RW_USER_FUNCTIONS)
	    state = new String("CKS_RW_USER_FUNCTIONS");
	else if (m_state == CKS_RW_SO_FUNCTIONS)
	    state = new String("CKS_RW_SO_FUNCTIONS");

	return state;
    }


}
