package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

import java.util.Vector;

/**
 * This class represents a ASN.1 Sequence. 
 * 
 * @see ASN1Object
 */
public class ASN1Sequence extends ASN1Object implements ASNStructured {

    /**
     * Elements are copies of the added objects, kept in the order added.
     */
    protected Vector components = null;
    private boolean anyDefinedBy  = false;
    /**
     * Tag of the last component if it was optional, otherwise 0; a tagged component is tracked by
     * its tagged value.
     */
    private int lastOptionalTag = 0;

    /**
     * Constructs a ASN1 Sequence when no arguments are given.
     */
    public ASN1Sequence() {

        super.context.setConstructed(true);
        super.setTag(ASN1.SEQUENCE);
        components = new Vector(0, 1);
        super.context.setNull(false);
    }
    
    /**
     * Constructs a ASN1 Sequence where <code>vector_capacity_init</code> 
     * initializes the
     * internal vector capacity.
     *
     * @param vector_capacity_init Capacity of internal vector representation
     *  of this ASN.1 object.
     */
    public ASN1Sequence(int vector_capacity_init) {

        super.context.setConstructed(true);
        super.setTag(ASN1.SEQUENCE);
        components = new Vector(vector_capacity_init);
        super.context.setNull(false);
    }

    /**
     * Add a component to this SEQUENCE.
     *
     * @param asni ASN.1 Object Interface.
     * @exception ASN1Exception ASN.1 component violates ASN.1 syntax. 
     */
    public void addComponent(ASN1Interface asni) throws ASN1Exception {
        this.addComponent(asni.toASN1Object());
    }

    /**
     * Add a copy of a component to this SEQUENCE. An optional component
     * can not be followed by a component of the same type, and an ANY
     * component must be preceded by an INTEGER or OBJECT IDENTIFIER.
     *
     * @param asn1 component to add to SEQUENCE.
     * @exception ASN1Exception ASN.1 component violates ASN.1 syntax. 
     */
    public void addComponent(ASN1Object asn1) throws ASN1Exception {

        if (asn1 == null) 
            throw new ASN1Exception(
                "ASN1Sequence::addComponent - ASN1Object asn1 is null.");

        int tag = asn1.getTagValue();

        // Compares against the plain tag of the new component, while the stored value may be a
        // tagged value; a component with tag 0 after a non-optional one also matches and throws.
        if (tag == lastOptionalTag) 
            throw new ASN1Exception(
            "ASN1Sequence::addComponent - an optional component can not be " +
            "followed by an ASN.1 component of the same type." );
        else
            lastOptionalTag = asn1.isOptional()
            ? (asn1.taggedContext() != 0 
               ? asn1.taggedValue() 
               : tag)
            : 0;

        // 2 is INTEGER, 6 is OBJECT IDENTIFIER
        if ((tag == 2) ||
            (tag == 6)) {
                // Once set it stays set, so any ANY later in the sequence is accepted after one
                // INTEGER or OBJECT IDENTIFIER.
                anyDefinedBy = true;
        }

        if (asn1.isAny() && anyDefinedBy == false) {
            throw new ASN1Exception(
                "ASN1Sequence::addComponent - ASN.1 ANY DEFINED BY must be " +
                "defined by an ASN.1 INTEGER or OBJECT IDENTIFIER."
            );
        }

        // A copy is stored, so changes to the argument after adding do not reach the sequence.
        components.addElement(asn1.clone());
    }

    /**
     * Returns a copy of this ASN.1 Sequence object, including 
     * context-specific information and the BER bytes. The component list
     * is copied shallowly.
     *
     * @return a copy of this ASN.1 Sequence object
     */
    public Object clone() {
        ASN1Sequence output = new ASN1Sequence();
        output.context = new ASNContext(super.context); 
        output.tag     = new ASNTag(super.tag);
        output.anyDefinedBy  = anyDefinedBy;
        output.lastOptionalTag = lastOptionalTag;
        // The vector is copied but its components are shared with the original.
        output.components = (Vector) components.clone();
        output.setBERBytes(this.getBERBytes());

        return output;
    }

    /**
     * Get the component in this ASN.1 SEQUENCE indexed by <code>index</code>.
     * For example, when index = 0, the first ASN1Object in ASN1Sequence is 
     * returned.
     *
     * @param index the index of the ASN1Object component to be returned.
     */
    public ASN1Object getComponent(int index) throws ASN1Exception {

        // A negative index passes this check and fails in Vector.elementAt instead.
        if (index >= components.size()) {
            throw new ASN1Exception(
          "ASN1Sequence::getComponent(int index) - the index " + index + 
          " is greater than the ASN1Sequence size " + components.size()
          );
        }
        return (ASN1Object) components.elementAt(index);
    }
    
    /**
     * Returns the tag value of the component at <code>index</code>.
     *
     * @param index the index of the ASN.1 component.
     * @exception ASN1Exception if index is out of bounds.
     */
    public int getComponentType(int index) 
    throws ASN1Exception {

        if (index >= components.size()) {
            throw new ASN1Exception(
            "ASN1Sequence::getComponentType(int index) - " +
            "the index " + index + " is greater than " +
            "the ASN1Sequence size " + components.size());
        }

        return ( ((ASN1Object) 
                  components.elementAt(index)).getTagValue() 
               );
    }

    /**
     * Get the number of components in this ASN.1 SEQUENCE.
     * @return the number of components in this ASN1Sequence.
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
     * @param i the index of the component whose tag to set.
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
     * @exception ASN1Exception if the index is out of bounds.
     */
    public void setComponentOptional(int i, boolean bool)
    throws ASN1Exception {
        getComponent(i).setOptional(bool);
    }

    /**
     * Returns a detailed string representation of a ASN.1 Sequence Object.
     * 
     * @return a detailed string representation of a ASN.1 Sequence Object.
     */
    public String toDetailedString() {

        String s = "Sequence\n";

        for (int i = 0; i < this.getNumberOfComponents(); i++) {
            s += "\n" + 
            ((ASN1Object) components.elementAt(i)).
            toDetailedString();
        }

        s = Utils.trimString(s);
        s += "\n";

        return s;
    }
    
    /**
     * Returns a String representation of a ASN.1 Sequence object.
     *  
     * @return a String representation of a ASN.1 Sequence object.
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
