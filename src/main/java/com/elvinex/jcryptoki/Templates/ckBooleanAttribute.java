package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckBooleanAttribute. This class provides the specific attributes of
 * 	a Boolean datatype.
 */
class ckBooleanAttribute extends ckAttribute implements Serializable
{
	private boolean JNI_value;

	ckBooleanAttribute(boolean value)
	{
		super(_Bool,1);
		this.JNI_value = value;
	}

	/**
	 * The cast means another attribute type throws ClassCastException, and a null argument throws
	 * NullPointerException.
	 */
	public boolean isEqual(ckAttribute attribute)
	{
		ckBooleanAttribute temp = (ckBooleanAttribute)attribute;
		if(this.JNI_value == temp.JNI_value)
			return true;
		else return false;
	}

	public boolean valueOf() { return this.JNI_value; }
}
