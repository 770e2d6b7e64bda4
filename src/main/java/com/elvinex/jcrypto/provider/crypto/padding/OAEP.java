/*
 * Encodes and decodes RSA message blocks with OAEP. pad builds a block of the form 0x00,
 * maskedSeed, maskedDB, where the data block holds the label hash, zero fill, a 0x01 marker and
 * the message; unpad reverses these steps. initialize(String, String, byte[]) must run before pad
 * or unpad, because it creates the mask generator and digest both of them use and sets
 * minPaddingLength from the digest length. The seed comes from the inherited rand source, and the
 * stored label is hashed on each call.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import com.elvinex.jcrypto.utils.Utils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;

/**
 * Implements the EME-OAEP encoding method
 * as required by the RSA PKCS #1 Version 2.0 standard.
 *
 * See the RSA stardard PKCS #1 v2.0 for a full description.
 */



public class OAEP extends Padding
{
public static final int DEFAULT_BLOCK_SIZE= 128;
private static final byte[] NOTHING = new byte[0];
private MGF mgf;
private MessageDigest hashFunction;
/**
 * Starts as the shared empty array; initialize replaces it with a copy of the caller's label.
 */
private byte[] label= NOTHING;
/**
 * Stays null until unpad succeeds while the label is empty.
 */
private byte[] recoveredHash =  null;


public byte[] getRecoveredHash()
{
    // Returns a copy so callers cannot change the stored hash.
    return recoveredHash.clone();
}

public OAEP()
{
    this(DEFAULT_BLOCK_SIZE);
}

public OAEP(int lengthValue)
{
    initialize(lengthValue);

}

public void initialize()
{
} 

public void initialize(int blkSize)
{
    this.blockSize= blkSize;
    // 42 is 2*20+2, the OAEP overhead for a 20-byte digest such as SHA1; the named-algorithm
    // initialize recomputes it from the digest actually chosen.
    this.minPaddingLength = 42;
}

public void initialize(int blkSize, boolean usePublicKey)
{
    this.blockSize= blkSize;
}


/**
 * Sets the mask generation function, the hash function and the label.
 *
 * @param mgfAlgorithm the mask generation function in the form
 * "MGF1/&lt;digest&gt;"; null selects "MGF1/SHA1".
 * @param hashFlgorithm the digest used for the label hash; null selects SHA1.
 * @param optLabel the label; it is copied. null selects an empty label.
 */
public void initialize(
String mgfAlgorithm,
String hashFlgorithm,
byte[] optLabel)
    throws 
	NoSuchAlgorithmException
{
    String messageDigestName;
    String mgfName;

    /* if the label is null, the empty label's hash is checked in decrypt */
    if (mgfAlgorithm == null)
    {
	mgfName="MGF1/SHA1";
    }
    else
    {
	mgfName = mgfAlgorithm;
    }
    // Only MGF1 is accepted; the text after the five characters "MGF1/" names the digest that MGF
    // uses.
    if (!mgfName.startsWith("MGF1/"))
    {
	throw new NoSuchAlgorithmException("Invalid OAEP mask generation function: "+mgfName);
    }
    mgf= new MGF(mgfName.substring(5));
    if (hashFlgorithm == null)
    {
	messageDigestName= "SHA1";
    }
    else
    {
	messageDigestName= hashFlgorithm;
    }
    hashFunction= MessageDigest.getInstance(messageDigestName);
    if (optLabel == null)
    {
	label= NOTHING;
    }
    else
    {
	label= optLabel.clone();
    }
    // For example, a 32-byte digest gives 2*32+2 = 66 bytes of overhead.
    minPaddingLength= (2*hashFunction.getDigestLength()) + 2;
}


    public void initialize(Key key) throws BadPaddingException
    {
	throw new BadPaddingException("OAEP::initialize(Key) - this padding classes does not implement this method.");
    }

