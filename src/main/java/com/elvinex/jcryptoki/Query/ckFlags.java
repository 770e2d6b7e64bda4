/*
 * Wraps a 32-bit flag word and answers bit queries on it. The constants are grouped by slot,
 * token, session, mechanism and function use. The same bit value means different things in
 * different groups, so a word only makes sense against the group it came from. isFlag and
 * numberOfFlags are the shared primitives that the slot, token, session and mechanism subclasses
 * use to turn a word into flag names. set replaces the whole word rather than adding bits.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckFlags implements Serializable {

    // Slot Flags
    public static final int CKF_TOKEN_PRESENT     = 0x00000001;
    public static final int CKF_REMOVABLE_DEVICE  = 0x00000002;
    public static final int CKF_HW_SLOT           = 0x00000004;

    // Token Flags
    public static final int CKF_RNG                           = 0x00000001;
    public static final int CKF_WRITE_PROTECTED               = 0x00000002;
    public static final int CKF_LOGIN_REQUIRED                = 0x00000004;
    public static final int CKF_USER_PIN_INITIALIZED          = 0x00000008;
    public static final int CKF_RESTORE_KEY_NOT_NEEDED        = 0x00000020;
    public static final int CKF_CLOCK_ON_TOKEN                = 0x00000040;
    public static final int CKF_PROTECTED_AUTHENTICATION_PATH = 0x00000100;
    public static final int CKF_DUAL_CRYPTO_OPERATIONS        = 0x00000200;
    public static final int CKF_TOKEN_INITIALIZED             = 0x00000400;
    public static final int CKF_SECONDARY_AUTHENTICATION      = 0x00000800;
    public static final int CKF_USER_PIN_COUNT_LOW            = 0x00010000;
    public static final int CKF_USER_PIN_FINAL_TRY            = 0x00020000;
    public static final int CKF_USER_PIN_LOCKED               = 0x00040000;
    public static final int CKF_USER_PIN_TO_BE_CHANGED        = 0x00080000;
    public static final int CKF_SO_PIN_COUNT_LOW              = 0x00100000;
    public static final int CKF_SO_PIN_FINAL_TRY              = 0x00200000;
    public static final int CKF_SO_PIN_LOCKED                 = 0x00400000;
    public static final int CKF_SO_PIN_TO_BE_CHANGED          = 0x00800000;

    // Session Flags
    public static final int CKF_RW_SESSION     = 0x00000002;
    public static final int CKF_SERIAL_SESSION = 0x00000004;
    
    // Mechanism Flags
    public static final int CKF_HW               = 0x00000001;
    public static final int CKF_ENCRYPT          = 0x00000100;
    public static final int CKF_DECRYPT          = 0x00000200;
    public static final int CKF_DIGEST           = 0x00000400;
    public static final int CKF_SIGN             = 0x00000800;
    public static final int CKF_SIGN_RECOVER     = 0x00001000;
    public static final int CKF_VERIFY           = 0x00002000;
    public static final int CKF_VERIFY_RECOVER   = 0x00004000;
    public static final int CKF_GENERATE         = 0x00008000;
    public static final int CKF_GENERATE_KEY_PAIR= 0x00010000;
    public static final int CKF_WRAP             = 0x00020000;
    public static final int CKF_UNWRAP           = 0x00040000;
    public static final int CKF_DERIVE           = 0x00080000;
    /**
     * This is the top bit, so as an int the constant is negative.
     */
    public static final int CKF_EXTENSION        = 0x80000000;

    // Function Flags
    public static final int CKF_LIBRARY_CANT_CREATE_OS_THREADS = 0x00000001;
    public static final int CKF_OS_LOCKING_OK                  = 0x00000002;

    /**
     * Shares the value 1 with the first flag of each other group.
     */
    public static final int CKF_DONT_BLOCK     = 0x00000001;

    private int m_flags;

    // constructors
    public ckFlags() {}

    public ckFlags(int flags) { m_flags = flags; }

    // public interface
    public int     intValue() { return m_flags; }

    /**
     * True only when every bit of flag is set in the word, so a mask of several bits needs all of
     * them, and isFlag(0) is always true. Example: with the word 0x0301, the mask 0x0300 gives
     * true, but 0x0700 gives false because 0x0301 & 0x0700 is 0x0300.
     */
    public boolean isFlag(int flag) { 
	if ( ( m_flags & flag ) == flag ) return true;
	return false;
    }

    /**
     * Counts set bits by testing the low bit and then shifting right, 32 times in all, so the sign
     * bit is counted like any other bit. Example: 0x80000101 gives 3.
     */
    public int numberOfFlags() {
	int flags  = m_flags;
	int numofFlags = 0;
	for (int i = 0; i < Integer.SIZE; i++, flags >>>= 1) {
	    if ((flags & 1) == 1) { numofFlags++; }
	}
	return numofFlags;
    }

    /**
     * Overwrites the whole word; it does not OR the new bits into the old ones.
     */
    public void set ( int flags ) { m_flags = flags; }

    /**
     * Leading zeros are dropped, so 0x5 prints as 101.
     */
    public String toBinaryString() { return Integer.toBinaryString(m_flags); }

    /**
     * Prints lowercase with no prefix or padding, so 0x1A prints as 1a.
     */
    public String toHexString()     { return Integer.toHexString(m_flags); }
}
