package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The privateKeyUsagePeriod extension.
 *
 */
public class PrivateKeyUsagePeriod extends Extension {

    // ===================================================================================
    // Member variables
    private    Date  notBefore = null;
    private    Date  notAfter  = null;

    /**
     * Constructs a PrivateKeyUsagePeriod extension.
     */
    public PrivateKeyUsagePeriod() {
        // Leaves both dates null, so getExtensionValue throws until setKeyUsagePeriod or
        // setExtensionValue supplies at least one date.
        super(OIDs.privateKeyUsagePeriod);
    }

    /**
     * Constructs a PrivateKeyUsagePeriod extension.
     * @param notBefore The date from which the private key is usable.
     * @param notAfter The date until which the private key is usable.
     */
    public PrivateKeyUsagePeriod(Calendar notBefore, Calendar notAfter) {
        // Either Calendar being null throws NullPointerException here; only the Date constructor
        // accepts a missing bound.
        this(notBefore.getTime(), notAfter.getTime());
    }

    /**
     * Constructs a PrivateKeyUsagePeriod extension.
     * @param notBefore The date from which the private key is usable.
     * @param notAfter The date until which the private key is usable.
     */
    public PrivateKeyUsagePeriod(Date notBefore, Date notAfter) {
        super(OIDs.privateKeyUsagePeriod);
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    /**
     * Returns the raw data to be encoded in the encnapsulating OCTET STRING from within the X.509 extension.<br>
     *
     * The privateKeyUsagePeriod extension consists of a <code>SEQUENCE</code> of two optional fields:<br>
     * 1. notBefore - the date from which the private key is usable<br>
     * 2. notAfter - the date until which the private key is usable<br>
     *
     * The two optional fields are tagged, one with 0 the second with 1.<br>
     *
     * @return ASN1OctetString.   The DER encoding of the privateKeyUsagePeriod extension.
     * @throws com.elvinex.jpkiplus.x509.extensions.ExtensionsException
     */
    public ASN1OctetString getExtensionValue() throws ExtensionsException {

        try {

            // A SEQUENCE with neither field would decode back as zero components, which
            // setExtensionValue rejects, so encoding is refused too.
            if (this.notBefore == null && this.notAfter == null) {
                throw new ExtensionsException("PrivateKeyUsagePeriod::getExtensionValue() - By definition, one of either notBefore | notAfter must be present.");
            }

            // Start by building up the top
            ASN1Sequence privateKeyUsagePeriod = new ASN1Sequence();
            ASN1Object notAfterObj = null;
            ASN1Object notBeforeObj = null;

            // Add the notBefore field
            if ( this.notBefore != null) {
                    // Fields are added notBefore first, then notAfter, so the DER order matches
                    // the tags 0 then 1.
                    notBeforeObj = new ASN1GeneralizedTime(this.notBefore);
                    notBeforeObj.setOptional(true);
                    // The tag number is what identifies the field on decode, since either field
                    // may be absent.
                    notBeforeObj.setImplicit(0);
                    privateKeyUsagePeriod.addComponent(notBeforeObj);
            }
            // Add the notAfter field
            if (this.notAfter != null) {
                    notAfterObj = new ASN1GeneralizedTime(this.notAfter);
                    notAfterObj.setOptional(true);
                    notAfterObj.setImplicit(1);
                    privateKeyUsagePeriod.addComponent(notAfterObj);
            }

            // Build the extension value and put it in an ASN1OctetString.
            ASN1OctetString answer = new ASN1OctetString(DERCoder.encode(privateKeyUsagePeriod));

            return answer;

        } catch(Exception e) {
            // Every failure, including the missing-date check above, reaches the caller wrapped in
            // a new ExtensionsException.
            throw new ExtensionsException(e);
        }
    }

    /**
     * Returns the privateKeyUsagePeriod notAfter field.
     * @return java.util.Calendar
     */
    public java.util.Calendar getNotAfter() {
        Date date = this.getNotAfterDate();
        // A fresh calendar is built on each call, so changes to it do not reach this extension. A
        // null notAfter makes setTime throw NullPointerException.
        Calendar calendar = (Calendar) new GregorianCalendar();
        calendar.setTime( date);

        return calendar;
    }

    /**
     * Returns the privateKeyUsagePeriod notAfter field.
     * @return java.util.Date
     */
    public Date getNotAfterDate() {
        return this.notAfter;
    }

    /**
     * Returns the privateKeyUsagePeriod notBefore field.
     * @return java.util.Calendar
     */
    public java.util.Calendar getNotBefore() {
        Date date = this.getNotBeforeDate();
        // A null notBefore makes setTime throw NullPointerException; use getNotBeforeDate when the
        // field may be absent.
        Calendar calendar = (Calendar) new GregorianCalendar();
        calendar.setTime( date);

        return calendar;
    }

    /**
     * Returns the privateKeyUsagePeriod notBefore field.
     * @return java.util.Date
     */
    public Date getNotBeforeDate() {
        return this.notBefore;
    }

    /**
     * This method should never be called, because by definition the privateKeyUsagePeriod
     * extension can never be marked as critical.
     * @param critical The critical flag.
     * @throws ExtensionsException The thrown exception.
     */
    public void setCritical(boolean critical) throws ExtensionsException {

        if (critical) {
            throw new ExtensionsException("PrivateKeyUsagePeriod::setCritical() - a privateKeyUsagePeriod extension can never be critical.");
        }

        // Only false reaches this line, so the flag in the superclass can never become true
        // through this class.
        super.critical = critical;
    }

    /**
     * Decodes the DER encoded X.509 privateKeyUsagePeriod extension.<br>
     *
     * @param value ASN1OctetString.   The DER encoded value of the X.509 extension.
     * @throws ExtensionsException The exception thrown by the method.
     */
    public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {

        try {

            // Cleared first so a field missing from the new encoding does not keep an earlier
            // value.
            this.notBefore = null;
            this.notAfter = null;

            // Decode the privateKeyUsagePeriod sequence.
            ASN1Sequence privateKeyUsagePeriod = (ASN1Sequence) DERCoder.decode(value.getValue());

            // The number of components in the privateKeyUsagePeriod sequence.
            int numComponms = privateKeyUsagePeriod.getNumberOfComponents();

            // Undefined data supplied.
            if (numComponms == 0) {
                // An empty SEQUENCE is rejected, matching the rule in getExtensionValue that at
                // least one date is present.
                throw new ExtensionsException("PrivateKeyUsagePeriod::setExtensionValue() - Invalid privateKeyUsagePeriod format, one of the parameters must be present.");
            }

            // Components are visited from last to first; each is matched by its tag, not its
            // position, so the order does not matter.
            while (numComponms != 0) {

                --numComponms;

                ASN1Object asn1 = (privateKeyUsagePeriod.getComponent(numComponms));
                // Each component is read as a GeneralizedTime whatever its tag, so an unknown tag
                // must still decode as a time or the call fails.
                ASN1GeneralizedTime gtObj = (ASN1GeneralizedTime) DERCoder.decodeImplicit(asn1, ASN1.GeneralizedTime);

                // If both components carry the same tag, the one seen last, which is the first in
                // the SEQUENCE, is kept.
                switch(asn1.taggedValue()) {

                    case 0:
                        this.notBefore = gtObj.getTimeValue();
                    break;

                    case 1:
                        this.notAfter = gtObj.getTimeValue();
                    break;

                    // Undefined data supplied.
                    default:
                        // Do nothing
                    break;
                }
            }

        } catch(Exception e) {
            throw new ExtensionsException(e);
        }
    }

    /**
     * Sets the privateKeyUsagePeriod field.
     * @param notBefore  java.util.Calendar The calendar to grab to notBefore date from.
     * @param notAfter  java.util.Calendar The calendar to grab to notAfter date from.
     */
    public void setKeyUsagePeriod(Calendar notBefore, Calendar notAfter) {
        // Either Calendar being null throws NullPointerException here, after notBefore may already
        // have been replaced.
        this.notBefore = notBefore.getTime();
        this.notAfter = notAfter.getTime();
    }

    /**
     * Sets the privateKeyUsagePeriod notBefore and notAfter fields.
     * @param notBefore The date from which the private key is usable.
     * @param notAfter The date until which the private key is usable.
     */
    public void setKeyUsagePeriod(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    /**
     * Returns a String readable form representation of the privateKeyUsagePeriod extension.
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PrivateKeyUsagePeriod[");
        if (this.notBefore != null) {
           sb.append("notBefore=").append(Utils.dateToString(this.notBefore));
        }
        // The separator is written only when both dates are present, e.g.
        // "PrivateKeyUsagePeriod[notBefore=..., notAfter=...]".
        if (this.notBefore != null && this.notAfter != null) {
           sb.append(", ");
        }
        if (this.notAfter != null) {
           sb.append("notAfter=").append(Utils.dateToString(this.notAfter));
        }
        sb.append(']');
        return sb.toString();
    }
 }
