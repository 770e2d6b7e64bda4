/*
 * Read-only passphrase history: the current passphrase's time, a hash algorithm and earlier
 * entries, as an ASN1Interface.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;

import java.util.Calendar;

public interface PassPhraseHistory extends ASN1Interface
{
  public Calendar getCurPassphraseTime();
  public AlgorithmIdentifier getHashAlg();
  public PassPhraseInfo [] getPassPhraseHistory();
}
