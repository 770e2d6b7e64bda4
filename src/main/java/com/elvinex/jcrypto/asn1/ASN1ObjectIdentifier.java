package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.OIDs;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class represents ASNObjectIdentifier objects.
 * @see ASN1Object
 */
public class ASN1ObjectIdentifier extends ASN1Object {

    /**
     * Holds the numeric components of the OID; the empty default makes a no-argument instance
     * compare equal only to other empty instances.
     */
    private int arcs[] = new int[0];
    /**
     * Caches the dotted form; it is rebuilt whenever the arcs are set.
     */
    private String oidString = null;
    private String description = null;

    /**
     * Shared by every thread and instance; a later constructor call with the same string replaces
     * the earlier entry, so the registry returns the most recent object.
     */
    private static Hashtable registry = new Hashtable();

    /**
     * Constructs an ASN1 Object Identifier when no arguments are given.
     */
    public ASN1ObjectIdentifier() {
        super.setTag(ASN1.OBJECT_IDENTIFIER);
    }
    
    /**
     * Constructs a ASN1 Object Identifier where <code>oid</code> is the OID
     * in dotted decimal notation, for example "2.5.29.15".
     * The constructor stores the OID in a registry keyed by the OID string,
     * so that getASN1ObjectIdentifier returns this object for the same string.
     * 
     * @param oid the string representing the OID value.
     * @exception IllegalArgumentException if the OID is not properly formed.
     */
    public ASN1ObjectIdentifier(String oid) {
     
     super.setTag(ASN1.OBJECT_IDENTIFIER);
     setValue(oid);
     // Registration happens only after setValue succeeds, so a malformed string throws before
     // anything is stored.
     registry.put(oid, this); 
    }    
    
    /**
     * Constructs a ASN1ObjectIdentifier from the dotted decimal string 
     * <code>oid</code> and gives it the description <code>oidname</code>.
     * <p>
     * The constructor stores the OID in a registry keyed by the OID string,
     * so that getASN1ObjectIdentifier returns this object for the same string.
     *
     * @param oid the OID in dotted decimal notation.
     * @param oidname the description of the OID.
     * @exception IllegalArgumentException if the OID is not properly formed.
     * @see ASN1Object
     */
    public ASN1ObjectIdentifier(String oid, String oidname) {

        super.setTag(ASN1.OBJECT_IDENTIFIER);
        setValue(oid);
        setDescription(oidname);
        registry.put(oid, this);
    }
        
    /**
     * Constructs an ASN.1 Object Identifier where the OID is given as an 
     * array of its components. For example, the OID "2.5.4.1" is the 
     * array { 2, 5, 4, 1 }.
     * 
     * @param value array of the OID components.
     * @exception IllegalArgumentException if the oid is not properly formed.
     *
     */
    public ASN1ObjectIdentifier(int value[]) throws ASN1Exception {
        
        super.setTag(ASN1.OBJECT_IDENTIFIER);
        setValue(value);
    }
    
    /**
     * Returns the ASN.1 Object Identifier registered under the dotted decimal
     * string <code>oid</code>. When none is registered, a new one is created
     * (and thereby registered).
     *
     * @param oid the OID in dotted decimal notation.
     * @exception NullPointerException when oid is null.
     * @see ASN1Object
     */
    public static ASN1ObjectIdentifier getASN1ObjectIdentifier(String oid) {
        
        // The check comes first because the registry lookup cannot take a null key.
        if (oid == null) throw new java.lang.NullPointerException("oid");
        
        ASN1ObjectIdentifier ret = 
            (ASN1ObjectIdentifier) registry.get(oid);

        if (ret == null) {
            // The constructor itself registers the new object, so no put is needed here.
            ret = new ASN1ObjectIdentifier(oid);
        }
        
        return ret;
    }
    
    /**
     * Returns the description String of the OID.
     * @return the description or toString().
     */
    public String getDescription() {
        if (description != null) return description;
            else return this.toString();
    } 
           
    /**
     * Returns the <code>ASN1ObjectIdentifier</code>.
     * @param oid the OID in dotted decimal notation
     * @return the <code>ASN1ObectIdentifier</code>
     */    
    public static ASN1ObjectIdentifier getInstance(String oid) {
        return getASN1ObjectIdentifier(oid);
    }
    
    /**
     * Returns a copy of the components of the OID.
     *
     * @return an array of the components of the OID.
     */
    public int[] getValue() {
        // A copy is returned so callers cannot change the arcs behind hashCode and equals.
        int out[] = new int[arcs.length];
        System.arraycopy(arcs, 0, out, 0, arcs.length);
        return out;
    }
            
    /**
     * Returns a hashcode for the ASN1ObjectIdentifier, computed from
     * arcs.length and arcs[i]. Equal ASN1ObjectIdentifiers have the same
     * hashcode.
     *
     * @return a hash code for the ASN1ObjectIdentifier
     */
    public int hashCode() {

        int hash = arcs.length;
        for (int i = 0; i < arcs.length; i++) {
            // Shifting mixes the position of each arc into the hash, so {1,2} and {2,1} usually
            // differ. Example for {1,2}: start 2, then (2<<16)^(2>>>7)^1 = 131073, then
            // (131073<<16)^(131073>>>7)^2.
            hash = (hash << 16) ^ (hash >>> 7) ^ arcs[i];
        }
        
        return hash;
    }    
    
