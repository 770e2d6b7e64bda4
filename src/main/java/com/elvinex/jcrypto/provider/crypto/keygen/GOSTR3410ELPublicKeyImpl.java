/*
 * Wraps raw public key bytes as a JCA PublicKey in "RAW" format. getEncoded returns the stored
 * array itself, and hashCode is computed from the array's contents.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.utils.Utils;

import java.security.PublicKey;
import java.util.Arrays;

/**
 *  GOST R3410 EL public key holding the raw encoded key bytes.
 */
public class GOSTR3410ELPublicKeyImpl implements PublicKey {
    byte[]  keyBytes				;   
  
    public boolean equals(Object obj) {
		if (obj instanceof GOSTR3410ELPublicKeyImpl) {
			GOSTR3410ELPublicKeyImpl other = (GOSTR3410ELPublicKeyImpl)obj;
			return Utils.cmpByteArrays(keyBytes, other.keyBytes);
		}
		return false;
    }
    
    public String getAlgorithm() {
        return "cryptoPro_GOST_R3410EL";
    }

    public byte[] getEncoded(){
        return keyBytes;   
    }
    
    public String getFormat(){ 
        return "RAW";
    }
    
    /**
     * Callable only from this package, for example by GOSTR3410ELKeyFactory.engineGeneratePublic.
     * The caller's array is kept without copying, so later writes to it change this key.
     */
    GOSTR3410ELPublicKeyImpl(byte[] bytes) {
        keyBytes = bytes;
    }
    


    public int hashCode() {
		return Arrays.hashCode(keyBytes);
    }

    public String toString() {
		return "GOST R3410 EL Public Key (512 bits)";
    }
}
