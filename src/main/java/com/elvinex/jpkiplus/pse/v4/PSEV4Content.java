/*
 * Holds the decrypted inner content of a version 4.0 PSE (key/certificate pairs, trust points,
 * misc data and a passphrase history) and converts it to and from its encoding. fromDER
 * BER-decodes the outer sequence, rejects a context-specific split header, then reads the octet
 * string's inner DER by hand from a byte-counting stream, using the counter to find where each
 * nested SEQUENCE of entries ends. Setters replace the stored values and drop the cached encoding.
 * toDER then rebuilds it by turning each entry's stream output back into an ASN.1 object and
 * wrapping everything with the [0] passphrase history.
 */
package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.ASN1Util;
import com.elvinex.jcrypto.utils.ByteCountingInputStream;
import com.elvinex.jpkiplus.exception.EncodingException;
import com.elvinex.jpkiplus.pse.KeyCertPair;
import com.elvinex.jpkiplus.pse.MiscData;
import com.elvinex.jpkiplus.pse.PSEInnerContent;
import com.elvinex.jpkiplus.pse.PassPhraseHistory;
import com.elvinex.jpkiplus.pse.TrustPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An object that encapsulates a version 4.0 inner content of a PSE.
 * <p>
 * The encoding is a SEQUENCE holding a SEQUENCE with an OCTET STRING, followed by the explicitly
 * tagged [0] passphrase history. The OCTET STRING contains the DER encoding of
 * 
 * <pre>
 *        SEQUENCE {
 *            majorVersion        INTEGER,
 *            minorVersion        INTEGER,
 *            keyPairs            SEQUENCE,
 *            trustPoints         SEQUENCE,
 *            miscDatas           SEQUENCE
 *        }
 * </pre>
 * 
 * </p>
 */

public class PSEV4Content implements PSEInnerContent
{
    /**
     * Cached encoding returned by toDER. fromDER sets it to its input and toDER to the rebuilt
     * bytes; every setter sets it to null so the next toDER rebuilds.
     */
    private byte[] encodedContent;

    /**
     * Defaults for new content; fromDER accepts only 4 and 0, while setVersion may set any
     * numbers.
     */
    private int majorVersion = 4;

    private int minorVersion = 0;

    /**
     * toDER casts each element to PSEV4MiscData, so only that implementation can be encoded; the
     * same holds for trustPoints and keyPairs.
     */
    private Vector miscDatas;

    /**
     * Set only by fromDER and read only by toString, so setMiscDatas does not change it; the same
     * holds for the other two counts.
     */
    private int miscDataCount = 0;

    private PassPhraseHistory passPhraseHistory;

    private Vector trustPoints;

    private int trustPointCount = 0;

    private Vector keyPairs;

    private int keyPairCount = 0;

    /**
     * Starts with empty vectors and an empty history, so the getters return empty arrays, not
     * null, before any decode.
     */
    PSEV4Content()
    {
        passPhraseHistory = new PSEV4PassPhraseHistory();
        miscDatas = new Vector();
        trustPoints = new Vector();
        keyPairs = new Vector();
    }

    PSEV4Content(byte[] encoded) throws EncodingException
    {
        this();
        try
        {
            // Certificate errors are wrapped so this constructor reports every failure as an
            // EncodingException.
            fromDER(encoded);
        } catch (java.security.cert.CertificateException ce)
        {
            throw new EncodingException(ce.getMessage(), ce);
        }
    }

