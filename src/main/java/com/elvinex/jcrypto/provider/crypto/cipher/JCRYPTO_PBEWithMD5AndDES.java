package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * pbeWithMD5AndDES-CBC (PKCS#5 v1.5): DES-CBC with key and IV from MD5.
 */
public class JCRYPTO_PBEWithMD5AndDES extends PBECipher
{
    public JCRYPTO_PBEWithMD5AndDES()
    {
        // false selects the PKCS#5 v1.5 derivation from the raw password bytes.
        super(OIDs.pbeWithMD5AndDES_CBC, false, "DES/CBC/PKCS5Padding");
    }
}
