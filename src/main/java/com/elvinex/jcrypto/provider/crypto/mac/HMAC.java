/*
 * Implements HMAC over a named MessageDigest. engineInit pads or hashes the key into a block, XORs
 * it with 0x36 and starts the inner hash, and updates feed that hash. engineDoFinal hashes the key
 * block XORed with 0x5c followed by the inner digest, then restarts the inner hash for the next
 * message.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public abstract class HMAC extends MacSpi {
    /**
     * Key block length in bytes; it is read when engineInit and engineDoFinal run, so a subclass
     * constructor's assignment takes effect.
     */
    protected int blockSize = 64;
    private byte[] blockCopy = null;
    private Key key;
    private MessageDigest md;
    private byte block[] = null;

    /**
     * If the digest name is unknown, the exception is printed and md stays null.
     */
    public HMAC(String algorithm) {
	try{
	    md = MessageDigest.getInstance(algorithm);
	}catch(NoSuchAlgorithmException e){
	    e.printStackTrace();
	    System.out.println(e.getMessage());
	}
    }

    protected byte[] engineDoFinal() {

	try{
	    byte[] hash = md.digest();
	    byte[] support = new byte[blockSize];
					
	    for (int i = 0; i < blockSize; i++) {
		support[i] = 0x5c;
	    }
				
	    byte[] local = block.clone();

	    for (int i = 0; i < blockSize; i++) {				
		local[i] ^= support[i];
	    }
								
	    md.update(local);
	    md.update(hash);
						
	    hash = md.digest();
						
	    // Restarts the inner hash with blockCopy so the same key can MAC another message.
	    engineReset();
	    
	    return hash;
	}finally{
	}
    }
		
    protected int engineGetMacLength() {
	return md.getDigestLength();
    }

    protected void engineInit(Key s, AlgorithmParameterSpec algorithmparameterspec)
	throws InvalidKeyException, InvalidAlgorithmParameterException {

	md.reset();
	key = s;
	byte[] rawkey = key.getEncoded();
	block = new byte[blockSize];
			
	int lowBound = 0;
			
	// Keys longer than the block are hashed first: a 100-byte key with blockSize 64 is replaced by
	// its digest, and bytes from lowBound onward stay zero.
	if(rawkey.length > blockSize){
	    byte[] tempKey = md.digest(rawkey);
	    lowBound = tempKey.length;
	    System.arraycopy(tempKey, 0, block,0, tempKey.length);
	}else{
	    lowBound = rawkey.length;
	    System.arraycopy(rawkey, 0, block,0, rawkey.length);
	}
			
	byte[] XOR = new byte[blockSize];
			
	for(int i = 0; i < blockSize; i++){
	    XOR[i] = 0x36;		
	}

	for(int i = lowBound; i < blockSize; i++){								
	    block[i] = 0x0;
	}
	
	blockCopy = new byte[blockSize];
	System.arraycopy(block, 0, blockCopy, 0, block.length);
	
	for(int i = 0; i < blockSize; i++){
	    blockCopy[i] ^= XOR[i];				
	}
			
	md.update(blockCopy);
					
	return;
    }
	
    protected void engineReset() {
	md.reset();
	if (blockCopy != null) {
	    md.update(blockCopy);
	}
    }
	
    protected void engineUpdate(byte b) {
	md.update(b);
    }

    protected void engineUpdate(byte input[], int offset, int length) {
	md.update(input, offset, length);
    }
}
