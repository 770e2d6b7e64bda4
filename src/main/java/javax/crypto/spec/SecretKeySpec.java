package javax.crypto.spec;

import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

/**
 * <p>This class specifies a SecretKey in JAVA.</p>
 * <p><code>SecretKeySpec</code> is an immutable transparent representation
 * of a SecretKey.</p>
 *
 * @see                       javax.crypto.SecretKey
 * @see                       javax.crypto.KeyGenerator
 */
public class SecretKeySpec implements KeySpec, SecretKey
{
Buffer   keyBuffer = null;
String   algorithm = null;

/**
 * Creates a SecretKeySpec object using the first <code>length</code> bytes
 * in <code>key</code> buffer, starting at <code>offset</code> inclusive, as the
 * key material for the secret key.
 *
 * @param key                the key material for the secret key.
 * @param offset             the offset in <code>key</code> where the key material for the secret
 *                           key can be read.
 * @param length             the length of the key material for the secret key.
 * @param algorithm          The name of the secret-key algorithm to be associated with the given key material.
 */
public SecretKeySpec(byte [] key,
                     int offset,
                     int length,
		     String algorithm)
{
  // The slice is copied before it is stored, so changes to the caller's array do not affect the
  // key; a bad range throws ArrayIndexOutOfBoundsException.
  byte [] x = new byte[length];
  System.arraycopy(key, offset, x, 0, length);

  // The algorithm name is stored without a check and may be null.
  this.algorithm = algorithm;
  try
  {
    keyBuffer = new Buffer(x.length);
    keyBuffer.addToBuf(x);
  }
  catch(Exception jce)
  {
    // Buffer failures are only printed, not thrown, which can leave keyBuffer null or only partly
    // filled.
    System.out.println("Unthrowable " + jce.getMessage());
  }
}

/**
 * Creates a SecretKeySpec object using the provided key material contained
 * within the byte array <code>key</code>, as the key material for the secret key.
 *
 * @param key                the key material for the secret key.
 * @param algorithm          The name of the secret-key algorithm to be associated with the given key material.
 */
public SecretKeySpec(byte [] key,
                     String algorithm)
{
  this.algorithm = algorithm;
  try
  {
    // A null key throws NullPointerException here, before the try block can catch anything.
    keyBuffer = new Buffer(key.length);
    keyBuffer.addToBuf(key);
  }
  catch(Exception jce)
  {
    System.out.println("Unthrowable " + jce.getMessage());
  }
}

/**
 * Returns the name of the algorithm associated with this key.
 *
 * @return String the algorithm associated with this key.
 */
public String getAlgorithm()
{
  return this.algorithm;
}

/**
 * Returns the key in its primary encoding format.
 *
 * @return byte[]            the key in its primary encoding format.
 */
public byte[] getEncoded()
{
  // A new array is filled on every call; if the constructor failed, keyBuffer is null and this
  // throws NullPointerException.
  byte [] x = new byte[keyBuffer.size()];
  try
  {
    keyBuffer.getBuf(x);
  }
  catch(Exception jce)
  {
    System.out.println("Unthrowable " + jce.getMessage());
  }
  return x;
}

/**
 * Returns the name of the encoding format associated with this key.
 *
 * @return The name of the name of the encoding format associated with this key.
 */
public String getFormat()
{
  // The encoding is always the raw key bytes.
  return "RAW";
}

private void readObject(ObjectInputStream s) throws IOException,
                                                    ClassNotFoundException
{
  // The read order must match writeObject: the algorithm name first, then the key bytes.
  this.algorithm = (String)s.readObject();
  try
  {
    keyBuffer = new Buffer((byte [])s.readObject());
  }
  catch(BufferException be)
  {
   throw new IOException(be.getMessage());
  }
}

private void writeObject(ObjectOutputStream s) throws IOException
{
  s.writeObject(algorithm);
  try
  {
    // The key is written as a plain byte array after the algorithm name.
    s.writeObject(keyBuffer.getBuf());
  }
  catch(BufferException be)
  {
    throw new IOException(be.getMessage());
  }
}
}
