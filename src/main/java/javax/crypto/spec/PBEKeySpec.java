package javax.crypto.spec;

import java.security.spec.KeySpec;

/**
 * This class specifies a password which is passed
 * to a <code>SecretKeyFactory</code>.
 */
public class PBEKeySpec implements KeySpec
{
private char [] password;

/**
 * Creates a PBE key from the given char array by simply copying the contents.
 *
 * @param password                char array of the password
 */
public PBEKeySpec(char [] password)
{
  // Null and empty passwords both become an empty array, so getPassword never returns null.
  if(password == null || password.length == 0)
    this.password = new char[0];
  else
    this.password = (char [])password.clone();
}

/**
 * The password is wiped when the object is collected, which also clears the array getPassword
 * handed out.
 */
protected void finalize()
{
  int i;
  for(i = 0; i < password.length; ++i)
    password[i] = 0;
}

/**
 * Returns the password.
 *
 * @return char []           password
 */
final public char [] getPassword()
{
  // The internal array is returned, not a copy.
  return password;
}
}
