package com.elvinex.jpkiplus.vaults;

import java.security.GeneralSecurityException;

public class VaultException extends GeneralSecurityException {

    /**
     * Stays 0 unless a constructor that takes a code sets it; getError() returning 0 means no code
     * was given.
     */
    private int errorCode=0; // INTERNAL_ERROR
    /**
     * Internal Error code.  0 is reserved for plain
     * GeneralSecurityExceptions without an error code.	
     */
    public static final int INTERNAL_ERROR                  =0;  // Reserved, means no code in exception

    /**
     * Codes are grouped by base: 50000s for vaults, 51000s for policies, 52000s for devices, and
     * 52100, 52200 and 52300 for the providers. New codes should sit above their group's base and
     * below the next base.
     */
    public static final int VaultBase                   =50000;  // Base error for Vaults	
    public static final int eVaultOpen                  =50001;  // error: vault already opened
    public static final int eOpenFailed                 =50002;  // error: open vault failed
    public static final int eVaultNotOpen               =50003;  // error: vault not opened
    public static final int eVaultCloseFailed           =50004;  // error: close vault failed
    
    public static final int PolicyBase                  =51000;  // Base error for Policies
    public static final int eNullPolicyCreate           =51001;  // error: could not create Policy
    
    public static final int eVerifyPolicyConflict       =51100;  // error: policy conflict on verify

    public static final int PKIDeviceBase               =52000;  // Base error for PKI Devices
    public static final int eNoDeviceForPKIDeviceID     =52001;  // error: No Device
    public static final int ePKIDeviceNotReady          =52002;  // error: Device not ready

    public static final int KeyProviderBase             =52100;  // Base error for Key Provider
    public static final int DataProviderBase            =52200;  // Base error for Data Provider
    public static final int CryptoProviderBase          =52300;  // Base error for Crypto Provider

    /**
     * Kept apart from the standard Throwable cause, which no constructor here sets, so getCause()
     * stays null and only getThrowable() returns it.
     */
    private Throwable nestedThrowable=null;

    /**
     * Constructs an exception object with no error code.
     */
    public VaultException() { super(); }
    /**
     * Constructs an exception object with the specified error code.
     * @param e a value indicating what has caused this exception to be thrown
     */
    public VaultException( int e ) { super(); errorCode = e; }
    /**
     * Constructs an exception object with the specified error code
     * and nested Throwable
     * @param e a value indicating what has caused this exception to be thrown
     * @param t the nested Throwable
     */
    public VaultException( int e, Throwable t) { super(); errorCode = e; nestedThrowable = t; }
    /**
     * Constructs an exception object with the specified error description with no error code
     * @param s a string describing the exception
     */
    public VaultException( String s ) { super( s ); }
    /**
     * Constructs an exception object with the specified error description and error code.
     * @param s a string describing the exception
     * @param e a value indicating what has caused this exception to be thrown
     */
    public VaultException( String s, int e ) { super(s); errorCode = e; }
    /**
     * Constructs an exception object with the specified error description, error code and 
     * nested Throwable.
     * @param s a string describing the exception
     * @param e a value indicating what has caused this exception to be thrown
     * @param t the nested Throwable
     */
    public VaultException( String s, int e, Throwable t) { super(s); errorCode = e; nestedThrowable = t; }
    /**
     * Constructs an exception object with the specified error description and nested Throwable.
     * @param s a string describing the exception
     * @param t the nested Throwable
     */
    public VaultException( String s, Throwable t) { super( s ); nestedThrowable = t; }

    /**
     * Returns the error code associated with this exception.
     */
    public int getError() { return errorCode; }
    /**
     * Returns the nested throwable associated with this exception, if any.
     */
    public Throwable getThrowable() { return nestedThrowable; }
    
    public void printStackTrace()
    {
        // With no nested throwable the output is the normal trace; otherwise only this exception's
        // toString line is printed, followed by the nested trace, so this exception's own frames
        // are not shown.
        if (nestedThrowable == null)
            super.printStackTrace();
        else
        {
            // super.toString() is used rather than toString() so the nested exception is not named
            // twice, once in this header and once in the trace that follows.
            System.err.println(super.toString() + "; nested exception is:");
            nestedThrowable.printStackTrace();
        }
    }
    
    public void printStackTrace(java.io.PrintStream s) 
    {
        // Same layout as printStackTrace(), written to the given stream rather than System.err.
        if (nestedThrowable == null)
            super.printStackTrace(s);
        else 
        {
            s.println(super.toString() + "; nested exception is:");
            nestedThrowable.printStackTrace(s);
        }
    }

    public void printStackTrace(java.io.PrintWriter pw)
    {
        // Same layout as printStackTrace(), written to the given writer.
        if (nestedThrowable == null)
            super.printStackTrace(pw);
        else
        {
            pw.println(super.toString() + "; nested exception is:");
            nestedThrowable.printStackTrace(pw);
        }
    }


    public String toString()
    {
        // The nested throwable is appended by its own toString(), so its message shows but its
        // stack does not.
        if (nestedThrowable == null)
            return super.toString();
        else 
            return super.toString() + "; nested exception is: " + nestedThrowable;
    }
    
} // end of class
