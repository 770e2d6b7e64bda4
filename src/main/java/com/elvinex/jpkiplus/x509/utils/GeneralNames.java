package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASNStructured;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.Name;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names of the same kind keep their insertion order, but kinds are always emitted tag by tag. A
 * rebuilt encoding, getGeneralNames and toString therefore lose any interleaving of kinds that the
 * decoded input had.
 */
public class GeneralNames implements ASN1Interface {

    /**
     * OtherName entries, tag 0.
     */
    private Vector otherNames;
    /**
     * Email addresses as plain Strings, tag 1.
     */
    private Vector rfc822Names;
    /**
     * DNS names as plain Strings, tag 2.
     */
    private Vector dnsNames;
    /**
     * Raw octets of x400Address values, tag 3; only stored and hex-printed, never interpreted.
     */
    private Vector x400Names;
    /**
     * Name objects, tag 4, the only kind encoded with explicit tagging.
     */
    private Vector directoryNames;
    /**
     * EDIPartyName entries, tag 5.
     */
    private Vector ediPartyNames;
    /**
     * URI strings, tag 6.
     */
    private Vector uriNames;
    /**
     * Raw address octets, tag 7; the length chooses how toString formats them (4, 16 or any
     * other).
     */
    private Vector ipAddresses;
    /**
     * ASN1ObjectIdentifier entries, tag 8.
     */
    private Vector registeredIds;
    /**
     * Cached encoding returned as-is by toASN1Object; set by fromASN1Object and reset to null by
     * each add method, so only an unmodified decoded set reuses it.
     */
    private ASN1Object encodedValue;

    /**
     * Lower-case digits indexed by nibble value, used by appendHexByte.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Context-specific tag numbers of the GeneralName choice; the switches in addGeneralName,
     * parseGeneralNameByType and fromASN1Object dispatch on these values.
     */
    private static final int TAG_OTHER_NAME = 0;
    private static final int TAG_RFC822_NAME = 1;
    private static final int TAG_DNS_NAME = 2;
    private static final int TAG_X400_ADDRESS = 3;
    private static final int TAG_DIRECTORY_NAME = 4;
    private static final int TAG_EDI_PARTY_NAME = 5;
    private static final int TAG_URI = 6;
    private static final int TAG_IP_ADDRESS = 7;
    private static final int TAG_REGISTERED_ID = 8;

    /**
     * Every list must exist before any add, decode or getter runs, so the decoding constructor
     * calls this one first.
     */
    public GeneralNames() {
        otherNames = new Vector();
        rfc822Names = new Vector();
        dnsNames = new Vector();
        x400Names = new Vector();
        directoryNames = new Vector();
        ediPartyNames = new Vector();
        uriNames = new Vector();
        ipAddresses = new Vector();
        registeredIds = new Vector();
    }

    /**
     * Throws ClassCastException if value is not an ASN1Sequence (see fromASN1Object), and
     * ASN1Exception for an unknown or undecodable component.
     */
    public GeneralNames(ASN1Object value) throws ASN1Exception {
        this();
        this.fromASN1Object(value);
    }

    /**
     * Bounds-checked ASCII letter-or-digit test; a position at or past length gives false, so
     * scanning loops stop at the end of the string without an extra check.
     */
    private static boolean isAlphanumericAt(String s, int position, int length) {
        if(position >= length) {
            return false;
        }
        char ch = s.charAt(position);
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
                || ch >= '0' && ch <= '9';
    }

    private static boolean isAlphabeticAt(String s, int position, int length) {
        if(position >= length) {
            return false;
        }
        char ch = s.charAt(position);
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }

    private static boolean matchesCharAt(String s, int position, int length, char expected) {
        if(position >= length) {
            return false;
        }
        return s.charAt(position) == expected;
    }

    /**
     * Assumes ch is already known to be a hex digit: 'a'-'f' map through ch - 87 (for example 'b'
     * 98 gives 11), 'A'-'F' through ch - 55, and '0'-'9' through ch - 48. Any other character
     * gives a meaningless value.
     */
    private static int hexDigitValue(char ch) {
        if(ch >= 'a') {
            return ch - 87;
        }
        if(ch >= 'A') {
            return ch - 55;
        }
        return ch - 48;
    }

    private static boolean isDigitAt(String s, int position, int length) {
        if(position >= length) {
            return false;
        }
        char ch = s.charAt(position);
        return ch >= '0' && ch <= '9';
    }

    private static boolean isHexDigitAt(String s, int position, int length) {
        if(position >= length) {
            return false;
        }
        char ch = s.charAt(position);
        return ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F'
                || ch >= '0' && ch <= '9';
    }

    /**
     * Null is ignored, but the cache is still cleared.
     */
    public void addDNSName(String value) {
        if(value != null) {
            dnsNames.addElement(value);
        }
        encodedValue = null;
    }

    public void addDirectoryName(Name value) {
        if(value != null) {
            directoryNames.addElement(value);
        }
        encodedValue = null;
    }

    public void addEDIPartyName(EDIPartyName value) {
        if(value != null) {
            ediPartyNames.addElement(value);
        }
        encodedValue = null;
    }

