package com.elvinex.jcrypto.asn1;

/**
  * Interface of the classes that convert themselves to and from an ASN.1 object.
  */

public interface ASN1Interface
{
   /**
     * Returns the ASN.1 form of this object.
     *
     * @return the ASN.1 object.
     * @exception ASN1Exception the object cannot be represented.
     */

   public ASN1Object toASN1Object()
   throws ASN1Exception;

   /**
     * Sets this object from its ASN.1 form.
     *
     * @param o the ASN.1 object.
     * @exception ASN1Exception the ASN.1 object has the wrong form.
     */

   public void fromASN1Object(ASN1Object o)
   throws ASN1Exception;
}
