package com.elvinex.pkcs11.provider.signature;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.provider.interfaces.NullwithRSASignatureParams;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckPublicKey;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckRSAPublicKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.exception.PKCS11RuntimeException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.capability.MechanismInfo;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 *  JCRYPTO_PKCS11 RSA Signature class.<BR>
 *
 *  @see SignatureSpi
 */
public class JCRYPTO_PKCS11_Signature extends SignatureSpi {
  /**
   * The signature type given at construction.
   */
  private int type = 0;
  
  /**
   * The cryptoki session used for the key operations.
   */
  private ckSession session = null;
  
  /**
   * The digest applied to the data, or null when the data is buffered.
   */
  private MessageDigest	digest = null;

  /**
   * The pkcs11 session used by this object.
   */
  pkcs11Session	pkcs11Session = null;

  /**
   * The private key from us to use when signing.
   */
  private ckRSAPrivateKey privateKey = null;
  
  /**
   * The public key from us to use when verifying.
   */
  private ckRSAPublicKey	publicKey = null;

  /**
   * The Digest Algorithm Identifier.
   */	
  protected	AlgorithmIdentifier	digestAlgorithm	= null;

  /**
   * The byte buffer containing the data to be transformed when all data have been seen.
   */
  private ByteArray	 buffer = new ByteArray();

  /**
   * Dont digest the data so add it to the buffer.
   */
  boolean noDigest = false;

  /**
   *  This holds the public key spec passed in to init verify
   */
  private RSAPublicKey verifyKey = null;

  /**
   *  Construct a JCRYPTO_PKCS11_Signature.<BR>
   *  This constructor creates a signature object from the current session.
   *
   *  @exception InstantiationException If the current session cannot be obtained.
   */
  public JCRYPTO_PKCS11_Signature(int signatureType) throws InstantiationException {
    try {
      type = signatureType;
      this.initSession();
    } catch (Exception e) {
      e.printStackTrace();
      throw new InstantiationException(e.getMessage());
    }
  }

  /**
   *  Construct a JCRYPTO_PKCS11_Signature.<BR>
   *  This constructor creates a signature object from a clone of the given session.
   *
   *  @param p11Session The PKCS11 session.
   *
   *  @exception InstantiationException If the session cannot be reconnected or does not support RSA.
   */
  public JCRYPTO_PKCS11_Signature(pkcs11Session p11Session, int signatureType) throws InstantiationException {
    try {
		if (p11Session.isReconnectRequired()) {
			p11Session.reconnect()	;
		}
	} catch (PKCS11Exception e) {
		throw new InstantiationException("Failed to reconnect");
	}
	try {
		// A clone is closed at the end of sign or verify, so the caller's session stays open.
		pkcs11Session	= (pkcs11Session)p11Session.clone();
	} catch (CloneNotSupportedException e) {
		throw new InstantiationException(e.getMessage());
	}
	type = signatureType;
    // mechanism 1 is CKM_RSA_PKCS
    if (!p11Session.getckToken().getMechanisms().isSupported(1)) {
      throw new InstantiationException("RSA Not Supported")	;
    }
    session = pkcs11Session.getckSession();
  }		

  /**
   * Private method to init the Digest object.
   * 
   * @throws SignatureException If the SHA1 or MD5 digest cannot be found.
   */
  private void initDigest() throws SignatureException	{
    // A null or unrecognised algorithm gives a null digest, which makes the update methods buffer
    // the raw data.
    if (digestAlgorithm == null) {
      digest = null;
    } else if (digestAlgorithm.equals(AlgorithmIdentifier.sha1)) {
      try {
        digest = MessageDigest.getInstance("SHA1");
      } catch (NoSuchAlgorithmException e) {
        throw new SignatureException("SHA1 could not be found");
      }
    } else if (digestAlgorithm.equals(AlgorithmIdentifier.md5)) {
      try {
        digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        throw new SignatureException("MD5 could not be found");
      }
    } else {
      digest = null;
    }
  }

  /**
   * Method to build the PKCS#1 DigestInfo ASN1 object.
   *   
   * @param	bytes	The bytes to build the DigestInfo object from.
   * @param	alg	The digest algorithm identifier.
   * 
   * @return	A byte array containing the DER coded DigestInfo object.
   * 
   * @exception	ASN1Exception If there was an internal ANS.1 exception.
   * @exception	CoderException If there was an internal coder exception.
   */
  private byte[]	buildDigestInfo(byte[] bytes, AlgorithmIdentifier alg) throws ASN1Exception, CoderException {
    // The order is fixed: algorithm identifier first, then the hash octets.
    ASN1Sequence	result	= new ASN1Sequence();

    ASN1OctetString	data	= new ASN1OctetString(bytes);

    result.addComponent(alg.toASN1Object());
    result.addComponent(data);

    return DERCoder.encode(result);
  }
  
