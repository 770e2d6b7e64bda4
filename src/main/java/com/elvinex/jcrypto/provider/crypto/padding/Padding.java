package com.elvinex.jcrypto.provider.crypto.padding;

import com.elvinex.jcrypto.prng.prng;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Properties;

import javax.crypto.BadPaddingException;

/**
 *
 * All (implemented) padding classes in the JCRYPTO family will extend this class.
 */
public abstract class Padding {

  // Supported Pads
  public static final String PKCS5 = "PKCS#5";
  public static final String PKCS1 = "PKCS#1";
  public static final String OAEP  = "OAEP";
  public static final String NULL  = "NULL";
  
  /**
   * The generator starts as prng.DefaultRandom and can be replaced only through
   * setRandomGenerator.
   */
  protected SecureRandom rand = prng.DefaultRandom;
  
  protected int blockSize;
  /**
   * Stays 0 unless a subclass sets it; padMinLength returns this value unchanged.
   */
  protected int minPaddingLength = 0;
  
  public static final int DEFAULT_SIZE = 8;

  // Set default for padding
  public static String DEFAULT_ALGORITHM = PKCS5;

	/**
	 * This is 0 until a subclass constructor or initialize method sets it.
	 */
	public final int getBlockSize()
	{
		return blockSize;
	}

  /**
   * All padding algorithm objects implemented in the JCRYPTO provider are 
   * instantiated using this method.
   * @param padStr a string identifying the padding to be used.
   * @return a padding object.
   *
   */
  public static Padding getInstance(String padStr) throws NoSuchAlgorithmException {
        Padding         pad;
        Properties      p;
        String          cn,s,xs;
        
        // Look in the JCRYPTO provider for the padding class name.
        // An entry Padding.X holds the name of the class that implements
        // the padding X; an entry Alg.Alias.Padding.X holds the name Y of
        // the padding that X is an alias for, whose class is then found
        // under Padding.Y.

        p = Security.getProvider("JCRYPTO");
        // check for the presence of the entry for the padding named X 
        s = p.getProperty("Padding." + padStr);

        // The alias entry is consulted only when there is no direct Padding.X entry.
        if (s == null) {
            // set the name for the entry for the padding named X
            s = "Alg.Alias.Padding." + padStr;
            // get the name of the alias for X, call it Y
            xs = p.getProperty(s);
            // get the name of the class that implements Y
            s = p.getProperty("Padding." + xs);
            if (s == null) {
                throw new NoSuchAlgorithmException("Padding::getInstance() - "
                		+ "no such algorithm defined in JCRYPTO::Padding." + padStr);
            }
        }
        // The class needs a public no-argument constructor. The new object is returned
        // uninitialised, so callers must still call one of the initialize methods.
        try {
            // get the name of the class that implements this padding
            pad = (Padding) Class.forName(s).newInstance();
            return pad;
        } catch (ClassNotFoundException e) {
            // Every reflective failure is reported as NoSuchAlgorithmException, so callers see one
            // exception type.
            throw new NoSuchAlgorithmException("Padding::getInstance() - "
            		+ "no such algorithm defined in JCRYPTO::Mode." 
            		+ padStr + "\n" + e.getMessage());
        } catch (InstantiationException e) {
            throw new NoSuchAlgorithmException("Padding::getInstance() - "
            		+ "Instantiation exception \n" + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new NoSuchAlgorithmException("Padding::getInstance() - "
            		+ "Illegal Access exception \n" + e.getMessage());
        }
    }

  /**
   * This method initialises the padding algorithm using the DEFAULT_SIZE  
   * as a size and no minimum padding length.
   *
   */
  public abstract void initialize();
  
  /**
   * This method initialises the padding algorithm using the blockSize     
   * parameter and of no minimum padding length.
   * @param blockSize an int defining the underlying cipher blocksize.
   *
   */
  public abstract void initialize(int blockSize);

  
  /**
   * This method initialises the padding algorithm using the blockSize     
   * parameter and minPaddingLength parameter.
   * @param blockSize an int defining the underlying cipher blocksize.
   * @param minPaddingLength a boolean flag concerning the minimum padding.  
   *
   */
  public abstract void initialize(int blockSize, boolean minPaddingLength);
 
  /**
   * This method initialises the padding algorithm using the key   
   * parameter.
   * @param key a key object used to initialise the padding.
   *
   */
  public abstract void initialize(Key key) throws BadPaddingException;
  
  /**
   * This method pads the plaintext.
   * @param in an array of bytes containing the plaintext that requires 
   * padding.
   * @param inOffset an int defining the offset from the start of the in 
   * array at which the padding is to be added.
   * @return byte array containing the padded plaintext.
   *
   */
  public abstract byte[] pad(byte[] in, int inOffset) throws BadPaddingException;
  
  /**
   * This method pads the in byte array and placed it into the out byte array.
   * @param in an array of bytes containing the plaintext that requires 
   * padding.
   * @param out an array of bytes containing the padded plaintext.
   *
   */
  public abstract byte[] pad(byte[] in, byte[] out) throws BadPaddingException;
  
  /**
   * This calculate the length of the padding required to ensure that the  
   * length of the in byte array is an exact multiple of blockSize.
   * @param length an int defining the length in bytes of the data to be  
   * padded.
   * @return an int defining the number of padding bytes that will be  
   * added to the data.
   *
   */
  public abstract int padLength(int length);
  
  /**
   * This method returns the minimum pad length that can be added to the 
   * plaintext.
   * @return an int defining the number of padding bytes in the minimum 
   * padding.
   *
   */
  public int padMinLength() {
    return minPaddingLength;
  }

  /**
   * This get the padding scheme used.
   * @return String with the padding scheme.
   *
   */
  public abstract String paddingScheme();
  
  /**
   * This can be used to set a different random generator.
   * @param rand SecureRandom that will be used.
   *
   */
  public void setRandomGenerator(SecureRandom rand) {
    // A null argument is ignored, so rand can never be cleared through this method.
    if (rand != null) this.rand = rand;
  }
  
  /**
   * This method unpads the input.
   * @param in an array of bytes containing the padded plaintext.
   * @return an array of bytes containing the unpadded plaintext.
   */
  public abstract byte[] unpad(byte[] in) throws BadPaddingException;

}
