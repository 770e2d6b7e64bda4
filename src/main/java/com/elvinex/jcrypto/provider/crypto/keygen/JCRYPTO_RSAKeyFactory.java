package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_1;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.provider.spec.PEMPrivateKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS1EncodedKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class generates keys and key specifications for RSA keys.
 * The methods specified receive any of the spec parameters mentioned in JCE, 
 * and (wherever possible) treat them according to their content.
 * 
 */
public class JCRYPTO_RSAKeyFactory extends KeyFactorySpi {
			
  /**
   * Resolved on first use in engineGetKeySpec and then reused for identity comparisons against the
   * requested spec class.
   */
  static Class cachedPKCS1EncodedKeySpecClass;
  static Class cachedX509EncodedKeySpecClass;
  static Class cachedPKCS8EncodedKeySpecClass;
  
  /**
   * A missing class surfaces as NoClassDefFoundError, an Error, so the catch (Exception) in
   * engineGetKeySpec does not wrap it.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException w) {
      throw new NoClassDefFoundError(w.getMessage());
    }
  }

	/**
	 * Generates a private key from the provided key specification.
	 * <p> The key specification may hold the RSA constituents directly
	 * (RSAPrivateKeySpec, RSAPrivateCrtKeySpec), an encoded key
	 * (X509EncodedKeySpec, PKCS1EncodedKeySpec, unencrypted PKCS8EncodedKeySpec),
	 * an encrypted PKCS#8 key together with the passphrase to decrypt it
	 * (PKCS8EncryptedKeySpec), or a PEM private key (PEMPrivateKeySpec).
	 * 
	 * @param		keySpec		the specification with which to create the private key.
	 * @return	the private key created from the provided specification.
	 * @throws	InvalidKeySpecException if generation of the key
	 * fails, or the specification is inappropriate.
	 *
	 */
	protected PrivateKey engineGeneratePrivate (KeySpec keySpec)
		throws InvalidKeySpecException {
		try {
			// The CRT test must come before RSAPrivateKeySpec because RSAPrivateCrtKeySpec is a
			// subclass of it; swapping the order would drop the CRT values.
			if (keySpec instanceof RSAPrivateCrtKeySpec) {
				return new RSAPrivateKeyHolder(
					((RSAPrivateCrtKeySpec)keySpec).getModulus(),
					((RSAPrivateCrtKeySpec)keySpec).getPublicExponent(),
					((RSAPrivateCrtKeySpec)keySpec).getPrivateExponent(),
					((RSAPrivateCrtKeySpec)keySpec).getPrimeP(),
					((RSAPrivateCrtKeySpec)keySpec).getPrimeQ(),
					((RSAPrivateCrtKeySpec)keySpec).getPrimeExponentP(),
					((RSAPrivateCrtKeySpec)keySpec).getPrimeExponentQ(),
					((RSAPrivateCrtKeySpec)keySpec).getCrtCoefficient());
			}
			else if (keySpec instanceof RSAPrivateKeySpec) {
				return new RSAPrivateKeyHolder(
					((RSAPrivateKeySpec)keySpec).getModulus(),
					((RSAPrivateKeySpec)keySpec).getPrivateExponent());
			}
			else if (keySpec instanceof X509EncodedKeySpec || keySpec instanceof PKCS1EncodedKeySpec) {
				// X.509 and PKCS#1 encodings both go to the same byte-array constructor of
				// RSAPrivateKeyHolder.
				return new RSAPrivateKeyHolder(((EncodedKeySpec)keySpec).getEncoded());
			}
			else if (keySpec instanceof PKCS8EncodedKeySpec) {
				// The PKCS#8 bytes are DER-decoded first; decodePrivateKeyInfo receives the
				// decoded structure, not the raw bytes.
				return PKCS_8.decodePrivateKeyInfo(
					DERCoder.decode(((PKCS8EncodedKeySpec)keySpec).getEncoded()));
			}
			else if (keySpec instanceof PKCS8EncryptedKeySpec) {
				// The passphrase is wrapped in a Buffer and used to decrypt the encrypted PKCS#8
				// bytes.
				return PKCS_8.decode(new Buffer(((PKCS8EncryptedKeySpec)keySpec).getPassphrase()),
					((PKCS8EncryptedKeySpec)keySpec).getEncoded());
			}
			else if (keySpec instanceof PEMPrivateKeySpec) {
				return ((PEMPrivateKeySpec)keySpec).getPrivateKey();
			}
			
			else throw new InvalidKeySpecException("JCRYPTO_RSAkeyFactory::engineGeneratePrivate(KeySpec) - " +
				"only key specs of type RSAPrivateKeySpec, RSAPrivateCrtKeySpec, PKCS8EncryptedKeySpec, PKCS8EncodedKeySpec, PKCS1EncodedKeySpec " +
				"and X509EncodedKeySpec supported.");
		} catch (InvalidKeySpecException e) {
			// Rethrown unchanged so that the "only key specs" message is not wrapped a second time
			// by the handler below.
			throw e;
		} catch (Exception e) {
			// Any other failure, including runtime exceptions from the decoders, is reported as
			// InvalidKeySpecException carrying only the cause's text.
			throw new InvalidKeySpecException("Error generating key spec: " + e);
		}
	}



