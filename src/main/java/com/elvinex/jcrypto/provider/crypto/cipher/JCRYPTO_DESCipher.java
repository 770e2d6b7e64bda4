/*
 * Encrypts and decrypts single 8-byte blocks with a DES-style Feistel network, plugging into a
 * separate mode object and optional padding object that it creates lazily on first init. An init
 * method stores the key's encoding, sets up the mode with this cipher and an optional IV, and
 * records state 1 for encrypt or 2 for decrypt. The encrypt path also expands an 8-byte key into
 * the 128-entry schedule ks with schedule(). mode_encrypt and mode_decrypt hand each block to
 * des_core, which loads the two 32-bit halves lo and hi, optionally permutes them, runs desRounds
 * over ks and writes the halves back.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.Padding;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class JCRYPTO_DESCipher extends DESCipher implements SymmetricCipher
{
    public JCRYPTO_DESCipher()
    {
        // Runs before any field is set, so the feedback-bits constructor, which delegates here
        // through this(), goes through it too.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity( this.getClass());

        this.modeAlgorithm     = "ECB";
        this.blockSize         = kChunkSize;
        this.state             = 0;
        // key and ks are allocated once here and overwritten on each later init rather than
        // reallocated.
        this.key               = new byte[kChunkSize];
        this.ks                = new int[kSchedSize];
        this.bFastDes          = false;     
    }
    
    public JCRYPTO_DESCipher( int feedbackBits)
        throws JCRYPTOException, IllegalBlockSizeException
    {
        this(); 
        // Called after this() so the ECB, block-size and buffer defaults already exist when the
        // feedback size is applied.
        setFeedBackBits( feedbackBits);        
    }
//PRIVATE FIELDS////////////////////////////////////////////////////////////////////////////////
    private byte[] bFusser = null;
    private byte[] stuff = new byte[8];
    
    /**
     * When true, des_core skips both iperm and fperm and runs only the rounds.
     */
    private boolean bFastDes;
    private byte[] key;
    /**
     * Raw encoding of the last key passed to an init method; initialise(boolean) reads it to build
     * ks.
     */
    private byte[] theKey;
    /**
     * The two 32-bit halves of the block being processed, shared by des_core, iperm, fperm and
     * desRounds.
     */
    private int lo, hi;
    private int[] ks;
//CONSTANTS/////////////////////////////////////////////////////////////////////////////////
    //number of bytes in one chunk
    private static final int kChunkSize = 8;
    //size of key-schedule 
    private static final int kSchedSize = 128;   
