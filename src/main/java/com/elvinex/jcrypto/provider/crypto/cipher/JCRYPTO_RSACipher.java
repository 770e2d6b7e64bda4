package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.Padding;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA cipher engine supporting PKCS#1 and OAEP padding.
 */
public class JCRYPTO_RSACipher extends BlockCipher implements AsymmetricCipher {

    // a 0 length byte array for constant usage.
    private static final byte [] NOTHING = new byte[0];
    // an internal buffer for block operations
    private byte [] block = null;

    // internal values.
    private boolean useCRT = true;
    private boolean keyIsPublic;
    private Buffer buffer = null;
    private SecureRandom random;

    // mp_num values necessary for operations
    private mpa_num modulus, exponent, prime_p, prime_q, exponent_dp,
                    exponent_dq, coefficient_u;

    // a mp_num value of 1 for testing.
    static private mpa_num mpaDefault = new mpa_num(1);
   // used in padding and filling blocks.
    private int bytelen;

    // OAEP Fields
    private String oaepMGF;
    private String oaepHF;
    private byte[] oaepP;

    /**
     * Constructor for the RSA Cipher algorithm.
     */
    public JCRYPTO_RSACipher() {
        this(true);
    }

    // package-private constructor; JCEAuthenticator uses it with authenticate == false
    // so it can use JCRYPTO_RSACipher for internal test vector checks.
    JCRYPTO_RSACipher(boolean authenticate){

        // The self-integrity check runs on every public construction; the package constructor
        // skips it so the authenticator can build this class for its own test vectors without
        // recursing.
        if (authenticate == true){
            JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    	}

        // PKCS#1 is the default padding unless engineSetPadding changes it.
        super.paddingAlgorithm = "PKCS#1";

        // the PRNG for this engine.
        random = prng.DefaultRandom;

    }

    // applies the RSA operation to a block of data
    private void crypt_data(mpa_num d, mpa_num m) throws JCRYPTOException {
        // CRT is used only for private keys whose CRT fields are not all 1; a public key or a key
        // without CRT values falls back to plain modular exponentiation with the exponent and
        // modulus.
        if(keyIsPublic == false && useCRT == true)
            mpa_num.mpa_crt(d, prime_p, prime_q, exponent_dp, exponent_dq,
                        coefficient_u, m);
        else
            mpa_num.mpa_expm(d,exponent,modulus,m);
    }

