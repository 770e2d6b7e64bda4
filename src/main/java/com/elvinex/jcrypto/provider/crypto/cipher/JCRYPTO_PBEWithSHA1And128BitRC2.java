package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * pbeWithSHA1And128BitRC2-CBC (PKCS#12): RC2-CBC with a 16-byte key and 128 effective bits.
 */
public class JCRYPTO_PBEWithSHA1And128BitRC2 extends PBECipher
{
    public JCRYPTO_PBEWithSHA1And128BitRC2()
    {
        // true selects the PKCS#12 derivation from the password as a BMPString.
        super(OIDs.pbeWithSHA1And128BitRC2_CBC, true, "RC2/CBC/PKCS5Padding");
    }
}