    /**
     * Sets the description of this ASN1ObjectIdentifier.
     */
    public void setDescription(String desc) {
        // Throws NullPointerException when desc is null.
        description = new String(desc);
    }    
    
    /**
     * Sets the OID by a dotted decimal string.
     * <br>
     * An example of how an OID string might look is "2.5.29.15". 
     * A null string is ignored.
     *
     * @param oid an OID represented by a dotted decimal string.
     * @exception IllegalArgumentException if the OID is not properly formed.
     */
    public void setValue(String oid) {
        
        if (oid == null) return;

        // Empty tokens are skipped, so "1..2" parses as {1,2}; a non-numeric token throws
        // NumberFormatException, which is an IllegalArgumentException.
        StringTokenizer strt = new StringTokenizer(oid, ".", false);
        int oids[] = new int[strt.countTokens()];
         
        for (int i = 0; i < oids.length; i++) {
            String token = strt.nextToken();
            oids[i] = Integer.parseInt(token);
        }
        // The string is stored as given, after the component checks, so "02.5" keeps its leading
        // zero while equals still compares arcs.
        setValue(oids);
        oidString = oid;
    }
    
    /**
     * Sets the <code>value</code> of the OID as an array of its components.
     * For example, the OID "2.5.4.1" is the array { 2, 5, 4, 1 }.
     * The OID must have at least 2 components and none may be negative.
     *
     * @param value array of the OID components.
     * @exception IllegalArgumentException if the oid is not properly formed.
     */
     public void setValue(int value[]) {
        
        if (value.length < 2) {
            throw new IllegalArgumentException(
            "ASN1ObjectIdentifier::setValue(int[]) - " +
            "Improperly formed OID: must have at least 2 components.");
        }    
         
        for (int i = 0; i < value.length; i++) {
            if (value[i] < 0) {
                throw new IllegalArgumentException(
                "ASN1ObjectIdentifier::setValue(int[]) - Improperly formed "+
                "OID: cannot have negative values.");
            }
        }
                
        // The array is kept without copying; later changes by the caller to that array change this
        // OID.
        arcs = value;
        // The string is rebuilt from the arcs; setValue(String) then stores its own text.
    		StringBuffer sb = new StringBuffer();
        
        	for (int i = 0; i < arcs.length; i++) {
            	if (i > 0) sb.append('.');
            	sb.append(arcs[i]);
        	}
        	oidString =  sb.toString();
        // Marks the object as holding a value, which the no-argument constructor does not do.
        context.setNull(false);
    }
    /**
     * Returns a detailed representation of the ASN1ObjectIdentifier:
     * the OID in dotted decimal notation, a tab, and the name of the OID
     * as given by OIDs.getStringFromOID.
     * 
     * @return a detailed representation of a ASN1ObjectIdentifier 
     */
    public String toDetailedString() {
        
        String name = OIDs.getStringFromOID(this);
        // With no arcs set, oidString is still null here and prints as "null".
        return oidString + "\t" + name;
    }
    
    /**
     * Returns a String representation of a Object Identifier.
     * @return a String representation of a ASN1ObjectIdentifier 
     */
    public String toString() {
        
        if (oidString == null) {
    		StringBuffer sb = new StringBuffer();
        
        	for (int i = 0; i < arcs.length; i++) {
            	if (i > 0) sb.append('.');
            	sb.append(arcs[i]);
        	}
        	oidString =  sb.toString();
        }
        
        return oidString;
    }
           
    /**
     * Returns a copy of this ASN.1 Object Identifier object, including
     * its context, tag, value and description.
     *
     * @return a copy of this ASN.1 Object Identifier object.
     */
    public Object clone() {
        
    ASN1ObjectIdentifier aoid = new ASN1ObjectIdentifier();
    aoid.context = new ASNContext(super.context); 
    aoid.tag = new ASNTag(super.tag);

    // Copying through the string keeps the same dotted text; for an empty instance a null string
    // is ignored and arcs stay empty. The copy is not added to the registry.
    aoid.setValue(oidString);
    aoid.description = description;

    return aoid;
    }
    
    /**
     * Tests if this ASN1ObjectIdentifier object is "equal" to another. 
     * Two ASN1ObjectIdentifiers are equal when their arcs arrays are 
     * equal.
     *
     * @param oid the ASN1ObjectIdentifier to be tested for equality.
     */
    public boolean equals(ASN1ObjectIdentifier oid) {
        
        // Delegates so both overloads give the same result; without this cast the call would
        // recurse.
        return equals((Object) oid);
    }
        
            
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {

        if ( !(obj instanceof ASN1ObjectIdentifier)) return false;
        
        ASN1ObjectIdentifier o = (ASN1ObjectIdentifier) obj;
        
        int array1[] = this.arcs;
        // getValue never returns null, so the null branches below never fire for the argument.
        int array2[] = o.getValue();
            
        if ((array1 == null) && (array2 == null)) return true;
            
        if ((array1 == null) || (array2 == null)) return false;
            
        if (array1.length != array2.length) return false;
            
        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) return false;
        }
        
        return true;
    }

}