    public void fromDER(byte[] encoded) throws EncodingException, java.security.cert.CertificateException
    {
        encodedContent = encoded;

        try
        {
            // Component 0 is either a context-specific split header, which is refused, or a
            // SEQUENCE whose first component is the OCTET STRING of inner content.
            ASN1Sequence seq = (ASN1Sequence) BERCoder.decode(encodedContent);

            ASN1Object splitHeader = seq.getComponent(0);
            if (splitHeader instanceof ASN1ContextSpecific)
            {
                throw new EncodingException("Split PSE support is not available in KeyTools Java");
            }

            byte[] decryptedContent = ((ASN1OctetString) ((ASN1Sequence) splitHeader).getComponent(0)).getValue();

            ByteArrayInputStream bais = new ByteArrayInputStream(decryptedContent);
            // The byte counter on this stream is what the read methods below use to detect the end
            // of each SEQUENCE OF.
            ByteCountingInputStream input = new ByteCountingInputStream(bais, false);

            ASN1Util.assertTag(0x30, input.read()); // Sequence
            // The outer length is discarded because the fields are read in a fixed order rather
            // than up to a length.
            ASN1Util.getLength(input); // to get the length read away

            majorVersion = readInteger(input);
            if (majorVersion != 4)
                throw new EncodingException("Expected majorVersion=4, instead got " + majorVersion);

            minorVersion = readInteger(input);
            if (minorVersion != 0)
                throw new EncodingException("Expected minorVersion=0, instead got " + minorVersion);
            // The order must match the encoding: key pairs, then trust points, then misc data.
            // Each reader leaves the stream at the start of the next field.
            keyPairCount = readKeyPairs(input);
            trustPointCount = readTrustPoints(input);
            miscDataCount = readMiscDatas(input);

            ASN1Object pphObj = seq.getComponent(1);
            // A fresh history replaces any previous one, so when reading is skipped the content
            // has an empty history.
            passPhraseHistory = new PSEV4PassPhraseHistory();

            // To ease testing, reading of the passphrase history can be skipped
            String ignorepph = System.getProperty("PSE.ignorePPH", "false");
            // Any property value other than "false" (ignoring case), e.g. "true", skips decoding
            // component 1.
            if (ignorepph.equalsIgnoreCase("false"))
            {
                passPhraseHistory.fromASN1Object(pphObj);
            }
        } catch (CoderException ce)
        {
            throw new EncodingException("Decoding error", ce);
        } catch (ASN1Exception ae)
        {
            throw new EncodingException("ASN1 parse error", ae);
        } catch (IOException ioe)
        {
            throw new EncodingException("I/O error", ioe);
        }
    }

    @Override
    public KeyCertPair[] getKeyPairs()
    {
        // Returns a new array on each call, but the elements are the stored objects, not copies.
        KeyCertPair[] pairs = new KeyCertPair[keyPairs.size()];
        keyPairs.copyInto(pairs);
        return pairs;
    }

    @Override
    public MiscData[] getMiscDatas()
    {
        MiscData[] data = new MiscData[miscDatas.size()];
        miscDatas.copyInto(data);
        return data;
    }

    @Override
    public PassPhraseHistory getPassPhraseHistory()
    {
        return passPhraseHistory;
    }

    @Override
    public TrustPoint[] getTrustPoints()
    {
        TrustPoint[] points = new TrustPoint[trustPoints.size()];
        trustPoints.copyInto(points);

        return points;
    }

    @Override
    public String getVersion()
    {
        // E.g. major 4 and minor 0 give "4.0".
        return majorVersion + "." + minorVersion;
    }

    private int readInteger(ByteCountingInputStream input) throws IOException, CoderException
    {
        // Marking before the tag byte lets reset rewind it, so DERCoder.decode sees the full
        // tag-length-value; a mark limit of 1 suffices because only the tag is read before reset.
        input.mark(1);
        ASN1Util.assertTag(2, input.read()); // Integer
        input.reset();
        ASN1Object prob = ((ASN1Integer) DERCoder.decode(input));
        return ((ASN1Integer) prob).getIntValue();
    }

    private int readKeyPairs(ByteCountingInputStream input) throws IOException, CoderException, ASN1Exception,
            EncodingException
    {
        ASN1Util.assertTag(0x30, input.read()); // Sequence of
        // After the SEQUENCE header is consumed the counter is zeroed, so getCount measures only
        // content bytes. E.g. with length 300 and two 150-byte pairs, the count is 150 after the
        // first (loop continues) and 300 after the second (loop stops).
        int length = ASN1Util.getLength(input);
        input.resetCounter();
        input.startCounting();
        int numberOfKeys = 0;
        while (input.getCount() < length)
        {
            try
            {
                PSEV4KeyCertPair pair = new PSEV4KeyCertPair();
                pair.fromInputStream(input);
                keyPairs.addElement(pair);
                numberOfKeys++;
            } catch (java.security.NoSuchAlgorithmException nsae)
            {
                // numberOfKeys here is the zero-based index of the pair that failed to parse.
                throw new EncodingException("Error while parsing key " + numberOfKeys, nsae);
            } catch (java.security.spec.InvalidKeySpecException ikse)
            {
                throw new EncodingException("Error while parsing key " + numberOfKeys, ikse);
            }
        }
        input.stopCounting();
        // Resetting again leaves the counter at zero for the next reader, which also resets it
        // after reading its own header.
        input.resetCounter();
        return numberOfKeys;
    }

