package com.elvinex.jcrypto.asn1;

import java.util.Vector;

/**
 * This class represents a ASN.1 Set Of object. Unlike ASN1Set, its components may share a
 * type; the DERCoder sorts their encodings.
 *
 * @see ASN1Set
 * @see ASN1SequenceOf
 */
public class ASN1SetOf extends ASN1Set {

    /**
     * When not null, every component must carry this tag value.
     */
    private ASNTag componentTag = null;

    /**
     * Constructs an empty ASN.1 SET OF whose components may be of any type.
     */
    public ASN1SetOf() {
    }

    /**
     * Constructs an empty ASN.1 SET OF.
     *
     * @param componentTag the tag every component must carry.
     */
    public ASN1SetOf(ASNTag componentTag) {
        // A null tag means components of any type are accepted.
        this.componentTag = componentTag;
    }

    /**
     * Add a component to this ASN.1 SET OF. The object is stored without copying.
     *
     * @param asn ASN.1 component to add to the ASN.1 SET OF.
     * @exception ASN1Exception if the component has the wrong type.
     */
    public void addComponent(ASN1Object asn)
    throws ASN1Exception {

        // Only the tag value is compared; the class and context of the component are not.
        if (componentTag != null && asn.getTagValue() != componentTag.getTagValue()) {
            throw new ASN1Exception(
                "ASN1SetOf::addComponent() - incorrect ASN.1 type"
            );
        }
        // Stored by reference, so later changes to the component show up in this set.
        components.addElement(asn);
    }

    /**
     * Returns a copy of this ASN.1 Set Of object. The component list is copied shallowly.
     *
     * @return a copy of this ASN.1 Set Of object.
     */
    public Object clone() {

        ASN1SetOf output = new ASN1SetOf(componentTag);
        output.context = new ASNContext(super.context);
        output.tag     = new ASNTag(super.tag);
        // Vector.clone is shallow: the clone has its own list but shares the component objects.
        output.components = (Vector) this.components.clone();
        // The BER byte array is shared with the original, not copied.
        output.setBERBytes(this.getBERBytes());

        return output;
    }
}
