/*
 * Serves SecureRandom requests from the token's PKCS#11 random generator. The constructor looks up
 * the registered JCRYPTO_PKCS11 provider, takes its current session wrapper and keeps the
 * underlying ckSession. Seed generation, next bytes and seeding all go through that one session,
 * and each turns a ckException into an unchecked RuntimeException that carries only its message.
 */
package com.elvinex.pkcs11.provider.prng;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.SecureRandomSpi;
import java.security.Security;

public class JCRYPTO_PKCS11_SecureRandom
    extends SecureRandomSpi
{
    private ckSession            cryptokiSession = null;
    private JCRYPTO_PKCS11       provider = null;
    private pkcs11Session        sessionWrapper = null;

    /**
     * Constructor
     * 
     */
    public JCRYPTO_PKCS11_SecureRandom()
        throws InstantiationException
    {
        try {
            // If no provider is registered under this name, the next line throws
            // NullPointerException; the catch below turns that, or a failed cast, into
            // InstantiationException.
            provider =(JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11");
            sessionWrapper = provider.getCurrentSession();
            cryptokiSession = sessionWrapper.getckSession();
            // Rejects a wrapper with no ckSession, so the engine methods can assume
            // cryptokiSession is non-null.
            if (cryptokiSession == null) {
                throw new NullPointerException("null session encountered");
            }
        } catch (Exception ex) {
            throw new InstantiationException( ex.getMessage() );
        }
    }
    /**
     * engineGenerateSeed
     * 
     * @param numBytes 
     * @return byte[]
     */
    public byte[] engineGenerateSeed(int numBytes)
    {
        byte[]  bytes = null;
        
        try {
            bytes = cryptokiSession.generateRandom(numBytes);
        } catch (ckException ex) {
            throw new RuntimeException( ex.getMessage() );
        }
        return bytes;
    }
    /**
     * Generate the next length bytes of random data and place them in 
     * the input array.
     * 
     * @param bytes array to receive the random bytes
     */
    public void engineNextBytes(byte[] bytes)
    {
        try {
            byte[]  rand = cryptokiSession.generateRandom(bytes.length);
            // SecureRandomSpi fills the caller's array in place, so the fresh bytes are copied
            // into it.
            System.arraycopy(rand, 0, bytes, 0, bytes.length);
        } catch (ckException ex) {
            throw new RuntimeException( ex.getMessage() );
        }
    }
    /**
     * engineSetSeed
     * 
     * @param seed 
     */
    public void engineSetSeed(byte[] seed)
    {
        try {
            cryptokiSession.seedRandom(seed);
        } catch (ckException ex) {
            throw new RuntimeException( ex.getMessage() );
        }        
    }
}