	/**
	 * Generates a public key from the provided key specification.
	 * <p> The key specification may hold the RSA constituents directly
	 * (RSAPublicKeySpec), or an X.509 or PKCS#1 encoded RSA public key.
	 * 
	 * @param		keySpec			the specification with which to create the public key.
	 * @return              	a new <code>RSAPublicKeyHolder</code> from the provided
	 *							specification.
	 * @throws	InvalidKeySpecException	if generation of the <code>RSAPublicKeyHolder</code>
	 * fails, or the specification is inappropriate.
	 *
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec) 
		throws InvalidKeySpecException {
		// Only the encoded branch wraps exceptions; an RSAPublicKeySpec is passed straight to the
		// holder.
		if (keySpec instanceof RSAPublicKeySpec) {
			return new RSAPublicKeyHolder(
				((RSAPublicKeySpec)keySpec).getModulus(),
				((RSAPublicKeySpec)keySpec).getPublicExponent());		
		}
		else if (keySpec instanceof X509EncodedKeySpec || keySpec instanceof PKCS1EncodedKeySpec) {
			try {
				return new RSAPublicKeyHolder(((EncodedKeySpec)keySpec).getEncoded());
			} catch (Exception e) {
				// The decoding failure keeps its message but not the cause.
				throw new InvalidKeySpecException(e.getMessage());
			}
		}
			
		else throw new InvalidKeySpecException("JCRYPTO_RSAKeyFactory::engineGeneratePublic(KeySpec)" +
			" - only key specs of type RSAPublicKeySpec and X509EncodedKeySpec supported.");
    }
	
	/**
	 * T is compared by identity with the three supported classes, so subclasses of them are not
	 * matched. The key must report the algorithm "RSA" exactly.
	 */
	protected KeySpec engineGetKeySpec(Key key, Class T) 
		throws InvalidKeySpecException {
		try {
			if (!"RSA".equals(key.getAlgorithm())) {
				throw new InvalidKeySpecException("Not a RSA key: " + key);
			}
			if (T == (cachedPKCS1EncodedKeySpecClass != null ? cachedPKCS1EncodedKeySpecClass :
				(cachedPKCS1EncodedKeySpecClass = loadClass("com.elvinex.jcrypto.provider.spec.PKCS1EncodedKeySpec")))) {
				// PKCS#1 encoding is produced for public and private keys alike; only the X.509
				// and PKCS#8 branches check the key type.
				return new PKCS1EncodedKeySpec(PKCS_1.encode(key));
			} else if (T == (cachedX509EncodedKeySpecClass != null ? cachedX509EncodedKeySpecClass :
				(cachedX509EncodedKeySpecClass = loadClass("java.security.spec.X509EncodedKeySpec")))) {
				if (! (key instanceof RSAPublicKey)) {
					throw new InvalidKeySpecException("Not a RSA public key: " + key);
				}
				// The X.509 form is the DER encoding of a SubjectPublicKeyInfo built from the
				// public key.
				return new X509EncodedKeySpec(
					DERCoder.encode(
					new SubjectPublicKeyInfo((PublicKey)key)));
			} else if (T == (cachedPKCS8EncodedKeySpecClass != null ? cachedPKCS8EncodedKeySpecClass :
				(cachedPKCS8EncodedKeySpecClass = loadClass("java.security.spec.PKCS8EncodedKeySpec")))) {
				if (! (key instanceof RSAPrivateKey)) {
					throw new InvalidKeySpecException("Not a RSA private key: " + key);
				}
				// The PKCS#8 form is the DER encoding of the PrivateKeyInfo built from the key.
				return new PKCS8EncodedKeySpec(
					DERCoder.encode(
					PKCS_8.encodePrivateKeyInfo((PrivateKey)key)));
			} 
			
			else throw new InvalidKeySpecException("Unsupported key spec: " + T.getName());
		} catch (InvalidKeySpecException e) {
			// Rethrown unchanged so that specific messages survive the generic handler below.
			throw e;
		} catch (Exception e) {
			throw new InvalidKeySpecException("Error generating key spec: " + e);
		}

	
	}

	protected Key engineTranslateKey(Key key) 
		throws InvalidKeyException {
		// Translation is never performed; every call throws.
		throw new InvalidKeyException("JCRYPTO_RSAkeyFactory::engineTranslateKey(Key) - method mot supported yet.");
	}
}
