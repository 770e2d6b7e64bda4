package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

/**
 * This class represents the X509 extension keyUsage.
 *
 * <pre>
 *   KeyUsage ::= BIT STRING {
 *     digitalSignature (0), nonRepudiation (1), keyEncipherment (2), dataEncipherment (3),
 *     keyAgreement (4), keyCertSign (5), cRLSign (6), encipherOnly (7), decipherOnly (8) }
 * </pre>
 *
 * @see     Extension
 */
public class KeyUsage extends Extension
{
    /**
     * Bit numbers of the named bits; use them as indexes for getField and setField.
     */
    public static final int digitalSignature = 0;
    public static final int keyCertSign = 5;
    public static final int cRLSign = 6;

    private static final String[] names = { "digitalSignature", "nonRepudiation",
        "keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign",
        "encipherOnly", "decipherOnly" };

    /**
     * One entry per named bit; a decoded value with more bits keeps them all.
     */
    private boolean[] fields = new boolean[9];


    /**
     * Creates a keyUsage extension with no bit set.
     */
    public KeyUsage()
    {
        super(OIDs.keyUsage);
    }


    /**
     * Creates a keyUsage extension with the given bits; null sets none.
     */
    public KeyUsage(boolean[] inFields)
    {
        super(OIDs.keyUsage);
        if (inFields != null)
            setFields(inFields);
    }


    /**
     * Returns the value as a DER BIT STRING that ends at the last bit set.
     */
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            int length = fields.length;
            // Trailing false bits are dropped, since DER ends a named bit list at its last bit
            // set.
            while (length > 0 && !fields[length - 1])
                length--;
            boolean[] used = new boolean[length];
            System.arraycopy(fields, 0, used, 0, length);
            // Unused bits in the last byte. Up to cRLSign (length 7) leaves 1; up to decipherOnly
            // (length 9) takes two bytes and leaves 7; no bit set gives length 0 and 0.
            ASN1BitString keyUsage = new ASN1BitString(Utils.toBytes(used), (8 - length % 8) % 8);
            return new ASN1OctetString(DERCoder.encode(keyUsage));
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    public boolean getField(int index)
    {
        // An index past the array reads as false instead of throwing.
        return index < fields.length && fields[index];
    }


    public boolean[] getFields()
    {
        // Returns the array itself, so changes to it change this extension.
        return fields;
    }


    public void setExtensionValue(ASN1OctetString inExtensionValue)
        throws ExtensionsException
    {
        try
        {
            ASN1BitString keyUsage = (ASN1BitString) DERCoder.decode(inExtensionValue.getValue());
            // Reset to the nine named bits, so bits of an earlier value do not survive; setFields
            // widens it again if the value has more.
            fields = new boolean[9];
            setFields(Utils.toBooleans(keyUsage.getValue(),
                                       keyUsage.getNumberOfInsignificantBits()));
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    public void setField(int index, boolean fieldValue)
    {
        // The index must be below the length of fields, which is 9 unless a longer value widened
        // it.
        fields[index] = fieldValue;
    }


    /**
     * Copies the given bits; the bits beyond them stay as they were.
     */
    public void setFields(boolean[] inFields)
    {
        // The array only ever grows, keeping the bits already set.
        if (inFields.length > fields.length)
        {
            boolean[] wider = new boolean[inFields.length];
            System.arraycopy(fields, 0, wider, 0, fields.length);
            fields = wider;
        }
        System.arraycopy(inFields, 0, fields, 0, inFields.length);
    }


    public String toString()
    {
        String x = "KeyUsage: ";
        // Bits beyond decipherOnly have no name and are not printed.
        for (int i = 0; i < fields.length && i < names.length; i++)
        {
            if (fields[i])
                x = x + names[i] + " ";
        }
        return x;
    }
}