    /**
     * Routes the GeneralName to the add method for its tag. A type of -1 or any value outside 0 to
     * 8 throws, and a null argument fails on getType with a NullPointerException.
     */
    public void addGeneralName(GeneralName value) throws ASN1Exception {
        switch(value.getType()) {
        case -1:
        default:
            throw new ASN1Exception(
                    "GeneralNames::addGeneralName(GeneralName) - the GeneralName has not been set.");

        case TAG_OTHER_NAME:
            addOtherName(value.getOtherName());
            break;

        case TAG_RFC822_NAME:
            addRFC822Name(value.getRFC822Name());
            break;

        case TAG_DNS_NAME:
            addDNSName(value.getDNSName());
            break;

        case TAG_X400_ADDRESS:
            addX400Name(value.getX400Name());
            break;

        case TAG_DIRECTORY_NAME:
            addDirectoryName(value.getDirectoryName());
            break;

        case TAG_EDI_PARTY_NAME:
            addEDIPartyName(value.getEDIPartyName());
            break;

        case TAG_URI:
            addUniformResourceIdentifier(value.getUniformResourceIdentifier());
            break;

        case TAG_IP_ADDRESS:
            addIPAddress(value.getIPAddress());
            break;

        case TAG_REGISTERED_ID:
            addRegisteredID(value.getRegisteredID());
            break;
        }
        encodedValue = null;
    }

    public void addIPAddress(byte value[]) {
        if(value != null) {
            ipAddresses.addElement(value);
        }
        encodedValue = null;
    }

    public void addOtherName(OtherName value) {
        if(value != null) {
            otherNames.addElement(value);
        }
        encodedValue = null;
    }

    public void addRFC822Name(String value) {
        if(value != null) {
            rfc822Names.addElement(value);
        }
        encodedValue = null;
    }

    /**
     * Stores the identifier object itself, so later changes to it show in the encoding.
     */
    public void addRegisteredID(ASN1ObjectIdentifier value) {
        if(value != null) {
            registeredIds.addElement(value);
        }
        encodedValue = null;
    }

    /**
     * The string goes through the ASN1ObjectIdentifier constructor, which declares ASN1Exception
     * for text it cannot take; null is skipped.
     */
    public void addRegisteredID(String value) throws ASN1Exception {
        if(value != null) {
            registeredIds.addElement(new ASN1ObjectIdentifier(value));
        }
        encodedValue = null;
    }

    public void addUniformResourceIdentifier(String value) {
        if(value != null) {
            uriNames.addElement(value);
        }
        encodedValue = null;
    }

    public void addX400Name(byte value[]) {
        if(value != null) {
            x400Names.addElement(value);
        }
        encodedValue = null;
    }

    private void appendRegisteredId(StringBuffer value, ASN1ObjectIdentifier id) {
        appendField(value, "registeredID", id.toString());
    }

    private void appendDirectoryName(StringBuffer value, Name id) {
        appendField(value, "directoryName", id.getName());
    }

    /**
     * Produces "ediPartyName=nameAssigner=X,partyName=Y", dropping the nameAssigner part when it
     * is null. These keywords are the ones parseEDIAttributeType accepts.
     */
    private void appendEDIPartyName(StringBuffer value, EDIPartyName ediName) {
        StringBuffer buffer = new StringBuffer();
        if(ediName.getNameAssigner() != null) {
            buffer.append("nameAssigner=").append(ediName.getNameAssigner())
                    .append(',');
        }
        buffer.append("partyName=").append(ediName.getPartyName());
        appendField(value, "ediPartyName", buffer.toString());
    }

    /**
     * Writes "typeID=value"; if getValue throws, "<error>" stands in for the value so toString
     * itself never fails on a bad other-name.
     */
    private void appendOtherName(StringBuffer value, OtherName otherName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(otherName.getTypeID()).append('=');
        try {
            buffer.append(otherName.getValue());
        } 
        catch(Exception ex) {
            buffer.append("<error>");
        }
        appendField(value, "otherName", buffer.toString());
    }

    /**
     * Adds ';' only when the buffer already has content, so the first field has no leading
     * separator. Example: two calls give "rfc822Name=a@b;dNSName=c".
     */
    private void appendField(StringBuffer value, String fieldName,
            String fieldValue) {
        if(value.length() > 0) {
            value.append(";");
        }
        value.append("").append(fieldName).append('=').append(fieldValue);
    }

    /**
     * Formats by length: 4 bytes as dotted decimal, 16 bytes as eight colon-separated groups of
     * four hex digits, and anything else as '#' plus hex.
     */
    private void appendIPAddress(StringBuffer value, byte rawIp[]) {
        StringBuffer buffer = new StringBuffer();
        if(rawIp.length == 4) {
            for(int index = 0; index < 4; index++) {
                if(index > 0) {
                    buffer.append('.');
                }
                // Masking with 0xff turns signed bytes into 0-255, so byte -64 prints as 192.
                buffer.append(rawIp[index] & 0xff);
            }

        }
        else if(rawIp.length == 16) {
            // Each step consumes two bytes, giving one four-digit group; for example bytes
            // 0x20,0x01 become "2001".
            for(int index = 0; index < 16; index += 2) {
                if(index > 0) {
                    buffer.append(':');
                }
                appendHexByte(buffer, rawIp[index]);
                appendHexByte(buffer, rawIp[index + 1]);
            }

        }
        else {
            // Any other length, including empty, prints as '#' plus hex, so an empty address
            // prints just "#".
            buffer.append("#");
            for(int index = 0; index < rawIp.length; index++) {
                appendHexByte(buffer, rawIp[index]);
            }

        }
        appendField(value, "iPAddress", buffer.toString());
    }

