package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * The X.509 reasonCode extension.
 *
 */
public class ReasonCode extends Extension {


    /**
     * unspecified
     */
    public static final int unspecified = 0;

    /**
     * keyCompromise
     */
    public static final int keyCompromise = 1;

    /**
     * cACompromise
     */
    public static final int cACompromise = 2;

    /**
     * affiliationChanged
     */
    public static final int affiliationChanged = 3;

    /**
     * superseded
     */
    public static final int superseded = 4;

    /**
     * cessationOfOperation
     */
    public static final int cessationOfOperation = 5;

    /**
     * certificateHold
     */
    public static final int certificateHold = 6;

    /**
     * removeFromCRL
     */
    public static final int removeFromCRL = 8;

    /**
     * privilegeWithdrawn
     */
    public static final int privilegeWithdrawn = 9;

    /**
     * aACompromise
     */
    public static final int aACompromise = 10;


    // ===================================================================================
    // Member variables
    private int reasonCode   = unspecified;


    /**
     * Constructs a reasonCode extension.
     */
    public ReasonCode() {
        super(OIDs.reasonCode);
    }

    /**
     * Constructs a reasonCode extension.
     * @param reason  int  The reason code
     * @throws ExtensionsException
     */
    public ReasonCode( int reason) throws ExtensionsException {
        super(OIDs.reasonCode);
        // An out-of-range code is rejected here, so a constructed object always holds a defined
        // value.
        this.setValue( reason);
    }

    /**
     * Returns the raw data to be encoded in the encnapsulating OCTET STRING from within the X.509 extension.<br>
     *
     * The reasonCode extension consists of ASN1Enumerated data, one of the standard values:<br>
     * unspecified(0)<br>
     * keyCompromise(1)<br>
     * cACompromise(2)<br>
     * affiliationChanged(3)<br>
     * superseded(4)<br>
     * cessationOfOperation(5)<br>
     * certificateHold(6)<br>
     * removeFromCRL(8)<br>
     * privilegeWithdrawn(9)<br>
     * aACompromise(10)
     * <p>
     * Because the reason codes never exceed 127, one octet is used for the value.<br>
     *
     * @return ASN1OctetString.   The DER encoding of the reasonCode extension.
     * @throws com.elvinex.jpkiplus.x509.extensions.ExtensionsException
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        byte answer[]  = null;

        // Check that reasonCode has been set
        if (this.reasonCode == -1) {
            throw new ExtensionsException("ReasonCode::getExtensionValue() - The reasonCode has not been set yet.");
        }

        // Start by building up the top
        // Out byte array is of the form 0Ah-01h-valueh (3)
        answer = new byte[3];

        // The ASN1OctetString value to return
        ASN1OctetString decodedResult;

        // Tag, length and value are written by hand. This stays valid DER because every allowed
        // code is between 0 and 10, below 0x80, so one content byte with no sign padding is
        // enough.
        answer[0] = (byte) (0xFF & 0x0A); // ASN1 ENUMERATED tag
        answer[1] = (byte) 1;
        // For keyCompromise the output is 0A 01 01.
        answer[2] = (byte) this.reasonCode;

        // The DER encoded ASN1Enumerated value
        decodedResult = new ASN1OctetString( answer );

        return decodedResult;
    }

    /**
     * Returns the INT value of the reasonCode.
     * @return int
     * @throws com.elvinex.jpkiplus.x509.extensions.ExtensionsException
     */
    public int getValue() throws ExtensionsException {

        return this.reasonCode;
    }

    /**
     * Decodes the DER encoded X.509 reasonCode extension.<br>
     *
     * The value must be a DER encoded <code>ASN1Enumerated</code> of one octet.<br>
     * @param value ASN1OctetString.   The DER encoded value of the X.509 extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        byte byteData[] = null;

        // Fewer than three bytes throws ArrayIndexOutOfBoundsException here, which is not wrapped
        // in ExtensionsException.
        byteData = value.getValue();

        // The DER encoding starts with 0AH, 01
        if (byteData[0] == (byte) 0x0A && byteData[1] == (byte) 0x01) {

            // Any bytes after the third are ignored. A value byte of 0x80 or more becomes negative
            // when it widens to int, so setValue rejects it.
            this.setValue(byteData[2]);
        } else {
            throw new ExtensionsException("ReasonCode::getExtensionValue() - The DER encoded reasonCode is not correct." );
        }
    }

    /**
     * Sets the reasonCode.<br>
     * @param reason  int  The reasonCode.
     * @throws ExtensionsException
     */
    public void setValue(int reason) throws ExtensionsException {
        // Value 7 is unused in the enumeration, so it is rejected along with anything outside 0 to
        // 10.
        if (reason > 10 || reason < 0 || reason == 7) {
            throw new ExtensionsException( "ReasonCode::ReasonCode(int) - the parameter reasonCode " + reason + " is not defined in the reasonCode enumeration.");
        }
        this.reasonCode = reason;
    }

    /**
     * Returns a String readable form representation of the reasonCode extension.
     * @return String
     */
    public String toString() {
        String string = "ReasonCode: ";

        switch(this.reasonCode) {
            case 0: string += "unspecified"; break;
            case 1: string += "keyCompromise"; break;
            case 2: string += "cACompromise"; break;
            case 3: string += "affiliationChanged"; break;
            case 4: string += "superseded"; break;
            case 5: string += "cessationOfOperation"; break;
            case 6: string += "certificateHold"; break;
            case 8: string += "removeFromCRL"; break;
            case 9: string += "privilegeWithdrawn"; break;
            case 10: string += "aACompromise"; break;
            default: string += "null"; break;
        }
        return string;
    }
}
