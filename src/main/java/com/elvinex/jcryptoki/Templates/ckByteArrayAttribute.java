/*
 * Holds a byte array as a template attribute, keeps the recorded length in step with the array,
 * and compares two such attributes byte by byte.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckByteArrayAttribute. This class provides the specific attributes of
 * 	a ByteArray datatype.
 */
class ckByteArrayAttribute extends ckAttribute implements Serializable
{
	private byte[] JNI_value;

	ckByteArrayAttribute(byte[] value)
	{
		super(_ByteArray,0);
		// A null array leaves the length at 0.
		if(value != null) this.JNI_length = value.length;
		this.JNI_value = value;
	}

	public void JNI_Alloc(int length)
	{
		this.JNI_value = new byte[length];
		this.JNI_length = length;
	}

	private boolean compareByteArrays(byte[] array1, byte[] array2)
	{
		boolean isEqual = true;

		if(array1==null && array2==null)
			return isEqual;

		if((array1==null)||(array2==null))
			return false;

		if(array1.length != array2.length)
			return false;

		// Stops at the first differing byte: {1,2,3} against {1,5,3} ends after index 1.
		for(int i=0;i<array1.length & isEqual;i++)
		{
			isEqual = ((array1[i])==(array2[i]));
		}

		return isEqual; 
	}

	public boolean isEqual(ckAttribute attribute)
	{
		byte[] array1 = this.JNI_value;
		// An argument that is not a ckByteArrayAttribute makes this cast throw ClassCastException.
		byte[] array2 = ((ckByteArrayAttribute)attribute).JNI_value;
		return compareByteArrays(array1,array2);
	}

	public byte[] valueOf() { return this.JNI_value; }
}