    public byte[] pad(byte[] clearText, int clearTextLen)
    throws BadPaddingException
    {
	throw new BadPaddingException("OAEP::pad(byte[], int) - this method is not implemented. use OEAP_1.pad(byte[] in, byte[] out) instead.");
    }

public byte[] pad(
final byte[] clearText,
byte[] in
)
    throws BadPaddingException
{
    byte[] hash;
    byte[] dataBlock;
    byte[] dbMask;
    byte[] maskedDB;
    byte[] seedMask;
    byte[] maskedSeed;
    long m1;
    long m2;
    long m3;

    byte[] in1;

    // Allocate a new output array if the given one does not fit
    if ((in == null) || (in.length != this.blockSize))
    {
	in1= new byte[this.blockSize];
    }
    else
    {
	in1= in;
    }
    in1[0]= 0;
    int maskGenParX = in1.length -1;
    int maskGenParY= hashFunction.getDigestLength();
    // The data block is blockSize-1-hLen bytes, e.g. 128-1-20 = 107.
    dataBlock = new byte[((maskGenParX) - maskGenParY)];
	// ps is the zero fill length. With blockSize 128, a 20-byte digest and a 10-byte message, ps =
	// 128-2-10-40 = 76, so 0x01 lands at index 96 and the message fills 97..106. clearText must be
	// at most blockSize-2-2*hLen bytes so that ps is not negative.
	int ps = this.blockSize - 2 - clearText.length - (2*hashFunction.getDigestLength());
    dataBlock[ps + hashFunction.getDigestLength()] = 01;
        // The label hash fills the first hLen bytes; the zeros between it and the marker come from
        // the new array's default values.
        hash = hashFunction.digest(this.label);

    System.arraycopy(hash, 0, dataBlock, 0, hashFunction.getDigestLength());
    System.arraycopy(clearText, 0, dataBlock, (ps+hashFunction.getDigestLength()+ 1), clearText.length);
    
    byte[] seed= new byte[hashFunction.getDigestLength()];
    this.rand.nextBytes(seed);

    // The seed's mask covers the whole data block.
    dbMask = mgf.getMask(seed, (this.blockSize - 1 - hashFunction.getDigestLength()));
    maskedDB = new byte[this.blockSize - 1 - hashFunction.getDigestLength()];
    for (int i = 0; i < dataBlock.length; i += 8) {
        m1 = Utils.byteArrayToLong(dataBlock, i);
        m2 = Utils.byteArrayToLong(dbMask, i);
        m3 = m1 ^ m2;
        Utils.longToByteArray(m3, maskedDB, i);
    }
    // The seed is masked with bytes derived from maskedDB, so a decoder can recover the seed first
    // and then the data block.
    seedMask = mgf.getMask(maskedDB, hashFunction.getDigestLength());
    maskedSeed = new byte[ hashFunction.getDigestLength()];
    for (int i = 0; i < maskedSeed.length; i += 8) {
        m1 = Utils.byteArrayToLong(seed,i);
        m2 = Utils.byteArrayToLong(seedMask, i);
        m3 = m1 ^ m2;
        Utils.longToByteArray(m3, maskedSeed, i);
    }
    // Byte 0 of the output stays zero, maskedSeed fills bytes 1..hLen and maskedDB fills the rest.
    byte[] maskedData = new byte[(this.blockSize-1)];
    System.arraycopy(maskedSeed,0,maskedData,0,maskedSeed.length);
	System.arraycopy(maskedDB, 0, maskedData, maskedSeed.length,maskedDB.length);
    System.arraycopy(maskedData, 0,in1, 1, maskedData.length);
    return in1;
}

public int padLength(int dataLen)
{
    return this.blockSize - dataLen;        
    
}
    public String paddingScheme()
{
    return "OAEP";
}

public byte[] unpad(
final byte[] clearText
)
    throws BadPaddingException
{
    byte[] seed;
    byte[] maskedSeed;
    byte[] seedMask;
    byte[] dbMask;
    byte[] db;
    byte[] maskedDB;
    long m1;
    long m2;
    long m3;
    byte[] lHash;
    byte[] lHash1;
    byte[] m;

    // Null or empty input yields an empty array and skips every check.
    if ((clearText == null) || (clearText.length == 0))
    {
	return new byte[0];
    }
    if (clearText[0] != 0)
    {
        throw new BadPaddingException("OAEP::unpad(byte[]) - leading byte is not zero.");
    }
    maskedSeed= new byte[hashFunction.getDigestLength()];
    System.arraycopy(clearText,1,maskedSeed,0, maskedSeed.length);
    // With a 128-byte input and a 20-byte digest, maskedDB is bytes 21..127, which is 107 bytes.
    maskedDB= new byte[clearText.length-1-hashFunction.getDigestLength()];
    System.arraycopy(clearText, (1+hashFunction.getDigestLength()),
                     maskedDB, 0, (clearText.length-1-hashFunction.getDigestLength()));
    // This reverses pad's order: the seed is unmasked with a mask from maskedDB, then dbMask is
    // built from the recovered seed.
    seedMask= mgf.getMask(maskedDB, hashFunction.getDigestLength());
    seed= new byte[hashFunction.getDigestLength()];
    for (int r=0; r < seed.length; r=r+8)
    {
        m1 = Utils.byteArrayToLong(maskedSeed,r);
        m2 = Utils.byteArrayToLong(seedMask, r);
        m3 = m1 ^ m2;
        Utils.longToByteArray(m3, seed, r);
    }
    dbMask= mgf.getMask(seed, (clearText.length-hashFunction.getDigestLength()-1));
    db= new byte[clearText.length-1-hashFunction.getDigestLength()];
    for (int u= 0; u < db.length; u=u+8)
    {
        m1= Utils.byteArrayToLong(maskedDB,u);
        m2= Utils.byteArrayToLong(dbMask, u);
        m3= m1^m2;
        Utils.longToByteArray(m3, db, u);
    }
    lHash= hashFunction.digest(label);
    lHash1= new byte[hashFunction.getDigestLength()];
    System.arraycopy(db,0,lHash1,0, lHash1.length);
    int w;
    // The scan starts after the label hash and skips zeros. The first 0x01 stops it with w at the
    // message start, and any other byte rejects the block. With no marker, w ends at db.length.
    for (w= hashFunction.getDigestLength(); w < db.length; w++)
    {
        if (db[w] == 0)
        {
            continue;
        }
        else
        {
            if (db[w] == 1)
            {
                w++;
                break;
            }
            throw new BadPaddingException("OAEP::unpad(byte[]) - invalid padding byte.");
        }
        
    }

    // If the loop ran to the end, db[w-1] is the last byte, a zero, so a block with no marker is
    // rejected here.
    if (db[w-1] != 1)
    {
        throw new BadPaddingException("OAEP::unpad(byte[])- no 1 found/");
    }
    m= new byte[db.length -w];
    System.arraycopy(db, w, m, 0, (db.length-w));

    // The label hash is compared only after the message is extracted, and any mismatch rejects the
    // block.
    if (!Utils.cmpByteArrays(lHash, lHash1))
    {
        throw new BadPaddingException("OAEP::unpad(byte[]) - hash values are not equal.");
    }
    // The recovered hash is kept only when the label is empty.
    if (label.length == 0)
    {
        recoveredHash = lHash1.clone();
    }
    return m;
}

}