    /**
     * Finishes a decryption session. This can throw BadPaddingException,
     * so be careful not to reveal information through it.
     * @param input
     * @return byte []
     */
    protected byte[] decryptFinal(byte[] input)
        throws IllegalBlockSizeException, BadPaddingException {

        // state: 0 = not initialised, 1 = encrypting, 2 = decrypting
        if ((input == null || input.length == 0) && state == 0)
            return NOTHING;

        if (state != 2)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher::decryptFinal(byte[]) - not initialised for decryption");

        byte[] out = NOTHING;
        if(input != null){
            try {
                out = decryptUpdate(input, 0, input.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new BadPaddingException(e.getMessage());
            }
        }

        // A leftover partial block means the ciphertext length was not a multiple of blockSize.
        if(buffer.size() != 0)
            throw new IllegalBlockSizeException(
                "JCRYPTO_RSACipher::decryptFinal(byte[], int, int) - unable to form a complete block");

        return out;
    }

    // Initialise with a private key
    private void decryptInit(PrivateKey key) throws InvalidKeyException{

        if(key == null)
            throw new InvalidKeyException("Key is null.");
        if(state != 0)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher is initialised, please finish the decryption session first.");

        keyIsPublic = false;

        RSAPrivateKey rsakey = (RSAPrivateKey)key;

        try{

            modulus = mpa_num.convertTompa_num(rsakey.getModulus());
            exponent = mpa_num.convertTompa_num(rsakey.getPrivateExponent());

            if(rsakey instanceof RSAPrivateCrtKey){
                prime_p = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeP());
                prime_q = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeQ());
                exponent_dp = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeExponentP());
                exponent_dq = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeExponentQ());
                coefficient_u = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getCrtCoefficient());

                // If all of the CRT parameters are unset then don't use CRT
                if(     prime_p.mpa_equal(mpaDefault) &&
                    prime_q.mpa_equal(mpaDefault) &&
                    exponent_dp.mpa_equal(mpaDefault) &&
                    exponent_dq.mpa_equal(mpaDefault) &&
                    coefficient_u.mpa_equal(mpaDefault)
                )
                    useCRT = false;
                else
                    useCRT = true;
            }
            else
                useCRT = false;

            // mw is the modulus width in bits, from which the block size is derived.
            int mw = 0;

            mw = modulus.mpa_bits();

            // Rejects a key whose exponent is larger than its modulus, because the exponentiation
            // result would no longer be bounded by the modulus.
            if(modulus.mpa_cmp(exponent) == -1)
                throw new InvalidKeyException("Modulus shorter than exponent");

            // Block size is the modulus length rounded up to whole bytes. Example: a 1024-bit
            // modulus gives 128 bytes, and a 1025-bit modulus gives 129.
            blockSize = (mw>>>3) + (((mw%8) == 0)?0:1);

            if(paddingImpl == null && paddingAlgorithm != null) // try to create an instance of the padding algorithm
                paddingImpl = Padding.getInstance(paddingAlgorithm);

            if(paddingImpl != null){
                // The padding is initialised with the opposite of keyIsPublic here, so a
                // private-key decryption and a public-key decryption tell the padding different
                // things about which key type produced the block.
                paddingImpl.initialize(blockSize, keyIsPublic == false);
                paddingImpl.setRandomGenerator(random);
                // Initialise OAEP Padding, if needed
                if (paddingImpl instanceof com.elvinex.jcrypto.provider.crypto.padding.OAEP) {
                    ((com.elvinex.jcrypto.provider.crypto.padding.OAEP) paddingImpl).initialize(oaepMGF, oaepHF, oaepP);
                }
            }

            // paddingImpl.padMinLength() is called before the null check below, so with no padding
            // set this line throws and the catch turns it into an InvalidKeyException; the else
            // branches that size block to bytelen are only reached if that order changes.
            bytelen = blockSize - paddingImpl.padMinLength();

            if (paddingImpl != null) {
                block = new byte[blockSize];
            } else {
                block = new byte[bytelen];
            }

            // bytelen of zero means the padding overhead fills the whole block, so no payload byte
            // would fit.
            if(bytelen == 0)
                throw new InvalidKeyException("Error: modulus too short");

            // buffer buffers up the input, in preparation for block cipher operations.
            buffer = new Buffer(blockSize);

        }catch(Exception e){

            // Any failure, including a ClassCastException from a non-RSA key or a null padding, is
            // reported as an InvalidKeyException carrying only the message.
            throw new InvalidKeyException(e.getMessage());
        }
    }

    // Initialise with a public key
    private void decryptInit(PublicKey k)
        throws InvalidKeyException{

        if(k == null)
            throw new InvalidKeyException("Key is null.");
        if(state != 0)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher is already initialised, please finish the session first.");

        // A public key that is not an RSAPublicKey is re-parsed from its encoded form; if that
        // fails, the cast below raises a ClassCastException outside the try block.
        if (k instanceof RSAPublicKey == false) {
        	//Try to decode it...
	        try {
		        byte[] encoded_key = k.getEncoded();
		        k = new com.elvinex.jcrypto.provider.crypto.keygen.RSAPublicKeyHolder(encoded_key);
		    } catch (Exception e) {
		    	//k may still be an R.S.A. key.
		    }
		}

    	RSAPublicKey rsakey = (RSAPublicKey)k;

        try{

            modulus = mpa_num.convertTompa_num(rsakey.getModulus());
            exponent = mpa_num.convertTompa_num(rsakey.getPublicExponent());
            keyIsPublic = true;
            // CRT fields are cleared so a later private-key session cannot pick up stale values;
            // crypt_data ignores them anyway while keyIsPublic is true.
            prime_p = prime_q = exponent_dp = exponent_dq = coefficient_u = null;

            int mw = 0;

            mw = modulus.mpa_bits();

            if(modulus.mpa_cmp(exponent) == -1)
                throw new InvalidKeyException("Modulus shorter than exponent");

            blockSize = (mw>>>3) + (((mw%8) == 0)?0:1);

            if(paddingImpl == null && paddingAlgorithm != null) // try to create an instance of the padding algorithm
                paddingImpl = Padding.getInstance(paddingAlgorithm);

            if (paddingImpl != null) {
                paddingImpl.initialize(blockSize, keyIsPublic == false);
                paddingImpl.setRandomGenerator(random);
                // Initialise OAEP Padding, if needed
                if (paddingImpl instanceof com.elvinex.jcrypto.provider.crypto.padding.OAEP) {
                    ((com.elvinex.jcrypto.provider.crypto.padding.OAEP) paddingImpl).initialize(oaepMGF, oaepHF, oaepP);
                }
            }

            bytelen = blockSize - paddingImpl.padMinLength();

            if (paddingImpl != null) {
                block = new byte[blockSize];
            } else {
                block = new byte[bytelen];
            }

            if(bytelen == 0)
                throw new InvalidKeyException("Error: modulus too short");

            // buffer buffers up the input, in preparation for block cipher operations.
            buffer = new Buffer(blockSize);

        }catch(Exception e){

            throw new InvalidKeyException(e.getMessage());
        }
    }

    // Perform data decryption
    private byte[] decryptUpdate(byte[] buf, int offset, int len){

        if(state != 2)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher::decryptUpdate(byte[], int, int) - not initialised for decryption");

        if(buf.length == 0 || len == 0)
            return NOTHING;

        try {
            buffer.addToBuf(buf, offset, len);
            // Nothing is decrypted until at least one full ciphertext block is buffered; partial
            // input waits for a later call.
            if(buffer.size()/blockSize == 0) // if buffer does not contain a whole block yet, simply keep the input in the buffer and
                return NOTHING;              // wait until the user passes in more input.

            Buffer out_buffer = new Buffer(buf.length);
            mpa_num temp = new mpa_num(0);
            byte [] clearBlock = null;

            if (paddingImpl != null) {
              clearBlock = new byte[bytelen];
            }

            while (buffer.size()/blockSize>0) {

               if (paddingImpl != null) {
                 // Takes blockSize bytes from the buffer and leaves buffer.size() minus blockSize
                 // bytes for the next loop pass.
                 buffer.flushBuf(block,buffer.size()-blockSize);

                 temp.mpa_make(block);
                 crypt_data(temp, temp);

                 // The RSA result must fit in the block; if it is wider, the block was not a valid
                 // ciphertext for this modulus.
                 if(temp.mpa_bits() > blockSize<<3)
                    throw new Exception("JCRYPTO_RSACipher::decryptUpdate - " + temp.mpa_bits() + " > " + (blockSize<<3));

                 block = temp.mpa_getbytearray(block, blockSize);
                 out_buffer.addToBuf(paddingImpl.unpad(block));
               } else {

                 buffer.flushBuf(block,buffer.size()-bytelen);
                 temp.mpa_make(block);
                 crypt_data(temp, temp);

                 if(temp.mpa_bits() > bytelen<<3)
                    throw new Exception("JCRYPTO_RSACipher::decryptUpdate - " + temp.mpa_bits() + " > " + (bytelen<<3));

                 block = temp.mpa_getbytearray(block, bytelen);
                 out_buffer.addToBuf(block);
               }
            }
            return out_buffer.getBuf();

        } catch (Exception e){
            // Every decryption failure, including padding errors, comes out as the same exception
            // and message, so the caller cannot tell the cause apart.
            throw new ArrayIndexOutOfBoundsException(
                "JCRYPTO_RSACipher::decryptUpdate(byte[], int, int) - decryption failed");
        }
    }

    // called when encryption it to be finished - uses the padding if specified when initialised
    private byte[] encryptFinal(byte [] buf)
        throws IllegalBlockSizeException, BadPaddingException {

        if (state != 1)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher::encryptFinal(byte[]) - not initialised for encryption");
        byte[] output1 = null;
        byte[] tmp = null;
        byte[] outputfinal;
        // The final output holds the blocks from encryptUpdate plus one more padded block.
        // Example: 300 bytes with bytelen 117 and blockSize 128 give 2 blocks of 256 bytes from
        // update, then 66 bytes are padded into one more block, for 384 bytes in all.
        if (buf != null && buf.length != 0) {
            output1 = this.encryptUpdate(buf, 0, buf.length);
            //Make room for a new block to append;
            outputfinal = new byte[output1.length + blockSize];
        }
        else {
         	outputfinal = new byte[blockSize];
        }

        try {
			// The remainder is always shorter than bytelen, because encryptUpdate drains every
			// full bytelen chunk; it may be empty, and the padding still produces a full block.
			tmp = new byte[buffer.size()];
	        buffer.flushBuf(tmp);
			//Now only 1 block left so just pad it
			block = paddingImpl.pad(tmp, block);
			mpa_num input = new mpa_num(0);
	        // reuse the block buffer for mp_num method calls...

   	    	input.mpa_make(block);
            crypt_data(input,input);
	        input.mpa_getbytearray(block, blockSize);
        } catch (Exception e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }

    	// block is sized blockSize at init, so the branch below is taken whenever padding is set.
    	if(block.length == 0)
    		return output1;
    	else {
    		if (output1 != null) {
    	    	System.arraycopy(output1, 0, outputfinal, 0,output1.length);
                System.arraycopy(block, 0, outputfinal, output1.length, blockSize);
			} else {
				System.arraycopy(block, 0, outputfinal, 0, blockSize);
			}
    	}

    	return outputfinal;
    }


    // Initialise with a private key
    private void encryptInit(PrivateKey key) throws InvalidKeyException {

        if(key == null)
            throw new InvalidKeyException("Key is null.");
        if(state != 0)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher is already initialised, please finish the session first.");

        keyIsPublic = false;

        RSAPrivateKey rsakey = (RSAPrivateKey)key;

        try{

            modulus = mpa_num.convertTompa_num(rsakey.getModulus());
            exponent = mpa_num.convertTompa_num(rsakey.getPrivateExponent());

            if(rsakey instanceof RSAPrivateCrtKey){
                prime_p = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeP());
                prime_q = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeQ());
                exponent_dp = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeExponentP());
                exponent_dq = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getPrimeExponentQ());
                coefficient_u = mpa_num.convertTompa_num(((RSAPrivateCrtKey)rsakey).getCrtCoefficient());

                // If all of the CRT parameters are unset then don't use CRT
                if(     prime_p.mpa_equal(mpaDefault) &&
                    prime_q.mpa_equal(mpaDefault) &&
                    exponent_dp.mpa_equal(mpaDefault) &&
                    exponent_dq.mpa_equal(mpaDefault) &&
                    coefficient_u.mpa_equal(mpaDefault)
                )
                    useCRT = false;
                else
                    useCRT = true;
            }
            else
                useCRT = false;

            int mw = 0;

            mw = modulus.mpa_bits();

            if(modulus.mpa_cmp(exponent) == -1)
                throw new InvalidKeyException("Modulus shorter than exponent");

            blockSize = (mw>>>3) + (((mw%8) == 0)?0:1);

            if(paddingImpl == null && paddingAlgorithm != null) // try to create an instance of the padding algorithm
                paddingImpl = Padding.getInstance(paddingAlgorithm);

            if (paddingImpl != null) {
                paddingImpl.initialize(blockSize, keyIsPublic);
                paddingImpl.setRandomGenerator(random);
                // Initialise OAEP Padding, if needed
                if (paddingImpl instanceof com.elvinex.jcrypto.provider.crypto.padding.OAEP) {
                    ((com.elvinex.jcrypto.provider.crypto.padding.OAEP) paddingImpl).initialize(oaepMGF, oaepHF, oaepP);
                }
            }

            bytelen = blockSize - paddingImpl.padMinLength();

            if (paddingImpl != null) {
                block = new byte[blockSize];
            } else {
                block = new byte[bytelen];
            }

            if(bytelen == 0)
                throw new InvalidKeyException("Error: modulus too short");

            // buffer buffers up the input, in preparation for block cipher operations.
            buffer = new Buffer(bytelen);

        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    // Initialise with a public key
    private void encryptInit(PublicKey key)
        throws InvalidKeyException {

        if(key == null)
            throw new InvalidKeyException("Key is null.");
        if(state != 0)
            throw new IllegalStateException(
                "JCRYPTO_RSACipher is already initialised, please finish the session first.");

        keyIsPublic = true;

        if (key instanceof RSAPublicKey == false) {
        	//Try to decode it...
	        try {
		        byte[] encoded_key = key.getEncoded();
		        key = new com.elvinex.jcrypto.provider.crypto.keygen.RSAPublicKeyHolder(encoded_key);
		    } catch (Exception e) {
		    	//k may still be an R.S.A. key.
		    }
		}

    	RSAPublicKey rsakey = (RSAPublicKey)key;

        try{

            modulus = mpa_num.convertTompa_num(rsakey.getModulus());
            exponent = mpa_num.convertTompa_num(rsakey.getPublicExponent());
            prime_p = prime_q = exponent_dp = exponent_dq = coefficient_u = null;

            int mw = 0;

            mw = modulus.mpa_bits();

            if(modulus.mpa_cmp(exponent) == -1)
                throw new InvalidKeyException("Modulus shorter than exponent");

            blockSize = (mw>>>3) + (((mw%8) == 0)?0:1);

            if(paddingImpl == null && paddingAlgorithm != null) // try to create an instance of the padding algorithm
                paddingImpl = Padding.getInstance(paddingAlgorithm);

            if(paddingImpl != null) {
               paddingImpl.initialize(blockSize, keyIsPublic);
               paddingImpl.setRandomGenerator(random);
               // Initialise OAEP Padding, if needed
                if (paddingImpl instanceof com.elvinex.jcrypto.provider.crypto.padding.OAEP) {
                    ((com.elvinex.jcrypto.provider.crypto.padding.OAEP) paddingImpl).initialize(oaepMGF, oaepHF, oaepP);
                }
			}

            bytelen = blockSize - paddingImpl.padMinLength();

            if (paddingImpl != null) {
                block = new byte[blockSize];
            } else {
                block = new byte[bytelen];
            }

            if(bytelen == 0)
                throw new InvalidKeyException("Error: modulus too short");

            // buffer buffers up the input, in preparation for block cipher operations.
            buffer = new Buffer(bytelen);

        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    // Perform data encryption
    private byte[] encryptUpdate(byte[] buf, int offset, int len) {
        if (state != 1)
            throw new IllegalStateException(
                    "JCRYPTO_RSACipher::encryptUpdate(byte[], int, int) - not initialised for decryption");

        if (buf.length == 0 || len == 0)
            return NOTHING;

		try {
		  buffer.addToBuf(buf, offset, len);
		  // Nothing is encrypted until bytelen plaintext bytes are buffered.
		  if(buffer.size()/bytelen == 0)
		    return NOTHING;   // if buffer does not contain enough bytes to fill in the block, then we should store the input in the buffer and
		                      // wait until the user passes in more input.

		  byte[] clearBlock = new byte[bytelen];
		  // Each bytelen-sized plaintext chunk becomes one blockSize-sized ciphertext block.
		  byte[] temp = new byte[(buffer.size()/bytelen)*blockSize];

		  int count = 0;
		  mpa_num input = new mpa_num(0);

		  while (buffer.size()/bytelen>0) {
	        buffer.flushBuf( clearBlock, buffer.size()-bytelen);
	        if(paddingImpl != null) {
	            // Without padding, block is not refilled from clearBlock, so the value encrypted
	            // would be whatever block last held.
	            paddingImpl.pad(clearBlock, block);
	        }

	        // reuse the block buffer for mp_num method calls...
	        input.mpa_make( block );
	        crypt_data(input, input);
	        // Each ciphertext block is written at a fixed blockSize offset, so the output length
	        // is always count times blockSize.
	        block = input.mpa_getbytearray(block, blockSize);
	        System.arraycopy(block, 0, temp, count*blockSize, blockSize);
	        count++;
	      }
		  return temp;
	    } catch (Exception e) {
	      throw new ArrayIndexOutOfBoundsException(e.toString());
	    }
    }

    // This method is provided inorder to have a common method for handling encrypt/decrypt calls,
    // irrespective of the JCE API specification defines different calling conventions.
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        // The input slice is copied so the final step works on exactly inputLen bytes; a null
        // input becomes an empty array, and then any nonzero length makes arraycopy throw.
        byte [] cin = new byte[inputLen];

        if(input == null)
            input = NOTHING;

        System.arraycopy(input, inputOffset, cin, 0, inputLen);

        // Any state other than 1 is routed to decryption, which throws when the state is not 2.
        if (state == 1)
            return encryptFinal(cin);
        else
            return decryptFinal(cin);
    }

    protected byte[] engineGetIV(){

        // This should always return null as no IV is used by a public key cipher.
        return null;
    }

    /**
     *  Gets the size of a public or private key
     * @param key - must be a public or private RSA key.
     * @return int - the size
     */
    protected int engineGetKeySize(Key key) throws InvalidKeyException{
      if(key instanceof PublicKey){
        if(key instanceof RSAPublicKey == false){
        	try {
	                byte[] encoded_key = key.getEncoded();
	                key = new com.elvinex.jcrypto.provider.crypto.keygen.RSAPublicKeyHolder(encoded_key);
	            } catch (Exception e) {
	                //k may still be an R.S.A. key.
	            }
	    }
       // A public key that could not be re-parsed as an RSAPublicKey makes this cast throw a
       // ClassCastException rather than an InvalidKeyException.
       return ((RSAPublicKey)key).getModulus().bitLength();
    }
      else if (key instanceof PrivateKey)
        return ((RSAPrivateKey)key).getModulus().bitLength();
      else
        throw new InvalidKeyException("Not an RSA key!");
    }

    /**
     * Computes the output size from the buffered input plus the new input, in whole blocks.
     * @param inputLen - length of the input to the cipher in bytes.
     * @return the output size in bytes
     */
    protected int  engineGetOutputSize(int inputLen) {
        // For encryption the result counts the full bytelen chunks plus one extra block for the
        // final padded block. Example: 10 buffered bytes plus 240 new bytes with bytelen 117 and
        // blockSize 128 give 2 chunks, so 128 plus 256 makes 384. For decryption each full
        // ciphertext block yields at most bytelen bytes.
        if(state == 1)
            return blockSize + ((buffer.size() + inputLen)/bytelen)*blockSize;
        else if(state == 2)
            return ((buffer.size() + inputLen)/blockSize)*bytelen;
        else
            throw new IllegalStateException(
                "JCRYPTO_RSACipher::engineGetOutPutSize() - the cipher must be initialised for encryption or decryption before we can determine the output size.");
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom rnd)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The AlgorithmParameters parameter is ignored.

        init(opmode, key, null, rnd);
    }

    protected void engineInit(int opmode, Key key, SecureRandom rnd)
        throws InvalidKeyException {

        init(opmode, key, null, rnd);
    }

    /**
     * This method accepts an AlgorithmParameterSpec parameter. If it is also a Map describing
     * "RSA/OAEP", its hash function and P values are used for OAEP padding.
     * @param opmode
     * @param key
     * @param params
     * @param rnd
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom rnd)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
     	init(opmode, key, params, rnd);
    }

    protected void engineSetMode(String mode)
        throws NoSuchAlgorithmException{

        // we don't do any modes of operation for RSA.
        if(mode.equals("null") || mode.equals("ECB") || mode.equals("NONE"))
            return;

        throw new NoSuchAlgorithmException(
            "JCRYPTO_RSACipher::engineSetMode(mode) - this method is not supported by RSA ciphers.");

    }

    /**
     * Define the padding to use
     * @param padding The padding to use, if the padding is of the form OAEPWith<X>And<Y>Padding, then OAEP
     *                will be used with the mask generating function "Y/X"
     * @throws NoSuchPaddingException
     */
    protected void engineSetPadding(String padding)
        throws NoSuchPaddingException {

        // Note: Padding algorithm names must be registered in the Padding class
        // clear any previous mask generating function
        oaepMGF = null;

        // A name like OAEPWith<X>And<Y>Padding becomes padding "OAEP", with oaepMGF set to "Y/X".
        // Example: OAEPWithSHA1AndMGF1Padding gives oaepMGF "MGF1/SHA1".
        int i = padding.indexOf("And");
        if (padding.startsWith("OAEPWith")
            && padding.endsWith("Padding")
            && i>=0) {
            // found possible candidate to initialise OAEP
            String newPadding = "OAEP";

            oaepMGF = padding.substring(i + 3, padding.length() - "Padding".length());
            oaepMGF += "/" + padding.substring("OAEPWith".length(), i);

            padding = newPadding;
        }

        super.engineSetPadding(padding);

    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen){
        if (state == 1)
            return encryptUpdate(input, inputOffset, inputLen);
        else
            return decryptUpdate(input, inputOffset, inputLen);
    }

    private void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom rnd)
        throws InvalidKeyException {

        // OAEP hash and P values are reset on every init and only come from a Map parameter whose
        // "Algorithm" entry is "RSA/OAEP", so an earlier init never leaks them into this one.
        oaepHF = null;
        oaepP = null;

        if (params!=null
           && params instanceof Map) {
            // Check if valid parameter spec for OAEP
            Map map = (Map)params;
            if ("RSA/OAEP".equals(map.get("Algorithm"))) {
                oaepHF = (String)map.get("HashFunction");
                oaepP = (byte[])map.get("P");
            }
        }

        // A null random source falls back to the engine default PRNG, which the padding then uses.
        if (rnd == null) {
        	random = prng.DefaultRandom;
        } else {
        	random = rnd;
        }

        // Every mode other than ENCRYPT_MODE, including wrap and unwrap, initialises for
        // decryption.
        state = 0;
        if (key instanceof PublicKey) {
            if(opmode == javax.crypto.Cipher.ENCRYPT_MODE)
                encryptInit((PublicKey)key);
        else
                decryptInit((PublicKey)key);
        } else if (key instanceof PrivateKey) {
            if(opmode == javax.crypto.Cipher.ENCRYPT_MODE)
                encryptInit((PrivateKey)key);
            else
                decryptInit((PrivateKey)key);
        } else {
            throw new InvalidKeyException("JCRYPTO_RSACipher::init() - Key is neither a Private or a Public key.");
        }
        // State is set only after a successful key init; opmode is stored directly, so
        // ENCRYPT_MODE must equal 1 and DECRYPT_MODE 2 for the state checks to hold.
        state = opmode;
    }

}
