package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.utils.Utils;

/**
 * The reasons a CRL distribution point covers.
 *
 * <pre>
 *   ReasonFlags ::= BIT STRING {
 *     unused (0), keyCompromise (1), cACompromise (2), affiliationChanged (3), superseded (4),
 *     cessationOfOperation (5), certificateHold (6), privilegeWithdrawn (7), aACompromise (8) }
 * </pre>
 */
public class ReasonFlags implements ASN1Interface {
    /**
     * This is the index of the keyCompromise bit in getFlags(), matching its position in names.
     */
    public static final int keyCompromise = 1;

    private static final String[] names = { "unused", "keyCompromise", "cACompromise",
        "affiliationChanged", "superseded", "cessationOfOperation", "certificateHold",
        "privilegeWithdrawn", "aACompromise" };

    private boolean[] flags;

    /**
     * Creates ReasonFlags from the BIT STRING.
     *
     * @exception ASN1Exception if the object is not a BIT STRING
     */
    public ReasonFlags(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1BitString bits = (ASN1BitString) obj;
            // The insignificant-bit count is passed so that padding bits in the last byte are not
            // read as flags.
            flags = Utils.toBooleans(bits.getValue(), bits.getNumberOfInsignificantBits());
        } catch (Exception e) {
            throw new ASN1Exception("ReasonFlags::fromASN1Object()", e);
        }
    }

    public boolean[] getFlags() {
        return flags;
    }

    /**
     * Encodes the bits up to the last one set, as DER asks of a named bit list.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        int length = flags.length;
        // Trailing false flags are dropped. For example, nine flags with only bit 1 set give
        // length 2: one byte with 6 unused bits. All false gives length 0 and an empty BIT STRING.
        while (length > 0 && !flags[length - 1])
            length--;
        boolean[] used = new boolean[length];
        System.arraycopy(flags, 0, used, 0, length);
        // The outer % 8 turns a whole number of bytes into 0 unused bits rather than 8: length 8
        // gives (8 - 0) % 8 = 0.
        return new ASN1BitString(Utils.toBytes(used), (8 - length % 8) % 8);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("  Reasons:");
        // Bits past index 8 have no name and are not printed.
        for (int i = 0; i < flags.length && i < names.length; i++)
            if (flags[i])
                buf.append(' ').append(names[i]);
        return buf.append("\r\n").toString();
    }
}