  /**
   * Internal utility method for downloading an RSA public key to the device.
   */
  public static ckPublicKey doDownloadRSA(
    pkcs11Session p11Session, PublicKey p, boolean isTokenObject, byte[] keyId) throws PKCS11Exception {
	try {
		ckSession session = p11Session.getckSession();
		ckRSAPublicKeyTemplate pubTemplate = new ckRSAPublicKeyTemplate(false);
		byte []  modulus = ((RSAPublicKey)p).getModulus().toByteArray();
		byte []  modulusTemp = null;
		// BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a 512, 1024
		// or 2048 bit modulus comes back as 65, 129 or 257 bytes; that byte is dropped so the
		// token gets the plain unsigned modulus. Other lengths are passed as they are.
		if(modulus[0] == 0 && (modulus.length == 65 || modulus.length == 129 || modulus.length == 257)) {
			modulusTemp = new byte[modulus.length - 1];
			System.arraycopy(modulus, 1, modulusTemp, 0, modulusTemp.length);
		}
		// The exponent is taken from the passed key.
		byte []  pubEx = ((RSAPublicKey)p).getPublicExponent().toByteArray();
		byte []  pubExpTemp = pubEx;

		pubTemplate.addClass();
		pubTemplate.addKeyType();
		if(modulusTemp == null)
			pubTemplate.addModulus(modulus);
		else
			pubTemplate.addModulus(modulusTemp);
		pubTemplate.addPublicExponent(pubExpTemp);
		pubTemplate.addToken(isTokenObject);
		pubTemplate.addVerify(true);
		pubTemplate.addID(keyId);
		// For a data key token the modifiable attribute is taken out of the template before the
		// object is created.
		if(p11Session.getckToken().isDataKey()) {
			pubTemplate.removeModifiable();
		}

		return (ckPublicKey) session.getKeyGenerator().create(pubTemplate);
	}
	catch (ckException e) {
		throw new PKCS11Exception("Failed to download public key :"+e.getMessage());
	}
  }

  /**
   * NOT IMPLEMENTED.
   *
   * @param param The parameter for which the value is needed
   *
   * @return null
   *
   * @exception InvalidParameterException null
   */
  public Object engineGetParameter(String param) throws InvalidParameterException {
    return null;
  }

