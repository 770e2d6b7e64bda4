package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * pbeWithSHA1And128BitRC4 (PKCS#12): RC4 with a 16-byte key.
 */
public class JCRYPTO_PBEWithSHA1And128BitRC4 extends PBECipher
{
    public JCRYPTO_PBEWithSHA1And128BitRC4()
    {
        // RC4 has no mode or padding, so engineSetMode and engineSetPadding refuse every name.
        super(OIDs.pbeWithSHA1And128BitRC4, true, "RC4");
    }
}
