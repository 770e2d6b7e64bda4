/*
 * Loads the token's DES and triple-DES secret keys into a list and into tables by ID and by label,
 * and answers lookups from those tables. Unlike the other providers, refresh() rebuilds on every
 * call without asking isCacheValid(). Deleting a key destroys it on the token but leaves the
 * tables unchanged until the next refresh.
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckSecretKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKey;

/**
 * Lists only DES-type secret keys. The ID table uses byte[] keys, which match by identity, so
 * getKeyForID compares the IDs by content.
 */
public class SecretKeyProvider extends itemProvider {
	private Hashtable keysById = new Hashtable();
	private Hashtable keysByLabel = new Hashtable();

	public SecretKeyProvider(ckSession session) {
	  super(session);
	}

	/**
	 * Only PKCS11_SecretKeySpec keys are accepted; any other SecretKey fails the cast with a
	 * ClassCastException. Lookups keep returning the destroyed key until refresh() runs.
	 */
	public void deleteSecretKey(SecretKey secretKey) throws PKCS11Exception {
		try {
			((PKCS11_SecretKeySpec) secretKey).getKey().destroy();
		}
		catch (ckException e) {
			throw PKCS11Exception.getTypedException(e);
		}
	}

	/**
	 * IDs in Hashtable enumeration order, returned as the stored arrays themselves.
	 */
	public byte[][] getIDs() {
		byte[][] ids = new byte[keysById.size()][0];
		int i = 0;
		for (Enumeration e = keysById.keys(); e.hasMoreElements();) {
			ids[i++] = (byte[]) e.nextElement();
		}
		return ids;
	}

	/** Returns the stored secret key for the given ID
	* @return the secret key, or null if none is stored under this ID.
	*/
	public SecretKey getKeyForID(byte[] vid) {
		// Returns the first entry whose ID has the same bytes; when two keys carry equal IDs in
		// separate arrays, enumeration order decides which one is returned.
		for (Enumeration e = keysById.keys(); e.hasMoreElements();) {
			byte[] id = (byte[]) e.nextElement();
			if (Utils.cmpByteArrays(id, vid))
				return (SecretKey) keysById.get(id);
		}
		return null;
	}


	public SecretKey getKeyForLabel(String label) {
		return (SecretKey) keysByLabel.get(label);
	}


	/**
	 * A label shared by several keys appears once, mapped to the key loaded last.
	 */
	public String[] getLabels() {
		String[] aliases = new String[keysByLabel.size()];
		int i = 0;
		for (Enumeration e = keysByLabel.keys(); e.hasMoreElements();) {
			aliases[i++] = e.nextElement().toString();
		}
		return aliases;
	}

	public void refresh() throws PKCS11Exception {
	  try {
			// All three views are cleared before the search, so if the search fails they stay
			// empty rather than holding the old keys.
			keysById.clear();
			keysByLabel.clear();
			super.items.removeAllElements();
			ckSecretKeyTemplate tmpl = new ckSecretKeyTemplate();
			super.session.findInit(tmpl);
			ckObject object = super.session.findNext();

			while(object != null) {
        if (object != null) {
          if (object instanceof ckDESKey) {
         		ckDESKeyTemplate attribTemplate = new ckDESKeyTemplate(false);
            attribTemplate.addLabel("");
						attribTemplate.addID(new byte[0]);
						attribTemplate.addKeyType();
						// A failed attribute read is printed and the key is then judged by
						// whatever the template holds.
						try {
              object.getAttributes(attribTemplate);
            } 
            catch (ckException e) {
              e.printStackTrace();
            }
            String label = attribTemplate.getLabel();
            byte[] id = attribTemplate.getID();
           PKCS11_SecretKeySpec theKey = null;
           
			     int keyType = attribTemplate.getKeyType();
           if (keyType == 21) // CKK_DES3
             theKey = new PKCS11_SecretKeySpec((ckDESKey) object, 3); 
           else if (keyType == 19) // CKK_DES
             theKey = new PKCS11_SecretKeySpec((ckDESKey) object, 1); 
           
            // Keys of any other type leave theKey null and are skipped, so they never appear in
            // any of the views.
            if (theKey != null) {
              super.items.addElement(theKey);
              keysById.put(id, theKey);
              keysByLabel.put(label, theKey);  
            }
          }
          object = super.session.findNext();
        }
			}
			super.session.findFinal();
		}
		catch(ckException e) {
		  throw PKCS11Exception.getTypedException(e);
		}
	}
}
