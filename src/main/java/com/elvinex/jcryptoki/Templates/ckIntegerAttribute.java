package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckIntegerAttribute. This class provides the specific attributes of
 * 	a Integer datatype.
 */
class ckIntegerAttribute extends ckAttribute implements Serializable
{
	private int JNI_value;

	ckIntegerAttribute(int value)
	{
		super(_Integer,1);
		this.JNI_value = value;
	}

	/**
	 * Another attribute type throws ClassCastException, and a null argument throws
	 * NullPointerException.
	 */
	public boolean isEqual(ckAttribute attribute)
	{
		ckIntegerAttribute temp = (ckIntegerAttribute)attribute;
		if(this.JNI_value == temp.JNI_value)
			return true;
		else return false;
	}

	public int valueOf() { return this.JNI_value; } 
}
