/*
 * Wraps one ckMechanismInfo and exposes its name, its key-size bounds and its flags as strings,
 * reading each value from the wrapped object on every call. equals treats two wrappers as the same
 * mechanism when their names and flag lists match.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.pkcs11.exception.PKCS11Exception;

public class MechanismInfo
{
	ckMechanismInfo ckMechanism = null;
	
	MechanismInfo(ckMechanismInfo ckmechanism)
	{
		ckMechanism = ckmechanism;
	}

	/**
	 * Equal only when the names match exactly and the flag arrays have the same length and match
	 * pairwise in the same order, ignoring case. Key sizes are not compared. A null or
	 * non-MechanismInfo argument fails the instanceof test, and a PKCS11Exception while reading
	 * flags also gives false. Example: flags {"ENCRYPT","DECRYPT"} against {"decrypt","encrypt"}
	 * is false because the order differs.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			if (obj instanceof MechanismInfo)
			{
				MechanismInfo other = (MechanismInfo)obj;
				// we'll check the 'distinguishing' features by description
				// or name, and their flags
				if (!other.getName().equals(this.getName()))
					return false;

				String[] otherflags = other.getFlags();
				String[] thisflags = this.getFlags();
				if (otherflags.length != thisflags.length)
					return false;
				
				for (int i=0; i < otherflags.length; i++)
				{
					if (!otherflags[i].equalsIgnoreCase(thisflags[i]))
						return false;
				}
				return true;
			}
		}
		catch (PKCS11Exception e)
		{
			return false;
		}
		return false;
	} 

	public String[] getFlags() throws PKCS11Exception
	{
		return ckMechanism.flags().flagsToString();
	}

	public int getMaximumKeySize()
	{
		return ckMechanism.maxKeySize();
	}
	
	public int getMinimumKeySize()
	{
		return ckMechanism.minKeySize();
	}
	 
	public String getName()
	{
		return ckMechanism.mechanismToString();
	}

	public String toString()
	{
		return ckMechanism.mechanismToString();
	}

}
