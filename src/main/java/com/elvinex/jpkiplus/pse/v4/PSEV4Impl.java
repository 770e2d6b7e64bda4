package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.provider.crypto.messageformat.OAEPSHA1MessageFormat;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.exception.EncodingException;
import com.elvinex.jpkiplus.exception.IncorrectPassphraseException;
import com.elvinex.jpkiplus.exception.IntegrityCheckException;
import com.elvinex.jpkiplus.pse.PSEInnerContent;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * An implementation of version 4.0 PSEs
 * 
 */
public class PSEV4Impl
{

    public static int PSE_MAJOR_VERSION = 4;

    public static int PSE_MINOR_VERSION = 0;

    /**
     * These are positions in the outer sequence: 0 major version, 1 minor version, 2 algorithm, 3
     * format sequence, 4 encrypted octets.
     */
    private final static int INDEX_0 = 0;

    private final static int INDEX_1 = 1;

    private final static int INDEX_2 = 2;

    private final static int INDEX_3 = 3;

    private final static int INDEX_4 = 4;

    /**
     * Creates an empty PSE content object (PSEV4)
     */
    public static PSEInnerContent create()
    {
        return new PSEV4Content();
    }

    /**
     * Decodes a PSE into an inner content object by passphrase
     * 
     * @param encoded
     *            the PSE contents to decipher (must NOT be headed by the magic)
     *            <p>
     * @param passPhrase
     *            the passphrase of the content
     * @return the inner content as a PSEInnerContent object.
     * @exception EncodingException
     *                thrown e.g. if there are problems decoding contents to ASN.1 or the ASN.1 is not recognised
     * @exception IncorrectPassphraseException
     *                exception thrown if the passphrase cannot decipher the contents
     * @exception IntegrityCheckException
     *                exception thrown if the integrity check on the Inner Content fails.
     */
    public static PSEInnerContent decode(byte[] encoded, String passPhrase) throws IncorrectPassphraseException,
            IntegrityCheckException, EncodingException
    {
        try
        {

            byte[] pbePassPhrase = passPhraseBytes(passPhrase);
            PassPhraseProtect decoder = new PassPhraseProtect();

            // Input that still starts with the magic is rejected, so callers must strip it first.
            // Input shorter than nine bytes throws here.
            if ("Baltimore".compareTo(new String(encoded, 0, 9)) == 0)
            {
                throw new EncodingException("Incorect magic");
            }

            ASN1Object obj = BERCoder.decode(encoded);
            ASN1Integer version32 = (ASN1Integer) ((ASN1Sequence) obj).getComponent(INDEX_0);
            ASN1Integer version33 = (ASN1Integer) ((ASN1Sequence) obj).getComponent(INDEX_1);
            if (version32.getIntValue() != PSE_MAJOR_VERSION || version33.getIntValue() != PSE_MINOR_VERSION)
            {
                throw new EncodingException("Incorrect Version, expected 4.0 got " + version32.getIntValue() + "."
                        + version33.getIntValue() + ".");
            }

            AlgorithmIdentifier algId = new AlgorithmIdentifier((((ASN1Sequence) obj).getComponent(INDEX_2)));

            ASN1Sequence seq = (ASN1Sequence) ((ASN1Sequence) obj).getComponent(INDEX_3);
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.getComponent(0);

            // Only the OAEP-SHA1 format is accepted, compared as strings with case ignored.
            if (!oid.toString().equalsIgnoreCase(OIDs.baltimore_format_oaepsha1.toString()))
            {
                throw new EncodingException("Unrecognised formatting algorithm " + oid.toString());
            }

            byte[] encryptedData = ((ASN1OctetString) ((ASN1Sequence) obj).getComponent(INDEX_4)).getValue();
            byte[] decryptedData = new byte[0];

            try
            {
                // Key, parameter, block-size and padding failures are reported as an incorrect
                // passphrase. Parameter decoding and cipher setup problems are reported as
                // encoding errors.
                decryptedData = decoder.decodePSEV4(pbePassPhrase, encryptedData, algId);
            } catch (ASN1Exception ae)
            {
                throw new EncodingException("Problem with PBE parameter decoding.", ae);
            } catch (PKCSException pe)
            {
                throw new EncodingException("Problem while setting up ciphers", pe);
            } catch (InvalidKeyException ike)
            {
                throw new IncorrectPassphraseException("Failed to decipher innercontent", ike);
            } catch (InvalidAlgorithmParameterException iape)
            {
                throw new IncorrectPassphraseException("Failed to decipher innercontent", iape);
            } catch (IllegalBlockSizeException ibse)
            {
                throw new IncorrectPassphraseException("Failed to decipher innercontent", ibse);
            } catch (BadPaddingException bpe)
            {
                throw new IncorrectPassphraseException("Failed to decipher innercontent", bpe);
            }

            // 20 bytes is the SHA-1 digest length. unFormatMessage fills this with the hash
            // carried inside the formatted message.
            byte[] originalHash = new byte[20];
            byte[] decodedData = OAEPSHA1MessageFormat.unFormatMessage(decryptedData, originalHash);

            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] computedHash = digest.digest(decodedData);

            // A mismatch means the content deciphered but does not match its hash, and it is
            // reported separately from a wrong passphrase.
            if (!Utils.cmpByteArrays(originalHash, computedHash))
            {
                throw new IntegrityCheckException("Integrity check failed");
            }

            // Inner-content parse failures surface from here as EncodingException.
            return new PSEV4Content(decodedData);
        } catch (NoSuchAlgorithmException ne)
        {
            throw new EncodingException("Algorithm not found", ne);
        } catch (CoderException ce)
        {
            throw new EncodingException("Malformed PSE encountered", ce);
        } catch (ASN1Exception ce)
        {
            throw new EncodingException("Unexpected ASN.1 object encountered", ce);
        } catch (ShortBufferException sbe)
        {
            // this should never happen.
            throw new RuntimeException("Internal Error in PSEV4Impl");
        }
    }

    /**
     * encode inner content using a passphrase
     * 
     * @param content
     *            the PSE inner content to encrypt
     *            <p>
     * @param passPhrase
     *            the passphrase to use in the encryption
     * @return the ASN1 representation of an encrypted PSE
     */
    public static byte[] encode(byte[] content, String passPhrase)
    {
        byte[] originalHash = new byte[20];
        byte[] encryptedContent = null;
        ASN1Sequence sq = null;

        try
        {
            byte[] pbePassPhrase = passPhraseBytes(passPhrase);
            // Formatting happens before encryption, and decode reverses it after decryption.
            byte[] addedBlocks = OAEPSHA1MessageFormat.formatMessage(content);
            sq = new ASN1Sequence();

            // ===========
            // Version 4.0
            // ===========
            sq.addComponent(new ASN1Integer(PSE_MAJOR_VERSION));
            sq.addComponent(new ASN1Integer(PSE_MINOR_VERSION));

            // ==========
            // Encryption
            // ==========
            PassPhraseProtect encoder = new PassPhraseProtect();
            AlgorithmIdentifier ai = new AlgorithmIdentifier();
            // The algorithm is fixed. Decode takes whatever identifier is stored at INDEX_2.
            ai.setAlgorithm(OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);

            encryptedContent = encoder.encodePSEV4(addedBlocks, pbePassPhrase, ai);
            // Add the algorithm parameters...
            sq.addComponent(ai);

            // Wrap it in the right sequence.
            ASN1Sequence ossq = new ASN1Sequence();
            ossq.addComponent(OIDs.baltimore_format_oaepsha1);
            // The components must be added in the order decode reads them through INDEX_0 to
            // INDEX_4.
            sq.addComponent(ossq);

            // Finally add the encrypted bytes as an OCTET STRING
            sq.addComponent(new ASN1OctetString(encryptedContent));

        } catch (NoSuchAlgorithmException ne)
        {
            // Every encryption or ASN.1 failure is raised as an unchecked RuntimeException.
            throw new RuntimeException("Failed to encode PSE", ne);
        } catch (ASN1Exception ce)
        {
            throw new RuntimeException("Failed to encode PSE", ce);
        } catch (PKCSException pe)
        {
            throw new RuntimeException("Failed to encode PSE", pe);
        } catch (java.security.InvalidKeyException ike)
        {
            throw new RuntimeException("Failed to encode PSE", ike);
        } catch (java.security.InvalidAlgorithmParameterException iape)
        {
            throw new RuntimeException("Failed to encode PSE", iape);
        } catch (javax.crypto.IllegalBlockSizeException ibse)
        {
            throw new RuntimeException("Failed to encode PSE", ibse);
        } catch (javax.crypto.BadPaddingException bpe)
        {
            throw new RuntimeException("Failed to encode PSE", bpe);
        }
        try
        {
            return DERCoder.encode(sq);
        } catch (CoderException ce)
        {
            // A DER encoding failure is printed and encode returns null.
            ce.printStackTrace();
        }
        return null;
    }

    // Creates the passphrase bytes for our PBE algorithms:
    // the Unicode bytes of the passphrase followed by two zero bytes.
    private static byte[] passPhraseBytes(String passPhrase)
    {
        // First recode the passphrase as unicode bytes
        ByteArray ppbuffer = new ByteArray(Utils.toUnicodeBytes(passPhrase));
        // Then append two zero bytes
        ppbuffer.append(new byte[2]);

        return ppbuffer.getBytes();
    }
}
