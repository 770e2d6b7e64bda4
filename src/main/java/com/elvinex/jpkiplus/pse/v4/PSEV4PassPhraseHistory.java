package com.elvinex.jpkiplus.pse.v4;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.pse.PassPhraseHistory;
import com.elvinex.jpkiplus.pse.PassPhraseInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 *A reference to the PassPhraseHistory object.
*/

public class PSEV4PassPhraseHistory implements PassPhraseHistory
{

    // private fields
    ASN1GeneralizedTime curPassphraseTime = new ASN1GeneralizedTime( new Date());
    AlgorithmIdentifier hashAlg = AlgorithmIdentifier.sha1;
    Vector passPhraseInfos = new Vector();


    /**
     * Default Constructor.
     *This creates an empty PassPhraseHistory object.
     * The hash Alg built is SHA1 and the PassPhrase has the current timestamp
    */
    public PSEV4PassPhraseHistory() {
    }


   /**
    * Reads a [0] tagged passphrase history holding the current passphrase
    * time, the hash algorithm and an optional list of old passphrases.
    *@param myObject ASN1Object containing data
    *@exception ASN1Exception
   */
   public void fromASN1Object(
                              ASN1Object myObject)
           throws ASN1Exception
   {

     ASN1ContextSpecific bigContainer;

    bigContainer = (ASN1ContextSpecific)myObject;
    // Only the [0] tag is accepted; any other tag is rejected before the contents are read.
    if (bigContainer.taggedValue() != 0) {
        throw new ASN1Exception("Incorrect Tag Value:" + bigContainer.taggedValue());
    }

    ASN1Sequence s = (ASN1Sequence)bigContainer.getComponent(0);

    curPassphraseTime = (ASN1GeneralizedTime)s.getComponent(0);
    ASN1Object algorithm = s.getComponent(1);
    hashAlg = new AlgorithmIdentifier(algorithm);

    // get the rest of the list if more than 2 objects
    if (s.getNumberOfComponents() == 3){

        ASN1Object passphrases = s.getComponent(2);

        // The first branch expects [0] wrapping a SEQUENCE of entries, while the second reads a
        // plain SEQUENCE and treats each component as a wrapper around one (passphrase,
        // time) sequence.
        if (passphrases instanceof ASN1ContextSpecific) {

            ASN1ContextSpecific secondLevel = (ASN1ContextSpecific)passphrases;

            ASN1Sequence sq = (ASN1Sequence)secondLevel.getComponent(0);
            for (int i=0; i<sq.getNumberOfComponents(); i++){
                ASN1Sequence thirdLevel = (ASN1Sequence)sq.getComponent(i);
                ASN1OctetString passPhrase = (ASN1OctetString)thirdLevel.getComponent(0);
                ASN1GeneralizedTime time = (ASN1GeneralizedTime)thirdLevel.getComponent(1);

                // Entries are added to the list that is already held, so parsing twice into the
                // same object leaves the earlier entries in place.
                passPhraseInfos.addElement( new PSEV4PassPhraseInfo(passPhrase,time) );
            }

        } else {

            ASN1Sequence cs = (ASN1Sequence)passphrases;

            for (int i=0; i<cs.getNumberOfComponents(); i++){
                ASN1Object next = ((ASN1Sequence)cs.getComponent(i)).getComponent(0);
                ASN1Sequence thirdLevel = (ASN1Sequence)next;

                ASN1OctetString passPhrase = (ASN1OctetString)thirdLevel.getComponent(0);
                ASN1GeneralizedTime time = (ASN1GeneralizedTime)thirdLevel.getComponent(1);

                passPhraseInfos.addElement( new PSEV4PassPhraseInfo(passPhrase,time) );
            }

        }
    }

  }



  /**
   * Returns the time at which the current passPhrase was last updated.
   */
    public Calendar getCurPassphraseTime()
    {
        Calendar c = null;
        try {
            // If the stored time cannot be read, null is returned, and toString() will then throw
            // NullPointerException.
            c = curPassphraseTime.getTimeValueCalendar();
        } catch (ASN1Exception ae) {
            // Should never happen
        }
        return c;
    }


    /**
     * Returns the AlgorithmIdentifier of the hash algorithm which was last used to
     * hash the current passPhrase
    */
    public AlgorithmIdentifier getHashAlg()
    {
        return hashAlg;
    }
 
 
    /**
     * Returns an array of PassPhraseInfo objects
    */
    public PassPhraseInfo[] getPassPhraseHistory(
                                                )
    {
        
        PassPhraseInfo[] toReturn = new PassPhraseInfo[passPhraseInfos.size()];
        // A new array is returned each time, but it holds the same info objects.
        passPhraseInfos.copyInto(toReturn);
        return toReturn;

    }

 
    /**
     * Returns the ASN1Object implementing this object
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence aSeq = new ASN1Sequence();
        // This writes the current time, not the stored curPassphraseTime, so each save moves the
        // time forward.
        aSeq.addComponent(new ASN1GeneralizedTime( new Date()));
        aSeq.addComponent(hashAlg.toASN1Object());

        // create the list of passphrases
        ASN1Sequence phraseHistory = new ASN1Sequence();
        // The history is always written as explicit [0], even when empty. fromASN1Object then
        // takes its first branch and reads a SEQUENCE of (passphrase, time) pairs.
        phraseHistory.setExplicit(0);
        if (passPhraseInfos.size() > 0) {
            for (int i=0; i<passPhraseInfos.size(); i++) {
                // This cast requires every stored entry to be a PSEV4PassPhraseInfo.
                PSEV4PassPhraseInfo next = (PSEV4PassPhraseInfo)passPhraseInfos.elementAt(i);
                ASN1Sequence sq = new ASN1Sequence();
                sq.addComponent(next.getOldPassPhrase());
                sq.addComponent(next.getOldPassPhraseTime());
                phraseHistory.addComponent(sq);
            }
        }
        aSeq.addComponent(phraseHistory);
        return aSeq;
    }


    public String toString()
    {
        StringBuffer ret = new StringBuffer(400);

        ret.append("PassPhraseHistory :");
        ret.append("PassPhrase last updated at " + getCurPassphraseTime().getTime() + ", ");
        ret.append("History contains " + passPhraseInfos.size() + " entries.");

        return ret.toString();
    }


}
