package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.provider.interfaces.X942DHPrivateKey;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;
import com.elvinex.jcrypto.provider.spec.X942DHPrivateKeySpec;
import com.elvinex.jcrypto.provider.spec.X942DHPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This engine class supports the generation and translation of X9.42 DH keys.
 */
public
class JCRYPTO_X942DHKeyFactory
extends KeyFactorySpi 
{
	// Cached Class object for PKCS8EncodedKeySpec
	static Class pkcs8KeySpecClass;

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String classname)
	{
		// Class.forName is given the full name, so a rename of the target class is not caught at
		// compile time.
		Class myClass = null;
		try
		{
			myClass = Class.forName(classname);
		}
		catch (ClassNotFoundException ex) {
			// A missing standard class leaves this factory unusable, so an Error is thrown instead
			// of a checked exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return(myClass);
	}
	
	
	//
	//  METHOD: engineGeneratePrivate
	//
	//  DESCRIPTION: 
	//      Generates a private key object from the provided key specification (key material).
	//    
	//  ARGUMENTS: 
	//      KeySpec    keySpec   the specification (key material) of the private key.
	//
	//  RETURN VALUE: a private key object.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      InvalidKeySpecException - if the given key specification is inappropriate for this key factory 
	//                                to produce a private key.
	//
	protected
	PrivateKey engineGeneratePrivate(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		// The parameter spec is rebuilt from the key spec's own P, Q, G and J, so the key does not
		// share the caller's spec object.
		if (keySpec instanceof X942DHPrivateKeySpec) {
			X942DHPrivateKeySpec spec = (X942DHPrivateKeySpec)keySpec;
			X942DHParameterSpec paramSpec = new X942DHParameterSpec(spec.getP(),
																spec.getQ(),
																spec.getG(),
																spec.getJ());
			return (new X942DHPrivateKeyHolder(spec.getX(),paramSpec));
		}
		else if ((keySpec instanceof X509EncodedKeySpec) || (keySpec instanceof PKCS8EncodedKeySpec))
		{
			// X.509 and PKCS#8 encodings both reach the same byte[] constructor, which has to tell
			// them apart from the content.
			EncodedKeySpec spec = (EncodedKeySpec)keySpec;
			try {
				return(new X942DHPrivateKeyHolder(spec.getEncoded()));
			}
			catch (Exception ex) {
				// Any decoding failure, whatever its type, becomes InvalidKeySpecException with
				// only the original message kept.
				throw new InvalidKeySpecException(ex.getMessage());
			}
		}	
		else
			throw new InvalidKeySpecException(
								"JCRYPTO_X942DHKeyFactory::engineGeneratePrivate(KeySpec) - " + 
								"only key specs of type PKCS#8, X942DHPrivateKeySpec and X509EncodedKeySpec supported.");
	}

	
	//
	//  METHOD: engineGeneratePublic
	//
	//  DESCRIPTION: 
	//      Generates a public key object from the provided key specification (key material).
	//    
	//  ARGUMENTS: 
	//      KeySpec    keySpec   the specification (key material) of the public key. 
	//
	//  RETURN VALUE: a public key object.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      InvalidKeySpecException - if the given key specification is inappropriate for this key factory 
	//                                to produce a public key.
	//
	protected
	PublicKey engineGeneratePublic(KeySpec keySpec)
	throws InvalidKeySpecException
	{
		if (keySpec instanceof X942DHPublicKeySpec) {
			X942DHPublicKeySpec spec = (X942DHPublicKeySpec)keySpec;
			X942DHParameterSpec paramSpec = new X942DHParameterSpec(spec.getP(),
																spec.getQ(),
																spec.getG(),
																spec.getJ());
			return (new X942DHPublicKeyHolder(spec.getY(),paramSpec));
		}
		// This is not an else-if, but it behaves like one because the branch above always returns.
		if (keySpec instanceof X509EncodedKeySpec) {
			X509EncodedKeySpec spec = (X509EncodedKeySpec)keySpec;
			try {
				return(new X942DHPublicKeyHolder(spec.getEncoded()));
			}
			catch (Exception ex) {
				throw new InvalidKeySpecException(ex.getMessage());
			}
		}
		// PKCS8EncodedKeySpec is not accepted for public keys, unlike in engineGeneratePrivate.
		throw new InvalidKeySpecException("JCRYPTO_X942DHKeyFactory::engineGeneratePublic(KeySpec) - " + 
                            "only key specs of type X942DHPublicKeySpec and X509EncodedKeySpec supported.");
	}

    
	//
	//  METHOD: engineGetKeySpec
	//
	//  DESCRIPTION: 
	//      Returns a specification (key material) of the given key object in the requested format.
	//
	//  ARGUMENTS: 
	//      Key         key             the key.
	//      Class       keySpecification the requested format in which the key material shall be returned.
	//
	//  RETURN VALUE: the underlying key specification (key material) in an instance of the requested specification type.
	//
	//  REMARKS: only PKCS8EncodedKeySpec is supported.
	//
	//  EXCEPTIONS:
	//      InvalidKeySpecException - if the requested key specification is inappropriate for the given key, or the given
	//                                key can't be dealt with (e.g., the given key has an unrecognized format).
	//
	protected
	java.security.spec.KeySpec engineGetKeySpec(Key key, Class keySpecification)
	throws java.security.spec.InvalidKeySpecException
	{
		try {
			// The Class object is looked up on first use and cached in a static field. This is
			// unsynchronized, but a race only repeats the same lookup.
			if (keySpecification == (pkcs8KeySpecClass == null ?
					(pkcs8KeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec")) :
					pkcs8KeySpecClass)) {
				// Only X942DHPrivateKey instances are accepted, and the key is wrapped as a DER
				// encoded PKCS#8 PrivateKeyInfo.
				if (key instanceof X942DHPrivateKey) {
					PrivateKey k = (PrivateKey) key;
					PKCS8EncodedKeySpec pks = new PKCS8EncodedKeySpec(DERCoder.encode(PKCS_8.encodePrivateKeyInfo(k)));
					return pks;
				}
				else throw new InvalidKeySpecException("Not a X.942 DH private key: " + key);
			} else throw new InvalidKeySpecException("Unsupported key spec: " + keySpecification.getName());
		} 
		catch (InvalidKeySpecException ikse) {
			// This is rethrown unchanged so the specific messages above are not rewrapped by the
			// generic handler below.
			throw ikse;
		} 
		catch (Exception e) {
			// Encoding failures are reported as InvalidKeySpecException, so callers see a single
			// checked type.
			throw new InvalidKeySpecException("Error generating key spec: " + e);
		}
	}


	//
	//  METHOD: engineTranslateKey
	//
	//  DESCRIPTION: 
	//      Translation of keys is not supported; this method always throws.
	//
	//  ARGUMENTS: 
	//      Key         key             the key.
	//
	//  RETURN VALUE: none, always throws.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      InvalidKeyException - always.
	//
	protected
	Key engineTranslateKey(Key key)
	throws InvalidKeyException
	{
		// This always throws, whatever key is passed, including a null key.
		throw new InvalidKeyException(
						"JCRYPTO_X942DHKeyFactory::engineTranslateKey(Key) - method mot supported yet.");
	}
	
}