    /**
     * Unlike the other readers, copies each entry's tag, length and content into its own array
     * before parsing it.
     */
    private int readMiscDatas(ByteCountingInputStream input) throws IOException, CoderException, ASN1Exception,
            java.security.cert.CertificateException
    {
        ASN1Util.assertTag(0x30, input.read()); // Sequence of
        int length = ASN1Util.getLength(input);
        input.resetCounter();
        input.startCounting();
        int numberOfMiscData = 0;

        while (input.getCount() < length)
        {
            // This tag byte is counted toward getCount, as are the length and content bytes read
            // below.
            int tag = input.read();

            ASN1Util.assertTag(0x30, tag); // Sequence (of)

            input.mark(16);
            // The length field is read twice from the same mark, once for its byte count and once
            // for its value. E.g. length bytes 0x81 0xC8 give lengthOfLength 2 and contentLength
            // 200, so derData holds 1 + 2 + 200 = 203 bytes.
            int lengthOfLength = ASN1Util.getLengthOfLength(input);
            input.reset();

            input.mark(16);
            int contentLength = ASN1Util.getLength(input);
            input.reset();

            int seqLen = lengthOfLength + contentLength;

            byte[] derData = new byte[seqLen + 1];
            derData[0] = (byte) tag;

            // The length bytes go straight after the tag, then the content follows them,
            // rebuilding the complete entry.
            input.read(derData, 1, lengthOfLength);
            input.read(derData, 1 + lengthOfLength, contentLength); // assume OK.

            // Re-package the tag, length and content bytes so the
            // misc data can be decoded from its own stream.
            ByteArrayInputStream bais = new ByteArrayInputStream(derData);
            PSEV4MiscData mdata = new PSEV4MiscData();
            mdata.fromInputStream(bais);
            miscDatas.addElement(mdata);
            numberOfMiscData++;
        }
        input.stopCounting();
        input.resetCounter();
        return numberOfMiscData;
    }

    private int readTrustPoints(ByteCountingInputStream input) throws IOException, CoderException, ASN1Exception
    {
        ASN1Util.assertTag(0x30, input.read());// Sequence of
        int length = ASN1Util.getLength(input);
        input.resetCounter();
        input.startCounting();
        int numberOfTrustPoints = 0;

        while (input.getCount() < length)
        {
            // Each trust point is parsed directly from the shared stream; parse errors propagate
            // untranslated.
            PSEV4TrustPoint pair = new PSEV4TrustPoint();
            pair.fromInputStream(input);
            trustPoints.addElement(pair);
            numberOfTrustPoints++;
        }
        input.stopCounting();
        input.resetCounter();
        return numberOfTrustPoints;
    }

    @Override
    public void setKeyPairs(KeyCertPair[] keyCertPairs)
    {
        // A null array throws NullPointerException after the cache is cleared; an empty array
        // leaves no key pairs. Elements are stored by reference.
        encodedContent = null;
        keyPairs.removeAllElements();
        for (int i = 0; i < keyCertPairs.length; i++)
        {
            KeyCertPair pair = keyCertPairs[i];
            keyPairs.addElement(pair);
        }
    }

    @Override
    public void setMiscDatas(MiscData[] datas)
    {
        encodedContent = null;
        miscDatas.removeAllElements();
        for (int i = 0; i < datas.length; i++)
        {
            miscDatas.addElement(datas[i]);
        }
    }

    @Override
    public void setPassPhraseHistory(PassPhraseHistory history)
    {
        encodedContent = null;
        passPhraseHistory = history;
    }

    @Override
    public void setTrustPoints(TrustPoint[] trustPts)
    {
        encodedContent = null;
        trustPoints.removeAllElements();
        for (int i = 0; i < trustPts.length; i++)
        {
            trustPoints.addElement(trustPts[i]);
        }
    }

