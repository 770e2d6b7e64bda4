package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.provider.BaltimoreKey;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * This Object is a standard PrivateKey, which refers to a
 * private key secured within a PKCS#11 device.
 */

public class PKCS11_RSA_PrivateKeyHolder extends BaltimoreKey implements RSAPrivateCrtKey {


  private byte[] encodedId = null;
  private ckRSAPrivateKey attachedKey = null;
  private ckRSAPrivateKeyTemplate template = null;

  /**
   * Create a PrivateKey from a ckRSAPrivateKeyTemplate and a
   * ckRSAPrivateKey.
   * @param key the inner key 
   * @param t the key template
   * @return PrivateKey
   **/

  public static PrivateKey generateKeyReference(ckRSAPrivateKey key,
					 ckRSAPrivateKeyTemplate t) {
	 
	 // The cast holds because the one-argument factory always constructs this class.
	 PKCS11_RSA_PrivateKeyHolder ref = 
			 (PKCS11_RSA_PrivateKeyHolder)generateKeyReference(t);
	 ref.attachKey(key);

    return ref;
  }

  /**
   * Create a PrivateKey reference from a ckRSAPrivateKeyTemplate.
   * @param t the key template
   * @return PrivateKey
   **/

  public static PrivateKey generateKeyReference(ckRSAPrivateKeyTemplate t) {

    return new PKCS11_RSA_PrivateKeyHolder(t);
  }

  /**
   * Create a PrivateKey reference from a key template
   * @param t the key template
   */

  private PKCS11_RSA_PrivateKeyHolder(ckRSAPrivateKeyTemplate t) {
	 // The template is stored as given, with no copy, unlike the byte[] constructor, which builds
	 // its own template.
	 template = t;
  }

  /**
   * Create a PrivateKey reference from an encoded Id
   * @param id the id
   */

  public PKCS11_RSA_PrivateKeyHolder(byte[] id) throws CloneNotSupportedException {
    // The id is cloned, so later changes to the caller's array do not reach the template. A null
    // id throws NullPointerException at clone.
    template = new ckRSAPrivateKeyTemplate(false);
    template.addID(id.clone());
  }

  /**
   * Attach the inner key, this is the ckRSAPrivateKey.
   * @param key the attached private key
   **/
  public void attachKey(ckRSAPrivateKey key) {
    attachedKey = key;
  }

  /**
   * not exactly equals, but close.
   * @param o matching object
   * @return true if equal
   */

  public boolean equals(Object o) {
	 // Very lightweight check
	  if (o instanceof PKCS11_RSA_PrivateKeyHolder &&
			  Utils.cmpByteArrays(this.getEncoded(),((PrivateKey)o).getEncoded())) {
		  // Reached only when o is a holder with the same template id as this one.
		  return true;
	  }
	  return false;
  }

  /**
   * The algorithm this key can be used with - RSA
   * @return String representing the algorithm
   */
  public String getAlgorithm() {
    return "RSA";
  }

  /**
   * Get the inner key - this key is not part of the standard PrivateKey
   * interface.
   * @return attachedKey inner secret key
   */

  public ckRSAPrivateKey getAttachedKey() {
    return attachedKey;
  }

  /**
   * Get the inner key. This method is non-standard
   * @return inner secret key
   */

  public ckRSAPrivateKey getCKKey() {
	 // Same field as getAttachedKey. Both attachKey and setCKKey set it.
	 return attachedKey;
  }

  public java.math.BigInteger getCrtCoefficient() {
      // A missing or empty attribute gives null rather than zero. Bytes are read as an unsigned
      // big-endian magnitude, so {0x80} gives 128, not -128. The getters below follow the same
      // rule.
      byte coefficient[] = template.getCoefficient();
      if (coefficient == null || coefficient.length == 0)
          return null;
      else
          return new BigInteger(1, coefficient);
  }

  /** 
   * Gets an encoded version of the private key. In
   * this implementation it returns the id of the key.
   * @return encoded form of the key
   */
  public byte[] getEncoded() {
	// A clone is returned, so callers cannot alter the id held in the template.
	return template.getID().clone();
  }

  public java.util.Calendar getEndDate() {
    return null;
  }

  /**
   * This returns "PKCS11KeyReference", to show whats happening
   * @return PKCS11KeyReference
   */
  public String getFormat() {
    return "PKCS11KeyReference";
  }

