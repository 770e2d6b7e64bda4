package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.utils.Utils;

import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class represents the Validity type of an X.509v3 certificate.
 *
 */
public class Validity implements ASN1Interface {
    /**
     * Both fields stay null until a constructor, setter or fromASN1Object assigns them; only
     * toASN1Object tests for null, while the getters, checkValidity and toString read them
     * directly.
     */
    ASN1Time notBefore = null;
    ASN1Time notAfter = null;

    public Validity() {
        this(1);
    }

    /**
     * The fraction becomes whole months, truncated: 2.5 gives 2 years and 6 months, and 1.1 gives
     * 1 year and 1 month (0.1 * 12 = 1.2).
     */
    public Validity(double years) {
        int iyears = (int) years;
        int months = (int) ((years - iyears) * 12.0);

        // The lenient calendar rolls overflowing fields forward: November plus 6 months lands in
        // May of the next year, and Jan 31 plus 1 month lands in early March.
        Calendar past = new GregorianCalendar();
        // Any exception here is swallowed, so one or both fields can stay null.
        try {
            notBefore = ASN1Time.getTime(past.getTime());
            // Only whole seconds are copied, so notAfter drops the milliseconds that notBefore
            // keeps.
            notAfter = ASN1Time.getTime(new GregorianCalendar(
                    past.get(Calendar.YEAR) + iyears,
                    past.get(Calendar.MONTH) + months,
                    past.get(Calendar.DAY_OF_MONTH),
                    past.get(Calendar.HOUR_OF_DAY),
                    past.get(Calendar.MINUTE),
                    past.get(Calendar.SECOND)
            ).getTime());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Feb 29 plus a year that is not a leap year rolls to Mar 1.
     */
    public Validity(int years) {
        try {
            Calendar past = new GregorianCalendar();
            notBefore = ASN1Time.getTime(past.getTime());
            notAfter = ASN1Time.getTime(
                    new GregorianCalendar(
                            past.get(Calendar.YEAR) + years,
                            past.get(Calendar.MONTH),
                            past.get(Calendar.DAY_OF_MONTH),
                            past.get(Calendar.HOUR_OF_DAY),
                            past.get(Calendar.MINUTE),
                            past.get(Calendar.SECOND)
                    ).getTime()
            );
        } catch (ASN1Exception e) {
            // ignored
        }
    }

    public Validity(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    public Validity(Calendar notBefore, Calendar notAfter)
            throws CertificateException {
        this(notBefore.getTime(), notAfter.getTime());
    }

    /**
     * Both times are encoded before the order check, so an encoding failure is reported first.
     * Equal dates are accepted; only notBefore strictly after notAfter is rejected.
     */
    public Validity(Date notBefore, Date notAfter)
            throws CertificateException {
        try {
            this.notBefore = ASN1Time.getTime(notBefore);
            this.notAfter = ASN1Time.getTime(notAfter);
        } catch (ASN1Exception e) {
            throw new CertificateException(
                    "Failed to encode time :" + e.getMessage()
            );
        }

        if (notBefore.after(notAfter)) {
            throw new CertificateException(
                    "Validity::Validity(Calendar, Calendar) - " +
                            notBefore.toString() +
                            " is after " +
                            notAfter.toString()
            );
        }
    }

    /**
     * Checks if a certificate is currently valid based on it's
     * effective date and it's expiry date
     *
     * @return 0 if the certificate is valid, -1 if the certificate
     * is not yet valid, and +1 if the certificate has
     * already expired
     */
    public int checkValidity() throws ASN1Exception {
        return checkValidity(new Date());
    }

    /**
     * Checks the start of the given range against this validity;
     * if the start lies outside, the end of the range is checked instead.
     *
     * @return 0 if the checked date is valid, -1 if it lies before
     * the effective date, and +1 if it lies after the expiry date
     */
    public int checkValidity(Validity range) throws ASN1Exception {
        // A range starting before notBefore but ending inside still gives 0; a range lying wholly
        // past notAfter gives 1.
        Date from = range.getNotBeforeDate();
        Date to = range.getNotAfterDate();

        int fromLocation = checkValidity(from);

        if (fromLocation != 0) {
            return checkValidity(to);
        } else {
            return fromLocation;
        }
    }

    /**
     * Check if the certificate is valid at a given date and
     * time.
     *
     * @return 0 if the certificate is valid, -1 if the certificate
     * is not yet valid, and +1 if the certificate has
     * already expired
     */
    public int checkValidity(Calendar when) throws ASN1Exception {
        return checkValidity(when.getTime());
    }

    /**
     * Both bounds are inclusive: a date equal to either one gives 0. If the setters leave
     * notBefore after notAfter, the -1 test runs first and takes precedence.
     */
    public int checkValidity(Date when) throws ASN1Exception {
        if (when.before(notBefore.getTimeValue())) {
            return -1;
        }

        if (when.after(notAfter.getTimeValue())) {
            return 1;
        }

        return 0;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        // Components 0 and 1 must be ASN1Time, or the cast throws ClassCastException.
        notBefore = (ASN1Time) obj.getComponent(0);
        notAfter = (ASN1Time) obj.getComponent(1);
    }

    public Calendar getNotAfter() throws ASN1Exception {
        Calendar cal = new GregorianCalendar();
        cal.setTime(notAfter.getTimeValue());
        return cal;
    }

    public Date getNotAfterDate() throws ASN1Exception {
        return notAfter.getTimeValue();
    }

    public Calendar getNotBefore() throws ASN1Exception {
        Calendar cal = new GregorianCalendar();
        cal.setTime(notBefore.getTimeValue());
        return cal;
    }

    public Date getNotBeforeDate() throws ASN1Exception {
        return notBefore.getTimeValue();
    }

    /**
     * The setters do not compare the new value with the other bound, unlike the two-date
     * constructor.
     */
    public void setNotAfter(Date when) throws CertificateException {
        try {
            notAfter = ASN1Time.getTime(when);
        } catch (ASN1Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    public void setNotBefore(Calendar when) throws CertificateException {
        setNotBefore(when.getTime());
    }

    public void setNotBefore(Date when) throws CertificateException {
        try {
            notBefore = ASN1Time.getTime(when);
        } catch (ASN1Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        // Components are added in the same order that fromASN1Object reads them back.
        if ((notBefore == null) | (notAfter == null)) {
            throw new ASN1Exception(
                    "Validity::toASN1Object() - the time ranges have not been ste yet."
            );
        }

        ASN1Sequence seq = new ASN1Sequence();
        seq.addComponent(notBefore);
        seq.addComponent(notAfter);

        return seq;
    }

    /**
     * String representation of the dates in unformatted style
     */
    public String toString() {
        // ASN1Exception becomes fixed text, so toString never throws it.
        try {
            return Utils.dateToString(notBefore.getTimeValue()) + " to " +
                    Utils.dateToString(notAfter.getTimeValue());
        } catch (ASN1Exception e) {
            return "Failed to parse validity";
        }
    }

    /**
     * Formatted String representation of the dates
     *
     * @return Textual representation of the dates, based on pattern and locale parameters
     */
    public String toString(String pattern, Locale loc) {
        try {
            return Utils.dateToString(notBefore.getTimeValue(), pattern, loc) + " to " +
                    Utils.dateToString(notAfter.getTimeValue(), pattern, loc);
        } catch (ASN1Exception e) {
            return "Failed to parse validity";
        }

    }

}