    /**
     * E.g. "4.1" gives 4 and 1, and "5" gives 5 and 0. Non-numeric parts throw
     * NumberFormatException. A major other than 4 or a minor other than 0 encodes, but fromDER
     * rejects it when read back.
     */
    @Override
    public void setVersion(String version)
    {
        encodedContent = null;
        // Allows the version string to be split up into the major & minor version.
        int dotIndex = version.indexOf('.');
        if (dotIndex < 0)
        {
            majorVersion = Integer.parseInt(version);
            minorVersion = 0;
        } else
        {
            majorVersion = Integer.parseInt(version.substring(0, dotIndex));
            minorVersion = Integer.parseInt(version.substring(dotIndex + 1, version.length()));
        }
    }

    /**
     * Until a setter runs after fromDER, this returns the same byte array that was decoded, not a
     * re-encoding.
     */
    public byte[] toDER()
    {
        if (encodedContent == null)
        {
            try
            {
                ASN1Sequence seq = new ASN1Sequence();
                seq.addComponent(new ASN1Integer(majorVersion));
                seq.addComponent(new ASN1Integer(minorVersion));
                // create a sequence of Key Cert pairs
                ASN1Sequence keyPairSeq = new ASN1Sequence();
                for (int i = 0; i < keyPairs.size(); i++)
                {
                    PSEV4KeyCertPair keyPair = (PSEV4KeyCertPair) keyPairs.elementAt(i);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    keyPair.toOutputStream(baos);
                    // Each entry writes itself to a byte stream, and the bytes are decoded back
                    // into an object so they can be added as a component of the sequence.
                    keyPairSeq.addComponent(DERCoder.decode(baos.toByteArray()));
                }

                ASN1Sequence tpSeq = new ASN1Sequence();
                for (int i = 0; i < trustPoints.size(); i++)
                {
                    PSEV4TrustPoint trustPoint = (PSEV4TrustPoint) trustPoints.elementAt(i);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    trustPoint.toOutputStream(baos);
                    tpSeq.addComponent(DERCoder.decode(baos.toByteArray()));
                }

                ASN1Sequence mdSeq = new ASN1Sequence();
                for (int i = 0; i < miscDatas.size(); i++)
                {
                    PSEV4MiscData md = (PSEV4MiscData) miscDatas.elementAt(i);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    md.toOutputStream(baos);
                    mdSeq.addComponent(DERCoder.decode(baos.toByteArray()));
                }

                // add ALL our data to our inner sequence
                seq.addComponent(keyPairSeq);
                seq.addComponent(tpSeq);
                seq.addComponent(mdSeq);

                // encode it so it can be encrypted later.
                byte[] innerContent = DERCoder.encode(seq);

                // create an OCTET STRING with the UNENCRYPTED data of ALL keys and certs and misc data
                ASN1OctetString os = new ASN1OctetString(innerContent);

                ASN1Sequence complete = new ASN1Sequence();
                ASN1Sequence firstbit = new ASN1Sequence();
                firstbit.addComponent(os);

                complete.addComponent(firstbit);
                // add the passphrase history as an explicitly tagged [0] component
                ASN1Object pphObj = passPhraseHistory.toASN1Object();
                // The explicit [0] tag matches the layout fromDER expects, where component 1 holds
                // the passphrase history.
                pphObj.setExplicit(0);
                complete.addComponent(pphObj);

                // encode an object containing the unencrypted inner content and unencrypted passphrase history.
                byte[] output = DERCoder.encode(complete);
                encodedContent = output;
                return output;

            } catch (ASN1Exception ae)
            {
                // On any checked failure the stack trace is printed and null is returned, and the
                // cache stays null.
                ae.printStackTrace();
            } catch (CoderException ce)
            {
                ce.printStackTrace();
            } catch (java.security.cert.CertificateException ce)
            {
                ce.printStackTrace();
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            return null;
        } else
        {
            return encodedContent;
        }

    }

    @Override
    public String toString()
    {
        // The counts come from the last fromDER, so content built only through setters reports
        // zeros.
        return "PSE v" + majorVersion + "." + minorVersion + " contains " + keyPairCount + " keypair(s), "
                + trustPointCount + " trustpoint(s) and " + miscDataCount + " misc data(s)";
    }
}