//PRIVATE METHODS///////////////////////////////////////////////////////////////////////////////
    // sixteen Feistel rounds, two per loop pass, eight subkey entries per round
    private void desRounds()
    {
        // Runs through ks in order: each pass reads 16 entries, so after eight passes k has
        // reached 128, the whole schedule.
        int k = 0;
        for (int i = 0; i <= 7; i++)
        {
            // Rotates hi left by 5 bits, e.g. 0x80000000 becomes 0x00000010, so its low six bits
            // hold the first 6-bit group.
            int a = this.hi >>> 27 | this.hi << 5;
            // In Java & binds tighter than ^, so each index is (group & 0x3f) ^ ks entry, with
            // both sides at most 63, giving an sp index from 0 to 63.
            this.lo ^= sp[0][a & 0x3f ^ ks[k]] | 
                       sp[1][this.hi >>> 23 & 0x3f ^ ks[++k]] |
                       sp[2][this.hi >>> 19 & 0x3f ^ ks[++k]] |
                       sp[3][this.hi >>> 15 & 0x3f ^ ks[++k]] |
                       sp[4][this.hi >>> 11 & 0x3f ^ ks[++k]] |
                       sp[5][this.hi >>> 7 & 0x3f ^ ks[++k]] |
                       sp[6][this.hi >>> 3 & 0x3f ^ ks[++k]] |
                       sp[7][(this.hi << 1 | this.hi >>> 31) & 0x3f ^ ks[++k]];
            a = lo >>> 27 | lo << 5;
            this.hi ^= sp[0][a & 0x3f ^ ks[++k]] |
                        sp[1][lo >>> 23 & 0x3f ^ ks[++k]] |
                        sp[2][lo >>> 19 & 0x3f ^ ks[++k]] |
                        sp[3][lo >>> 15 & 0x3f ^ ks[++k]] |
                        sp[4][lo >>> 11 & 0x3f ^ ks[++k]] |
                        sp[5][lo >>> 7 & 0x3f ^ ks[++k]] |
                        sp[6][lo >>> 3 & 0x3f ^ ks[++k]] |
                        sp[7][(lo << 1 | lo >>> 31) & 0x3f ^ ks[++k]];
             // The ++k calls leave k on the last entry used, so this moves it to the start of the
             // next 16.
             k++;
        }
    }
    
    private void des_core(byte input[], byte output[])
    {
        // Bytes are sign-extended before shifting, so each term is masked: for input[1] =
        // (byte)0x80, -128 << 16 is 0xFF800000 and & 0xff0000 leaves 0x00800000. Without the masks
        // the high bits would overwrite the other bytes.
        lo = input[3] & 0xff | input[2] << 8 & 0xff00 | input[1] << 16 & 0xff0000 | input[0] << 24 & 0xff000000;
        hi = input[7] & 0xff | input[6] << 8 & 0xff00 | input[5] << 16 & 0xff0000 | input[4] << 24 & 0xff000000;
        if(!bFastDes)
            iperm();
        desRounds();        
        if(!bFastDes)
            fperm();        
        // Halves go back swapped: hi fills bytes 0 to 3 and lo fills bytes 4 to 7. Only indexes 0
        // to 7 are read or written, so both arrays need at least 8 bytes.
        output[3] = (byte)hi;
        output[2] = (byte)(hi >>> 8);
        output[1] = (byte)(hi >>> 16);
        output[0] = (byte)(hi >>> 24);
        output[7] = (byte)lo;
        output[6] = (byte)(lo >>> 8);
        output[5] = (byte)(lo >>> 16);
        output[4] = (byte)(lo >>> 24);
    }
