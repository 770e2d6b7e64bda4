/*
 * Turns a private key into a PKCS#8 key spec, either plain DER PrivateKeyInfo bytes or a
 * passphrase-encrypted form. Instances come only from getInstance, which accepts a fixed set of
 * algorithm names and one provider name, and the stored name is later matched against every key
 * given to getKeySpec. In getKeySpec, the kind of AlgorithmParameterSpec decides whether
 * encryption happens. The requested spec class only has to be one of the two PKCS#8 classes.
 */
package com.elvinex.jcrypto.provider;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec;
import com.elvinex.jcrypto.provider.spec.PKCS8EncryptedParameterSpec;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class KeyEncoder
{
    /**
     * Fixed at creation; getKeySpec rejects any key whose getAlgorithm() differs from it.
     */
    private String algorithm;

    protected KeyEncoder(String s)
    {
        algorithm = s;
    }

    public final String getAlgorithm()
    {
        return algorithm;
    }

    public static KeyEncoder getInstance(String algorithm)
        throws NoSuchAlgorithmException
    {
        // The match is exact and case-sensitive, so "rsa" fails. A null name fails with the
        // message "No such KeyEncoder: null".
        if(!"DSA".equals(algorithm) && !"DH".equals(algorithm) && !"RSA".equals(algorithm) && !"X942DH".equals(algorithm))
            throw new NoSuchAlgorithmException((new StringBuffer("No such KeyEncoder: ")).append(algorithm).toString());
        else
            return new KeyEncoder(algorithm);
    }

    public static KeyEncoder getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // Only the exact string "JCRYPTO" is accepted; any other value, null included, throws
        // before the algorithm is checked.
        if("JCRYPTO".equals(provider))
            return getInstance(algorithm);
        else
            throw new NoSuchProviderException((new StringBuffer("Invalid Provider: ")).append(provider).toString());
    }

    public KeySpec getKeySpec(Key key, Class keySpecClass, AlgorithmParameterSpec algorithmparameterspec)
        throws GeneralSecurityException
    {
        // Both tests must pass. For example, an RSA encoder rejects a DSA private key and also an
        // RSA public key.
        if(!algorithm.equals(key.getAlgorithm()) || !(key instanceof PrivateKey))
            throw new InvalidKeyException((new StringBuffer("Not a ")).append(algorithm).append(" private key: ").append(key.getAlgorithm()).toString());
        if(keySpecClass != com.elvinex.jcrypto.provider.spec.PKCS8EncryptedKeySpec.class && keySpecClass != java.security.spec.PKCS8EncodedKeySpec.class)
            throw new InvalidKeySpecException((new StringBuffer("Only PKCS8EncryptedKeySpec and PKCS8EncodedKeySpec supported: ")).append(keySpecClass.getName()).toString());
        // An encrypted parameter spec takes precedence: the result is a PKCS8EncryptedKeySpec even
        // when keySpecClass asks for PKCS8EncodedKeySpec.
        if(algorithmparameterspec instanceof PKCS8EncryptedParameterSpec)
        {
            PKCS8EncryptedParameterSpec pkcs8encryptedparameterspec = (PKCS8EncryptedParameterSpec)algorithmparameterspec;
            char passphrase[] = pkcs8encryptedparameterspec.getPassphrase();
            PKCS8EncryptedKeySpec pkcs8encryptedkeyspec;
            try
            {
                // The passphrase goes to PKCS_8.encode one byte per char, as PKCS_12 widens it to
                // the BMPString, and the algorithm name from the parameter spec is turned into an
                // ASN.1 object identifier.
                byte encrypted[] = PKCS_8.encode(new Buffer(passphrase), (PrivateKey)key, ASN1ObjectIdentifier.getInstance(pkcs8encryptedparameterspec.getAlgorithm()));
                pkcs8encryptedkeyspec = new PKCS8EncryptedKeySpec(encrypted, passphrase);
            }
            catch(GeneralSecurityException generalsecurityexception)
            {
                // Security exceptions pass through unchanged; any other failure is wrapped in
                // JCRYPTOException with the original as its cause.
                throw generalsecurityexception;
            }
            catch(Exception exception)
            {
                throw new JCRYPTOException("PKCS#8 encryption error", exception);
            }
            finally
            {
                // clear the passphrase whether or not encoding succeeded
                int j;
                for(j = 0; j < passphrase.length; j++)
                    passphrase[j] = '\0';

            }
            return pkcs8encryptedkeyspec;
        }
        // Reached when the parameter spec is null or of another type. A request for
        // PKCS8EncryptedKeySpec without an encrypted parameter spec falls through to the final
        // throw.
        if(keySpecClass == java.security.spec.PKCS8EncodedKeySpec.class)
        {
            // PKCS_8 builds SEQUENCE { INTEGER 0, AlgorithmIdentifier, OCTET STRING } for the
            // key's algorithm, or takes the key's own encoding when that already is one (DSA, DH).
            byte encoded[] = DERCoder.encode(PKCS_8.encodePrivateKeyInfo((PrivateKey)key));
            return new PKCS8EncodedKeySpec(encoded);
        } else
        {
            throw new GeneralSecurityException("Inconsistent parameters, nothing to do.");
        }
    }
}
