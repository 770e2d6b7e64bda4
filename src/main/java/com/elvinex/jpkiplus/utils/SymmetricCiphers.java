/*
 * Translates cipher OIDs into cipher transformation names, and those names into key algorithm
 * names, using two tables filled once in the constructor. Both static lookups create one shared
 * instance on first use and then only read from it. A caller usually chains them: OID to cipher
 * name, then cipher name to key algorithm, with null meaning no entry.
 */
package com.elvinex.jpkiplus.utils;

import java.util.Hashtable;

/**
 * Maps cipher OIDs to cipher names and cipher names to key algorithms
 *
 */
public class SymmetricCiphers {
	/**
	 * Keys are dotted OID strings. The Hashtable is raw, so the lookups cast what get returns to
	 * String.
	 */
	protected Hashtable oidToCipher = new Hashtable();
	/**
	 * Keyed by cipher name. It also holds names such as "DES3/CBC/PKCS5Padding" and
	 * "Triple-DES/ECB/PKCS5Padding" that no OID maps to, so only a caller passing those names
	 * directly can reach them.
	 */
	protected Hashtable cipherToKey = new Hashtable();
	/**
	 * Stays null until the first static lookup builds it; every later call reuses the same tables.
	 */
	private static SymmetricCiphers instance;

	/**
	 * Protected rather than private, so a subclass can add entries to either table after this
	 * constructor fills it.
	 */
	protected SymmetricCiphers() {
		// DES
		oidToCipher.put("1.3.36.3.1.1.1.1", "DES/ECB/PKCS5Padding");
		oidToCipher.put("1.3.14.3.2.6", "DES/ECB/PKCS5Padding");
		oidToCipher.put("1.3.36.3.1.1.2.1", "DES/CBC/PKCS5Padding");
		oidToCipher.put("1.3.14.3.2.7", "DES/CBC/PKCS5Padding");
		oidToCipher.put("1.3.14.3.2.8", "DES/OFB/PKCS5Padding");
		oidToCipher.put("1.3.14.3.2.9", "DES/CFB/PKCS5Padding");
		// Triple-DES
		oidToCipher.put("1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding");
		oidToCipher.put("1.3.36.3.1.3.1.1", "DESede/ECB/PKCS5Padding");
		oidToCipher.put("1.2.840.10046.1.2", "Triple-DES/CBC/PKCS5Padding");
		// RC2
		oidToCipher.put("1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding");
		oidToCipher.put("1.2.840.113549.3.3", "RC2/ECB/PKCS5Padding");
		// RC4
		oidToCipher.put("1.2.840.113549.3.4", "RC4");
		// AES
		oidToCipher.put("2.16.840.1.101.3.4.1.1", "AES/ECB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.2", "AES/CBC/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.3", "AES/OFB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.4", "AES/CFB/PKCS5Padding");
		// The three AES OID groups map to the same names, so the name says nothing about key size:
		// "2.16.840.1.101.3.4.1.2" and "2.16.840.1.101.3.4.1.42" both give "AES/CBC/PKCS5Padding".
		oidToCipher.put("2.16.840.1.101.3.4.1.21", "AES/ECB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.22", "AES/CBC/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.23", "AES/OFB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.24", "AES/CFB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.41", "AES/ECB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.42", "AES/CBC/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.43", "AES/OFB/PKCS5Padding");
		oidToCipher.put("2.16.840.1.101.3.4.1.44", "AES/CFB/PKCS5Padding");
		// Blowfish
		oidToCipher.put("1.3.6.1.4.1.3029.1.1", "Blowfish/ECB/PKCS5Padding");
		oidToCipher.put("1.3.6.1.4.1.3029.1.2", "Blowfish/CBC/PKCS5Padding");
		oidToCipher.put("1.3.6.1.4.1.3029.1.3", "Blowfish/CFB/PKCS5Padding");
		oidToCipher.put("1.3.6.1.4.1.3029.1.4", "Blowfish/OFB/PKCS5Padding");
		
		// PBE algorithms
		oidToCipher.put("1.2.840.113549.1.5.1", "PBEWithMD2AndDES");
		oidToCipher.put("1.2.840.113549.1.5.3", "PBEWithMD5AndDES");
		oidToCipher.put("1.2.840.113549.1.12.1.3", "PBEWithSHA1AndTripleDES");
		oidToCipher.put("1.2.840.113549.1.12.1.5", "PBEWithSHA1And128BitRC2");
		oidToCipher.put("1.2.840.113549.1.12.1.1", "PBEWithSHA1And128BitRC4");
		// Key algorithms for cipher names
		cipherToKey.put("DES/ECB/PKCS5Padding", "DES");
		cipherToKey.put("DES/CBC/PKCS5Padding", "DES");
		cipherToKey.put("DES/OFB/PKCS5Padding", "DES");
		cipherToKey.put("DES/CFB/PKCS5Padding", "DES");
		// Every PBE cipher name maps to the single key algorithm "PBE".
		cipherToKey.put("PBEWithMD5AndDES", "PBE");
		cipherToKey.put("PBEWithMD2AndDES", "PBE");
		cipherToKey.put("PBEWithSHA1AndTripleDES", "PBE");
		cipherToKey.put("PBEWithSHA1And128BitRC2", "PBE");
		cipherToKey.put("PBEWithSHA1And128BitRC4", "PBE");
		cipherToKey.put("Triple-DES/ECB/PKCS5Padding", "Triple-DES");
		cipherToKey.put("Triple-DES/CBC/PKCS5Padding", "Triple-DES");
		cipherToKey.put("DESede/CBC/PKCS5Padding", "Triple-DES");
		cipherToKey.put("DES3/CBC/PKCS5Padding", "Triple-DES");
		cipherToKey.put("DESede/ECB/PKCS5Padding", "Triple-DES");
		cipherToKey.put("RC2/CBC/PKCS5Padding", "RC2");
		cipherToKey.put("RC2/ECB/PKCS5Padding", "RC2");
		cipherToKey.put("RC4", "RC4");
		cipherToKey.put("AES/ECB/PKCS5Padding", "AES");
		cipherToKey.put("AES/CBC/PKCS5Padding", "AES");
		cipherToKey.put("AES/OFB/PKCS5Padding", "AES");
		cipherToKey.put("AES/CFB/PKCS5Padding", "AES");
		cipherToKey.put("Blowfish/ECB/PKCS5Padding", "Blowfish");
		cipherToKey.put("Blowfish/CBC/PKCS5Padding", "Blowfish");
		cipherToKey.put("Blowfish/CFB/PKCS5Padding", "Blowfish");
		cipherToKey.put("Blowfish/OFB/PKCS5Padding", "Blowfish");
	}
	
	/** Find appropriate cipher to a given OID */
	public static String getCipherFromOID(String oid) {
		if (instance == null) {
			instance = new SymmetricCiphers();
		}
		// An OID that is not in the table gives null. A null argument makes Hashtable.get throw
		// NullPointerException.
		return (String)instance.oidToCipher.get(oid);
	}
	
	/** Find appropriate key algorithm from a given cipher name */
	public static String getKeyFromCipher(String cipher) {
		if (instance == null) {
			instance = new SymmetricCiphers();
		}
		// Chained example: "1.2.840.113549.3.7" gives "DESede/CBC/PKCS5Padding", and that name
		// then gives "Triple-DES".
		return (String)instance.cipherToKey.get(cipher);
	}
}
