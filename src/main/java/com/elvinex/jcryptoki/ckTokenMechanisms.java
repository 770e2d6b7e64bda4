package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Query.ckMechanismInfo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the methods for enumerating or querying Mechanisms of the ckToken.
 *
 */
public class ckTokenMechanisms implements Enumeration, Serializable
{
	private Hashtable m_mechanisms;
	Enumeration m_jeCurElement;
	
	public ckTokenMechanisms(Hashtable m)
	{
		m_mechanisms = m;
		// The enumeration is created once and is single-pass. Once hasMoreElements is false, a new
		// ckTokenMechanisms is needed to walk the table again.
		m_jeCurElement = m_mechanisms.elements();
	}
	
	/**
	 * Get the ckMechanismInfo of the given mechanism Type.
	 *
	 * @param type The type of Mechanism being looked for
	 * @return The mechanism of the given type
	 */
	public ckMechanismInfo getMechanismByType(int type)
	{
		// Unsupported types return null rather than throwing.
		if (isSupported(type)) return (ckMechanismInfo) m_mechanisms.get(new Integer(type));
		else return null;
	}	

	/**
	 * Checks to see if there are any more Mechanisms that this collection holds
	 * @return True if more Mechanisms to get, otherwise return false.
	 */
	public boolean hasMoreElements()
	{
		return m_jeCurElement.hasMoreElements();
	}

	/**
	 * Determines if there is anything in the underlying Hashtable
	 * @return True ort False if there is anything in the undelying Hashtable
	 */
	public boolean isEmpty()
	{
		return m_mechanisms.isEmpty();
	}	

	/**
	 * Determines whether a certain mechanism is supported.
	 * @param type the type of the mechanism.
	 * @return True or False depending on whether the mechanism is supported
	 */
	public boolean isSupported(int type)
	{
		if (m_mechanisms.containsKey(new Integer(type))) return true;
		else return false;
	}	

	/**
	 * Gets the next CK_MECHANISM_INFO from this object
	 *
	 * @return The next CK_MECHANISM_INFO
	 */
	public Object nextElement()
	{
		// This yields ckMechanismInfo values, not the mechanism-type keys. It does not affect
		// isSupported, size or getMechanismByType.
		return m_jeCurElement.nextElement();
	}

	/**
	 * Get the size of the Hashtable underlying this object
	 * @return The size of the Hashtable underlying this object
	 */
	public int size()
	{
		return m_mechanisms.size();
	}
}
