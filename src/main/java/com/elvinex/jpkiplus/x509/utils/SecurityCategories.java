package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Set;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.util.Vector;

/**
  * This class represents the collection of Security Categories.
  *
  * <p>The syntax is as follows:
  *
  * <pre>
  * SecurityCategories ::= SET SIZE(1..MAX) OF SecurityCategory
  * MAX ::= INTEGER
  * UB-security-categories INTEGER ::= 64
  * </pre>
  */

public class SecurityCategories implements ASN1Interface, Cloneable {
    /**
      * max number of allowed supported security categories
      */ 
    public static final int UB_SECURITY_CATEGORIES = 64;
    /**
      * vector containing the security categories 
      */ 
    private Vector securityCategories = new Vector();


    /**
      * Creates an empty SecurityCategories object.
      */ 
    public SecurityCategories() {
    }

    /**
      * Creates a SecurityCategories object using the file input ASN1Object.
      *
      * @param asn1Object an ASN1Object.
      *
      * @exception ASN1Exception if validation failed
      */

    public SecurityCategories(ASN1Object asn1Object) throws ASN1Exception {
        fromASN1Object(asn1Object);
    }

    /**
      *
      * Creates a SecurityCategories object using the
      * SecurityCategories object that was input.
      *
      * @param securityClasses a SecurityCategories object.
      *
      */

    public SecurityCategories(SecurityCategories securityClasses) {
        if (securityClasses != null) {
           // Takes a shallow clone, so the copy's Vector is separate but the SecurityCategory
           // elements are shared. If the source holds a null vector, this one stays null.
           securityCategories = securityClasses.getSecurityCategories();
        }
    }

    /**
      * This adds the input SecurityCategory object.
      *
      * @param securCategory SecurityCategory object to add.
      */

    public void addSecurityCategory(SecurityCategory securCategory) {
        if (securityCategories == null) {
           securityCategories = new Vector();
        }
        securityCategories.addElement(securCategory);
    }

    /**
      * Creates a clone of this object and returns it
     * as an Object.
      *
      */

    public Object clone() {
        // Shallow clone via the copy constructor, so the elements are shared with the original.
        return new SecurityCategories(this);
    }

    /**
      * This deletes the SecurityCategory specified.
      *
      * @param index of security category to delete.
      */

    public void deleteSecurityCategory(int index) {
        Object returnObj = null;

        if (securityCategories != null) {
            // An out-of-range index throws ArrayIndexOutOfBoundsException.
            securityCategories.removeElementAt(index);
        }
    }

    /**
      * Is <code>this</code> object equal to the <code>obj</code> object?
      *
      * <p>The two objects have equal SecurityCategories if the objects contained
      * in the <code>this</code> object 
      * are "equivalent" to the object contained in the <code>obj</code> object.</p>
      *
      * @param obj The object with which to compare <code>this</code>
      *
      * @return true if the object parameter has the same meaning / content, false otherwise
      */

    public boolean equals(Object obj) {
        boolean result = true;
        // A non-SecurityCategories argument throws ClassCastException instead of returning false.
        // Element comparison uses Vector.equals and is order-sensitive. hashCode is not
        // overridden.
        SecurityCategories aCats = (SecurityCategories) obj;

        if (aCats != null) {
            if ((aCats.securityCategories != null) && (securityCategories != null)) {
               if (! securityCategories.equals(aCats.securityCategories)) {
                  result = false;
               }
            } else
            if ((aCats.securityCategories != null) || (securityCategories != null)) {
               // only one of them is null, so can't be equal
               result = false;
            }
        } else {
           result = false;
        }

        return result;
    }

    /**
      * Fill in this SecurityCategories object from an ASN1Object.
      *
      * @param asn1Object an ASN1Object.
      *
      * @exception ASN1Exception if validation failed
      */

