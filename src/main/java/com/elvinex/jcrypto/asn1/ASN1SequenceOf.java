package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

import java.util.Vector;

/**
 * This class represents a ASN1 Sequence Of object.
 * 
 * @see ASN1Object
 */
public class ASN1SequenceOf extends ASN1Sequence {
     
    /**
     * Every component must carry this tag value; it is set once and shared by clones.
     */
    private ASNTag componentTag;
     
    /**
     * Sets up the SEQUENCE tag and an empty component list like the superclass constructor.
     */
    public ASN1SequenceOf(ASNTag componentTag) {
   	    this.componentTag = componentTag;
    }

    /**
     * Add components to this ASN.1 SEQUENCE OF.
     *
     * <BR>
     * For example: <BR>
     * TBSTrustedInfo SEQUENCE { <BR>
     *    listOfIdentifiers SEQUENCE OF OBJECT IDENTIFIER <BR>
     * }
     *
     * @param asn1i ASN.1 component to add to the ASN.1 SEQUENCE OF.
     * @exception ASN1Exception if the component has the wrong type or is
     * of type ANY.
     */
    public void addComponent(ASN1Interface asn1i) 
    throws ASN1Exception {
        this.addComponent(asn1i.toASN1Object());
    }

    /**
     * Add components to this ASN.1 SEQUENCE OF. 
     * <P>
     * For example: <BR>
     * TBSTrustedInfo SEQUENCE { <BR>
     *    listOfIdentifiers SEQUENCE OF OBJECT IDENTIFIER <BR>
     * }
     *
     * @param asn ASN.1 component to add to the ASN.1 SEQUENCE OF.
     * @exception ASN1Exception if the component has the wrong type or is
     * of type ANY.
     */
    public void addComponent(ASN1Object asn) 
    throws ASN1Exception {

        // Throws NullPointerException when asn is null or the constructor was given a null tag.
        if (asn.getTagValue() != componentTag.getTagValue()) {
            throw new ASN1Exception(
                "ASN1SequenceOf::addComponent() - incorrect ASN.1 type"
            );
        }

        if (asn.isAny()) {
            throw new ASN1Exception(
                "ASN1SequenceOf::addComponent - can't add componet of type " +
                "ANY to SEQUENCE OF.");
        }

         // Unlike ASN1Sequence, the object is stored without copying and the optional and ANY
         // DEFINED BY rules are not applied.
         components.addElement(asn);
    }

    /**
     * Returns a copy of this ASN.1 Sequence Of object.
     * 
     * @return a copy of a ASN.1 Sequence Of object.
     */
    public Object clone() {

        ASN1SequenceOf output = new ASN1SequenceOf(componentTag);
        output.context = new ASNContext(super.context); 
        output.tag     = new ASNTag(super.tag);
        // The vector is copied but its components are shared with the original.
        output.components = (Vector) this.components.clone();
        output.setBERBytes(this.getBERBytes());

        return output;
    }

    /**
     * Returns the name of the type of the components
     * contained in this sequence.
     *
     * @return the name of the component type.
     */
    public String getComponentType() {
        return componentTag.getName();
    }
        
    /**
     * Returns the tag value of the components of this SEQUENCE OF,
     * which is the same for every index.
     *
     * @param i the index of the ASN.1 component.
     */
    public int getComponentType(int i) {
        // The index is not checked, so this never throws for an out-of-range index.
        return componentTag.getTagValue();
    }
    
    /**
     * Returns a String representation of the ASN1 Sequence Of object.
     * 
     * @return a String representation of the ASN1 Sequence Of object.
     */
    public String toDetailedString() {

        String s = "Sequence (of)\n";

        for (int i = 0; i < this.getNumberOfComponents(); i++) {
        s += "\n" + 
             ((ASN1Object) (components.elementAt(i))).
             toDetailedString();
        }

        s = Utils.trimString(s);
        s += "\n";

        return s;
    }

    /**
     * @return the components' String representations joined together.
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