  /**
   * This returns the keys label.
   * @return friendly name of key
   */
  public String getFriendlyName() {
    return template.getLabel();
  }

  /**
   * This returns the id
   * @return id of key
   */
  public byte[] getID() {
    // Goes through getEncoded, so this also returns a copy.
    return getEncoded();
  }

  /**
   * standard getKeyUsage. This is not implemented in this version.
   * @return an empty array of booleans
   */

  public boolean[] getKeyUsage() {
    // Returns an empty array, not null.
    return new boolean[] { };
  }

  public java.math.BigInteger getModulus() {
      byte modulus[] = template.getModulus();
      if (modulus == null || modulus.length == 0)
          return null;
      else
          return new BigInteger(1, modulus);
  }

  public java.math.BigInteger getPrimeExponentP() {
      byte exponent[] = template.getExponent1();
      if (exponent == null || exponent.length == 0)
          return null;
      else
          return new BigInteger(1, exponent);
  }

  public java.math.BigInteger getPrimeExponentQ() {
      byte exponent[] = template.getExponent2();
      if (exponent == null || exponent.length == 0)
          return null;
      else
          return new BigInteger(1, exponent);
  }

  public java.math.BigInteger getPrimeP() {
      byte prime[] = template.getPrime1();
      if (prime == null || prime.length == 0)
          return null;
      else
          return new BigInteger(1, prime);
  }

  public java.math.BigInteger getPrimeQ() {
      byte prime[] = template.getPrime2();
      if (prime == null || prime.length == 0)
          return null;
      else
          return new BigInteger(1, prime);
  }

  public java.math.BigInteger getPrivateExponent() {
      byte priv[] = template.getPrivateExponent();
      if (priv == null || priv.length == 0)
          return null;
      else
          return new BigInteger(1, priv);
  }

  public BigInteger getPublicExponent() {
	  byte exponent[] = template.getPublicExponent();
	  if (exponent == null || exponent.length == 0)
		  return null;
	  else
		  return new BigInteger(1, exponent);
  }

  public java.util.Calendar getStartDate() {
    return null;
  }

  /**
   * Returns true if we have an attached key. This
   * method makes the assumption that if you have an
   * attached key, in this case the inner secret key,
   * that you will want to work with it. In general you
   * will want to:
   *
   * <ol>
   * <li>You have a key reference to a key on a device
   * <li>You call getCKKey
   * <li>If you get an objct then you can work with it, if not you
   * <li>Look for the PrivateKey based on the (Object)KeyRef.getID()
   * <li>Deal with the results of point3
   * </ol>
   */

  public boolean hasAttachedKey() {
    // False until attachKey or setCKKey is given a non-null key.
    return attachedKey != null;
  }

  /**
   * Where are you implemented? In this version - Hardware -
   * that denotes that it is not with java.security.KeyStore.
   * @return "Hardware"
   */

  public String implementedIn() {
    return "Hardware";
  }

  /**
   * Sets the ck key for this - non-standard.
   * @param key to store as the attached key
   */

  public void setCKKey(ckRSAPrivateKey key) {
	 attachedKey = key;
  }

  /**
   * standard setEndDate. This is not implemented in this version.
   */

  public void setEndDate(java.util.Calendar date) {
  }

  /**
   * standard setFriendlyName. Sets the label of the key template.
   */

  public void setFriendlyName(String name) {
    template.addLabel(name);
  }

  /**
   * standard setID. Sets the id of the key template.
   */

  public void setID(byte[] id) {
    // The caller's array is passed without cloning, unlike the byte[] constructor.
    template.addID(id);
  }

  /**
   * standard setKeyUsage. This is not implemented in this version.
   */

  public void setKeyUsage(boolean[] usage) {
    // Not implemented
  }

  /**
   * standard setStartDate. This is not implemented in this version.
   */

  public void setStartDate(java.util.Calendar usage) {
    // Not implemented
  }

  /**
   * This is the implementation - KeyRef + id - marginally better
   * than super.toString
   * @return like "KeyRef 12345"
   */

  public String toString() {
    // The id bytes are decoded with the platform default charset.
    StringBuffer b = new StringBuffer("KeyRef ").append(new String(getID()));

    return b.toString();
  }
}
