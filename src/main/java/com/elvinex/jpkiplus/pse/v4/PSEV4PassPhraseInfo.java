/*
 * Holds one passphrase-history entry: an old passphrase as an octet string and the time it was set
 * as a generalized time. PSEV4PassPhraseHistory builds entries from decoded (passphrase, time)
 * sequences and writes the two fields back in that order. The String and Calendar setters wrap
 * their values in those ASN.1 types, and the matching getters unwrap them.
 */
package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jpkiplus.pse.PassPhraseInfo;

import java.util.Calendar;

/**
 *The ASN1 contect PassPhraseInfo class
*/

public class PSEV4PassPhraseInfo implements PassPhraseInfo
{

    private ASN1OctetString oldPassPhrase;
    private ASN1GeneralizedTime oldPassPhraseTime;

    /**
     * Keeps the two objects as passed; PSEV4PassPhraseHistory supplies components 0 and 1 of each
     * entry sequence.
     */
    public PSEV4PassPhraseInfo(ASN1OctetString oldPassphrase,
                               ASN1GeneralizedTime oldPassphraseTime) {
        oldPassPhrase = oldPassphrase;
        this.oldPassPhraseTime = oldPassphraseTime;
    }

 
    public ASN1OctetString getOldPassPhrase()
    {
        return oldPassPhrase;
    }


    public Calendar getOldPassPhraseCalendar()
    {
        Calendar c = null;
        try {
            c = oldPassPhraseTime.getTimeValueCalendar();
        } catch (ASN1Exception ae) {
            // an unreadable time is reported as null
        }
        return c;
    }


    public String getOldPassPhraseString()
    {
        // Decodes with the platform default charset, as setOldPassPhraseString encodes, so text
        // round-trips only under the same charset.
        return new String( oldPassPhrase.getValue() );
    }


    public ASN1GeneralizedTime getOldPassPhraseTime()
    {
        return oldPassPhraseTime;
    }


    public void setOldPassPhrase(ASN1OctetString myPassPhrase)
    {
        oldPassPhrase = myPassPhrase;
    }


    public void setOldPassPhraseCalendar(Calendar myCalendar)
    {
        // Replaces the stored time object instead of changing the existing one.
        oldPassPhraseTime = new ASN1GeneralizedTime(myCalendar);
    }


    public void setOldPassPhraseString(String myPassPhrase)
    {
        oldPassPhrase = new ASN1OctetString( myPassPhrase.getBytes() );
    }


    public void setOldPassPhraseTime(ASN1GeneralizedTime myPassPhraseTime)
    {
        oldPassPhraseTime = myPassPhraseTime;
    }

}
