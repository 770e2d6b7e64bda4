/*
 * Parses, holds and prints X.500 distinguished names as an ordered list of RDNs, each an ordered
 * list of attribute-value pairs held as AVA objects. The string constructor walks the text with a
 * cursor kept in fields (name, pos, length) that skipWhile and skipUntil advance, builds each AVA
 * and files it through addAV under an RDN index that grows at each ',' or ';' while '+' stays on
 * the same RDN. AVA turns attribute names into dotted OIDs through static tables filled once in
 * its static initializer, and turns OIDs back into short or long names for printing. getName
 * prints long names and toString short names; both escape string values and print byte values as
 * '#' hex.
 */
package com.elvinex.jpkiplus.x509;

import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DistinguishedName implements Principal {

    /**
     * One attribute type and value: the dotted OID plus either a decoded string (value) or raw
     * bytes (data); each package constructor sets one of the two and leaves the other null.
     */
    public static class AVA
    {
        // declared before the static block, which fills them
        private static final Map oidToName = new HashMap();
        /**
         * Go by the code, not the names: nameToOid maps an OID to its long name, while oidToName
         * mixes two kinds of keys, lowercase names and aliases mapping to OIDs, and OIDs mapping
         * to their short abbreviation.
         */
        private static final Map nameToOid = new HashMap();

        static
        {
            putOidNames("1.2.840.113549.1.9.1", "emailAddress", "EMAIL");
            putOidNames("1.2.840.113549.1.9.2", "unstructuredName", "unstructuredName");
            putOidNames("1.2.840.113549.1.9.8", "unstructuredAddress", "unstructuredAddress");
            putOidNames("0.9.2342.19200300.100.1.1", "userid", "UID");
            putOidNames("0.9.2342.19200300.100.1.25", "domainComponent", "DC");
            putOidNames("0.9.2342.19200300.100.1.3", "mail", "mail");
            // putOidName alone gives no short name, so getName prints the OID itself for this
            // attribute while getDetailedName prints 'ip'.
            putOidName("1.3.6.1.4.1.42.2.11.2.1", "ip");
            putOidNames("0.9.2342.19200300.100.1.26", "dNSRecord", "dNSRecord");
            putOidNames("0.9.2342.19200300.100.1.44", "uniqueIdentifier", "uniqueIdentifier");
            putOidNames("0.9.2342.19200300.1.3", "rfc822Mailbox", "rfc822Mailbox");
            putOidNames("2.5.4.3", "commonName", "CN");
            putOidNames("2.5.4.4", "surname", "SN");
            putOidNames("2.5.4.5", "serialNumber", "serialNumber");
            putOidNames("2.5.4.6", "country", "C");
            putOidNames("2.5.4.7", "locality", "L");
            putOidNames("2.5.4.8", "stateOrProvince", "ST");
            putOidNames("2.5.4.9", "streetAddress", "STREET");
            putOidNames("2.5.4.10", "organization", "O");
            putOidNames("2.5.4.11", "organizationalUnit", "OU");
            putOidNames("2.5.4.12", "title", "TITLE");
            putOidNames("2.5.4.13", "description", "DESCRIPTION");
            putOidNames("2.5.4.15", "businessCategory", "businessCategory");
            putOidNames("2.5.4.16", "postalAddress", "postalAddress");
            putOidNames("2.5.4.17", "postalCode", "postalCode");
            putOidNames("2.5.4.18", "postofficebox", "pobox");
            putOidNames("2.5.4.20", "telephoneNumber", "telephoneNumber");
            putOidNames("2.5.4.23", "faxTelephoneNumber", "faxTelephoneNumber");
            putOidName("2.5.4.24", "x21address");
            putOidNames("2.5.4.42", "givenName", "givenName");
            putOidNames("2.5.4.43", "initials", "INITIALS");
            putOidNames("2.5.4.44", "generationQualifier", "generationQualifier");
            putOidNames("2.5.4.45", "x500uniqueidentifier", "X500UID");
            putOidNames("2.5.4.46", "dnQualifier", "DNQ");
            putOidName("2.5.4.54", "dmdname");
            putOidName("2.5.4.65", "pseudonym");
            putOidNames("2.5.4.65", "pseudonym", "pseudonym");

            registerOID("arecord", "0.9.2342.19200300.100.1.26");
            registerOID("deviceserialnumber", "2.5.4.5");
            registerOID("e", "1.2.840.113549.1.9.1");
            registerOID("facsimiletelephonenumber", "2.5.4.23");
            registerOID("fax", "2.5.4.23");
            registerOID("g", "2.5.4.42");
            registerOID("generation", "2.5.4.44");
            registerOID("i", "2.5.4.43");
            registerOID("org", "2.5.4.10");
            registerOID("organizationunit", "2.5.4.11");
            registerOID("orgunit", "2.5.4.11");
            registerOID("phone", "2.5.4.20");
            registerOID("s", "2.5.4.8");
            registerOID("state", "2.5.4.8");
            registerOID("t", "2.5.4.12");
        }

        /**
         * n is the OID and s the long name: lowercase s becomes a lookup key for the OID, and s
         * becomes the OID's detailed name.
         */
        private static final void putOidName(String n, String s)
        {
            oidToName.put(s.toLowerCase(), n);
            nameToOid.put(n, s);
        }

        private static final void putOidNames(String n, String s, String as)
        {
            putOidName(n, s);
            oidToName.put(as.toLowerCase(), n);
            oidToName.put(n, as);
        }

        private static boolean equalsNullable(String s, String s1)
        {
            // Two nulls are equal and one null against a non-null is not; otherwise String.equals
            // decides.
            return (s == null) || (s1 == null) ? (s != null ? 0 : 1) == (s1 != null ? 0 : 1) : s.equals(s1);
        }

        private static boolean equalsBytes(byte[] abyte0, byte[] abyte1)
        {
            // Same null rule as equalsNullable, then lengths, then each byte in turn.
            if((abyte0 == null) || (abyte1 == null))
                return (abyte0 != null ? 0 : 1) == (abyte1 != null ? 0 : 1);
            if(abyte0.length != abyte1.length)
                return false;
            for(int i = 0; i < abyte0.length; i++)
                if(abyte0[i] != abyte1[i])
                    return false;

            return true;
        }

        public boolean equals(Object obj)
        {
            // Equal only when OID, string value and byte data all match, so a string AVA never
            // equals a byte AVA with the same OID.
            return (obj != null)
                    && ((obj instanceof AVA)
                            && oid.equals(((AVA)obj).oid)
                            && equalsNullable(value, ((AVA)obj).value)
                            && equalsBytes(data, ((AVA)obj).data));
        }

        public byte[] getData()
        {
            return data;
        }

        public String getDetailedName()
        {
            // Long name if the OID has one, else the dotted OID.
            return nameToOid.containsKey(oid) ? (String)nameToOid.get(oid) : oid;
        }

        public String getName()
        {
            // Short name from oidToName, else the OID; attributes added by putOidName alone fall
            // through to the OID.
            return oidToName.containsKey(oid) ? (String)oidToName.get(oid) : oid;
        }

        public String getOID()
        {
            return oid;
        }

        public String getString()
        {
            return value;
        }

        public int hashCode()
        {
            // Mixes the value's hash, or for byte AVAs just the byte count, into the OID hash, so
            // AVAs that are equal under equals hash alike.
            if (value != null)
                return oid.hashCode() ^ value.hashCode();
            else
                return oid.hashCode() ^ data.length;
        }

        private AVA(String s) throws CertificateException
        {
            if(("0123456789".indexOf(s.charAt(0)) >= 0) || s.toLowerCase().startsWith("oid."))
                try
                {
                    if(s.toLowerCase().startsWith("oid."))
                        s = s.substring(4);
                    StringBuffer sb = new StringBuffer();
                    int i = 0;
                    for(int j = 0; (j = s.indexOf('.', i)) >= 0; i = j + 1)
                    {

                        int k = Integer.parseInt(s.substring(i, j));
                        sb.append(k);
                        sb.append('.');
                    }
                    int k = Integer.parseInt(s.substring(i));
                    sb.append(k);
                    oid = sb.toString();
                }
                catch(NumberFormatException numberformatexception)
                {
                    // The message shows the text after any 'oid.' prefix was stripped.
                    throw new CertificateException((new StringBuffer()).append("Invalid attribute name: ").append(s).toString());
                }
            else
            {
                oid = (String)oidToName.get(s.toLowerCase());
                if(oid == null)
                    throw new CertificateException((new StringBuffer()).append("Invalid attribute name: ").append(s).toString());
            }
        }

        AVA(String s, String s1) throws CertificateException
        {
            this(s);
            value = s1;
        }

        AVA(String s, byte abyte0[]) throws CertificateException
        {
            this(s);
            data = abyte0;
        }

        private static void appendHex(StringBuffer sb, byte abyte0[])
        {
            // Writes '#' and two uppercase hex digits per byte; the & 0xf masks undo sign
            // extension, so byte 0xA5 (-91) gives -91 >> 4 = -6, masked to 10, 'A', then 5, i.e.
            // '#A5'.
            sb.append('#');
            for(int i = 0; i < abyte0.length; i++)
                sb.append(HEX_CHARS[abyte0[i] >> 4 & 0xf]).append(HEX_CHARS[abyte0[i] & 0xf]);

        }

        public static void registerOID(String s, String s1)
        {
            // Adds a lookup alias only; a later call with the same lowercase alias replaces the
            // earlier OID.
            oidToName.put(s.toLowerCase(), s1);
        }


        private static void appendEscaped(StringBuffer sb, String s)
        {
            int i = s.length();
            for(int j = 0; j < i; j++)
            {
                char c = s.charAt(j);
                // A backslash goes before , + " \ < > ; anywhere, before '#' only as the first
                // char and before a space only at either end; e.g. ' a,b' becomes '\ a\,b'.
                if(((",+\"\\<>;".indexOf(c) >= 0) || ((c == '#') && (j == 0)) || ((c == ' ') && ((j == 0) || (j == i - 1)))))
                    sb.append('\\');
                sb.append(c);
            }

        }

        public String toString()
        {
            return toString(true);
        }

        public String toString(boolean flag)
        {
            StringBuffer sb = new StringBuffer();
            // true selects the short name, false the long name.
            sb.append(flag ? getName() : getDetailedName());
            sb.append('=');
            // Byte-valued AVAs print in the '#' hex form that the parser reads back.
            if(value != null)
                appendEscaped(sb, value);
            else
                appendHex(sb, data);
            return sb.toString();
        }

        private String oid;
        private String value;
        private byte data[];
        private static final String HEX_DIGITS_UPPER = "0123456789ABCDEF";
        private static final char HEX_CHARS[] = HEX_DIGITS_UPPER.toCharArray();

    }

    
    /**
     * rdns owns the mutable RDN lists; mutableRdns holds a read-only view of each in the same
     * order and rdnsView wraps that, so callers of getRDNs see later additions but can change
     * neither level. addAVA and reset keep the two lists in step.
     */
    private List rdns;
    private List rdnsView;
    private List mutableRdns;

    public DistinguishedName()
    {
        rdns = new ArrayList();
        mutableRdns = new ArrayList();
        rdnsView = Collections.unmodifiableList(mutableRdns);
    }

    public DistinguishedName(String s) throws CertificateException
    {
        rdns = new ArrayList();
        mutableRdns = new ArrayList();
        rdnsView = Collections.unmodifiableList(mutableRdns);
        // The cursor lives in fields so skipWhile and skipUntil can move it; i is the index of the
        // RDN being filled.
        name = s;
        pos = 0;
        length = s.length();
        int i = 0;
        for (skipWhile(WHITESPACE); pos < length; skipWhile(WHITESPACE))
        {
            int j = pos;
            // The attribute name runs to the first whitespace or '='.
            skipUntil(WHITESPACE_OR_EQUALS);
            int k = pos;
            skipWhile(WHITESPACE);
            String attributeName = s.substring(j, k);
            if(s.charAt(pos) != EQUALS)
                throw new CertificateException((new StringBuffer()).append("Error parsing name `").append(s).append("' at character ").append(pos).append(": ").append("expected `='").toString());
            pos++;
            skipWhile(WHITESPACE);
            // '#' starts a hex-encoded byte value that runs to the next ',', ';' or '+' and is
            // trimmed; odd length or non-hex digits throw NumberFormatException from hexToBytes.
            if(s.charAt(pos) == HASH)
            {
                pos++;
                int l = pos;
                skipUntil(SEPARATORS_PLUS);
                addAV(i, attributeName, hexToBytes(s.substring(l, pos).trim()));
            } else
            {
                String terminators;
                // A leading quote makes only the closing quote end the value, so ',', ';' and '+'
                // inside quotes are kept.
                if(s.charAt(pos) 
                   == QUOTE)
                {
                    pos++;
                    terminators = QUOTE_STRING;
                } else
                {
                    
                    terminators = SEPARATORS_PLUS;
                }
                int trailingSpaces = 0;
                StringBuffer sb = new StringBuffer();
                
                while(pos < length && terminators.indexOf(s.charAt(pos)) < 0) 
                {
                    char c = s.charAt(pos++);
                    // Unescaped spaces are counted so trailing ones can be cut from unquoted
                    // values; the backslash resets the count and the escaped char is not counted,
                    // so 'a\ ' keeps its final space.
                    if(c == ' ')
                        trailingSpaces++;
                    else
                        trailingSpaces = 0;
                    if (c == ESCAPE) {
                        
                        if(pos >= length)
                            throw new CertificateException((new StringBuffer()).append("Error parsing name `").append(s).append("' at character ").append(pos).append(": ").append("expected escapee").toString());
                        c = s.charAt(pos++);
                        // A backslash and two hex digits make one character, e.g. '\2C' gives ',';
                        // one hex digit followed by a non-hex char is rejected, and any other
                        // escaped char, a quote included, is taken literally.
                        if(HEX_DIGITS.indexOf(c) >= 0)
                        {
                            if((pos >= length) || (HEX_DIGITS.indexOf(s.charAt(pos)) < 0))
                                throw new CertificateException((new StringBuffer()).append("Error parsing name `").append(s).append("' at character ").append(pos).append(": ").append("expected hex").toString());
                            c = (char)Integer.parseInt(s.substring(pos - 1, pos + 1), 16);
                            pos++;
                        }
                    }
                    sb.append(c);
                }
                
                if(terminators == QUOTE_STRING)
                {
                    if(pos >= length)
                        throw new CertificateException((new StringBuffer()).append("Error parsing name `").append(s).append("' at character ").append(pos).append(": ").append("expected `\"'").toString());
                    pos++;
                } else
                {
                    // Only unquoted values lose trailing spaces; quoted ones keep them.
                    sb.setLength(sb.length() - trailingSpaces);
                }
                addAV(i, attributeName, sb.toString());
            }
            skipWhile(WHITESPACE);
            if(pos < length)
            {
                char c1 = s.charAt(pos);
                // ',' or ';' closes the RDN and moves to the next index, while '+' adds the next
                // AVA to the same one; e.g. 'CN=Ann + OU=x, O=y' yields [[CN=Ann, OU=x], [O=y]].
                if(SEPARATORS.indexOf(c1) >= 0)
                    i++;
                else
                if(c1 != PLUS)
                    throw new CertificateException((new StringBuffer()).append("Error parsing name `").append(s).append("' at character ").append(pos).append(": ").append("expected `,;+'").toString());
                // After a trailing separator the loop just ends, and nothing is added for the new
                // index.
                pos++;
            }
        }

    }

    public DistinguishedName(Principal principal) throws CertificateException
    {
        // Reparses the principal's text form, so its attribute names must be known to AVA or be
        // dotted OIDs.
        this(principal.getName());
    }

    private void addAVA(int i, AVA ava)
    {
        // i may name an existing RDN or the one just past the last, which opens a new RDN; with
        // two RDNs, 2 appends and 3 throws.
        if(i > rdns.size())
            throw new IndexOutOfBoundsException(String.valueOf(i));
        if(i == rdns.size())
        {
            ArrayList arraylist = new ArrayList();
            rdns.add(arraylist);
            mutableRdns.add(Collections.unmodifiableList(arraylist));
        }
        ((List)rdns.get(i)).add(ava);
    }

    /**
     * Locks this object around the paired updates of rdns and mutableRdns.
     */
    public synchronized void addAV(int i, String s, String s1) throws CertificateException
    {
        addAVA(i, new AVA(s, s1));
    }

    public synchronized void addAV(int i, String s, byte abyte0[]) throws CertificateException
    {
        addAVA(i, new AVA(s, abyte0));
    }

    public boolean equals(Object obj)
    {
        // Compares RDNs in order, each with its AVAs in order, so 'CN=a+OU=b' and 'OU=b+CN=a' are
        // not equal.
        return (obj != null) 
                   && ((obj instanceof DistinguishedName) 
                                              && rdns.equals(((DistinguishedName)obj).rdns));
    }

    /**
     * '0a1F' gives {0x0A, 0x1F}; an uneven length throws before any digit is parsed.
     */
    private static byte[] hexToBytes(String s)
    {
        int i = s.length();
        if(i % 2 != 0)
            throw new NumberFormatException("Invalid uneven hex");
        byte abyte0[] = new byte[i / 2];
        for(int j = 0; j < i; j += 2)
            abyte0[j / 2] = (byte)Integer.parseInt(s.substring(j, j + 2), 16);

        return abyte0;
    }

    /**
     * Prints long attribute names with no space after ',', e.g. 'commonName=Ann,organization=y'.
     */
    public String getName()
    {
        StringBuffer sb = new StringBuffer();
        for(Iterator iterator = rdns.iterator(); iterator.hasNext();)
        {

            for(Iterator iterator1 = ((List)iterator.next()).iterator(); iterator1.hasNext();)
            {

                sb.append(((AVA)iterator1.next()).toString(false));
                if(iterator1.hasNext())
                    sb.append('+');
            }

            if(iterator.hasNext())
                sb.append(',');
        }

        return sb.toString();
    }

    public List getRDNs()
    {
        return rdnsView;
    }

    public int hashCode()
    {
        return rdns.hashCode();
    }

    /**
     * Stops at the first char found in s, or at the end, leaving pos there.
     */
    private void skipUntil(String s)
    {
        while(pos < length && s.indexOf(name.charAt(pos)) < 0) 
            pos++;
    }

    public synchronized void reset()
    {
        rdns.clear();
        mutableRdns.clear();
    }

    /**
     * Stops at the first char not in s, or at the end.
     */
    private void skipWhile(String s)
    {
        while(pos < length && s.indexOf(name.charAt(pos)) >= 0) 
            pos++;
    }

    /**
     * Same layout as getName but with short names, e.g. 'CN=Ann,O=y'; attributes without a short
     * name show their OID.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for(Iterator iterator = rdns.iterator(); iterator.hasNext();)
        {

            for(Iterator iterator1 = ((List)iterator.next()).iterator(); iterator1.hasNext();)
            {

                sb.append(iterator1.next());
                if(iterator1.hasNext())
                    sb.append('+');
            }

            if(iterator.hasNext())
                sb.append(',');
        }

        return sb.toString();
    }

    private String name;
    private int pos;
    private int length;
    private static final String WHITESPACE = " \t\r\n";
    private static final String WHITESPACE_OR_EQUALS = " \t\r\n=";
    private static final String HEX_DIGITS = "0123456789abcdefABCDEF";
    private static final String QUOTE_STRING = "\"";
    private static final String SPECIAL_CHARS = ",+\"<>;";
    private static final String SEPARATORS = ",;";
    private static final String SEPARATORS_PLUS = ",;+";
    /**
     * ASCII codes of '=', '#', '"', '\' and '+'.
     */
    private static final char EQUALS = 61;
    private static final char HASH = 35;
    private static final char QUOTE = 34;
    private static final char ESCAPE = 92;
    private static final char PLUS = 43;
}
