package com.elvinex.jcrypto.provider.crypto.keygen;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * A PBE key.
 */
public
class PBEKey
implements SecretKey
{
	/**
	 * This stays null when the constructor gets a null or empty password.
	 */
	private char[] passwd;

	/**
	 * Creates a <code>PBEKey</code> from the given password.
	 *
	 * <p>The given password <code>chars</code> are copied to protect against subsequent modification. 
	 * If the password is null or empty, no password is stored.
	 *
	 * @param password the password.
	 */
	public PBEKey(char[] password)
	{
		// An empty password and a null one both leave passwd null.
		if ((password==null) || (password.length==0))
			return;
		
		this.passwd = password.clone();
	}
	
	
	/**
	 * Tests for key equality.
	 * 
	 * <p>Two PBEKeys are considered equal if they contain the same password.	
	 * 
	 * @param otherObject the object to compare to.
     *
     * @return true iff otherObject is a <code>PBEKey</code> object which contains the same password as this key.
	 */
	public boolean equals(Object otherObject)
	{
		if ((otherObject == null) || !(otherObject instanceof PBEKey))
			return (false);
		
		// The other key's password is read as a copy through getPassword.
		char[] otherPassword = ((PBEKey)otherObject).getPassword();
		
		// A key built from a null or empty password holds null; two such keys are equal.
		if ((passwd == null) || (otherPassword == null))
			return (passwd == otherPassword);
		int len = passwd.length;
		
		if (len != otherPassword.length)
			return(false);
			
		// The comparison exits at the first differing char, so its running time depends on where
		// the passwords first differ.
		for (int i=0; i<len; i++)
    		if (passwd[i] != otherPassword[i])
				return (false);
		return (true);
	}


	/**
	 * Returns a hash code consistent with {@link #equals(Object)}.
	 *
	 * @return the hash code of the password.
	 */
	public int hashCode()
	{
		return (Arrays.hashCode(passwd));
	}


	/**
     * Returns the name of the algorithm for the key that this object represents.
     * For PBE  keys this is always "PBE".
     *
     * @return the name of the algorithm for the key.
     */
	public String getAlgorithm()
	{
		return("PBE");
	}


	/**
     * <p>As PBEKeys are just a char[] (a passwd) we don't have the DER raw key value. 
	 * 
     * @return null as no DER encoded form exists.
     */
	public byte[] getEncoded()
	{
		return(null);
	}

	
	/**
     * Returns the case-sensitive name (key format) of the key encoding.
     *
     * @return the String "RAW".
     */
	public String getFormat()
	{
		return("RAW");
	}
	
	
	/**
     * Returns the password (char[]) "hidden" in this class.
     *
     * @return the char[] password
     */
	public char[] getPassword()
	{
		// A copy is returned, so changes made by the caller do not alter this key.
		return((this.passwd == null) ? null : (char[]) this.passwd.clone());
	}
}
