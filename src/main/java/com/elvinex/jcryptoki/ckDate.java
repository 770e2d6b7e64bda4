package com.elvinex.jcryptoki;

import java.io.Serializable;
import java.util.Arrays;

/**
 * ckDate holds the value of a PKCS#11 CK_DATE attribute: the eight characters
 * "YYYYMMDD". The native layer reads and fills JNI_date.
 */
public class ckDate implements Serializable
{
	/**
	 * Always 8 bytes, and zero until the native layer fills them.
	 */
	private byte[] JNI_date = new byte[8];

	/**
	 * @return The size of a CK_DATE in bytes.
	 */
	public int size()
	{
		return JNI_date.length;
	}

	/**
	 * @param date The date to compare with.
	 * @return true if both dates hold the same characters.
	 */
	public boolean isEqual(ckDate date)
	{
		// Compares byte by byte with no date parsing. A null date throws NullPointerException.
		return Arrays.equals(JNI_date, date.JNI_date);
	}
}
