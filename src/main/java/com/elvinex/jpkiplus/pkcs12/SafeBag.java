package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1BMPString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.PKIOIDs;

import java.util.Enumeration;

/**
 * The base of the PKCS #12 safe bags. Subclasses decode and encode the bag value.
 *
 * <pre>
 *   SafeBag ::= SEQUENCE {
 *     bagId          BAG-TYPE.&amp;id,
 *     bagValue       [0] EXPLICIT BAG-TYPE.&amp;Type,
 *     bagAttributes  SET OF PKCS12Attribute OPTIONAL }
 * </pre>
 */
public abstract class SafeBag implements ASN1Interface {
    private ASN1ObjectIdentifier bagType;
    private Attributes bagAttributes = null;
    private ASN1ObjectIdentifier protectionAlgorithm = null;

    protected SafeBag(ASN1ObjectIdentifier bagType) {
        this.bagType = bagType;
    }

    /**
     * Reads the bag value, without its [0] tag.
     */
    protected abstract void decodeContent(ASN1Object data) throws ASN1Exception;

    /**
     * Returns the bag value, without its [0] tag.
     */
    protected abstract ASN1Object encodeContent() throws ASN1Exception;

    /**
     * Creates the bag of the class registered in PKIOIDs for the bag type, and fills it.
     *
     * @exception ASN1Exception if the bag type is unknown or the bag cannot be decoded
     */
    public static SafeBag getInstance(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            // PKIOIDs picks the class from the bag type OID. The new bag then reads the whole
            // sequence itself, including the type.
            SafeBag bag = (SafeBag) PKIOIDs.getInstance(sequence.getComponent(0), "SafeBag");
            bag.fromASN1Object(obj);
            return bag;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("SafeBag::getInstance()", e);
        }
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            bagType = (ASN1ObjectIdentifier) sequence.getComponent(0);
            // The bag value is [0] EXPLICIT, so the tag is stripped before the subclass sees it.
            decodeContent(DERCoder.decodeExplicit(sequence.getComponent(1)));
            // Attributes are optional. A bag without them clears any attributes held from before.
            bagAttributes = (sequence.getNumberOfComponents() > 2)
                    ? new Attributes(sequence.getComponent(2)) : null;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("SafeBag::fromASN1Object()", e);
        }
    }

    public ASN1ObjectIdentifier getBagType() {
        return bagType;
    }

    /**
     * Returns the friendlyName attribute, or null.
     */
    public String getFriendlyName() {
        ASN1Object value = getAttribute(OIDs.friendlyName);
        // A value of another type gives null rather than an error.
        return (value instanceof ASN1String) ? ((ASN1String) value).getValue() : null;
    }

    /**
     * Returns the localKeyID attribute, or null.
     */
    public byte[] getLocalKeyID() {
        ASN1Object value = getAttribute(OIDs.localKeyID);
        // A value that is not an OCTET STRING gives null.
        return (value instanceof ASN1OctetString) ? ((ASN1OctetString) value).getValue() : null;
    }

    public void setBagAttributes(Attributes bagAttributes) {
        this.bagAttributes = bagAttributes;
    }

    /**
     * Sets the friendlyName attribute, a BMPString.
     *
     * @exception ASN1Exception if the name cannot be held in a BMPString
     */
    public void setFriendlyName(String friendlyName) throws ASN1Exception {
        // A null name removes the attribute.
        setAttribute(OIDs.friendlyName, (friendlyName == null) ? null : new ASN1BMPString(friendlyName));
    }

    public void setLocalKeyID(byte[] localKeyID) {
        setAttribute(OIDs.localKeyID, (localKeyID == null) ? null : new ASN1OctetString(localKeyID));
    }

    /**
     * Records the algorithm that protects the SafeContents holding this bag.
     */
    public void setProtectionAlgorithm(ASN1ObjectIdentifier protectionAlgorithm) {
        this.protectionAlgorithm = protectionAlgorithm;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(bagType);
        sequence.addComponent(encodeContent());
        // This marks the value just added at index 1 with the [0] explicit tag, so it must follow
        // the addComponent.
        sequence.setComponentExplicit(1, 0);
        // An empty attribute set is left out, so removing the last attribute writes no SET at all.
        if (bagAttributes != null && bagAttributes.getNumberAttributes() > 0)
            sequence.addComponent(bagAttributes);
        return sequence;
    }

    private ASN1Object getAttribute(ASN1ObjectIdentifier type) {
        return (bagAttributes == null) ? null : bagAttributes.parseAttribute(type);
    }

    /**
     * Attributes cannot be removed from an Attributes, so the others are copied into a new one;
     * a null value only removes the attribute.
     */
    private void setAttribute(ASN1ObjectIdentifier type, ASN1Object value) {
        // A new Attributes is built on every call, so an object handed to setBagAttributes is
        // never changed.
        Attributes attributes = new Attributes();
        if (bagAttributes != null) {
            Enumeration types = bagAttributes.getAttributeTypes();
            // Types and values are walked in step, one value for each type.
            Enumeration values = bagAttributes.getAttributeTypeValues();
            while (types.hasMoreElements()) {
                ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) types.nextElement();
                ASN1Object oldValue = (ASN1Object) values.nextElement();
                // Any old value of the type is dropped, so setting it twice leaves only one.
                if (!oid.equals(type))
                    attributes.addAttribute(oid, oldValue);
            }
        }
        if (value != null)
            attributes.addAttribute(type, value);
        bagAttributes = attributes;
    }
}
