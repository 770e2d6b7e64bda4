package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.utils.OIDs;

import java.util.Enumeration;
import java.util.Vector;

/**
  * This class represents an X509 RelativeDistinguishedName.
  *
  * <p>The syntax of an RDN (and of its equivalent ASN.1 SET OF Attribute Type and Value)
  * is as follows:
  *
  * <pre>
  *   Name ::= CHOICE { RDNSequence }
  *   RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
  *   RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
  *   AttributeTypeAndValue ::= SEQUENCE {
  *   type  OBJECT IDENTIFIER,
  *   value DirectoryString
  *   }
  * </pre>
  *
  * Here is an example of the toString() representation of an RDN:
  * <pre>
  *   c=XX,o=Example\, Ltd,ou=Dept\\A,cn=Sample User
  * </pre>
  *
  **/

public class RelativeDistinguishedName implements ASN1Interface {
    // For unknown attribute types
    private Vector extraAttributeTypes    = new Vector();
    private Vector extraAttributeValues   = new Vector();

    // Use Vectors to cope with multi-valued attributes.
    private Vector surnames            = new Vector();
    private Vector commonNames         = new Vector();
    private Vector organizations       = new Vector();
    private Vector organizationalUnits = new Vector();
    private Vector countries           = new Vector();
    private Vector localities          = new Vector();
    private Vector stateOrProvinces    = new Vector();
    private Vector streetAddresses     = new Vector();
    private Vector titles              = new Vector();
    private Vector postalCodes         = new Vector();
    private Vector descriptions        = new Vector();
    private Vector emailAddresses      = new Vector();
    private Vector telephoneNumbers    = new Vector();

    /**
     * Holds the encoding passed to fromDER and is attached unchanged to every later toASN1Object
     * result; adding an attribute or reset clears it, so the attributes are then encoded anew.
     */
    byte[] derBytes = null;

    /**
      * Creates an empty RelativeDistinguishedName object.
      *
      **/

    public RelativeDistinguishedName() {
    }

    /**
      * Creates a RelativeDistinguishedName object using the file input ASN1Object.
      *
      * @param asn1Object an ASN1Object.
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception if validation failed
      *
      **/

    public RelativeDistinguishedName(ASN1Object asn1Object) throws ASN1Exception {
        fromASN1Object(asn1Object);
    }

    /**
      * Creates a RelativeDistinguishedName object using the input byte array.
      *
      * @param raw a byte array containing a DER encoded RelativeDistinguishedName
      *
      * @exception com.elvinex.jcrypto.coders.CoderException if the DER decoding
      *            failed
      *
      **/

    public RelativeDistinguishedName(byte[] raw) throws CoderException, ASN1Exception {
        fromDER(raw);
    }

    /**
      * Add another AttributeTypeAndValue to the RelativeDistinguishedName.
      *
      * @param type an ASN1ObjectIdentifier which is the OID for the AttributeType
      * @param value an ASN1Object which is the value for the AttributeType
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception
      *
      * @see #addAttribute(String type, String value)
      *
      **/

    public void addAttribute(ASN1ObjectIdentifier type, ASN1Object value) throws ASN1Exception {
        // Neither argument is checked for null, so a null type makes parseAttribute and toString
        // fail later.
        extraAttributeTypes.addElement(type);
        extraAttributeValues.addElement(value);
        derBytes = null;
    }

    /**
      * Add another DirectoryString AttributeTypeAndValue to the RelativeDistinguishedName.
      *
      * @param type a String which is the OID for the AttributeType as numeric OID
      * @param value a String which is the value for the AttributeType
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception
      *
      * @see #addAttribute(ASN1ObjectIdentifier type, ASN1Object value)
      *
      **/

    public void addAttribute(String type, String value) throws ASN1Exception {
        extraAttributeTypes.addElement(new ASN1ObjectIdentifier(type));
        // The value is always encoded as a DirectoryString, and the type must be in numeric dotted
        // form.
        extraAttributeValues.addElement(ASN1String.getDirectoryString(value));
        derBytes = null;
    }

    private void appendAttribute(ASN1SetOf rdn,
                                 ASN1ObjectIdentifier oid,
                                 ASN1Object attribute) throws ASN1Exception {
        ASN1Sequence atv = new ASN1Sequence();
        atv.addComponent(oid);
        atv.addComponent(attribute);
        rdn.addComponent(atv);
    }

