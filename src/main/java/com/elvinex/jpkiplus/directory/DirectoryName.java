package com.elvinex.jpkiplus.directory;

import com.elvinex.jpkiplus.x509.DistinguishedName;

import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The part of a distinguished name that names an entry in an LDAP directory: only the RDNs of
 * the attribute types asked for are kept, each written as <code>type=value</code> with the
 * type in lower case, e.g. <code>cn=Sample User,ou=Sales,o=Example,c=IE</code>.
 */
class DirectoryName {

    /** The RDNs kept, leaf first as in the text form of the name. */
    private Vector rdns = new Vector();

    /**
     * Creates the directory name of a distinguished name.
     *
     * @param dn - the RFC 2253 text form of the name, leaf first, as given by Name.toString().
     * @param typeList - the attribute types to keep, separated by commas, e.g. "c,o,ou,cn".
     * @throws CertificateException - if the name cannot be parsed.
     */
    DirectoryName(String dn, String typeList) throws CertificateException {
	// Commas on both sides make the search match whole types. In ",c,o,ou,cn," the type "o"
	// matches ",o," but is not found inside "ou". The list must have no spaces, since "c, o" would
	// not match "o".
	String types = new StringBuffer(",").append(typeList.toLowerCase()).append(",").toString();
	for (Iterator i = new DistinguishedName(dn).getRDNs().iterator(); i.hasNext();) {
	    StringBuffer rdn = new StringBuffer();
	    String type = null;
	    for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
		DistinguishedName.AVA ava = (DistinguishedName.AVA) j.next();
		// A multi-valued RDN is kept or dropped on the type of its first AVA alone.
		if (type == null) {
		    type = ava.getName().toLowerCase();
		}
		// The AVA's text is type=value with the value already escaped for RFC 2253.
		String text = ava.toString();
		// Only the type is lower-cased, so "CN=Sample User" becomes "cn=Sample User".
		rdn.append(ava.getName().toLowerCase()).append(text.substring(text.indexOf('=')));
		if (j.hasNext()) {
		    // The AVAs of a multi-valued RDN are joined with '+'.
		    rdn.append('+');
		}
	    }
	    if (types.indexOf(new StringBuffer(",").append(type).append(",").toString()) >= 0) {
		rdns.addElement(rdn.toString());
	    }
	}
    }

    /**
     * Escapes each forward slash, which JNDI would otherwise take as a separator of composite
     * names. A slash that is escaped already is left as it is, since some names are escaped
     * twice (getUserCertificates escapes the name it hands to getAttributes, which escapes it
     * again).
     *
     * @param name - a distinguished name.
     * @return the name with every "/" written as "\/".
     */
    static String escapeForwardSlash(String name) {
	// The lookbehind skips a slash already preceded by a backslash. So "ou=R/D" becomes "ou=R\/D",
	// and a second pass changes nothing.
	return name.replaceAll("(?<!\\\\)/", "\\\\/");
    }

    /**
     * @return the RDNs kept, leaf first.
     */
    public String toString() {
	return toString(true);
    }

    /**
     * @param leafFirst - true for the LDAP order (leaf first), false for the root first.
     * @return the RDNs kept, separated by commas.
     */
    String toString(boolean leafFirst) {
	String[] array = toStringArray(leafFirst);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < array.length; i++) {
	    if (i > 0) {
		sb.append(',');
	    }
	    sb.append(array[i]);
	}
	return sb.toString();
    }

    /**
     * @param leafFirst - true for the LDAP order (leaf first), false for the root first.
     * @return the RDNs kept, one per element.
     */
    String[] toStringArray(boolean leafFirst) {
	// With no RDN of a listed type, the array is empty and toString() gives "".
	String[] array = new String[rdns.size()];
	for (int i = 0; i < array.length; i++) {
	    // For the root first the index runs backwards: with three RDNs, element 0 is rdns[2].
	    array[i] = (String) rdns.elementAt(leafFirst ? i : array.length - 1 - i);
	}
	return array;
    }
}
