/*
 * Holds a ckDate as a template attribute, takes its length from the date's size, and leaves
 * equality to the date's own comparison.
 */
package com.elvinex.jcryptoki.Templates;

import com.elvinex.jcryptoki.ckDate;

import java.io.Serializable;

/**
 * Class ckDateAttribute. This class provides the specific attributes of
 * 	a Date datatype.
 */
class ckDateAttribute extends ckAttribute implements Serializable 
{
	private ckDate JNI_value;

	ckDateAttribute(ckDate date)
	{
		super(_Date,0);
		// A null date leaves the length at 0.
		if (date != null) this.JNI_length = date.size();
		this.JNI_value = date;
	}

	public void JNIAlloc()
	{
		this.JNI_value = new ckDate();
		this.JNI_length = JNI_value.size();
	}

	public boolean isEqual(ckAttribute attribute)
	{
		// The argument must be a ckDateAttribute, or this cast throws ClassCastException.
		ckDateAttribute temp = (ckDateAttribute)attribute;
		if(this.JNI_value.isEqual(temp.JNI_value))
			return true;
		else return false;
	}

	public ckDate valueOf() { return this.JNI_value; }
}