    public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception {
        ASN1Set securityClasses = null;
        ASN1Object  secCate = null;

        if (asn1Object != null) {
            // Only a SET tag is accepted; a null object is silently ignored. Decoded categories
            // are appended to any already present, not put in their place.
            if (asn1Object.getTag().equals(ASN1.SET)) {
                if (securityCategories == null) {
                    securityCategories = new Vector();
                }
                securityClasses = (ASN1Set) asn1Object;
                for (int counter = 0; counter < securityClasses.getNumberOfComponents(); counter++) {
                    secCate = securityClasses.getComponent(counter);
                    SecurityCategory securityClass = new SecurityCategory(secCate);
                    securityCategories.addElement(securityClass);
                }
            } else {
                throw new ASN1Exception("Expecting the security categories to be a SETOF");
            }
        }
    }

  
    /**
      *
      * @return a clone of the security categories vector, or null if there is none
      */

    public Vector getSecurityCategories() {
        Vector secCats = null;

        if (securityCategories != null) {
            secCats = (Vector) securityCategories.clone();
        }

        return secCats;
    }

    /**
      * Return the SecurityCategory contained at index "index"
      *
      * @param index the index of the SecurityCategory to return.
      * @return if index is a valid index, then the SecurityCategory at index, else null.
      */

    public SecurityCategory getSecurityCategory(int index) {
        SecurityCategory aCat = null;


        // Negative indexes are not guarded and throw.
        if ( (securityCategories != null) && (securityCategories.size() > index) ) {
            aCat = (SecurityCategory) securityCategories.elementAt(index);
        } 

        return aCat;
    }

    /**
      * Called to check if a tag is ASN1.SET
      *
      * @param tagToCheck the tag to check.
      *
      * @return true if the tag passed is SET, false otherwise
      * 
      */ 
    public static boolean hasTag(ASNTag tagToCheck) { 
        boolean result = false;

        if ((tagToCheck != null) && 
            (tagToCheck.equals(ASN1.SET))) {
            result = true;    
        }

        return result;
    }

    /**
      * Returns the number of SecurityCategory objects
      * stored within this object
      * @return the number of SecurityCategory objects
      */ 

    public int numSecurityCategories() {
        int security = 0;

        if (securityCategories != null) {
            security = securityCategories.size();
        }

        return security;
    }

    /**
      * Called to get the Vector of the SecurityCategory objects itself (not a copy)
      *
      * @return a Vector of the SecurityCategory objects
      */ 
    public Vector retrieveSecurityCategories() {
        // Returns the live vector, so changes made through it bypass the clone protection of
        // getSecurityCategories.
        return securityCategories;
    }
  
    /**
      * Called to set the securityCategories field to value passed.
      * A clone of the vectors values is stored.
      *
      * @param securClasses the Vector of SecurityCategory objects to set this one to.
      */ 

    public void setSecurityCategories(Vector securClasses) {
        if (securClasses != null) {
            // Shallow clone: later changes to the caller's vector do not affect this object, but
            // the elements are still shared.
            securityCategories = (Vector) securClasses.clone();
        } else {
            securityCategories = null;
        }
    }

    /**
      * Convert this SecurityCategories object into an ASN1Object.
      *
      * @return the ASN1Object version of this SecurityCategories object
      *
      * @exception ASN1Exception
      *
      **/

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Set set = null;

        // Enforces SIZE(1..64) only at encode time; adding, decoding and setting accept any count.
        // An empty or null collection cannot be encoded.
        if ( (securityCategories == null) || (securityCategories.size() < 1) ) {
            throw new ASN1Exception("Security Categories must contain at least one security category");
        } else if (securityCategories.size() > UB_SECURITY_CATEGORIES) {
            throw new ASN1Exception("Security Categories must contain at most ub-security-categories (64) " +
                                     "security categories");
        }
        set = new ASN1Set();
        for (int i = 0; i < securityCategories.size(); i++) {
            // Each element must be a SecurityCategory or a ClassCastException is thrown.
            set.addComponent(((SecurityCategory)securityCategories.elementAt(i)).toASN1Object());
        } 

        return set;
    }

    /**
      * This returns a string representation of the object
      *
      * @return a string representation of the object.
      */

    public String toString() {
        int counter;
        String catString = new String();

        if (securityCategories != null) {
            for (counter = 0; counter < numSecurityCategories();counter++) {
                catString = catString.concat("\tSecurity Category: ");
                // A null element added through addSecurityCategory would throw
                // NullPointerException here.
                catString = catString.concat(getSecurityCategory(counter).toString());
                catString = catString.concat("\r\n");
            }
        }

        return catString;
    }
}
