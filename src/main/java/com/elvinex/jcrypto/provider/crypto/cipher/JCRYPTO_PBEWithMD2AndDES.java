package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * pbeWithMD2AndDES-CBC (PKCS#5 v1.5): DES-CBC with key and IV from MD2.
 */
public class JCRYPTO_PBEWithMD2AndDES extends PBECipher
{
    public JCRYPTO_PBEWithMD2AndDES()
    {
        // false selects the PKCS#5 v1.5 derivation from the raw password bytes.
        super(OIDs.pbeWithMD2AndDES_CBC, false, "DES/CBC/PKCS5Padding");
    }
}
