/*
 * Creates and persists stores through the package interfaces, so callers never name the v4
 * classes. The create methods return fresh v4 objects, openPSE decodes bytes with a passphrase
 * through PSEV4Impl.decode, and savePSE encodes through PSEV4Impl.encode.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jpkiplus.exception.EncodingException;
import com.elvinex.jpkiplus.exception.IncorrectPassphraseException;
import com.elvinex.jpkiplus.exception.IntegrityCheckException;
import com.elvinex.jpkiplus.pse.v4.PSEV4Content;
import com.elvinex.jpkiplus.pse.v4.PSEV4Impl;
import com.elvinex.jpkiplus.pse.v4.PSEV4KeyCertPair;
import com.elvinex.jpkiplus.pse.v4.PSEV4MiscData;
import com.elvinex.jpkiplus.pse.v4.PSEV4PassPhraseHistory;
import com.elvinex.jpkiplus.pse.v4.PSEV4TrustPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PSEFactory
{
  public static KeyCertPair createNewKeyCertpair()
  {
    return (new PSEV4KeyCertPair());
  }
  
  public static MiscData createNewMiscData()
  {
    return (new PSEV4MiscData());
  }
  
  public static PSEInnerContent createNewPSE()
  {
    return PSEV4Impl.create();
  }
  
  public static PassPhraseHistory createNewPassPhraseHistory()
  {
    return (new PSEV4PassPhraseHistory());
  }
  
  public static TrustPoint createNewTrustPoint()
  {
    return (new PSEV4TrustPoint());
  }
  
  /**
   * Reads in 2048-byte chunks until read returns -1, then closes the caller's stream before
   * decoding, so the stream cannot be reused after this call even if decoding fails.
   */
  public static PSEInnerContent openPSE(InputStream inputStream, String passPhrase) throws IncorrectPassphraseException, IntegrityCheckException, EncodingException, IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[2048];
    int bytesRead = 0;
    while ((bytesRead = inputStream.read(buffer))>=0)
    {
      baos.write(buffer, 0, bytesRead);
    }
    inputStream.close();
    baos.close();
    
    return PSEV4Impl.decode(baos.toByteArray(), passPhrase);
  }
  
  public static PSEInnerContent openPSE(byte[] pse, String passPhrase) throws IncorrectPassphraseException, IntegrityCheckException, EncodingException
  {
    return PSEV4Impl.decode(pse, passPhrase);
  }

  /**
   * pse must be a PSEV4Content; any other PSEInnerContent implementation fails the cast with
   * ClassCastException. Its DER form is passed to encode with the passphrase.
   */
  public static byte[] savePSE(PSEInnerContent pse, String passPhrase)
  {
    return PSEV4Impl.encode(((PSEV4Content)pse).toDER(),passPhrase);
  }
}