    /**
      * Converts a Vector of Strings to an array of String so that the RelativeDistinguishedName
      * get methods return arrays of Strings.
      *
      * @param v a Vector of Strings
      *
      * @return an array of Strings representing the elements in the Vector that was input
      *
      **/

    public String[] arrayStrings(Vector v) {
        // Every element must be a String, otherwise ClassCastException. An empty vector gives an
        // empty array, never null.
        String[] strings = new String[v.size()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = (String)v.elementAt(i);
        return strings;
    }

    /**
      * Is <code>this</code> object equal to the <code>obj</code> object?
      *
      * <p>The two RelativeDistinguishedName objects are deemed equal if their string 
      * representations are the same.
      *
      * @param obj The object with which to compare <code>this</code>
      *
      * @return true if the other RelativeDistinguishedName object parameter has the same 
      *         meaning / content, false otherwise
      *
      **/

    public boolean equals(Object obj) {
        // Because equality compares toString output, two RDNs holding the same values in a
        // different order within one type are not equal, and unknown values compare only by their
        // toString form. hashCode is not overridden to match.
        if (obj instanceof RelativeDistinguishedName &&
                ((RelativeDistinguishedName)obj).toString().compareTo(this.toString()) == 0)
            return true;
        return false;
    }

    /**
     * Returns the first value added or decoded, or null when the vector is empty.
     */
    private String firstString(Vector v) {
        if (v.size() != 0)
            return (String)v.elementAt(0);
            return null;
    }

    /**
      * Fill in this RelativeDistinguishedName object from an ASN1Object.
      *
      * @param asn1Object an ASN1Object.
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception if validation failed
      *
      **/

    public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception {
        // The input must be a SET OF; any other ASN1 type fails here with ClassCastException
        // rather than ASN1Exception.
        ASN1SetOf     rdnSet  = (ASN1SetOf)asn1Object;
        int           number  = rdnSet.getNumberOfComponents();
        ASN1Sequence  atv     = null;
        ASN1ObjectIdentifier oid;
        ASN1Object    value;

        // For each AttributeTypeAndValue 
        for (int i = 0; i < number; i++) {
            // Each component must be a SEQUENCE whose first element is an OID and whose second
            // element is the value; no length check is made.
            atv   = (ASN1Sequence)rdnSet.getComponent(i);
            oid   = (ASN1ObjectIdentifier)atv.getComponent(0);
            value = atv.getComponent(1);

            // Only the recognised OIDs below are cast to ASN1String, so a known type carrying a
            // non-string value throws ClassCastException.
            if (oid.equals(OIDs.emailAddressOID)) {
                emailAddresses.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.countryOID)) {
                countries.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.localityOID)) {
                localities.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.stateOrProvinceOID)) {
                stateOrProvinces.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.streetAddressOID)) {
                streetAddresses.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.organizationOID)) {
                organizations.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.organizationalUnitOID)) {
                organizationalUnits.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.titleOID)) {
                titles.addElement(((ASN1String)value).getValue());
            }  else if (oid.equals(OIDs.descriptionOID)) {
                descriptions.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.postalCodeOID)) {
                postalCodes.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.telephoneNumberOID)) {
                telephoneNumbers.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.surnameOID)) {
                surnames.addElement(((ASN1String)value).getValue());
            } else if (oid.equals(OIDs.commonNameOID)) {
                commonNames.addElement(((ASN1String)value).getValue());
            } else {
                extraAttributeTypes.addElement(oid);
                extraAttributeValues.addElement(value);
            }
        }
    }

    /**
      * Fill in this RelativeDistinguishedName object from an array of bytes 
      * containing a DER encoded RelativeDistinguishedName.
      *
      * @param raw a byte array containing a DER encoded RelativeDistinguishedName
      *
      * @exception com.elvinex.jcrypto.coders.CoderException
      *
      **/

    public void fromDER(byte[] raw) throws ASN1Exception, CoderException {
        // Stored before decoding, so a failed decode still leaves these bytes in place for
        // toASN1Object.
        derBytes = raw;
        try {
            // Any failure while decoding or mapping, including a ClassCastException from an
            // unexpected structure, is rewrapped as a CoderException.
            fromASN1Object(BERCoder.decode(raw));
        } catch (Exception e) {
            // The constructor taking raw bytes therefore reports both decoding and structural
            // errors as CoderException.
            throw new CoderException(e);
        }
    }

    /**
      * <a name="Get">Get String representations for each first AttributeType in each
      * AttributeTypeAndValue in this RelativeDistinguishedName.
      * The AttributeType representations are all defined as constants in the
      * <code>com.elvinex.jcrypto.utils.OIDs</code> class.
      *
      * The methods that return arrays return the values for all AttributeTypeAndValues
      * that hold the same AttributeType (i.e. multi-valued attributes).  The methods that
      * return Strings return the value for only the first AttributeTypeAndValue with
      * the first AttributeType.
      *
      * The methods that return Strings will return <code>null</code> if the attribute
      * is not specified; the methods that return arrays return an empty array.
      *
      **/

    /**
      * Get the country
      * @return the country, or null if not present
      **/
    public String getCountry() {
        return firstString(countries);
    }

    /**
      * Get the country
      * @return the countries, or an empty array if not present
      **/
    public String[] getCountrys() {
        return arrayStrings(countries);
    }

    /**
      * Get the locality
      * @return the locality, or null if not present
      **/
    public String getLocality() {
        return firstString(localities);
    }

    /**
      * Get the localitys
      * @return the localitys, or an empty array if not present
      **/
    public String[] getLocalitys() {
        return arrayStrings(localities);
    }

    /**
      * Get the state or province
      * @return the state or province, or null if not present
      **/
    public String getStateOrProvince() {
        return firstString(stateOrProvinces);
    }

    /**
      * Get the state or provinces
      * @return the state or provinces, or an empty array if not present
      **/
    public String[] getStateOrProvinces() {
        return arrayStrings(stateOrProvinces);
    }

    /**
      * Get the street address
      * @return the street address, or null if not present
      **/
    public String getStreetAddress() {
        return firstString(streetAddresses);
    }

    /**
      * Get the street addresses
      * @return the street addresses, or an empty array if not present
      **/
    public String[] getStreetAddresses() {
        return arrayStrings(streetAddresses);
    }

    /**
      * Get the organization name
      * @return the organization name, or null if not present
      **/
    public String getOrganization() {
        return firstString(organizations);
    }

    /**
      * Get the organisation names
      * @return the organisation names, or an empty array if not present
      **/
    public String[] getOrganizations() {
        return arrayStrings(organizations);
    }

    /**
      * Get the organization unit
      * @return the organization unit, or null if not present
      **/
    public String getOrganizationalUnit() {
        return firstString(organizationalUnits);
    }

    /**
      * Get the organisation units
      * @return the organisation units, or an empty array if not present
      **/
    public String[] getOrganizationalUnits() {
        return arrayStrings(organizationalUnits);
    }

    /**
      * Get the postal code
      * @return the postal code, or null if not present
      **/
    public String getPostalCode() {
        return firstString(postalCodes);
    }

    /**
      * Get the postal codes
      * @return the postal codes, or an empty array if not present
      **/
    public String[] getPostalCodes() {
        return arrayStrings(postalCodes);
    }

    /**
      * Get the telephone number
      * @return the telephone number, or null if not present
      **/
    public String getTelephoneNumber() {
        return firstString(telephoneNumbers);
    }

    /**
      * Get the telephone numbers
      * @return the telephone numbers, or an empty array if not present
      **/
    public String[] getTelephoneNumbers() {
        return arrayStrings(telephoneNumbers);
    }

    /**
      * Get the common name
      * @return the common name, or null if not present
      **/
    public String getCommonName() {
        return firstString(commonNames);
    }

    /**
      * Get the common names
      * @return the common names, or an empty array if not present
      **/
    public String[] getCommonNames() {
        return arrayStrings(commonNames);
    }

    /**
      * Get the surname
      * @return the surname, or null if not present
      **/
    public String getSurname() {
        return firstString(surnames);
    }

    /**
      * Get the surnames
      * @return the surnames, or an empty array if not present
      **/
    public String[] getSurnames() {
        return arrayStrings(surnames);
    }

    /**
      * Get the title
      * @return the title, or null if not present
      **/
    public String getTitle() {
        return firstString(titles);
    }

    /**
      * Get the titles
      * @return the titles, or an empty array if not present
      **/
    public String[] getTitles() {
        return arrayStrings(titles);
    }

    /**
      * Get the description
      * @return the description, or null if not present
      **/
    public String getDescription() {
        return firstString(descriptions);
    }

    /**
      * Get the descriptions
      * @return the descriptions, or an empty array if not present
      **/
    public String[] getDescriptions() {
        return arrayStrings(descriptions);
    }

    /**
      * Get the email address
      * @return the email address, or null if not present
      **/
    public String getEmailAddress() {
        return firstString(emailAddresses);
    }

    /**
      * Get the email addresses
      * @return the email addresses, or an empty array if not present
      **/
    public String[] getEmailAddresses() {
        return arrayStrings(emailAddresses);
    }

    /**
      * Extract an attribute by OID, not one of those with the known attribute tags.
      *
      * <p> Use the <b>get</b> methods to put the common AttributeType values into more
      * user-friendly forms.
      *
      * @param oid The OID of the attribute to extract
      *
      * @return The value of the attribute represented as an ASN1Object, or null if no such
      *             attribute found
      *
      * @see #getNumExtraAttributes()
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception if an exception occurs
      *             while looking up the attribute
      **/

    public ASN1Object parseAttribute(ASN1ObjectIdentifier oid) throws ASN1Exception {
        try {
            // Linear scan; returns the first match when an OID is repeated.
            for (int i = 0; i < extraAttributeTypes.size(); i++)
                if (oid.equals((ASN1ObjectIdentifier)extraAttributeTypes.elementAt(i)))
                    return (ASN1Object)extraAttributeValues.elementAt(i);
        } catch (Exception e) {
            throw new ASN1Exception (e);
        }

        return null;
    }

    /**
      * Get the number of unknown extension AttributeTypeAndValue in this RelativeDistinguishedName.
      *
      * <p> The <b>get</b> methods obtain the known AttributeTypes and return them in more
      * user-friendly parts.
      *
      * @return The number of unknown extensions in this RelativeDistinguishedName
      *
      **/

    public int getNumExtraAttributes() {
        return extraAttributeTypes.size();
    }
    
    /**
      * This resets all attribute values held by this object so that it becomes empty.
      *
      **/

    public void reset() {
        surnames            = new Vector();
        commonNames         = new Vector();
        countries           = new Vector();
        localities          = new Vector();
        stateOrProvinces    = new Vector();
        streetAddresses     = new Vector();
        organizations       = new Vector();
        organizationalUnits = new Vector();
        titles              = new Vector();
        descriptions        = new Vector();
        postalCodes         = new Vector();
        telephoneNumbers    = new Vector();
        emailAddresses      = new Vector();

        extraAttributeTypes    = new Vector();
        extraAttributeValues   = new Vector();
        derBytes = null;
    }

    /**
      * <a name="Set">Set String representations for AttributeType in this
      *RelativeDistinguishedName.
      * The AttributeType representations in the OID.toString form are all defined as constants in
      * the <code>com.elvinex.jcrypto.utils.OIDs</code> class.
      *
      * These methods accumulate content so that multi-valued attributes are possible when these
      * methods are called many times with the same AttributeType parameter.
      *
      **/

    /**
      * Set the locality.
      * @param locality - the locality.
      **/

    public void setLocality(String locality) {
        // Each setter appends and never replaces, so calling one twice gives a multi-valued
        // attribute. A null argument is ignored.
        if (locality != null) {
            localities.addElement(locality);
            derBytes = null;
        }
    }

    /**
      * Set the state or province.
      * @param stateOrProvince - the state or province.
      **/

    public void setStateOrProvince(String stateOrProvince) {
        if (stateOrProvince != null) {
            stateOrProvinces.addElement(stateOrProvince);
            derBytes = null;
        }
    }

    /**
      * Set the street address.
      * @param streetAddress - the street address.
      **/

    public void setStreetAddress(String streetAddress) {
        if (streetAddress != null) {
            streetAddresses.addElement(streetAddress);
            derBytes = null;
        }
    }

    /**
      * Set the postal code.
      * @param postalCode - the postal code.
      **/

    public void setPostalCode(String postalCode) {
        if (postalCode != null) {
            postalCodes.addElement(postalCode);
            derBytes = null;
        }
    }

    /**
      * Set the organization.
      * @param organization - the organization.
      **/

    public void setOrganization(String organization) {
        if (organization != null) {
            organizations.addElement(organization);
            derBytes = null;
        }
    }

    /**
      * Set the organisation unit.
      * @param organizationalUnit - the organisation unit.
      **/

    public void setOrganizationalUnit(String organizationalUnit) {
        if (organizationalUnit != null) {
            organizationalUnits.addElement(organizationalUnit);
            derBytes = null;
        }
    }

    /**
      * Set the telephone number.
      * @param telephoneNumber - the telephone number.
      **/

    public void setTelephoneNumber(String telephoneNumber) {
        if (telephoneNumber != null) {
            telephoneNumbers.addElement(telephoneNumber);
            derBytes = null;
        }
    }

    /**
      * Set the country.
      * @param country - the country.
      **/

    public void setCountry(String country) {
        if (country != null) {
            countries.addElement(country);
            derBytes = null;
        }
    }

    /**
      * Set the title.
      * @param title - the title.
      **/

    public void setTitle(String title) {
        if (title != null) {
            titles.addElement(title);
            derBytes = null;
        }
    }

    /**
      * Set the description.
      * @param description - the description.
      **/

    public void setDescription(String description) {
        if (description != null) {
            descriptions.addElement(description);
            derBytes = null;
        }
    }

    /**
      * Set the surname.
      * @param surname - the surname.
      **/

    public void setSurname(String surname) {
        if (surname != null) {
            surnames.addElement(surname);
            derBytes = null;
        }
    }

    /**
      * Set the common name.
      * @param commonName - the common name.
      **/

    public void setCommonName(String commonName) throws ASN1Exception {
        // Declares ASN1Exception although nothing here throws it; callers must still handle it.
        if (commonName != null) {
            commonNames.addElement(commonName);
            derBytes = null;
        }
    }

    /**
      * Set the email address.
      * @param emailAddress - the email address.
      **/

    public void setEmailAddress(String emailAddress) {
        if (emailAddress != null) {
            emailAddresses.addElement(emailAddress);
            derBytes = null;
        }
    }

    // Appends "type=value" (comma-separated), escaping backslashes and commas in the value.
    private static void appendEscapedPair(StringBuffer b, String type, String value) {
        // A null value produces nothing at all, not even a separator.
        if (value != null) {
            // A comma goes before every pair except the first, so the output has no leading comma.
            if (b.length() > 0)
                b.append(',');
            b.append(type);
            b.append('=');

            for (int i = 0, length = value.length(); i < length; i++) {
                char c = value.charAt(i);
                // Only backslash and comma are escaped, so '=' is left as is. For example,
                // "Dept\A,B" becomes "Dept\\A\,B".
                if (c == '\\' || c == ',')
                    b.append('\\');
                b.append(c);
            }
        }
    }

    /**
      * Convert this RelativeDistinguishedName object into an ASN1Object.
      *
      * @return the ASN1Object version of this RelativeDistinguishedName
      *
      * @exception com.elvinex.jcrypto.asn1.ASN1Exception
      *
      **/

    public ASN1Object toASN1Object() throws ASN1Exception {
        // Attributes are emitted grouped by type in this fixed order, not in the order they were
        // added or decoded.
        ASN1SetOf rdn = new ASN1SetOf(ASN1.SEQUENCE);

        for (int i = 0; i < countries.size(); i++)
            appendAttribute(rdn, OIDs.countryOID,
                        ASN1String.getDirectoryString((String)countries.elementAt(i)));

        for (int i = 0; i < localities.size(); i++)
            appendAttribute(rdn, OIDs.localityOID,
                        ASN1String.getDirectoryString((String)localities.elementAt(i)));

        for (int i = 0; i < stateOrProvinces.size(); i++)
            appendAttribute(rdn, OIDs.stateOrProvinceOID,
                        ASN1String.getDirectoryString((String)stateOrProvinces.elementAt(i)));

        for (int i = 0; i < streetAddresses.size(); i++)
            appendAttribute(rdn, OIDs.streetAddressOID,
                        ASN1String.getDirectoryString((String)streetAddresses.elementAt(i)));

        for (int i = 0; i < postalCodes.size(); i++)
            appendAttribute(rdn, OIDs.postalCodeOID,
                        ASN1String.getDirectoryString((String)postalCodes.elementAt(i)));

        for (int i = 0; i < organizations.size(); i++)
            appendAttribute(rdn, OIDs.organizationOID,
                        ASN1String.getDirectoryString((String)organizations.elementAt(i)));

        for (int i = 0; i < organizationalUnits.size(); i++)
            appendAttribute(rdn, OIDs.organizationalUnitOID,
                        ASN1String.getDirectoryString((String)organizationalUnits.elementAt(i)));

        for (int i = 0; i < telephoneNumbers.size(); i++)
            appendAttribute(rdn, OIDs.telephoneNumberOID,
                        ASN1String.getDirectoryString((String)telephoneNumbers.elementAt(i)));

        for (int i = 0; i < titles.size(); i++)
            appendAttribute(rdn, OIDs.titleOID,
                        ASN1String.getDirectoryString((String)titles.elementAt(i)));

        for (int i = 0; i < surnames.size(); i++)
            appendAttribute(rdn, OIDs.surnameOID,
                        ASN1String.getDirectoryString((String)surnames.elementAt(i)));

        for (int i = 0; i < commonNames.size(); i++)
            appendAttribute(rdn, OIDs.commonNameOID,
                        ASN1String.getDirectoryString((String)commonNames.elementAt(i)));

        // Only the email address is not forced to a DirectoryString; the string type is left for
        // getAppropriateASN1String to choose.
        for (int i = 0; i < emailAddresses.size(); i++)
            appendAttribute(rdn, OIDs.emailAddressOID,
                        ASN1String.getAppropriateASN1String((String)emailAddresses.elementAt(i)));

        for (int i = 0; i < descriptions.size(); i++)
            appendAttribute(rdn, OIDs.descriptionOID,
                        ASN1String.getDirectoryString((String)descriptions.elementAt(i)));

        // Values added through addAttribute are written back as given, which keeps non-string
        // values intact.
        for (int i = 0; i < extraAttributeTypes.size(); i++)
            appendAttribute(rdn, (ASN1ObjectIdentifier)extraAttributeTypes.elementAt(i),
                (ASN1Object)extraAttributeValues.elementAt(i));

        // The stored DER is set while the attributes are still those decoded, and it is null for
        // objects that were built in memory or changed since.
        rdn.setBERBytes(derBytes);

        return rdn;
    }

    /**
      * Construct a multi-line String representation of this RelativeDistinguishedName.
      * Useful when displaying the content of a RelativeDistinguishedName on a screen.
      *
      * @return the descriptive multi-line string
      *
      **/

    public String toDetailedString() {
        String[] strings;
        int counter;
        String name = new String();

        strings = getCommonNames();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("  Name:           ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getSurnames();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Surname:        ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getTelephoneNumbers();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Telephone No:   ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getPostalCodes();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Postal Code:    ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getDescriptions();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Description:    ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getTitles();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Title:          ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getOrganizationalUnits();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Org. Unit:      ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getOrganizations();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Organisation:   ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getStreetAddresses();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Address:        ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getLocalitys();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Locality:       ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getStateOrProvinces();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("State/Province: ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getCountrys();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Country:        ");
            name = name.concat(String.valueOf(strings[counter]));
            name = name.concat("\n  ");
        }

        strings = getEmailAddresses();
        for (counter = 0;counter < strings.length;counter++) {
            name = name.concat("Email:          ");
            name = name.concat(String.valueOf(strings[counter]));
            // The email entry ends with a blank line, unlike the other entries.
            name = name.concat("\n\n  ");
        }

        // Do all unknown attributes
        for (Enumeration e = extraAttributeValues.elements(); e.hasMoreElements(); )
            name = name.concat(((ASN1Object)e.nextElement()).toString() + "\n  ");
        
        return name;
    }

    /**
     * Returns a comma-separated list of type=value pairs for all
     * attributes, with backslashes and commas in values escaped.
     * @return the string.
     *
     **/

    public String toString() {
        // The field order matches toASN1Object. Unknown types use their OID toString as the key.
        StringBuffer b = new StringBuffer();

        String[] strings = getCountrys();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "c", strings[i]);

        strings = getLocalitys();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "l", strings[i]);

        strings = getStateOrProvinces();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "st", strings[i]);

        strings = getStreetAddresses();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "street", strings[i]);

        strings = getPostalCodes();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "postalCode", strings[i]);

        strings = getOrganizations();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "o", strings[i]);

        strings = getOrganizationalUnits();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "ou", strings[i]);

        strings = getTelephoneNumbers();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "telephoneNumber", strings[i]);

        strings = getTitles();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "title", strings[i]);

        strings = getSurnames();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "sn", strings[i]);

        strings = getCommonNames();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "cn", strings[i]);

        strings = getEmailAddresses();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "email", strings[i]);

        strings = getDescriptions();
        for (int i = 0; i < strings.length; i++)
            appendEscapedPair(b, "description", strings[i]);

        // Do all unknown attributes
        for (int i = 0; i < extraAttributeTypes.size(); i++)
            appendEscapedPair(b,
                extraAttributeTypes.elementAt(i).toString(),
                extraAttributeValues.elementAt(i).toString());

        return b.toString();
    }
}
