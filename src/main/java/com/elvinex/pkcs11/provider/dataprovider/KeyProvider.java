/*
 * Caches the RSA private keys on a PKCS#11 token and creates, updates, deletes and exports RSA
 * keys there through one shared ckSession. refresh fills the inherited items vector and the
 * idToKey and labelToKey maps from a token search, and each lookup method calls refresh before
 * reading them. Every method that changes the token calls resetCaches in a finally block, so the
 * next lookup reloads from the token. Searches on the session must run findInit, findNext,
 * findFinal in that order, so error paths close any open search before rethrowing. Private key
 * material is exported by wrapping under a throwaway PBE key and decoding the PKCS#8 result, or
 * else by reading raw attributes.
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckPrivateKey;
import com.elvinex.jcryptoki.Objects.ckPublicKey;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckRSAPublicKey;
import com.elvinex.jcryptoki.Objects.ckSecretKey;
import com.elvinex.jcryptoki.Parameter.ckByteArrayParam;
import com.elvinex.jcryptoki.Parameter.ckPBE_PARAMS;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckPublicKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckDate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import com.elvinex.pkcs11.util.PKCS11Attribute;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items vector and session come from itemProvider; resetCaches replaces items together with
 * the two maps declared here, so all three always describe the same search.
 */
public class KeyProvider extends itemProvider {

  /**
   * Maps key ID to holder; byte[] keys hash by identity, not content, so getKey(byte[]) must scan
   * the keys and compare bytes instead of calling get.
   */
  private Hashtable idToKey;
  /**
   * Maps label String to the same holder objects that items holds; String keys compare by content,
   * so get works directly.
   */
  private Hashtable labelToKey;

  /**
   * Object-class codes written into find templates; the values follow the PKCS#11 CKO_* class
   * numbering.
   */
  public static final int CKO_DATA      = 0;
  public static final int CKO_CERTIFICATE     = 1;
  public static final int CKO_PUBLIC_KEY    = 2;
  public static final int CKO_PRIVATE_KEY   = 3;
  public static final int CKO_SECRET_KEY    = 4;
  public static final int CKO_VENDOR_DEFINED  = 0x80000000;

  public static final int CKO_UNDEFINED  = -1;

  /**
   * SALT_LENGTH sizes both the PBE salt and the random passphrase in privateKeyFromPkcs8;
   * ITERATION_COUNT goes into the token's PBE parameters and into the encoded parameters, so
   * PKCS_8.decode re-derives the same key; IV_LENGTH of 8 matches the 3DES block size.
   */
  private static final int SALT_LENGTH    = 20;
  private static final int ITERATION_COUNT  = 1024;
  private static final int KEY_LENGTH   =20;
  private static final int IV_LENGTH    = 8;

  /**
   * Both maps start empty and are only filled by refresh.
   */
  public KeyProvider(ckSession session) {
    super(session);
    idToKey = new Hashtable();
    labelToKey = new Hashtable();
  }

  /**
   * Updates the label of an RSA private key that already lives on the token; other key types are
   * rejected with InvalidKeyException. The token object comes from the holder, or, when the holder
   * has none, from a matching entry in the refreshed cache.
   */
  public void addPrivateKey(PrivateKey key,String alias,Date notBefore,Date notAfter)throws PKCS11Exception,InvalidKeyException{
       Calendar.getInstance();
       ckObject ckKey;
       if(key instanceof PKCS11_RSA_PrivateKeyHolder){
          ckKey=((PKCS11_RSA_PrivateKeyHolder)key).getCKKey();
          // Fills items so that the scan below has candidates to match against.
          if(ckKey==null)
           refresh();
          if(ckKey==null)
           for(Enumeration enum1=items.elements();enum1.hasMoreElements();){
            PKCS11_RSA_PrivateKeyHolder privateKeyHolder = (PKCS11_RSA_PrivateKeyHolder)enum1.nextElement();
            if(Utils.cmpByteArrays(key.getEncoded(),privateKeyHolder.getEncoded()))
             ckKey=privateKeyHolder.getAttachedKey();
        }
        // Reached only when neither the holder nor the cache yields a token object.
        if(ckKey==null)
          throw new InvalidKeyException("Key not found on token");
        // Binds the object to this provider's session before any attribute call.
        ckKey.setSession(session);
        ckKeyTemplate template = new ckKeyTemplate();
        try{
          //get ID
          byte[] privID=new byte[0];
          new ckDate();
          // The empty ID entry makes getAttributes read the stored ID into the template, so
          // setAttributes writes that ID back unchanged next to the new label.
          template.addID(privID);
          ckKey.getAttributes(template);
          //setAlias
          if(alias!=null)
          template.addLabel(alias);
          ckKey.setAttributes(template);
        }catch(ckException e){throw new PKCS11Exception("Failed to change attributes :"+key+", "+alias+", "+notBefore+", "+notAfter,e);}
          finally {
          // The caches are dropped whether or not the update worked.
          this.resetCaches();
       }
    }
    else
      throw new InvalidKeyException("Must be a hardware key for update");

  }

