package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Templates.ckObjectTemplateConstants;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A set of PKCS#11 attributes, one value per CKA_ code, that the provider copies into the
 * jcryptoki templates when it creates objects on the token. Unlike the jcryptoki templates it can
 * be read back attribute by attribute and cloned.
 */
public class PKCS11Template implements Cloneable, Serializable, ckObjectTemplateConstants
{
	/**
	 * Keys are Integer CKA_ codes and values are PKCS11Attribute, so there is one entry per code.
	 */
	private Hashtable attributes = new Hashtable();

	/**
	 * Sets the attribute, replacing any earlier value of the same type.
	 */
	protected void add(int type, Object value)
	{
		attributes.put(new Integer(type), new PKCS11Attribute(value));
	}

	public void addLabel(String label)
	{
		add(CKA_LABEL, label);
	}

	public void addPrivate(boolean value)
	{
		add(CKA_PRIVATE, new Boolean(value));
	}

	public void addSubject(byte[] subject)
	{
		add(CKA_SUBJECT, subject);
	}

	public void addToken(boolean value)
	{
		add(CKA_TOKEN, new Boolean(value));
	}

	/**
	 * Returns a copy holding the same attributes; the attribute values themselves are shared.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		PKCS11Template t = (PKCS11Template) super.clone();
		// Without this the clone would share the Hashtable, and add or remove on either template
		// would change both.
		t.attributes = (Hashtable) attributes.clone();
		return t;
	}

	/**
	 * Returns the attribute of the given CKA_ type, or null if the template does not set it.
	 */
	public PKCS11Attribute getAttribute(int ckaType)
	{
		// Lookups rely on Integer.equals, so a freshly boxed key finds the entry.
		return (PKCS11Attribute) attributes.get(new Integer(ckaType));
	}

	/**
	 * removeModifiable removes the CKA_MODIFIABLE attribute from the template, so the token's
	 * default applies.
	 */
	public void removeModifiable()
	{
		// Removing an attribute that is not set does nothing.
		attributes.remove(new Integer(CKA_MODIFIABLE));
	}
}
