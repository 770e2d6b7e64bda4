package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1Exception;

/**
  * Interface of the classes that can be read from their DER encoding.
  */

public interface DERInterface
{
   /**
     * Sets this object from its DER encoding.
     *
     * @param der the DER encoding.
     * @exception ASN1Exception the encoding has the wrong ASN.1 form.
     * @exception CoderException the encoding cannot be decoded.
     */

   public void fromDER(byte der[])
   throws ASN1Exception, CoderException;
}