  /**
   * Method to initialize this object for signing.
   *
   * @param privateKey The private key of the identity whose signature is going
   *                   to be generated.
   *
   * @exception InvalidKeyException If the key is of the wrong type
   */
  public void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    try {
      this.initSession();
      if (privateKey instanceof PKCS11_RSA_PrivateKeyHolder) {
        this.privateKey = null;
		try {
          ckRSAPrivateKeyTemplate	privTemplate = new ckRSAPrivateKeyTemplate(false);
		  privTemplate.addSign(true);
		  privTemplate.addID(new byte[0]);
		  privTemplate.addModulus(new byte[0]);
		  ckObjectTemplate signKey = new ckObjectTemplate();
		  session.findInit(signKey);
		  ckObject obj = null;
		  while((obj = session.findNext()) != null) {
			if(obj instanceof ckRSAPrivateKey) {
			  ckRSAPrivateKey rsaPrivKey = (ckRSAPrivateKey)obj;
			  rsaPrivKey.getAttributes(privTemplate);
			  // A holder's getEncoded value is compared against each key's CKA_ID, so a key is
			  // matched by ID, not by its key material. The first signing key that matches is
			  // used.
			  if(privTemplate.getSign() && Utils.cmpByteArrays(privTemplate.getID(), privateKey.getEncoded())) {
				this.privateKey = (ckRSAPrivateKey)obj;
				break;
			  }
			}
		  }
		  session.findFinal();
		  
   		  // The size is taken from the template of the last key read, which is the matched key
   		  // only when the loop ended on a match; for a 128 byte modulus this gives 1024 bits.
   		  int keysize = privTemplate.getModulus().length * 8;
		
          MechanismInfo list[] = pkcs11Session.getTokenCapabilities().getMechanismList().getMechanisms();
		  for (int loop = 0; loop < list.length; loop++) {
    		MechanismInfo info = list[loop];
    		if (info.getName().equalsIgnoreCase("CKM_RSA_PKCS")) {
      		  int maxsize = info.getMaximumKeySize();
      		  if (keysize > maxsize) {
        		throw new InvalidKeyException("Size of the key ("+keysize+") is larger than max supported by device ("+maxsize+")");
      		  }
    		}
          }
		} catch (ckException e) {
// Device errors here are only printed; the null key check below then turns a failed search into an
// InvalidKeyException.
e.printStackTrace();
		}
		if (this.privateKey == null) {
		  throw new InvalidKeyException("Passed key does not match any found on device");
		}
      } else {
        throw new InvalidKeyException("Need a H/W Key");
      }
    } catch (InvalidKeyException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new InvalidKeyException(e.getMessage());
    }
  }


  /**
   * Method to initialize this object for verification.
   *
   * @param publicKey The public key of the identity whose signature is going
   *                  to be verified.
   *
   * @exception InvalidKeyException If the key is of the wrong type
   */
  public void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    try {
      this.initSession();

      // the key is looked up on the device, or downloaded if not there
      verifyKey = (RSAPublicKey)publicKey;
      ckRSAPublicKeyTemplate	pubTemplate = new ckRSAPublicKeyTemplate(false);
      pubTemplate.addClass();
      pubTemplate.addKeyType();
byte [] modulus = verifyKey.getModulus().toByteArray();
byte [] pubEx = verifyKey.getPublicExponent().toByteArray();
      // When there is no ID from a holder, the ID is the SHA1 of the encoded public key, which is
      // also the ID a downloaded key is given below.
      byte []  encoded = (publicKey).getEncoded();
      byte []  id = null;
      // idIsNull starts out true and nothing sets it false, so the SHA1 ID always replaces any
      // holder ID.
      boolean idIsNull = true;
      if (publicKey instanceof PKCS11_RSA_PublicKeyHolder) {
        id = ((PKCS11_RSA_PublicKeyHolder)publicKey).getID();
        if (id == null) {
          idIsNull = true;
        }
      }
      if(idIsNull == true){
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(encoded);
        id = md.digest();
      }
      pubTemplate.addID(id);
      session.findInit(pubTemplate);
      ckObject cko = session.findNext();
      // Only the first match is taken; the search is closed before the object is used.
      session.findFinal();
      if (cko != null) {
        this.publicKey = (ckRSAPublicKey) cko;
        this.publicKey.setSession(session);
      } else {
        // A key not on the device is created there as a session object (token flag false) with the
        // same ID, so the next lookup for that key finds it.
        ckPublicKey ret = JCRYPTO_PKCS11_Signature.doDownloadRSA(pkcs11Session, publicKey, false, id);
        this.publicKey = (ckRSAPublicKey)ret;
      }
      if (this.publicKey == null) {
        throw new InvalidKeyException("PubKey Could not be found on the device");
      }
    } catch (InvalidKeyException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new InvalidKeyException(e.getMessage());
    }
  }

  /**
   * NOT IMPLEMENTED.
   *
   * @param param The parameter
   * @param value The param value
   *
   * @exception InvalidParameterException 
   */
  public void engineSetParameter(String param, Object value) throws InvalidParameterException {
  }
  /**
   *  Method used to set the signature and digest algorithm to use.
   *
   *  @param iface The algorithmID used for signing.
   */
  public void engineSetParameter(AlgorithmParameterSpec iface) {
    if (iface instanceof NullwithRSASignatureParams) {
		digestAlgorithm	= ((NullwithRSASignatureParams)iface).getDigestAlgorithm();
		// the digest is created again for the new algorithm on the next update
		digest = null;
    }
  }

  /**
   * Method for generating the signature
   *
   * @return a byte[] containing the signature.
   * 
   * @exception SignatureException If the signature cannot be generated
   */
  public byte[] engineSign() throws SignatureException {
    byte[] buf;
    try {
      // Mechanism 1 is CKM_RSA_PKCS, which pads but does not hash, so hashing and DigestInfo
      // wrapping happen here in Java.
      ckMechanism	mech = new ckMechanism(1, null);
      
      byte[] value = null;
      // With no digest, the buffered raw bytes are signed as they stand, so their length must fit
      // the key's PKCS#1 padding limit.
      if (digest == null || noDigest) {
        value	= buffer.getBytes();
      } else {
        value	= digest.digest();
      }
      buf = null;
      if (digestAlgorithm == null)	{
//	use no digest info with the sign
        buf = privateKey.sign(mech, value);
      } else	{
        // The hash is wrapped as a DER SEQUENCE of the algorithm identifier and an OCTET STRING,
        // as the PKCS#1 v1.5 signature format needs.
        value	= buildDigestInfo(value, digestAlgorithm);
        buf	= privateKey.sign(mech, value);
      }
      return buf;
    }	catch (Exception e)	{
      throw new SignatureException(e.getMessage());
    } finally	{
		if (digest != null)	{
			digest.reset();
		}
		// The buffer is emptied so this object can be updated again after a new init.
		buffer	= new ByteArray();
      try{
        // The session is closed after every signature, so each sign needs a new engineInitSign
        // first.
        pkcs11Session.close();
        pkcs11Session = null;
        session = null;
      } catch (PKCS11Exception e) {
        // A close failure is thrown unchecked from finally, which replaces any SignatureException
        // already thrown or the result.
        throw new PKCS11RuntimeException(e);
      }
    }	
  }
  /**
   * Update the signature or verification with a single byte.
   *
   * @param b A byte to update the signature with.
   * 
   * @exception SignatureException 
   */
  public void engineUpdate(byte b) throws SignatureException {
// init digest on first use so the algorithm set by the parameters is taken
    if (digest == null) {
      // The digest is made on the first update so an algorithm set by engineSetParameter before
      // any data is used; with no or an unknown algorithm it stays null and data is buffered.
      initDigest();
    }
    if (digest == null || noDigest) {
      byte[]	bytes	= new byte[1];
      bytes[0]	= b;
      buffer.append(bytes);
    } else {
      digest.update(b);
    }
  }

  /**
   * Update the signature or verification with a bytes.
   *
   * @param b A byte array to update the signature with.
   * @param offset 
   * @param len 
   * 
   * @exception SignatureException 
   */
  public void engineUpdate(byte[] b, int offset, int len) throws SignatureException {
// init digest on first use so the algorithm set by the parameters is taken
    if (digest == null) {
      initDigest();
    }
    if (digest == null || noDigest) {
      // Only the range offset to offset plus len is copied, as the caller's array may be reused.
      byte[] addBytes	= new byte[len];
      System.arraycopy(b, offset, addBytes, 0, len);
      buffer.append(addBytes);
    } else {
      digest.update(b, offset, len);
    }
  }

  /**
   * Method for verifying the signature
   *
   * @param sigBytes The signature byte array
   *
   * @return true if signature verifies as ok.
   *
   * @exception SignatureException if the Signature is not initialized or the signature
   *                               fails for some other reason
   */
  public boolean engineVerify(byte[] sigBytes) throws SignatureException {
    try {
      ckMechanism	mech = new ckMechanism(1, null);
      
      byte[] value = null;
      // The same choice of raw buffer or hash as in engineSign, so a signature made here verifies
      // here.
      if (digest == null || noDigest) {
        value	= buffer.getBytes();
      } else {
		value	= digest.digest();
      }
      boolean verifyOK = false;
      if (digestAlgorithm == null) {
        verifyOK = publicKey.verify(mech, value, sigBytes);
      } else {
        value	= buildDigestInfo(value, digestAlgorithm);
        verifyOK	= publicKey.verify(mech, value, sigBytes);
      }
      return verifyOK;
    } catch (Exception e)	{
      throw new SignatureException(e.getMessage());
    } finally {
      buffer	= new ByteArray();
      try{
        // As with signing, the session is closed after every verify, so the next verify needs
        // engineInitVerify again.
        pkcs11Session.close();
        pkcs11Session = null;
        session = null;
      } catch (PKCS11Exception e) {
        throw new PKCS11RuntimeException(e);
      }
    }	
  }
  
   /*  Internal utility method to establish the pkcs11 session (if not already created).
   */
 private void initSession() throws CloneNotSupportedException, InstantiationException {
   // The session is only set up once; the sign and verify paths null both fields after closing, so
   // the next init opens a fresh clone of the provider's current session.
   if ((pkcs11Session == null) && (session == null)) {
      JCRYPTO_PKCS11	provider = (JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11");
      pkcs11Session	currentSession = provider.getCurrentSession()	;
		try {
			if (currentSession.isReconnectRequired()) {
				currentSession.reconnect();
			}
		} catch (PKCS11Exception e) {
			throw new InstantiationException("Failed to reconnect");
		}
      // A clone is closed at the end of sign or verify, so the provider's current session stays
      // open for other objects.
      pkcs11Session	= (pkcs11Session)currentSession.clone();
      // mechanism 1 is CKM_RSA_PKCS
      if (!pkcs11Session.getckToken().getMechanisms().isSupported(1)) {
        throw new InstantiationException("RSA Not Supported");
      }
		
      session = pkcs11Session.getckSession();	
    }	
  }	

}
