package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a ASN.1 Set object.
 * 
 * @see ASN1Sequence
 */
public class ASN1Set extends ASN1Object implements ASNStructured {

  /**
   * Used to maintain ASN.1 objects in a list.
   */
    protected Vector components = new Vector();
  
  /**
   *  The tag values of the components added so far.
   */
   private Hashtable presentTags = new Hashtable();
    
   /**
    * Set once an INTEGER or OBJECT IDENTIFIER is added and cleared again by each ANY component.
    */
   private boolean anyDefinedBy  = false;
    
    /**
     * Maps a component's tag value (offset by 2) to its index in
     * the component list.
     */
    private byte[] tagIndex = new byte[52];

    /**
     *  Constructs a new, empty ASN.1 Set.
     */
    public ASN1Set() {
    super.context.setConstructed(true);
    super.setTag(ASN1.SET);
    super.context.setNull(false);
    }

    /**
     * Add component to ASN.1Set from a ASNInterface.
     *
     * @param asni the ASN.1 component to add
     * @exception ASN1Exception, if your component violates ASN.1 syntax. 
     */
    public void addComponent(ASN1Interface asni) throws ASN1Exception {
        this.addComponent(asni.toASN1Object());
    }

    /**
     * Add components to this SET. A SET may contain only distinct types;
     * the tag values already present are kept in a hashtable.
     *
     * @param asn1 the ASN.1 component to add
     * @exception ASN1Exception if a component of the same type is present.
     */
    public void addComponent(ASN1Object asn1) 
    throws ASN1Exception {
  
        // The cast to byte changes tags above 127, so two different large tags can compare as the
        // same here.
        byte t = (byte)asn1.getTagValue();

        // 2 is INTEGER, 6 is OBJECT IDENTIFIER
        if (t == 2 || t == 6)  
            anyDefinedBy = true;

            if (asn1.isAny()) {
                anyDefinedBy = false;
                if (false) {
                    throw new ASN1Exception(
                    "ASN1Set::addComponent - ASN.1 ANY DEFINED BY must be " +
                    "defined by an ASN.1 INTEGER or OBJECT IDENTIFIER."
                    );
                }
            }
      		
                    
            // The check comes before the add, so a duplicate type leaves the set unchanged.
            if (presentTags.containsKey(new Integer(t)))

                throw new ASN1Exception(
                "ASN1Set::addComponent - all types in a SET must be distinct."
                );

      		components.addElement(asn1);
            // Tags below -2 or above 49 fall outside the 52-slot table and get no index entry.
            if (t + 2 >= 0 && t + 2 < tagIndex.length)
                tagIndex[t+2] = (byte) ((components.size()-1));

            // A Hashtable is used only as a membership test; key and value are the same tag.
            presentTags.put(new Integer(t), new Integer(t));
    }

     /**
     * Returns a copy of this ASN.1 Set object, including 
     * context-specific information and the BER bytes. The component list
     * is copied shallowly.
     *
     * @return a copy of this ASN.1 SET object.
     */
    public Object clone() {
        
    ASN1Set output = new ASN1Set();
    output.context = new ASNContext(super.context); 
    output.tag = new ASNTag(super.tag);
    output.anyDefinedBy = anyDefinedBy;
    // The tag table and index array are copied so the clone can take new components without
    // changing the original.
    output.presentTags = (Hashtable) presentTags.clone();
    byte bytes_temp[] = new byte[tagIndex.length];

        System.arraycopy(tagIndex, 0, bytes_temp, 0, tagIndex.length);
        output.tagIndex = bytes_temp;
        output.components = (Vector) components.clone();
        output.setBERBytes(this.getBERBytes());

        return output;
    }

    /**
     * Determine if ASN.1 set contains a component with the tag value.
     *
     * @return true when the tag exists, otherwise false.
     */
    public boolean containsKey(int tag) {
        
        // For tags above 127 this misses, because the stored keys were cut to byte values.
        return presentTags.containsKey(new Integer(tag));

    }

    /**
     * Get the component in the ASN.1 SET indexed by index.
     *
     * @param index                 the index of the component.
     * @throws ASN1Exception        when index is greater than number of
     *                              components in this ASN.1 SET.
     */
    public ASN1Object getComponent(int index) throws ASN1Exception {

        if (index >= components.size()) {
            throw new ASN1Exception(
                "ASN1Set::getComponent(int index) - the index " + index  +  
                " is greater than the ASN1Set size " + components.size());
        }
        return (ASN1Object) components.elementAt(index);
    } 
    
    /**
     * Get the ASN.1 component in this ASN.1 SET by its ASN.1 tag.
     *
     * @param Asn1Tag    the tag of the component.
     */
    public ASN1Object getComponent(ASNTag Asn1Tag) {

	    // A tag never added yields null.
	    if (!presentTags.containsKey(new Integer((byte) Asn1Tag.getTagValue())))
	        return null;
	    byte i = tagIndex[Asn1Tag.getTagValue() + 2];
  	    return (ASN1Object) components.elementAt(i);
    }

    /**
     * Get the number of components in this ASN.1 SET. 
     * @return the number of components of this ASN.1 SET.
     */
    public int getNumberOfComponents() {
    	return components.size();
    }

    /**
     * Returns true, when the i'th ASNObject component is optional.
     * @throws ASN1Exception if the index i is of bounds. 
     */
    public boolean isComponentOptional(int i) 
    throws ASN1Exception {
  	
    	ASN1Object asn1 = this.getComponent(i);
        return asn1.isOptional();
    }

    /**
     * Sets the tag of the i'th ASN.1 component to EXPLICIT with 
     * the given tag.
     *
     * @param i the index whose tag type is to be explcitly set.
     * @param tag the tag
     * @exception ASN1Exception if the index is out of bounds.
     */
    public void setComponentExplicit(int i, int tag) 
    throws ASN1Exception {
        getComponent(i).setExplicit(tag);
    }

    /**
     * Sets the tag of the i'th ASN.1 component to IMPLICIT with 
     * the given tag.
     *
     * @param i the index of the component whose tag to set.
     * @param tag the tag
     * @exception ASN1Exception if the index is out of bounds.
     */
    public void setComponentImplicit(int i, int tag)
    throws ASN1Exception {
        getComponent(i).setImplicit(tag);
    }

    /**
     * Sets whether the i'th ASN.1 component is optional.
     *
     * @param i the index of the component.
     * @param bool true to make the component optional.
     * @exception ASN1Exception if the index is out of bounds.
     */
    public void setComponentOptional(int i, boolean bool)
    throws ASN1Exception {
        getComponent(i).setOptional(bool);
    }

    /**
     * Returns a detailed representation of an an ASN.1 SET object.
     * 
     * @return a detailed representation of an ASN.1 SET object.
     */
    public String toDetailedString() {

        String s = "Set\n";

        for (int i = 0; i < this.getNumberOfComponents(); i++) {
        s += "\n" +
             ((ASN1Object) components.elementAt(i)).
               toDetailedString();
        }
        s = Utils.trimString(s);

        return s;
    }

    /**
     * Returns a String representation of the ASN.1 Object.
     * 
     * @return a String representation of an ASN.1 Object.
     */
    public String toString() {

        String s = new String();

        for (int i = 0; i < this.getNumberOfComponents(); i++) {
        s += ((ASN1Object) components.elementAt(i)).
              toString();
        }

        return s;
    }
}
