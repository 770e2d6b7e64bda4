package com.elvinex.jcrypto.asn1;

/**
  * Interface of the ASN.1 objects made of components: SEQUENCE, SET and the constructed
  * BIT STRING and OCTET STRING.
  */

public interface ASNStructured
{
   /**
     * Adds a component.
     *
     * @param o the component to add.
     * @exception ASN1Exception the component violates the ASN.1 syntax.
     */

   public void addComponent(ASN1Object o)
   throws ASN1Exception;

   /**
     * Returns the component at the given index.
     *
     * @param index the index of the component.
     * @exception ASN1Exception the index is out of bounds.
     */

   public ASN1Object getComponent(int index)
   throws ASN1Exception;

   /**
     * Returns the number of components.
     *
     * @return the number of components.
     */

   public int getNumberOfComponents();
}