//EXTERNAL METHODS //////////////////////////////////////////////////////////////////////////////
    //key must encode to 8 bytes; the effective key size is 56 bits
    protected int engineGetKeySize(java.security.Key key) throws java.security.InvalidKeyException
    {
        // A key whose getEncoded returns null fails here with a NullPointerException rather than
        // InvalidKeyException.
        if (key.getEncoded().length != 8)
             throw new java.security.InvalidKeyException();
        return 56;
    }
     
    private void fperm()
    {
        int i = lo;
        int j = hi;
        // Swaps nibbles between the words: bits of j four places up that differ from i's bits
        // under the mask are flipped in both.
        int k = (i ^ j >>> 4) & 0xf0f0f0f;
        i ^= k;
        j ^= k << 4;
        k = (i ^ i >>> 18) & 0x3333;
        // + binds tighter than ^, and k and k << 18 share no bits, so the sum equals k | (k <<
        // 18). This swaps the masked bits with those 18 places higher within one word, a pattern
        // used by every later step.
        i = i ^ k + (k << 18);
        k = (j ^ j >>> 18) & 0x3333;
        j = j ^ k + (k << 18);
        k = (i ^ i >>> 9) & 0x550055;
        i = i ^ k + (k << 9);
        k = (j ^ j >>> 9) & 0x550055;
        j = j ^ k + (k << 9);
        k = (i ^ i >>> 6) & 0x3030303;
        i = i ^ k + (k << 6);
        k = (j ^ j >>> 6) & 0x3030303;
        j = j ^ k + (k << 6);
        k = (i ^ i >>> 3) & 0x11111111;
        i = i ^ k + (k << 3);
        k = (j ^ j >>> 3) & 0x11111111;
        j = j ^ k + (k << 3);
        hi = j;
        lo = i;
    } 
    
 
    protected void initDecrypt(java.security.Key key)
        throws java.security.InvalidKeyException
    {
       if(!(key instanceof SecretKey))
            throw new InvalidKeyException("JCRYPTO_DESCipher::initDecrypt(Key) can only be initialised by a SecretKey");  

        // Assigned before the try, so a key that fails mode setup still replaces the previous
        // theKey.
        theKey = key.getEncoded();        
        try
        {   
            // The padding and mode objects are built only on the first init and reused afterwards.
            // Padding stays null when no padding algorithm is set.
            if(paddingImpl == null)
            {
                if((paddingAlgorithm != null))
                    paddingImpl = Padding.getInstance(paddingAlgorithm);
            }   
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);

            modeImpl.initialise(this);
            modeImpl.initDecrypt(null);                     
            // Set only after the mode accepts the key, so on failure state keeps its previous
            // value.
            state = 2;
        }
        catch(Exception exception)
        {
            throw new InvalidKeyException("JCRYPTO_DESCipher::initDecrypt(Key) - failed to initialise mode " + exception.getMessage() );
        }
    }
    //init decryption with an IV
    protected void initDecrypt(java.security.Key key, byte[] ivBytes)
            throws java.security.InvalidKeyException
    {
         if(!(key instanceof SecretKey))
            throw new InvalidKeyException("JCRYPTO_DESCipher::initDecrypt(Key, IV) can only be initialised by a SecretKey");  

         theKey = key.getEncoded();        
        try
        {   
            if(paddingImpl == null)
            {
                if((paddingAlgorithm != null))
                    paddingImpl = Padding.getInstance(paddingAlgorithm);
            }   
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);

            modeImpl.initialise(this);
            // Same steps as the one-argument overload, except the IV reaches the mode instead of
            // null.
            modeImpl.initDecrypt(ivBytes);                     
            state = 2;
        }
        catch(Exception exception)
        {
            throw new InvalidKeyException("JCRYPTO_DESCipher::initDecrypt(Key, IV) - failed to initialise mode " + exception.getMessage() );
        }
    }   
    
    protected void initEncrypt(java.security.Key key)
        throws java.security.InvalidKeyException
    {
        if((key instanceof SecretKey) == false)
            throw new InvalidKeyException("JCRYPTO_DESCipher::initEncrypt(Key) can only be initialised by a SecretKey");  
      
        theKey = key.getEncoded();        
        try
        {   
            if(paddingImpl == null)
            {
                if((paddingAlgorithm != null))
                    paddingImpl = Padding.getInstance(paddingAlgorithm);
            }   
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);

            modeImpl.initialise(this);
            modeImpl.initEncrypt(null);
            // Builds ks after the mode is set up; a bad key length surfaces from here as
            // IllegalArgumentException, which the catch below turns into InvalidKeyException.
            initialise(true);                        
            state = 1;
        }
        catch(Exception exception)
        {
            throw new InvalidKeyException("JCRYPTO_DESCipher::initEncrypt(Key) - failed to initialise mode " + exception.getMessage() );
        }
    }
    
    //init encryption with an IV
    protected void initEncrypt(java.security.Key key, byte[] ivBytes)
        throws java.security.InvalidKeyException
    {                                        
        if((key instanceof SecretKey) == false)
            throw new InvalidKeyException("JCRYPTO_DESCipher::initEncrypt(Key, IV) can only be initialised by a SecretKey");  
      
        theKey = key.getEncoded();        
        try
        {   
            if(paddingImpl == null)
            {
                if((paddingAlgorithm != null))
                    paddingImpl = Padding.getInstance(paddingAlgorithm);
            }   
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);

            modeImpl.initialise(this);
            modeImpl.initEncrypt(ivBytes);
            initialise(true);                        
            state = 1;
        }
        catch(Exception exception)
        {
            throw new InvalidKeyException("JCRYPTO_DESCipher::initEncrypt(Key, IV) - failed to initialise mode " + exception.getMessage() );
        }
    }
    protected void initialise(boolean encrypt)
    {
        try
        {           
            // A null theKey throws NullPointerException here, which the catch rethrows as
            // IllegalArgumentException.
            switch(theKey.length)
            {
                case 8:  //64 bits
                    // Copies into the reused 8-byte buffer so schedule always reads exactly eight
                    // bytes.
                    System.arraycopy(theKey, 0, key, 0, 8);
                    schedule(ks, key, encrypt);  
                    break;  
                                
                case 128: 
                    System.arraycopy(theKey, 0, ks, 0, 128);  
                    break;
                    
                default:
                    throw new InvalidKeyException("JCRYPTO_DESCipher::initialise(boolean) - Init bad key length");                                        
            } 
        }    
        catch(Exception exception)
        {
            // The modes report this as the cipher's InvalidKeyException.
            throw new IllegalArgumentException(exception.getMessage());
        }                
    }
    
    /**
     * Empty body: this overload ignores both arguments.
     */
    protected void initialise(byte[] key, boolean encrypt) throws java.security.InvalidKeyException {}    
    
    
    private void iperm()
    {
        int i = lo;
        int j = hi;
        // Swaps single bits between the words: a bit in j is exchanged with the bit one place
        // higher in i wherever the masked bits differ.
        int k = (j ^ i >>> 1) & 0x55555555;
        j ^= k;
        i ^= k << 1;
        k = (j ^ j >>> 12) & 0xf0f0;
        j = j ^ k + (k << 12);
        k = (i ^ i >>> 12) & 0xf0f0;
        i = i ^ k + (k << 12);
        k = (j ^ j >>> 6) & 0xcc00cc;
        j = j ^ k + (k << 6);
        k = (i ^ i >>> 6) & 0xcc00cc;
        i = i ^ k + (k << 6);
        k = (j ^ j >>> 3) & 0xa0a0a0a;
        j = j ^ k + (k << 3);
        k = (i ^ i >>> 3) & 0xa0a0a0a;
        i = i ^ k + (k << 3);
        k = (j ^ j >>> 3) & 0x11111111;
        j = j ^ k + (k << 3);
        k = (i ^ i >>> 3) & 0x11111111;
        i = i ^ k + (k << 3);
        hi = j;
        lo = i;
    }
        
    protected int mode_decrypt(byte[] input, byte[] output)
    {
        // Empty input returns 0 without writing to output.
        if(input.length == 0)
        {                 
            return 0;        
        }
        des_core(input, output);       
        // Returns output.length, not a fixed 8, while des_core writes only bytes 0 to 7; a 16-byte
        // output reports 16.
        return output.length;        
    } 
    
    protected int mode_encrypt(byte[] input, byte[] output)
    {
        if(input.length == 0)
            return 0;        
        
        des_core(input, output);        
        return output.length;        
    } 
   
    // builds the 128-entry key schedule; encrypt selects the subkey order
    public static final void schedule(int keySchedule[], byte keyBytes[], boolean encrypt)
    {
        // Per-pass rotation counts; the loop reads them from index 15 down to 0.
        int askedarotationcharttoomanytimes[] = {
            1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 
            2, 2, 2, 1
        };
        
        int keylong[] = new int[2];
                          
        // Loads the key little-endian (keyBytes[0] is the low byte), unlike the big-endian block
        // load in des_core.
        keylong[0] = keyBytes[0] & 0xff | keyBytes[1] << 8 & 0xff00 | keyBytes[2] << 16 & 0xff0000 | keyBytes[3] << 24 & 0xff000000;
        keylong[1] = keyBytes[4] & 0xff | keyBytes[5] << 8 & 0xff00 | keyBytes[6] << 16 & 0xff0000 | keyBytes[7] << 24 & 0xff000000;
        
                                                                                
        int j = keylong[0];
        int k = keylong[1];
        // The two masked terms occupy disjoint nibbles, so + works as |, interleaving nibbles of
        // the two key words.
        int mixed = (k & 0xf0f0f0f) + ((j & 0xf0f0f0f) << 4);
        int t = (j & 0xf0f0f0f0) + ((k >>> 4) & 0xf0f0f0f);
        j = mixed;
        k = t;
        // Reverses t's byte order: for j = 0x11223344, t becomes 0x44332211.
        t = (j >>> 24) + (j >>> 8 & 0xff00) + ((j & 0xff00) << 8) + (j << 24);
        j = (k ^ k >>> 9) & 0x550055;
        k = k ^ j + (j << 9);
        j = (t ^ t >>> 7) & 0xaa00aa;
        t ^= j + (j << 7);
        j = (k ^ k >>> 18) & 0x3333;
        j = k ^ j + (j << 18);
        k = (t ^ t >>> 14) & 0xcccc;
        t ^= k + (k << 14);
        
               
        // c keeps the low 28 bits of the permuted word. The new j joins four bits from bits 28 to
        // 31 with t's top 24 bits, which do not overlap, giving a second 28-bit value.
        int c = j & 0xfffffff;
        j = (j >>> 4 & 0xf000000) + (t >>> 8);
        
        
        for(k = 15; k >= 0; k--)
        {
            int shift = askedarotationcharttoomanytimes[k];       
            int backShift = 28 - shift;
                      
            // Picks the 8-entry slot for this pass: for k = 15 the base is 120 when encrypting and
            // 0 when decrypting. The 16 passes hit distinct bases 0 to 120, so all 128 entries are
            // written once.
            t = (encrypt ? k : 15 - k) << 3;
         
            
            // Each entry gathers six bits into positions 0x20 to 0x01, so it never exceeds 63.
            // Four entries come from c and four from j.
            keySchedule[t++] = (c >>> 8 & 0x20 | c >>> 12 & 0x10 | c >>> 7 & 8 | c >>> 21 & 4 | c << 1 & 2 | c >>> 4 & 1) & 0xff;
            keySchedule[t++] = (c << 3 & 0x20 | c >>> 23 & 0x10 | c >>> 11 & 8 | c >>> 3 & 4 | c >>> 19 & 2 | c >>> 9 & 1) & 0xff;
            keySchedule[t++] = (c >>> 17 & 0x20 | c >>> 14 & 0x10 | c >>> 8 & 8 | c >>> 1 & 4 | c >>> 24 & 2 | c >>> 7 & 1) & 0xff;
            keySchedule[t++] = (c >>> 10 & 0x20 | c >>> 2 & 0x10 | c >>> 23 & 8 | c >>> 17 & 4 | c >>> 11 & 2 | c >>> 1 & 1) & 0xff;
            keySchedule[t++] = (j >>> 7 & 0x20 | j >>> 19 & 0x10 | j << 1 & 8 | j >>> 6 & 4 | j >>> 17 & 2 | j >>> 26 & 1) & 0xff;
            keySchedule[t++] = (j << 4 & 0x20 | j >>> 7 & 0x10 | j >>> 19 & 8 | j >>> 14 & 4 | j >>> 3 & 2 | j >>> 19 & 1) & 0xff;
            keySchedule[t++] = (j >>> 10 & 0x20 | j >>> 16 & 0x10 | j >>> 7 & 8 | j >>> 25 & 4 | j >>> 4 & 2 | j >>> 24 & 1) & 0xff;
            keySchedule[t++] = (j >>> 12 & 0x20 | j >>> 9 & 0x10 | j >>> 18 & 8 | j >>> 5 & 4 | j << 1 & 2 | j >>> 3 & 1) & 0xff;
            // Rotates left by shift, bringing back the bits from backShift = 28 - shift; shift 2
            // gives backShift 26.
            c = c << shift | c >>> backShift;
            j = j << shift | j >>> backShift;

        }

    }                
       
}
