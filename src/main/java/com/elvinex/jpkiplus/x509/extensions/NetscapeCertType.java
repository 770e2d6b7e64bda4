package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

/**
 * This class represents the X509 extension, netscapeCertType, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeCertType extends Extension
{
    /**
     * Bit positions in the netscapeCertType bit string; each constant is an index into fields, so
     * the values must stay within 0 to 7.
     */
    public static final int SSLClient = 0;
    public static final int SSLServer = 1;
    public static final int SMIME = 2;
    public static final int ObjectSigning = 3;
    public static final int Reserved = 4;
    public static final int SSLCA = 5;
    public static final int SMIMECA = 6;
    public static final int ObjectSigningCA = 7;
    /**
     * Same index as ObjectSigningCA; both names refer to bit 7 and toString tests this one.
     */
    public static final int ObjectSigingCA = 7;  // Misspelled alias of ObjectSigningCA.

    /**
     * Starts at eight entries, but setExtensionValue replaces it with whatever length the decoded
     * bit string yields, so later code must not assume length 8.
     */
    private boolean[] fields = new boolean[8];

    /**
     * Kept from the last decode and passed back when encoding, so a decoded value re-encodes with
     * the same count of unused trailing bits.
     */
    private int insignificantBits = 0;

    /*******************************************************
     * Contructs a netscapeCertType extension. The empty
     *  constructor leaves the fields of this extension empty
     *  (ie netscapeCertType: ): no tags are set (ie false).
     *******************************************************/
    public NetscapeCertType()
    {
        super(OIDs.netscapeCertType);
        for (int i = 0; i < 8; i++)
        {
            fields[i] = false;
        }
    }


    /*******************************************************
     * Contructs a netscapeCertType extension. The fields
     *  of this extension are set in accordance with the
     *  boolean array being passed as an argument.
     *
     * @param  inFields    The boolean array with which to
     *                     set the fields of this extension.
     *
     * @exception   ExtensionsException May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeCertType(boolean[] inFields)
    throws ExtensionsException
    {
        super(OIDs.netscapeCertType);
        // setBits rejects null and arrays longer than 8; a shorter array only overwrites the
        // leading entries and the rest stay false.
        setBits(inFields);
    }


    /*******************************************************
     * Returns this netscapeCertType extension as a DER
     *  encoded octet string.
     *
     * @return An ASN1 Octet string representing the value
     *          of the extension.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeCertType extension.
     *
     *******************************************************/
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            // Encodes all entries of fields as bits, using the stored insignificant-bit count
            // rather than one worked out from the highest set flag.
            ASN1BitString netscapeCertType =
                new ASN1BitString(Utils.toBytes(fields), insignificantBits);
            byte[] encoded = DERCoder.encode(netscapeCertType);
            return new ASN1OctetString(encoded);
        }
        catch (Exception e)
        {
            // Any encoding failure is wrapped so callers see only ExtensionsException.
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Returns the value at the argument index of this
     *  netscapeCertType extension.
     *
     * @param   index The index of the field requested.
     * @return  The field'value.
     *******************************************************/
    public boolean getField(int index) throws Exception
    {
        // An index outside the current array length throws ArrayIndexOutOfBoundsException.
        return fields[index];
    }


    public boolean[] getFields()
    {
        // Returns the internal array itself, so changes made by the caller alter this extension.
        return fields;
    }


    /*******************************************************
     * Sets this netscapeCertType extension' field to
     *  the boolean array passed as argument.
     *
     * @param   inFields The boolean array with which the
     *          fields of this netscapeCertType extension
     *          are to be set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to set this extension
     *              to a value which is illegal.
     *******************************************************/
    public void setBits(boolean[] inFields)
    throws ExtensionsException
    {
        if (inFields == null)
        {
            throw new ExtensionsException("NetscapeCertType::setBits() - "+
                "boolean array is null.");
        }
        else
        if (inFields.length > 8)
        {
            throw new ExtensionsException("NetscapeCertType::setBits() - "+
                "boolean array must be of length 8 or less.");
        }
        if (fields.length < inFields.length)
        {
            boolean[] grown = new boolean[8];
            System.arraycopy( fields, 0, grown, 0, fields.length);
            fields = grown;
            insignificantBits = 0;
        }
        // Copies only inFields.length entries: passing {true} sets SSLClient and leaves bits 1 to
        // 7 as they were.
        System.arraycopy( inFields, 0, fields, 0, inFields.length);
    }


    /*******************************************************
     * Sets this netscapeCertType extension by decoding
     * the octet string passed as argument.
     *
     * @param   inExtensionValue The extensionValue to set
     *                           in this extension.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to set this extension
     *              to a value which is illegal.
     *******************************************************/
    public void setExtensionValue(ASN1OctetString inExtensionValue)
        throws ExtensionsException
    {
        try
        {
            ASN1BitString netscapeCertType = (ASN1BitString)
                DERCoder.decode(inExtensionValue.getValue());
            insignificantBits = netscapeCertType.getNumberOfInsignificantBits();
            // Replaces the array outright, so its length follows the decoded bit string and
            // earlier flags are discarded.
            fields = Utils.toBooleans(
                netscapeCertType.getValue(),
                netscapeCertType.getNumberOfInsignificantBits());
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Set the value of the nth field of this
     *  extension.
     *
     * @param   index       The index of the field
     *                      to set.
     * @param   fieldValue  The value for that bit.
     *
     * @exception   Exception May be thrown if an attempt
     *              was made to set a bit of this
     *              extension to a value which is illegal.
     *******************************************************/
    public void setField(int index, boolean fieldValue) throws Exception
    {
        // The index is not range-checked here; a bad index throws ArrayIndexOutOfBoundsException.
        fields[index] = fieldValue;
    }


    /*******************************************************
     * Returns a String representation of this
     *  netscapeCertType extension.
     *
     * @return A String representation of this
     *         netscapeCertType extension.
     *******************************************************/
    public String toString()
    {
        String x = new String();
        x = x + "NetscapeCertType: ";
        // Not length-guarded like the checks below, so a decoded zero-length field array throws
        // here.
        if (fields[SSLClient] == true)
        {
            x = x + "SSLClient ";
        }
        // The length guards allow a decoded array shorter than eight entries; missing bits are
        // treated as not set.
        if (fields.length > SSLServer && fields[SSLServer] == true)
        {
            x = x + "SSLServer ";
        }
        if (fields.length > SMIME && fields[SMIME] == true)
        {
            x = x + "SMIME ";
        }
        if (fields.length > ObjectSigning && fields[ObjectSigning] == true)
        {
            x = x + "ObjectSigning ";
        }
        if (fields.length > Reserved && fields[Reserved] == true)
        {
            x = x + "Reserved ";
        }
        if (fields.length > SSLCA && fields[SSLCA] == true)
        {
            x = x + "SSLCA ";
        }
        if (fields.length > SMIMECA && fields[SMIMECA] == true)
        {
            x = x + "SMIMECA ";
        }
        if (fields.length > ObjectSigingCA && fields[ObjectSigingCA] == true)
        {
            x = x + "ObjectSigningCA ";
        }
        return x;
    }
}