  /**
   * Creates an RSA public key object on the token from a Java RSAPublicKey plus caller attributes;
   * each optional attribute is copied only when ptemplate has it. InvalidKeyException passes
   * through unwrapped, and every other failure becomes a PKCS11Exception.
   */
  public void addPublicKey(PublicKey key, PKCS11RSAPublicKeyTemplate ptemplate)throws PKCS11Exception,InvalidKeyException{
    try{
      if(!(key instanceof RSAPublicKey))
        throw new InvalidKeyException("Only RSA keys supported");

      RSAPublicKey hkey = (RSAPublicKey)key;
      ckRSAPublicKeyTemplate template = new ckRSAPublicKeyTemplate(true);

      // toByteArray gives two's-complement bytes, so a 2048-bit modulus with its top bit set comes
      // out as 257 bytes with a leading zero; the modulus goes through stripSignedBit, while the
      // exponent, for example 65537 as the three bytes 01 00 01, is passed as is.
      template.addPublicExponent(hkey.getPublicExponent().toByteArray());
      template.addModulus(PKCS11Utils.stripSignedBit(hkey.getModulus().toByteArray()));

      //fill in data from the PKCS11RSAPublicKeyTemplate

      PKCS11Attribute attribute = ptemplate.getAttribute(266); // CKA_VERIFY
      if(attribute != null)
        template.addVerify(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(260); // CKA_ENCRYPT
      if(attribute != null)
        template.addEncrypt(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(262); // CKA_WRAP
      if(attribute != null)
        template.addWrap(PKCS11Utils.booleanValue(attribute));

      // Derive is dropped from the template whatever the caller supplied.
      template.removeDerive();

      attribute = ptemplate.getAttribute(1); // CKA_TOKEN
      if(attribute != null)
        template.addToken(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(355); // CKA_LOCAL
      if(attribute != null)
        template.addLocal(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(257); // CKA_SUBJECT
      if(attribute != null)
        template.addSubject(PKCS11Utils.bytearrayValue(attribute));

      attribute = ptemplate.getAttribute(2); // CKA_PRIVATE
      if(attribute != null)
        template.addPrivate(PKCS11Utils.booleanValue(attribute));

      //not EXTRACTABLE
      attribute = ptemplate.getAttribute(368); // CKA_MODIFIABLE
      // When the caller gives no modifiable value, the entry is removed from the template rather
      // than set.
      if(attribute != null)
        template.addModifiable(PKCS11Utils.booleanValue(attribute));
      else
        template.removeModifiable();

      //not SENSITIVE
      attribute = ptemplate.getAttribute(3); // CKA_LABEL
      if(attribute != null)
        template.addLabel(PKCS11Utils.stringValue(attribute));

      // With no caller ID, the ID becomes the 20-byte SHA-1 of the encoded public key;
      // injectPrivateKey hashes the same encoding, so a pair imported with default IDs gets
      // matching IDs.
      attribute = ptemplate.getAttribute(258); // CKA_ID
      if(attribute != null)
        template.addID(PKCS11Utils.bytearrayValue(attribute));
      else
        template.addID(MessageDigest.getInstance("SHA1").digest(hkey.getEncoded()));

      // The created object is not returned; callers find it after the cache reset below.
      session.getKeyGenerator().create(template);
    }catch(InvalidKeyException e){throw e;}
    catch(Exception e){throw new PKCS11Exception("Failed to create public key",e);}
    finally{ //force reload from token
      this.resetCaches();
    }
  }

  /**
   * Builds a PKCS11_RSA_PublicKeyHolder from attributes already read into template. BigInteger(1,
   * bytes) reads them as unsigned, so a modulus starting with byte 0x80 stays positive instead of
   * becoming negative.
   */
  private PublicKey toPublicKey(ckRSAPublicKeyTemplate template)throws ckException{
    byte[] modulus = template.getModulus();
    byte[] publicExponent = template.getPublicExponent();

    return(new PKCS11_RSA_PublicKeyHolder(
            new BigInteger(1,modulus), new BigInteger(1,publicExponent),
            template.getID(),template.getLabel()));
  }

  /**
   * Destroys the token object behind a hardware private key holder. The cache is reset in the
   * finally block even when the key is rejected or destroy fails.
   */
  public void deletePrivateKey(PrivateKey key)throws PKCS11Exception,InvalidKeyException{

    try{
      refresh();
      if(!(key instanceof PKCS11_RSA_PrivateKeyHolder))
        throw new InvalidKeyException("Must be a hardware key for update");

      ckObject ckKey = ((PKCS11_RSA_PrivateKeyHolder)key).getAttachedKey();
      ckKey.setSession(session);
      try{
        ckKey.destroy();//delete from token
      }
      catch(ckException e){
        throw new PKCS11Exception("Failed to delete PrivateKey ["+key+"]",e);
      }
    }
    finally{
      this.resetCaches();
    }
  }

  /**
   * Deletes RSA public keys from the token in two phases: first it collects the matching objects,
   * then it destroys them. An object whose ID equals the key's encoded bytes is the first choice;
   * only when there is none are all objects scanned for an equal modulus and exponent.
   */
  public void deletePublicKey(PublicKey key)throws PKCS11Exception{

    Vector keyVector = new Vector();
    try
    {
      refresh();
      ckPublicKeyTemplate template = new ckPublicKeyTemplate();
      // Class, key type and ID together narrow the search, and only the first hit is used.
      template.addClass(CKO_PUBLIC_KEY);//public key + keytype rsa
      template.addKeyType(0); //CKK_RSA
      template.addID(key.getEncoded());
      session.findInit(template);
      ckObject obj = session.findNext();
      // The search is closed at once because only one result is wanted.
      session.findFinal();

      // The scan may collect several objects, so duplicates with the same modulus and exponent are
      // all deleted.
      if (obj == null) { // search all keys and compare modulus and public exponent
                ckKeyTemplate ckTemplate = new ckKeyTemplate(); //main key template
                session.findInit(ckTemplate);
               obj = session.findNext();
                   while (obj != null) { // try and match modulus (all public regardless of stored class
             if(obj instanceof ckRSAPublicKey){
                         ckRSAPublicKey ckKey = (ckRSAPublicKey)obj;//have to have same class as key for get attributes
               ckKey.setSession(this.session);
               ckRSAPublicKeyTemplate  fTemplate = new ckRSAPublicKeyTemplate(false);
               byte[] modulusBytes = new byte[0];
               byte[] exponentBytes = new byte[0];
               // Empty entries ask getAttributes to fill in the stored values.
               fTemplate.addID(new byte[0]);
               fTemplate.addModulus(modulusBytes);
               fTemplate.addPublicExponent(exponentBytes);
                ckKey.getAttributes(fTemplate);
                         // Both sides are compared as unsigned BigIntegers, so a leading zero byte
                         // on either side doesn't affect equality.
                         BigInteger  ckModulus = new BigInteger(1,fTemplate.getModulus()),
                                  modulus = ((RSAPublicKey)key).getModulus(),
                                  ckVE = new BigInteger(1,fTemplate.getPublicExponent()),
                                     ve= ((RSAPublicKey)key).getPublicExponent();

                  if (ckModulus.equals(modulus) && ckVE.equals(ve))
                  {
                     keyVector.addElement(ckKey);
                         }
               }
              obj = session.findNext();
                   }//while
         // Ends the scan so the session can start a new search.
         session.findFinal();
      }
      else {
                ckPublicKey ckKey = (ckPublicKey)obj;
            ckKey.setSession(this.session);
            keyVector.addElement(ckKey);
      }
    }
    catch(ckException e)
    {
      // Search errors are converted before any object is destroyed, so nothing is deleted.
      throw PKCS11Exception.getTypedException(e);
    }

    // Objects are destroyed in the order they were collected; the first failure stops the loop,
    // and any objects already destroyed stay gone.
    try{
      for(Enumeration enum1=keyVector.elements();enum1.hasMoreElements();){
        ckObject ckKey = (ckObject)enum1.nextElement();
        ckKey.destroy(); // destroy public key
      }
    }catch(ckException e){
         throw new PKCS11Exception("Failed to delete public key");
    }
    finally{
      this.resetCaches();
    }
  }

  /**
   * Exports a hardware RSA private key as a software PrivateKey by trying three routes in order:
   * PBE wrapping with a PKCS#8 decode, then the full CRT attributes, then just the modulus and
   * private exponent. A failure from the last route is the one the caller sees.
   */
  public static PrivateKey extractPrivateKey(pkcs11Session session,PrivateKey key)throws PKCS11Exception{

    try{
      ckSession cksession = session.getckSession();
      if(key instanceof PKCS11_RSA_PrivateKeyHolder){

        PKCS11_RSA_PrivateKeyHolder p11Key = (PKCS11_RSA_PrivateKeyHolder)key;
        try {
          // A ckException or PKCS11Exception here is swallowed on purpose so the next, more direct
          // attribute read is tried.
          return privateKeyFromPkcs8(cksession, p11Key);
        } catch (PKCS11Exception e) {
        } catch (ckException e) {
        }
        try {
          // Tried once the wrap route has failed; only ckException falls through to the
          // two-component read.
          return privateKeyFromCrtComponents(cksession, p11Key);
        } catch (ckException e) {
        }
        return privateKeyFromComponents(cksession, p11Key);
      }
      // Keys that are not hardware holders are rejected without touching the token.
      throw new PKCS11Exception("Provided key is not a supported hardware key");
    }
    catch(ckException e){

      // ckException from the final route is wrapped here together with the key's text.
      throw new PKCS11Exception("Failed to extract PrivateKey ["+key+"]",e);
    }
  }

  /**
   * Reads only the modulus and private exponent from the token, so the result is a non-CRT RSA
   * private key with no public exponent.
   */
  private static PrivateKey privateKeyFromComponents(ckSession ckSession, PKCS11_RSA_PrivateKeyHolder p11Key) throws ckException, PKCS11Exception {

    ckRSAPrivateKey ckKey = p11Key.getCKKey();

    ckRSAPrivateKeyTemplate fTemplate = new ckRSAPrivateKeyTemplate(false);
    fTemplate.addModulus(null);
    fTemplate.addPrivateExponent(null);
    // The null entries are filled by the native GetAttributeValue call on the given session.
    ckSession.getNativeCryptoki().GetAttributeValue(ckSession,ckKey,fTemplate);
    BigInteger modulus = new BigInteger(1,fTemplate.getModulus());
    BigInteger privateExp = new BigInteger(1,fTemplate.getPrivateExponent());

    RSAPrivateKeySpec privSpec = new RSAPrivateKeySpec(modulus,privateExp);//public modulus + private exponent
    try {
      KeyFactory kFactory = KeyFactory.getInstance("RSA");
      PrivateKey key = kFactory.generatePrivate(privSpec);
      return key;
    } catch (Exception e) {
      throw new PKCS11Exception("Failed to create new PrivateKey from components",e);
    }
  }

  /**
   * Reads all eight RSA components and builds a CRT key. A ckException from the token read
   * propagates to extractPrivateKey, which then tries the two-component route.
   */
  private static PrivateKey privateKeyFromCrtComponents(ckSession ckSession, PKCS11_RSA_PrivateKeyHolder p11Key) throws ckException, PKCS11Exception {

    ckRSAPrivateKey ckKey = p11Key.getCKKey();

    ckRSAPrivateKeyTemplate fTemplate = new ckRSAPrivateKeyTemplate(false);
    fTemplate.addModulus(null);
    fTemplate.addPublicExponent(null);
    fTemplate.addPrivateExponent(null);
    fTemplate.addPrime1(null);
    fTemplate.addPrime2(null);
    fTemplate.addExponent1(null);
    fTemplate.addExponent2(null);
    fTemplate.addCoefficient(null);

    // One call fetches every component; if the token refuses any one of them, the whole read
    // throws.
    ckSession.getNativeCryptoki().GetAttributeValue(ckSession,ckKey,fTemplate);

    BigInteger modulus = new BigInteger(1,fTemplate.getModulus());
    BigInteger privateExp = new BigInteger(1,fTemplate.getPrivateExponent());
    BigInteger publicExp = new BigInteger(1,fTemplate.getPublicExponent());
    BigInteger prime1 = new BigInteger(1,fTemplate.getPrime1());
    BigInteger prime2 = new BigInteger(1,fTemplate.getPrime2());
    BigInteger expo1 = new BigInteger(1,fTemplate.getExponent1());
    BigInteger expo2 = new BigInteger(1,fTemplate.getExponent2());
    BigInteger coeff = new BigInteger(1,fTemplate.getCoefficient());

    RSAPrivateCrtKeySpec privSpec = new RSAPrivateCrtKeySpec(modulus,publicExp,privateExp,
                                                        prime1,prime2,expo1,expo2,coeff);

    try {
        KeyFactory kFactory = KeyFactory.getInstance("RSA");
        PrivateKey key = kFactory.generatePrivate(privSpec);
        return key;
    } catch (Exception e) {
      throw new PKCS11Exception("Failed to create new PrivateKey from components",e);
    }
  }

  /**
   * Wraps ptKey under a session-only 3DES key derived on the token from password and a fresh salt,
   * and returns the DER bytes of an EncryptedPrivateKeyInfo that records the algorithm, the salt
   * and the iteration count.
   */
  private static byte[] wrapPrivateKeyWithPbe(ckSession cksession, ckPrivateKey ptKey, String password, SecureRandom rand) throws ckException, PKCS11Exception {

    byte[] salt = new byte[SALT_LENGTH];
    // rand supplies the 20-byte salt, so each call derives a different key even with the same
    // password.
    rand.nextBytes(salt);

    byte[] iv;
    try{
      byte[] passwordBytes = PKCS_12.getPassPhraseBytes(new Buffer(password));
      // The ID byte 2 selects IV material in the PKCS#12 derivation, and the 8-byte result becomes
      // the CBC IV for the token's PBE mechanism.
      iv = new PassPhraseProtect().generateMaterialPKCS12(passwordBytes,salt,ITERATION_COUNT,
                                                         (byte) 2,
                                                         IV_LENGTH,
                                                         KEY_LENGTH,false);
    }
  catch(Exception e)
    {
      throw new PKCS11Exception("Failed to derive IV from passphrase",e);
    }

    //create a pbe object from password + iv + salt;
    ckPBE_PARAMS pbeParams = new ckPBE_PARAMS(iv, password, salt, ITERATION_COUNT);

    //get pbe key
    ckMechanism ckPbeMech = new ckMechanism(936,pbeParams); // CKM_PBE_SHA1_DES3_EDE_CBC

    // The derived key has token set to false, so it only lives in the session; wrap has to be true
    // for the wrap call below.
    ckDESKeyTemplate keyTemplate = new ckDESKeyTemplate(false);
    keyTemplate.addClass();
    keyTemplate.addKeyType(21); // CKK_DES3
    keyTemplate.addLabel("PBE 3DES Key");
    keyTemplate.addToken(false);
    keyTemplate.addExtractable(true);
    keyTemplate.addWrap(true);
    keyTemplate.addUnwrap(true);
    keyTemplate.addDerive(true);

    // The token derives the 3DES key from the salt, the password and the count held in pbeParams.
    ckSecretKey pbeKey = cksession.getKeyGenerator().generate(ckPbeMech,keyTemplate);

    //create 3DES CBC wrap mech
    ckByteArrayParam param = new ckByteArrayParam(iv);
    // The same IV that went to the PBE mechanism is reused for the padded CBC wrap.
    ckMechanism ckEncryptMech = new ckMechanism(310,param); // CKM_DES3_CBC_PAD

    // The token encrypts the private key under pbeKey, so the raw key bytes never appear in these
    // calls.
    byte[] wrappedPrivateKey = pbeKey.wrap(ckEncryptMech,ptKey);

    try{
    //throw sequence together
    ASN1Sequence encryptedPrivateKeyInfo = new ASN1Sequence();

    ASN1Sequence pbeParameters = new ASN1Sequence();
    // salt
    ASN1OctetString ivString = new ASN1OctetString(salt);
    pbeParameters.addComponent(ivString);

    ASN1Integer iterations = new ASN1Integer(ITERATION_COUNT);
    pbeParameters.addComponent(iterations);

    AlgorithmIdentifier pbeId = new AlgorithmIdentifier(OIDs.pbeWithSHA1And3_KeyTripleDES_CBC, pbeParameters);

    encryptedPrivateKeyInfo.addComponent(pbeId);
    ASN1OctetString encryptedData = new ASN1OctetString(wrappedPrivateKey);

    encryptedPrivateKeyInfo.addComponent(encryptedData);
            return DERCoder.encode(encryptedPrivateKeyInfo);
          }
         catch(Exception e){throw new PKCS11Exception("Failed to create private key",e);}

  }

  /**
   * Exports the key by wrapping it under a random passphrase and then decoding the PKCS#8 bytes
   * locally with that same passphrase. The passphrase exists only inside this call.
   */
  private static PrivateKey privateKeyFromPkcs8(ckSession ckSession, PKCS11_RSA_PrivateKeyHolder p11Key) throws ckException, PKCS11Exception {

    ckRSAPrivateKey ckKey = p11Key.getCKKey();

    SecureRandom rand;
    try {
      // Any NoSuchAlgorithmException here turns into PKCS11Exception, which extractPrivateKey
      // catches before it moves on to the attribute reads.
      rand = SecureRandom.getInstance("BBS");
      rand.setSeed(SecureRandom.getSeed(SALT_LENGTH));
    } catch (NoSuchAlgorithmException e)
    {
         throw new PKCS11Exception("Failed to create RNG",e);
    }

    byte[] passphrase = new byte[SALT_LENGTH];
    // 20 random bytes become the passphrase; the same rand also supplies the salt in
    // wrapPrivateKeyWithPbe.
    rand.nextBytes(passphrase);

    // The String is built with the platform default charset, and that same String is passed both
    // to the wrap and to the decode, so the two sides agree.
    String password = new String(passphrase);
    byte[] encryptedPrivateKey = wrapPrivateKeyWithPbe(ckSession, ckKey,password, rand);

    try {
            // Decrypts with the salt and count stored in the encoded bytes and returns the
            // software key.
            return PKCS_8.decode(new Buffer(password),encryptedPrivateKey);
      } catch (Exception e) {
      throw new PKCS11Exception("Failed to decode PKCS#8 bytes",e);
      }
  }

  /**
   * A refresh failure is ignored, so the lookup runs on whatever the maps hold; after a reset that
   * can be nothing, giving null. An unknown alias also gives null.
   */
  public PrivateKey getKey(String alias){
    try{
      refresh();
    }
    catch(PKCS11Exception e){
    }
    return (PrivateKey)labelToKey.get(alias);

  }

  public PrivateKey getKey(byte[] keyID){
      try{
      refresh();
    }
    catch(PKCS11Exception e){
    }
    // The scan is linear because byte[] keys can't be found with get; the result is the first key
    // whose bytes are equal.
    for(Enumeration enum1=idToKey.keys();enum1.hasMoreElements();){
      byte[] ckID = (byte[])enum1.nextElement();
      if(Utils.cmpByteArrays(ckID,keyID)) return (PrivateKey)idToKey.get(ckID);
    }
    return null;
  }

  /**
   * Indexes follow the token's find order; an index out of range makes Vector.elementAt throw
   * ArrayIndexOutOfBoundsException.
   */
  public PrivateKey getPrivateKeyAt(int i){
     try{
      refresh();
    }
    catch(PKCS11Exception e){
    }
    return (PrivateKey)items.elementAt(i);
  }

  public byte[][] getPrivateKeyIDs()
  {
     try{
      refresh();
    }
    catch(PKCS11Exception e){
    }
    // The zero-length inner arrays are only placeholders, replaced by the map keys; the order
    // follows Hashtable enumeration, not items.
    byte[][] allIDs = new byte[idToKey.size()][0];
    int i = 0;
    for(Enumeration enum1= idToKey.keys();enum1.hasMoreElements();)
      allIDs[i++] = (byte[])enum1.nextElement();
    return allIDs;
  }

  public String[] getPrivateKeyLabels()
  {
     try{
      refresh();
    }
    catch(PKCS11Exception e){
    }
    // A label shared by several keys appears once.
    String[] allLabels = new String[labelToKey.size()];
    int i = 0;
    for(Enumeration enum1= labelToKey.keys();enum1.hasMoreElements();)
      allLabels[i++] = enum1.nextElement().toString();
    return allLabels;

  }

  /**
   * Finds the RSA public key whose CKA_ID equals the bytes that key.getEncoded returns: first with
   * a direct search on class, type and ID, then by scanning every object and comparing IDs.
   * Returns null when neither finds a match.
   */
  public PublicKey getPublicKey(PrivateKey key)throws PKCS11Exception{
    try{
      refresh();
      //look for public key on token with same ID as private key
      ckPublicKeyTemplate template = new ckPublicKeyTemplate();
      template.addClass(CKO_PUBLIC_KEY);
      template.addKeyType(0);//CKK_RSA
      // The private key's encoded bytes serve as the search ID.
      template.addID(key.getEncoded());
      session.findInit(template);
      ckObject obj = session.findNext();
      session.findFinal();
      if(obj!=null){
              ckPublicKey ckKey = (ckPublicKey)obj;
              ckKey.setSession(this.session);
          //empty template

              ckRSAPublicKeyTemplate fTemplate = new ckRSAPublicKeyTemplate(false);
              byte[] modulus =new byte[0]; //0 length as pointer to hardware
              byte[] pubExponent=new byte[0];
              fTemplate.addModulus(modulus);
              fTemplate.addPublicExponent(pubExponent);
              fTemplate.addID(new byte[0]);
              // Reads the modulus, exponent and ID for toPublicKey; the label isn't requested, so
              // the holder gets whatever the template returns for it.
              ckKey.getAttributes(fTemplate);
              return(toPublicKey(fTemplate));
           }//if
      else{
         // Reached when the direct search finds nothing; objects outside the CKO_PUBLIC_KEY class
         // can still match here.
         ckKeyTemplate ckTemplate = new ckKeyTemplate(); //main key template
              session.findInit(ckTemplate);
             obj = session.findNext();
                 while (obj != null) {
                  if(obj instanceof ckRSAPublicKey){//could be any public key
                   ckRSAPublicKey ckKey = (ckRSAPublicKey)obj;//have to have same class as key for get attributes
                         ckKey.setSession(this.session);
                         ckRSAPublicKeyTemplate  fTemplate = new ckRSAPublicKeyTemplate(false);
                                     byte[] modulus =new byte[0]; //0 length as pointer to hardware
                                     byte[] pubExponent=new byte[0];
                                     fTemplate.addID(new byte[0]);
                                     fTemplate.addModulus(modulus);
                                     fTemplate.addPublicExponent(pubExponent);
                        ckKey.getAttributes(fTemplate);
                       //compare id
                     if(Utils.cmpByteArrays(fTemplate.getID(),key.getEncoded())){
                                      return(toPublicKey(fTemplate));
                       }//if
                    }//if
                 obj=session.findNext();
              }//while
       }//else

    }
   catch(ckException e)
   {
    throw PKCS11Exception.getTypedException(e);
   }
   finally{
    // Closes a search left open by an early return or an exception, so later findInit calls on the
    // shared session can succeed.
    if(session.isFindInProgress()){
      try{
        session.findFinal();
      }
      catch(ckException e1){e1.printStackTrace();}
    }
   }
    return null;
  }

  /**
   * Imports a software RSA CRT key pair's private half into the token with caller attributes and
   * returns a holder for the new object. A non-CRT key raises PKCS11Exception; token or digest
   * errors are printed and give null.
   */
  public PrivateKey injectPrivateKey(KeyPair pair, PKCS11RSAPrivateKeyTemplate ptemplate)throws PKCS11Exception{
    try
    {
      //hard wire type of key
      RSAPrivateCrtKey javaKey = null;
      try
      {
        // Only CRT keys carry the primes and exponents the template needs.
        javaKey = (RSAPrivateCrtKey)pair.getPrivate();
      }
      catch(ClassCastException e)
      {
        throw new PKCS11Exception("RSAPrivateCrtKey expected, received "+pair.getPrivate().getClass(), e);
      }
      ckRSAPrivateKeyTemplate template = new ckRSAPrivateKeyTemplate(true);

      //fill in key data
      template.addCoefficient(PKCS11Utils.stripSignedBit(javaKey.getCrtCoefficient().toByteArray()));
      template.addExponent1(PKCS11Utils.stripSignedBit(javaKey.getPrimeExponentP().toByteArray()));
      template.addExponent2(PKCS11Utils.stripSignedBit(javaKey.getPrimeExponentQ().toByteArray()));
      template.addPrime1(PKCS11Utils.stripSignedBit(javaKey.getPrimeP().toByteArray()));
      template.addPrime2(PKCS11Utils.stripSignedBit(javaKey.getPrimeQ().toByteArray()));

      template.addPublicExponent(javaKey.getPublicExponent().toByteArray());

      template.addPrivateExponent(PKCS11Utils.stripSignedBit(javaKey.getPrivateExponent().toByteArray()));
      template.addModulus(PKCS11Utils.stripSignedBit(javaKey.getModulus().toByteArray()));

      //fill in data from the PKCS11RSAPrivateKeyTemplate

      PKCS11Attribute attribute = ptemplate.getAttribute(264); // CKA_SIGN
      if(attribute != null)
        template.addSign(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(261); // CKA_DECRYPT
      if(attribute != null)
        template.addDecrypt(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(263); // CKA_UNWRAP
      if(attribute != null)
        template.addUnwrap(PKCS11Utils.booleanValue(attribute));

      // Derive is always removed, as in addPublicKey.
      template.removeDerive();

      attribute = ptemplate.getAttribute(1); // CKA_TOKEN
      if(attribute != null)
        template.addToken(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(355); // CKA_LOCAL
      if(attribute != null)
        template.addLocal(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(257); // CKA_SUBJECT
      if(attribute != null)
        template.addSubject(PKCS11Utils.bytearrayValue(attribute));

      attribute = ptemplate.getAttribute(2); // CKA_PRIVATE
      if(attribute != null)
        template.addPrivate(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(354); // CKA_EXTRACTABLE
      if(attribute != null)
        template.addExtractable(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(259); // CKA_SENSITIVE
      if(attribute != null)
        template.addSensitive(PKCS11Utils.booleanValue(attribute));

      attribute = ptemplate.getAttribute(368); // CKA_MODIFIABLE
      if(attribute != null)
        template.addModifiable(PKCS11Utils.booleanValue(attribute));
      else
        template.removeModifiable();

      attribute = ptemplate.getAttribute(3); // CKA_LABEL
      if(attribute != null)
        template.addLabel(PKCS11Utils.stringValue(attribute));

      attribute = ptemplate.getAttribute(258); // CKA_ID
      if(attribute != null)
        template.addID(PKCS11Utils.bytearrayValue(attribute));
      else
        template.addID(MessageDigest.getInstance("SHA1").digest(pair.getPublic().getEncoded()));

      ckRSAPrivateKey ckPrivateKey = (ckRSAPrivateKey)session.getKeyGenerator().create(template);
      // The holder is built from the template sent to the token, not from a fresh read.
      return PKCS11_RSA_PrivateKeyHolder.generateKeyReference(ckPrivateKey, template);
    }
    catch(NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch(ckException e)
    {
      e.printStackTrace();
    }
    finally{//force reload from token
      // Runs on every exit, including the null returns, so the new key appears at the next
      // refresh.
      this.resetCaches();
    }
    return null;
  }

  /**
   * Swaps in fresh containers rather than clearing them, then calls the inherited invalidateCache,
   * which refresh checks through isCacheValid.
   */
  private void resetCaches(){
    items = new Vector();
    idToKey = new Hashtable();
    labelToKey  = new Hashtable();
    this.invalidateCache();
  }

  //reload cache
  public void refresh()throws PKCS11Exception{
    // Rebuilds the caches only when the inherited cache flag says they are invalid. It first
    // searches for RSA private keys directly, and if that finds nothing it scans every object and
    // keeps the ckRSAPrivateKey instances. On a ckException the open search is closed before the
    // typed exception is thrown.
    try
    {
    if(!this.isCacheValid())
    {
      // Empties the maps before filling them, so entries for deleted keys don't survive.
      this.resetCaches();

      ckPrivateKeyTemplate template = new ckPrivateKeyTemplate();
      template.addClass(CKO_PRIVATE_KEY);
      template.addKeyType(0);//RSA
      session.findInit(template);

      //loop
      ckObject obj=null;

      obj = session.findNext();
      // An empty first result moves to the fallback scan.
      if (obj!=null)
      {
        ckPrivateKey ckKey = null;
        String hexID;
        String label;
        while(obj!=null)
        {
          ckKey = (ckPrivateKey)obj;
          ckRSAPrivateKeyTemplate fTemplate = new ckRSAPrivateKeyTemplate(false);
          hexID="";
          label=null;
          // obj is cleared before the next fetch, so each pass handles only the object that
          // findNext returned.
          obj=null;

          ckKey.setSession(this.session);

          // Empty or null entries ask getAttributes to fill in the stored label, ID and subject.
          fTemplate.addLabel(""); //retrive all
          fTemplate.addID(null);
          fTemplate.addSubject(null);
          fTemplate.addSign(true);
          ckKey.getAttributes(fTemplate);
          // The holder keeps the token object and the attributes that were read, which is what
          // later lookups and updates use.
          PrivateKey ip = PKCS11_RSA_PrivateKeyHolder.generateKeyReference((ckRSAPrivateKey)ckKey, fTemplate);

          items.addElement(ip);

          byte[] keyID = fTemplate.getID();
          if(keyID!=null)
          {
            // A later key with the same ID array or label overwrites an earlier entry, but every
            // key still appears in items.
            this.idToKey.put(keyID,ip);
          }
          label = fTemplate.getLabel();
          if(label!=null)
          {

            this.labelToKey.put(label,ip);
          }
          obj=session.findNext();
        }
      }
      else
      {
        // Closes the empty search before starting the unrestricted one, since only one search can
        // run on the session.
        session.findFinal();
        ckKeyTemplate ckTemplate = new ckKeyTemplate();
        session.findInit(ckTemplate);
        //loop
        //get all keys and keep the RSA private keys
        try {
          // obj is set to null first so that a failing findNext leaves it null and the loop ends,
          // instead of reprocessing the previous object.
          obj = null;
          obj = session.findNext();
        } catch (ckException e) {
        }
        while(obj!=null)
        {

          // Objects that aren't RSA private keys are skipped, leaving the caches unchanged.
          if(obj instanceof ckRSAPrivateKey)
          {
            ckRSAPrivateKeyTemplate fTemplate = new ckRSAPrivateKeyTemplate(false);
            ckRSAPrivateKey ckKey = (ckRSAPrivateKey)obj;
            String hexID="";
            String label=null;
            ckKey.setSession(this.session);

            fTemplate.addLabel(""); //retrive all
            fTemplate.addID(null);
            fTemplate.addSubject(null);
            ckKey.getAttributes(fTemplate);

            PrivateKey ip = PKCS11_RSA_PrivateKeyHolder.generateKeyReference(ckKey, fTemplate);
            items.addElement(ip);

            byte[] keyID = fTemplate.getID();
            if(keyID!=null)
            {
              this.idToKey.put(keyID,ip);
            }
          label = fTemplate.getLabel();
          if(label!=null)
          {
            this.labelToKey.put(label,ip);
          }
        }
           // The same reset-then-fetch pattern as above, so a failing fetch ends the scan and
           // keeps what was collected.
           try {
          obj = null;
          obj = session.findNext();
           }
           catch (ckException e) {
         }
      }
    }

    // Closes the search for both branches; on the fast path this is the only findFinal call.
    session.findFinal();
  }
    }
  catch(ckException e)
  {
    // Closes the search only if one is still open, so a failed findFinal doesn't hide the original
    // error.
    if(session.isFindInProgress())
    {
      try
      {
        session.findFinal();
      }
      catch(ckException  e1)
      {}
      }
    throw PKCS11Exception.getTypedException(e);
  }
 }
}
