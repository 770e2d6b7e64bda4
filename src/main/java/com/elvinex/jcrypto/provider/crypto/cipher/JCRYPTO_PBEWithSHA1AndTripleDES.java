/*
 * Binds PBECipher to one algorithm by choosing its identifier, the PKCS#12 key derivation and the
 * DESede data cipher.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * pbeWithSHA1And3-KeyTripleDES-CBC (PKCS#12): DESede-CBC with a 24-byte key.
 */
public class JCRYPTO_PBEWithSHA1AndTripleDES extends PBECipher
{
    public JCRYPTO_PBEWithSHA1AndTripleDES()
    {
        // true makes PBECipher turn the password into a BMPString with a 00 00 terminator; CBC and
        // PKCS5Padding are the only mode and padding names it accepts.
        super(OIDs.pbeWithSHA1And3_KeyTripleDES_CBC, true, "DESede/CBC/PKCS5Padding");
    }
}
