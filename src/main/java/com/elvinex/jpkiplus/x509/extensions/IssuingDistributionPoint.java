/*
 * Decodes the DER value of the CRL issuingDistributionPoint extension into a distribution point
 * name, a reasons value and a six-slot array of booleans indexed by context tag, which the getters
 * then read. setExtensionValue must run before getExtensionValue, which returns the decoded bytes
 * unchanged instead of building a value from the fields. Each decode first resets every field, so
 * components absent from a new value do not keep earlier results.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Boolean;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.GeneralNames;
import com.elvinex.jpkiplus.x509.utils.ReasonFlags;
import com.elvinex.jpkiplus.x509.utils.RelativeDistinguishedName;

/**
 * This class represents the CRL extension issuingDistributionPoint, as read from a CRL.
 *
 * <pre>
 *   IssuingDistributionPoint ::= SEQUENCE {
 *     distributionPoint          [0] DistributionPointName OPTIONAL,
 *     onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
 *     onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
 *     onlySomeReasons            [3] ReasonFlags OPTIONAL,
 *     indirectCRL                [4] BOOLEAN DEFAULT FALSE,
 *     onlyContainsAttributeCerts [5] BOOLEAN DEFAULT FALSE }
 *
 *   DistributionPointName ::= CHOICE {
 *     fullName                   [0] GeneralNames,
 *     nameRelativeToCRLIssuer    [1] RelativeDistinguishedName }
 * </pre>
 *
 * The value is encoded again as it was received.
 *
 * @see     Extension
 */
public class IssuingDistributionPoint extends Extension
{
    private GeneralNames fullName = null;
    private RelativeDistinguishedName nameRelativeToCRLIssuer = null;
    /**
     * Indexed by context tag number. Slots 0 and 3 are never written, because those tags hold the
     * name and the reasons. A new array is all false, which matches the DEFAULT FALSE of each
     * flag.
     */
    private boolean[] flags = new boolean[6];
    private ReasonFlags onlySomeReasons = null;
    /**
     * Null until a decode completes, which is why getExtensionValue throws before then.
     */
    private byte[] encodedValue = null;


    public IssuingDistributionPoint()
    {
        super(OIDs.issuingDistributionPoint);
    }


    /**
     * Returns the fullName of the distribution point, or null.
     */
    public GeneralNames getDistributionPointName()
    {
        return fullName;
    }


    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        if (encodedValue == null)
        {
            throw new ExtensionsException("IssuingDistributionPoint::getExtensionValue()"+
                " - the extension has not been set.");
        }
        return new ASN1OctetString(encodedValue);
    }


    public ReasonFlags getOnlySomeReasons()
    {
        return onlySomeReasons;
    }


    public boolean isIndirectCRL()
    {
        return flags[4];
    }


    public boolean onlyContainsAttributeCerts()
    {
        return flags[5];
    }


    public boolean onlyContainsCACerts()
    {
        return flags[2];
    }


    public boolean onlyContainsUserCerts()
    {
        return flags[1];
    }


    /**
     * Decodes the value. Each implicitly tagged component gets its universal tag back before it
     * is decoded, as DistributionPoint does.
     */
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        try
        {
            byte[] value = extensionValue.getValue();
            ASN1Sequence sequence = (ASN1Sequence) DERCoder.decode(value);
            fullName = null;
            nameRelativeToCRLIssuer = null;
            onlySomeReasons = null;
            flags = new boolean[6];
            for (int i = 0; i < sequence.getNumberOfComponents(); i++)
            {
                // The context tag number of each component selects the field it fills.
                int tag = sequence.getComponent(i).taggedValue();
                // The raw bytes of component i are taken so its identifier byte can be overwritten
                // with a universal tag before decoding.
                byte[] component = DERCoder.getComponent(value, i);
                if (tag == 0)
                {
                    // [0] is explicit around the DistributionPointName CHOICE.
                    int lengthOfLength = DERCoder.getLengthOfLength(component, 1);
                    // Skips the identifier byte and the lengthOfLength length bytes of the [0]
                    // wrapper. For example, A0 05 followed by five bytes, with one length byte,
                    // gives a 5-byte name starting at index 2.
                    byte[] name = new byte[component.length - lengthOfLength - 1];
                    System.arraycopy(component, 1 + lengthOfLength, name, 0, name.length);
                    // The low four bits of the inner tag give the CHOICE alternative: A0 is
                    // fullName, decoded as a SEQUENCE (0x30); anything else is treated as
                    // nameRelativeToCRLIssuer and decoded as a SET (0x31).
                    if ((name[0] & 0x0f) == 0)
                    {
                        name[0] = (byte) 0x30;
                        fullName = new GeneralNames(DERCoder.decode(name));
                    }
                    else
                    {
                        name[0] = (byte) 0x31;
                        nameRelativeToCRLIssuer = new RelativeDistinguishedName(name);
                    }
                }
                else if (tag == 3)
                {
                    // Tag [3] is an implicit BIT STRING, so the universal tag 0x03 is restored.
                    component[0] = (byte) 0x03;
                    onlySomeReasons = new ReasonFlags(DERCoder.decode(component));
                }
                else if (tag < flags.length)
                {
                    // Tags 1, 2, 4 and 5 are implicit BOOLEANs and get 0x01. Tags of 6 or more
                    // fall through and are skipped.
                    component[0] = (byte) 0x01;
                    flags[tag] = ((ASN1Boolean) DERCoder.decode(component)).getValue();
                }
            }
            // Stored last, so the kept bytes come only from a value whose components all decoded.
            encodedValue = value;
        }
        catch (Exception e)
        {
            // Any failure is wrapped here, whether a bad cast, a malformed encoding or an index
            // out of range.
            throw new ExtensionsException(e);
        }
    }


    public String toString()
    {
        String x = "IssuingDistributionPoint: ";
        if (fullName != null)
            x = x + fullName;
        if (nameRelativeToCRLIssuer != null)
            x = x + nameRelativeToCRLIssuer;
        if (onlyContainsUserCerts())
            x = x + " onlyContainsUserCerts";
        if (onlyContainsCACerts())
            x = x + " onlyContainsCACerts";
        if (onlySomeReasons != null)
            x = x + onlySomeReasons;
        if (isIndirectCRL())
            x = x + " indirectCRL";
        if (onlyContainsAttributeCerts())
            x = x + " onlyContainsAttributeCerts";
        return x;
    }
}
