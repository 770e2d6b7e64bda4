package com.elvinex.pkcs11.util;

/**
 * Reads PKCS11Attribute values in the type of their attribute, and prepares big integers for the
 * token.
 */
public class PKCS11Utils
{
	private PKCS11Utils()
	{
	}

	public static boolean booleanValue(PKCS11Attribute attr)
	{
		// These casts throw ClassCastException when the attribute holds another type, and
		// NullPointerException for a null attribute, such as a missing getAttribute result.
		return ((Boolean) attr.getValue()).booleanValue();
	}

	public static byte[] bytearrayValue(PKCS11Attribute attr)
	{
		return (byte[]) attr.getValue();
	}

	public static int intValue(PKCS11Attribute attr)
	{
		return ((Integer) attr.getValue()).intValue();
	}

	public static String stringValue(PKCS11Attribute attr)
	{
		return (String) attr.getValue();
	}

	/**
	 * Drops the leading zero byte that BigInteger.toByteArray adds as a sign bit, so the token gets
	 * the unsigned big-endian value. Other arrays are returned as they are.
	 */
	public static byte[] stripSignedBit(byte[] value)
	{
		// At most one byte is stripped, and a lone zero is kept. For example, {0} stays {0} and
		// {0, 0x80} becomes {0x80}.
		if (value.length > 1 && value[0] == 0)
		{
			byte[] stripped = new byte[value.length - 1];
			System.arraycopy(value, 1, stripped, 0, stripped.length);
			return stripped;
		}
		return value;
	}
}