    /**
     * x400 addresses are always printed as '#' plus lower-case hex of the raw bytes.
     */
    private void appendX400Address(StringBuffer value, byte value2[]) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("#");
        for(int index = 0; index < value2.length; index++) {
            appendHexByte(buffer, value2[index]);
        }
        appendField(value, "x400Address", buffer.toString());
    }

    /**
     * Parses "name=value" entries separated by ';', with whitespace allowed around the separators,
     * appending one tagged component per entry. It returns the position where parsing stopped, and
     * parse treats anything left over as trailing data. A ';' at the very end starts another entry
     * with an empty type, which throws "Unknown attribute".
     */
    private static int parseComponentList(String s, int position, int length,
            ASN1Sequence sequence) throws Exception {
        int end = skipWhitespace(s, position, length);
        boolean parsing = end < length;
        while(parsing) {
            int next = parseGeneralNameValue(s, end, length, sequence);
            end = skipWhitespace(s, next, length);
            if(matchesCharAt(s, end, length, ';')) {
                end++;
            }
            else {
                parsing = false;
            }
        }
        return end;
    }

    /**
     * Reads one logical character at position into ch[0] and returns the position after it. ch[0]
     * is -1 when the next non-whitespace character is ';', ',' or the end of the string. In that
     * case position is returned unchanged, which leaves the whitespace and terminator for the
     * caller.
     */
    private static int parseCharacter(String s, int position, int length,
            int ch[]) throws Exception {
        int nextPosition;
        // Looks ahead past whitespace without consuming it. Inner spaces are kept as content ("a
        // b" reads as 'a',' ','b'), while whitespace right before a terminator ends the value.
        for(nextPosition = position; nextPosition < length
                && Character.isWhitespace(s.charAt(nextPosition)); nextPosition++);
        if(nextPosition < length && s.charAt(nextPosition) != ';'
                && s.charAt(nextPosition) != ',') {
            // Escapes: a backslash and two hex digits give that byte value, so "\41" gives 4<<4|1
            // = 65 ('A'). A backslash and any other character give that character literally, so
            // "\;" yields ';' without ending the value.
            if(s.charAt(position) == '\\') {
                if(position + 1 >= length) {
                    throw new ParseException((new StringBuffer()).append(
                            "Unterminated \\ @").append(s.substring(position))
                            .toString(), position);
                }
                // A single hex digit after the backslash is an error rather than a literal escape,
                // so "\4x" throws "Expecting hexadecimal".
                if(isHexDigitAt(s, position + 1, length)) {
                    if(!isHexDigitAt(s, position + 2, length)) {
                        throw new ParseException((new StringBuffer()).append(
                                "Expecting hexadecimal @").append(
                                s.substring(position)).toString(), position);
                    }
                    ch[0] = (byte) (hexDigitValue(s.charAt(position + 1)) << 4 | hexDigitValue(s
                            .charAt(position + 2)));
                    position += 3;
                }
                else {
                    ch[0] = s.charAt(position + 1);
                    position += 2;
                }
            }
            else {
                ch[0] = s.charAt(position);
                position++;
            }
        }
        else {
            // End-of-value marker; an int out-parameter is used so -1 cannot collide with a real
            // char.
            ch[0] = -1;
        }
        return position;
    }

    /**
     * The directory name runs up to the next ';' or the end of the string; commas are kept because
     * they separate RDNs. The raw substring, escapes included, goes to the Name constructor.
     * Example: "dname=CN=a,O=b;dns=x" passes "CN=a,O=b".
     */
    private static int parseDirectoryName(String s, int position, int length,
            ASNStructured value) throws Exception {
        int begin = position;
        int ch[] = new int[1];
        do {
            position = parseCharacter(s, position, length, ch);
            // parseCharacter stops on ',' and on whitespace before a terminator; those are
            // consumed here as part of the name, so only ';' or the end stops the loop. Whitespace
            // before a ';' therefore ends up in the substring.
            if(ch[0] == -1 && position < length && s.charAt(position) != ';') {
                ch[0] = s.charAt(position);
                position++;
            }
        }
        while(ch[0] != -1);
        value.addComponent((new Name(s.substring(begin, position)))
                .toASN1Object());
        return position;
    }

    /**
     * Builds the EDIPartyName sequence from comma-separated "attribute=value" pairs and adds it to
     * parent; at least one pair is required, since the first parseNameAttribute call throws on
     * anything else.
     */
    private static int parseNameSequence(String s, int position, int length,
            ASNStructured parent) throws Exception {
        ASN1Sequence sequence = new ASN1Sequence(2);
        boolean parsing = true;
        while(parsing) {
            int next = parseNameAttribute(s, position, length, sequence);
            position = skipWhitespace(s, next, length);
            if(matchesCharAt(s, position, length, ',')) {
                position++;
            }
            else {
                parsing = false;
            }
        }
        parent.addComponent(sequence);
        return position;
    }

    /**
     * Parses one "nameAssigner=..." or "partyName=..." pair and then tags the component just added
     * with explicit tag 0 or 1.
     */
    private static int parseNameAttribute(String s, int position, int length,
            ASNStructured parent) throws Exception {
        int ediType[] = new int[1];
        position = parseEDIAttributeType(s, position, length, ediType);
        int type = ediType[0];

        int next = skipWhitespace(s, position, length);

        if(!matchesCharAt(s, next, length, '=')) {
            throw new ParseException((new StringBuffer()).append(
                    "Expecting = @").append(s.substring(next)).toString(),
                    next);
        }
        next++;
        position = parseDirectoryString(s, next, length, parent);
        // parseDirectoryString appended the value last, so the last index is the component to tag.
        parent.getComponent(parent.getNumberOfComponents() - 1).setExplicit(type);
        return position;
    }

    /**
     * Reads a run of letters and matches it, ignoring case, as a prefix of at least two letters:
     * "na" means nameAssigner (0) and "pa" means partyName (1). Anything else throws.
     */
    private static int parseEDIAttributeType(String s, int position,
            int length, int type[]) throws Exception {
        int begin = skipWhitespace(s, position, length);
        int next;
        for(next = begin; isAlphabeticAt(s, next, length); next++);
        String attribute = s.substring(begin, next);
        if(matchesKeyword(attribute, "nameassigner", 2)) {
            type[0] = 0;
        }
        else if(matchesKeyword(attribute, "partyname", 2)) {
            type[0] = 1;
        }
        else {
            throw new ParseException((new StringBuffer()).append(
                    "Unknown EDI attribute @").append(s.substring(begin))
                    .toString(), begin);
        }
        position = next;
        return position;
    }

    /**
     * Parses one "type=value" entry: the type keyword, optional whitespace, a required '=' and
     * then a value whose syntax depends on the type.
     */
    private static  int parseGeneralNameValue(String s, int position, int length,
            ASN1Sequence parent) throws Exception {
        int nameType[] = new int[1];
        position = parseGeneralNameType(s, position, length, nameType);
        int type = nameType[0];
        int index = skipWhitespace(s, position, length);
        if(index < length && s.charAt(index) == '=') {
            return parseGeneralNameByType(s, index + 1, length, parent, type);
        }
        else {
            throw new ParseException((new StringBuffer()).append("Missing = @")
                    .append(s.substring(index)).toString(), index);
        }
    }

    /**
     * Letters and digits are scanned together because keywords such as "rfc822name" and
     * "x400address" contain digits. Each keyword accepts any prefix at least as long as its
     * minimum, in any case: "em" means rfc822Name, "dns" dNSName, "dna" directoryName, "ip"
     * iPAddress and "oid" registeredID.
     */
    private static int parseGeneralNameType(String s, int position, int length,
            int type[]) throws Exception {
        int begin = skipWhitespace(s, position, length);
        int next;
        for(next = begin; isAlphanumericAt(s, next, length); next++);
        String attribute = s.substring(begin, next);
        // Order matters where prefixes overlap: "on" fails "othername" but matches "oname", and
        // "oi" is too short for "oid", so it ends in "Unknown attribute".
        if(matchesKeyword(attribute, "othername", 2)
                || matchesKeyword(attribute, "oname", 2)) {
            type[0] = 0;
        }
        else if(matchesKeyword(attribute, "rfc822name", 6)
                || matchesKeyword(attribute, "emailaddress", 2)) {
            type[0] = 1;
        }
        else if(matchesKeyword(attribute, "dnsname", 3)) {
            type[0] = 2;
        }
        else if(matchesKeyword(attribute, "x400address", 4)) {
            type[0] = 3;
        }
        else if(matchesKeyword(attribute, "directoryname", 3)
                || matchesKeyword(attribute, "dname", 3)) {
            type[0] = 4;
        }
        else if(matchesKeyword(attribute, "edipartyname", 3)) {
            type[0] = 5;
        }
        else if(matchesKeyword(attribute, "uniformresourceidentifier", 2)
                || matchesKeyword(attribute, "uri", 2)) {
            type[0] = 6;
        }
        else if(matchesKeyword(attribute, "ipaddress", 2)) {
            type[0] = 7;
        }
        else if(matchesKeyword(attribute, "registeredid", 3)
                || matchesKeyword(attribute, "oid", 3)) {
            type[0] = 8;
        }
        else {
            throw new ParseException((new StringBuffer()).append("Unknown attribute @")
                    .append(s.substring(begin)).toString(), begin);
        }
        position = next;
        return position;
    }

    /**
     * Appends the value syntax for the tag (IA5 text, '#' hex, directory text, EDI pairs, address
     * forms or an OID) and then applies the context tag to that new last component.
     */
    private static  int parseGeneralNameByType(String s, int position, int length,
            ASN1Sequence parent, int type) throws Exception {
        int next;
        switch(type) {
        case TAG_OTHER_NAME:
            next = parseOtherName(s, position, length, parent);
            break;

        case TAG_RFC822_NAME:
            next = parseIA5String(s, position, length, parent);
            break;

        case TAG_DNS_NAME:
            next = parseIA5String(s, position, length, parent);
            break;

        case TAG_X400_ADDRESS:
            next = parseOctetString(s, position, length, parent);
            break;

        case TAG_DIRECTORY_NAME:
            next = parseDirectoryName(s, position, length,
                    (ASNStructured) parent);
            break;

        case TAG_EDI_PARTY_NAME:
            next = parseNameSequence(s, position, length,
                    (ASNStructured) parent);
            break;

        case TAG_URI:
            next = parseIA5String(s, position, length, parent);
            break;

        case TAG_IP_ADDRESS:
            next = parseIPAddress(s, position, length, parent);
            break;

        case TAG_REGISTERED_ID:
            next = parseObjectIdentifier(s, position, length, parent);
            break;

        default:
            throw new ParseException((new StringBuffer())
                    .append("Invalid general name type: ").append(type).toString(), position);
        }
        // Name is itself a choice, so tag 4 is explicit, as in toASN1Object; every other kind
        // replaces its universal tag implicitly.
        if(type == TAG_DIRECTORY_NAME) {
            parent.setComponentExplicit(parent.getNumberOfComponents() - 1, type);
        }
        else {
            parent.setComponentImplicit(parent.getNumberOfComponents() - 1, type);
        }
        return next;
    }

    /**
     * Reads '#' followed by an even, non-zero count of hex digits into bytes[0]. Example: "#0a1B"
     * gives {0x0a, 0x1b}, and "#abc" throws "Uneven hexadecimal".
     */
    private static int parseHexString(String s, int position, int length,
            byte bytes[][]) throws Exception {
        int begin = skipWhitespace(s, position, length);
        if(!matchesCharAt(s, begin, length, '#')) {
            throw new ParseException((new StringBuffer()).append(
                    "Expecting # @").append(s.substring(begin)).toString(),
                    begin);
        }
        begin++;
        if(!isHexDigitAt(s, begin, length)) {
            throw new ParseException((new StringBuffer()).append(
                    "Expecting hexadecimal @").append(s.substring(begin))
                    .toString(), begin);
        }
        int next;
        // Counts the hex digits first so the byte array can be sized exactly before decoding.
        for(next = 0; isHexDigitAt(s, begin + next, length); next++);
        if((next & 1) == 1) {
            throw new ParseException((new StringBuffer()).append(
                    "Uneven hexadecimal @").append(s.substring(begin))
                    .toString(), begin);
        }
        byte b[] = new byte[next / 2];
        for(int index = 0; index < b.length; index++) {
            // Each byte is two digits, the high nibble first; begin advances by two per byte and
            // ends just after the last digit.
            b[index] = (byte) (hexDigitValue(s.charAt(begin)) << 4 | hexDigitValue(s
                    .charAt(begin + 1)));
            begin += 2;
        }

        bytes[0] = b;
        position = begin;
        return position;
    }

    /**
     * Collects characters through parseCharacter until a terminator, rejecting an empty value and
     * any code outside 1 to 127. The error position points at the start of the offending
     * character.
     */
    private static int parseIA5String(String s, int position, int length,
            ASNStructured parent) throws Exception {
        int begin = skipWhitespace(s, position, length);
        StringBuffer buffer = new StringBuffer();
        int ch[] = new int[1];
        int next = parseCharacter(s, begin, length, ch);
        if(ch[0] == -1) {
            throw new ParseException((new StringBuffer()).append(
                    "Empty string @").append(s.substring(begin)).toString(),
                    begin);
        }
        for(; ch[0] != -1; next = parseCharacter(s, next, length, ch)) {
            char character = (char) ch[0];
            if(character < '\001' || character > '\177') {
                throw new ParseException((new StringBuffer()).append(
                        "Invalid IA5 character @").append(s.substring(begin))
                        .toString(), begin);
            }
            buffer.append(character);
            begin = next;
        }

        parent.addComponent(new ASN1IA5String(buffer.toString()));
        return next;
    }

    private static  int parseIPAddress(String s, int position, int length,
            ASNStructured parent) throws Exception {
        byte bytes[];
        int begin = skipWhitespace(s, position, length);
        if(matchesCharAt(s, begin, length, '#')) {
            byte b[][] = new byte[1][];
            begin = parseHexString(s, begin, length, b);
            bytes = b[0];
        }
        else if(isHexDigitAt(s, begin, length)
                && isHexDigitAt(s, begin + 1, length)
                && isHexDigitAt(s, begin + 2, length)
                && isHexDigitAt(s, begin + 3, length)) {
            // Each group fills two bytes, so "2001" becomes 0x20,0x01; groups are joined by '.'
            // here, even though appendIPAddress prints them with ':'.
            bytes = new byte[16];
            for(int octetIndex = 0; octetIndex < 8; octetIndex++) {
                if(octetIndex > 0) {
                    if(!matchesCharAt(s, begin, length, '.')) {
                        throw new ParseException((new StringBuffer()).append(
                                "Expecting . @").append(s.substring(begin))
                                .toString(), begin);
                    }
                    begin++;
                }
                if(!isHexDigitAt(s, begin, length)
                        || !isHexDigitAt(s, begin + 1, length)
                        || !isHexDigitAt(s, begin + 2, length)
                        || !isHexDigitAt(s, begin + 3, length)) {
                    throw new ParseException((new StringBuffer()).append(
                            "Expecting hexadectet @").append(s.substring(begin))
                            .toString(), begin);
                }
                bytes[octetIndex * 2] = (byte) (hexDigitValue(s.charAt(begin)) << 4 | hexDigitValue(s
                        .charAt(begin + 1)));
                bytes[1 + octetIndex * 2] = (byte) (hexDigitValue(s
                        .charAt(begin + 2)) << 4 | hexDigitValue(s
                        .charAt(begin + 3)));
                begin += 4;
            }
        }
        else if(isDigitAt(s, begin, length)) {
            // Exactly four octets separated by single dots; leading zeros are allowed, so "010"
            // reads as 10.
            bytes = new byte[4];
            for(int index = 0; index < 4; index++) {
                if(index > 0) {
                    if(!matchesCharAt(s, begin, length, '.')) {
                        throw new ParseException((new StringBuffer()).append(
                                "Expecting . @").append(s.substring(begin))
                                .toString(), begin);
                    }
                    begin++;
                }
                if(!isDigitAt(s, begin, length)) {
                    throw new ParseException((new StringBuffer()).append(
                            "Expecting IP octet @").append(s.substring(begin))
                            .toString(), begin);
                }
                int value = 0;
                int next = begin;
                for(; isDigitAt(s, next, length); next++) {
                    value = value * 10 + s.charAt(next) - 48;
                    // Checked after each digit, so "256" fails at its third digit and long digit
                    // runs cannot overflow the int.
                    if(value > 255) {
                        throw new ParseException((new StringBuffer()).append(
                                "Invalid IP octet @").append(s.substring(begin))
                                .toString(), begin);
                    }
                }

                bytes[index] = (byte) value;
                begin = next;
            }

        }
        else {
            throw new ParseException((new StringBuffer()).append(
                    "Expecting IP address @").append(s.substring(begin))
                    .toString(), begin);
        }
        parent.addComponent(new ASN1OctetString(bytes));
        return begin;
    }

    private static int parseObjectIdentifier(String s, int position, int length,
            ASNStructured parent) throws Exception {
        int begin = skipWhitespace(s, position, length);
        int next = begin;
        ASN1ObjectIdentifier oid;
        if(isDigitAt(s, next, length)) {
            // A dot is consumed only when a digit follows it, so in "1.2.3." the final dot is left
            // unread, and a later step then reports it as unexpected.
            for(; isDigitAt(s, next, length)
                    || matchesCharAt(s, next, length, '.')
                    && isDigitAt(s, next + 1, length); next++);
            oid = new ASN1ObjectIdentifier(s.substring(begin, next), "unknown");
        }
        else {
            for(; isAlphabeticAt(s, next, length); next++);
            oid = OIDs.getOIDFromString(s.substring(begin, next).toLowerCase());
            if(oid == null) {
                throw new ParseException((new StringBuffer()).append(
                        "Unknown OID @").append(s.substring(begin)).toString(),
                        begin);
            }
        }
        parent.addComponent(oid);
        return next;
    }

    /**
     * Parses "oid=#hex", where the hex is a complete DER encoding. The OID and the decoded object
     * go into a new sequence, which is added to parent.
     */
    private static  int parseOtherName(String s, int position, int length,
            ASNStructured parent) throws Exception {
        ASN1Sequence sequence = new ASN1Sequence(2);
        position = parseObjectIdentifier(s, position, length, sequence);
        int index = skipWhitespace(s, position, length);
        if(!matchesCharAt(s, index, length, '=')) {
            throw new ParseException((new StringBuffer()).append(
                    "Expecting = @").append(s.substring(index)).toString(),
                    index);
        }
        position = parseDERValue(s, index + 1, length, sequence);
        parent.addComponent(sequence);
        return position;
    }

    /**
     * The hex bytes must be valid DER; DERCoder.decode errors propagate out of parse.
     */
    private static int parseDERValue(String s, int position, int length,
            ASNStructured sequence) throws Exception {
        byte value[][] = new byte[1][];
        position = parseHexString(s, position, length, value);
        ASN1Object object = DERCoder.decode(value[0]);
        sequence.addComponent(object);
        return position;
    }

    /**
     * x400Address values are accepted only as '#' hex and stored as raw octets.
     */
    private static  int parseOctetString(String s, int position, int length,
            ASNStructured sequence) throws Exception {
        byte value[][] = new byte[1][];
        position = parseHexString(s, position, length, value);
        byte octets[] = value[0];
        sequence.addComponent(new ASN1OctetString(octets));
        return position;
    }

    /**
     * Like parseIA5String, but with no character-range check; ASN1String.getDirectoryString
     * decides the string type from the collected text.
     */
    private static int parseDirectoryString(String s, int position, int length,
            ASNStructured sequence) throws Exception {
        int begin = skipWhitespace(s, position, length);
        StringBuffer buffer = new StringBuffer();
        int ch[] = new int[1];
        int next = parseCharacter(s, begin, length, ch);
        if(ch[0] == -1) {
            throw new ParseException((new StringBuffer())
                    .append("Empty string @").append(s.substring(next))
                    .toString(), next);
        }
        for(; ch[0] != -1; next = parseCharacter(s, next, length, ch)) {
            buffer.append((char)ch[0]);
        }
        sequence.addComponent(ASN1String.getDirectoryString(buffer.toString()));
        return next;
    }

    /**
     * Two sets are equal when their toString forms match, so the same names held in a different
     * order within one kind compare as unequal.
     */
    public boolean equals(Object object) {
        if(object instanceof GeneralNames
                && ((GeneralNames) object).toString().compareTo(toString()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole content: all nine lists are emptied and the input becomes the cached
     * encoding, so toASN1Object returns it unchanged until something is added.
     */
    public void fromASN1Object(ASN1Object object) throws ASN1Exception {
        encodedValue = object;
        ASN1Sequence sequence = null;
        otherNames.removeAllElements();
        rfc822Names.removeAllElements();
        dnsNames.removeAllElements();
        x400Names.removeAllElements();
        directoryNames.removeAllElements();
        ediPartyNames.removeAllElements();
        uriNames.removeAllElements();
        ipAddresses.removeAllElements();
        registeredIds.removeAllElements();
        // The input must be an ASN1Sequence; anything else throws ClassCastException rather than
        // ASN1Exception.
        sequence = (ASN1Sequence) object;
        int count = sequence.getNumberOfComponents();
        ASN1Object choice = null;
        for(int index = 0; index < count; index++) {
            choice = sequence.getComponent(index);
            // Dispatches on each component's context tag number. Implicit kinds are decoded back
            // to their expected universal type, and any decoding failure is wrapped in
            // ASN1Exception.
            switch(choice.taggedValue()) {
            case TAG_OTHER_NAME:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.SEQUENCE);
                    otherNames.addElement(new OtherName(derObj));
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_RFC822_NAME:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.IA5String);
                    rfc822Names.addElement(((ASN1IA5String) derObj).getValue());
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_DNS_NAME:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.IA5String);
                    dnsNames.addElement(((ASN1IA5String) derObj).getValue());
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_X400_ADDRESS:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.OCTET_STRING);
                    x400Names.addElement(((ASN1OctetString) derObj).getValue());
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            // Tag 4 is explicit, so the inner Name is unwrapped rather than re-typed.
            case TAG_DIRECTORY_NAME:
                try {
                    ASN1Object derObj = DERCoder.decodeExplicit(choice);
                    directoryNames.addElement(new com.elvinex.jpkiplus.x509.Name(
                            derObj));
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_EDI_PARTY_NAME:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.SEQUENCE);
                    ediPartyNames.addElement(new EDIPartyName(derObj));
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_URI:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.IA5String);
                    uriNames.addElement(((ASN1IA5String) derObj).getValue());
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_IP_ADDRESS:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.OCTET_STRING);
                    ipAddresses.addElement(((ASN1OctetString) derObj).getValue());
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            case TAG_REGISTERED_ID:
                try {
                    ASN1Object derObj = DERCoder.decodeImplicit(choice,
                            ASN1.OBJECT_IDENTIFIER);
                    registeredIds.addElement(derObj);
                } 
                catch(Exception e) {
                    throw new ASN1Exception(e);
                }
                break;

            // A tag number outside 0 to 8 aborts decoding.
            default:
                throw new ASN1Exception(
                        (new StringBuffer())
                                .append(
                                        "GeneralNames::fromASN1Object() - unknown explicit tagging '")
                                .append(choice.taggedContext()).append("'.")
                                .toString());
            }
        }

    }

    public String[] getDNSNames() {
        int length = dnsNames.size();
        String result[] = new String[length];
        for(int index = 0; index < length; index++) {
            result[index] = (String) dnsNames.elementAt(index);
        }

        return result;
    }

    public Name[] getDirectoryNames() {
        int length = directoryNames.size();
        Name names[] = new Name[length];
        for(int index = 0; index < length; index++) {
            names[index] = (Name) directoryNames.elementAt(index);
        }

        return names;
    }

    public EDIPartyName[] getEDIPartyNames() {
        int length = ediPartyNames.size();
        EDIPartyName names[] = new EDIPartyName[length];
        for(int index = 0; index < length; index++) {
            names[index] = (EDIPartyName) ediPartyNames.elementAt(index);
        }

        return names;
    }

    /**
     * Wraps every stored name in a new GeneralName, in tag order; the array length is the total of
     * all nine lists.
     */
    public GeneralName[] getGeneralNames() {
        GeneralName result[] = new GeneralName[otherNames.size()
                + rfc822Names.size() + dnsNames.size() + x400Names.size()
                + directoryNames.size() + ediPartyNames.size()
                + uriNames.size() + ipAddresses.size() + registeredIds.size()];
        int index = 0;
        for(int nameIndex = 0; nameIndex < otherNames.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setOtherName((OtherName) otherNames.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < rfc822Names.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setRFC822Name((String) rfc822Names.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < dnsNames.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setDNSName((String) dnsNames.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < x400Names.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setX400Name((byte[]) x400Names.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < directoryNames.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setDirectoryName((Name) directoryNames.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < ediPartyNames.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setEDIPartyName((EDIPartyName) ediPartyNames.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < uriNames.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setUniformResourceIdentifier((String) uriNames.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < ipAddresses.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setIPAddress((byte[]) ipAddresses.elementAt(nameIndex));
            result[index++] = name;
        }

        for(int nameIndex = 0; nameIndex < registeredIds.size(); nameIndex++) {
            GeneralName name = new GeneralName();
            name.setRegisteredID((ASN1ObjectIdentifier) registeredIds.elementAt(nameIndex));
            result[index++] = name;
        }

        return result;
    }

    /**
     * The returned arrays are the stored byte arrays themselves, so writing to them changes this
     * object.
     */
    public byte[][] getIPAddresses() {
        int length = ipAddresses.size();
        byte result[][] = new byte[length][];
        for(int index = 0; index < length; index++) {
            result[index] = (byte[]) ipAddresses.elementAt(index);
        }

        return result;
    }

    public OtherName[] getOtherNames() {
        int length = otherNames.size();
        OtherName names[] = new OtherName[length];
        for(int index = 0; index < length; index++) {
            names[index] = (OtherName) otherNames.elementAt(index);
        }

        return names;
    }

    public String[] getRFC822Names() {
        int length = rfc822Names.size();
        String result[] = new String[length];
        for(int index = 0; index < length; index++) {
            result[index] = (String) rfc822Names.elementAt(index);
        }

        return result;
    }

    public ASN1ObjectIdentifier[] getRegisteredIDs() {
        int length = registeredIds.size();
        ASN1ObjectIdentifier result[] = new ASN1ObjectIdentifier[length];
        for(int index = 0; index < length; index++) {
            result[index] = (ASN1ObjectIdentifier) registeredIds.elementAt(index);
        }

        return result;
    }

    public String[] getUniformResourceIdentifiers() {
        int length = uriNames.size();
        String result[] = new String[length];
        for(int index = 0; index < length; index++) {
            result[index] = (String) uriNames.elementAt(index);
        }

        return result;
    }

    public byte[][] getX400Names() {
        int length = x400Names.size();
        byte result[][] = new byte[length][];
        for(int index = 0; index < length; index++) {
            result[index] = (byte[]) x400Names.elementAt(index);
        }

        return result;
    }

    /**
     * b >> 4 sign-extends, and & 0xf keeps only the nibble: byte -1 (0xff) gives indices 15 and
     * 15, printing "ff".
     */
    private void appendHexByte(StringBuffer buffer, byte b) {
        buffer.append(HEX_DIGITS[b >> 4 & 0xf]);
        buffer.append(HEX_DIGITS[b & 0xf]);
    }

    /**
     * Entry point for the text form; the whole string must be consumed. An empty or
     * whitespace-only string yields an empty set.
     */
    public static GeneralNames parse(String s) throws Exception {
        ASN1Sequence value = new ASN1Sequence();
        int position = 0;
        int length = s.length();
        int finalPosition = parseComponentList(s, position, length, value);
        // Any unconsumed text, such as a missing ';' between entries, fails with "Trailing data"
        // at that position.
        if(finalPosition != length) {
            throw new ParseException((new StringBuffer()).append(
                    "Trailing data @").append(s.substring(finalPosition))
                    .toString(), finalPosition);
        }
        else {
            return new GeneralNames(value);
        }
    }

    /**
     * True when value, in any case, is a prefix of keyword and at least minLength characters long;
     * an empty value never matches because every minimum is at least 2.
     */
    private static boolean matchesKeyword(String value, String keyword,
            int minLength) {
        return value.length() >= minLength
                && keyword.startsWith(value.toLowerCase());
    }

    private static  int skipWhitespace(String s, int position, int length) {
        for(; position < length && Character.isWhitespace(s.charAt(position)); position++);
        return position;
    }

    /**
     * Without a cache, the sequence is rebuilt kind by kind in tag order. componentIndex tracks
     * the index of the component just appended so the right entry gets tagged.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        if(encodedValue != null) {
            return encodedValue;
        }
        ASN1Sequence sequence = new ASN1Sequence();
        int componentIndex = 0;
        int count = otherNames.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(((OtherName) otherNames.elementAt(index)).toASN1Object());
            sequence.setComponentImplicit(componentIndex++, 0);
        }

        count = rfc822Names.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(new ASN1IA5String((String) rfc822Names.elementAt(index)));
            sequence.setComponentImplicit(componentIndex++, 1);
        }

        count = dnsNames.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(new ASN1IA5String((String) dnsNames.elementAt(index)));
            sequence.setComponentImplicit(componentIndex++, 2);
        }

        count = x400Names.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(new ASN1OctetString((byte[]) x400Names.elementAt(index)));
            sequence.setComponentImplicit(componentIndex++, 3);
        }

        count = directoryNames.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent((ASN1Sequence) ((Name) directoryNames.elementAt(index)).toASN1Object());
            // Directory names take explicit tag 4, as in parseGeneralNameByType; all other kinds
            // are tagged implicitly.
            sequence.setComponentExplicit(componentIndex++, 4);
        }

        count = ediPartyNames.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent((ASN1Sequence) ((EDIPartyName) ediPartyNames.elementAt(index)).toASN1Object());
            sequence.setComponentImplicit(componentIndex++, 5);
        }

        count = uriNames.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(new ASN1IA5String((String) uriNames.elementAt(index)));
            sequence.setComponentImplicit(componentIndex++, 6);
        }

        count = ipAddresses.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent(new ASN1OctetString((byte[]) ipAddresses.elementAt(index)));
            sequence.setComponentImplicit(componentIndex++, 7);
        }

        count = registeredIds.size();
        for(int index = 0; index < count; index++) {
            sequence.addComponent((ASN1ObjectIdentifier) registeredIds.elementAt(index));
            sequence.setComponentImplicit(componentIndex++, 8);
        }

        return sequence;
    }

    /**
     * Emits kinds in tag order, with the field names used by appendField. Strings are written
     * as-is without escaping, so a value containing ';' would not read back the same way through
     * parse.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        for(Enumeration e = otherNames.elements(); e.hasMoreElements();) {
            appendOtherName(buf, (OtherName) e.nextElement());
        }

        for(Enumeration e = rfc822Names.elements(); e.hasMoreElements();) {
            appendField(buf, "rfc822Name", (String) e.nextElement());
        }

        for(Enumeration e = dnsNames.elements(); e.hasMoreElements();) {
            appendField(buf, "dNSName", (String) e.nextElement());
        }

        for(Enumeration e = x400Names.elements(); e.hasMoreElements();) {
            appendX400Address(buf, (byte[]) e.nextElement());
        }

        for(Enumeration e = directoryNames.elements(); e.hasMoreElements();) {
            appendDirectoryName(buf, (Name) e.nextElement());
        }

        for(Enumeration e = ediPartyNames.elements(); e.hasMoreElements();) {
            appendEDIPartyName(buf, (EDIPartyName) e.nextElement());
        }

        for(Enumeration e = uriNames.elements(); e.hasMoreElements();) {
            appendField(buf, "uniformResourceIdentifier",
                    (String) e.nextElement());
        }

        for(Enumeration e = ipAddresses.elements(); e.hasMoreElements();) {
            appendIPAddress(buf, (byte[]) e.nextElement());
        }

        for(Enumeration e = registeredIds.elements(); e.hasMoreElements();) {
            appendRegisteredId(buf, (ASN1ObjectIdentifier) e.nextElement());
        }

        return buf.toString();
    }
}
