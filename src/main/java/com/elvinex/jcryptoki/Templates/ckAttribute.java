package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckAttribute.  This class is abstract. This class provides a common
 * 	abstraction of all the attributes in that it provides the attributes type
 * 	information. This class should never be instantiated specifically.  It
 * 	provides the base for all attributes.
 */
abstract class ckAttribute implements Serializable
{
	/**
	 * Type codes kept in JNI_type. Each subclass passes its own code, and only the no-argument
	 * constructor leaves _Undefined.
	 */
	protected static final int _ByteArray = 0;
	protected static final int _String    = 1;
	protected static final int _Bool      = 2;
	protected static final int _Integer   = 3;
	protected static final int _Date      = 4;
	protected static final int _Undefined =-1;

	protected int JNI_type;
	/**
	 * The length is 1 for booleans and integers, the array length for byte arrays and the ckDate
	 * size for dates.
	 */
	protected int JNI_length;

	ckAttribute()
	{
		this.JNI_type = _Undefined;
		this.JNI_length = 0;
	}
	
	ckAttribute(int type, int length)
	{
		this.JNI_type = type;
		this.JNI_length = length;
	}

	int getDataType()
	{
		return this.JNI_type;
	}

	public abstract boolean isEqual(ckAttribute attribute);
}
