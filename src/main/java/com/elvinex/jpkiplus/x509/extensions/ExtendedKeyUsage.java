package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This extension, which can be marked critical or non-critical, will indicate the
 * purposes for which the public key may be used. The purposes are listed as oids so
 * allow for vendor-specific extensions to the list. For example, one might specify a
 * key for use only by servers by setting the keyPurposeID to
 * 1.3.6.1.5.5.7.3.1 for server authentication use.
 * See {@link com.elvinex.jpkiplus.x509.extensions.ExtendedKeyUsage#addKeyUsage(int)
 *addKeyUsage}.
 */
public class ExtendedKeyUsage
extends Extension
{
    /**
     * Default Constructor
     */
    public ExtendedKeyUsage()
    {
        // The extension OID is always OIDs.extKeyUsage here; usages are added afterwards, and the
        // list starts empty.
        super(OIDs.extKeyUsage);
    } // end default constructor


    /**
     *  The value of the extension will be a sequences of OIDs
     */
    public static final int serverAuth=0;
    /**
     * Each constant, starting with serverAuth at 0, is an index into both usageNames and
     * usageOids. The three lists must keep the same order and length, so a new usage has to be
     * appended to all three together.
     */
    public static final int clientAuth=1;
    public static final int codeSigning=2;
    public static final int emailProtection=3;
    public static final int ipsecEndSystem=4;
    public static final int ipsecTunnel=5;
    public static final int ipsecUser=6;
    public static final int timeStamping=7;
    public static final int encryptedFileSystemMS=8;
    public static final int encryptedFileSystemFileRecovery=9;
    public static final int certificateTrustListSigning=10;
    public static final int microsoftSGC=11;
    public static final int netscapeSGC=12;
    public static final int smartCardLogon=13;
    public static final int commercialCS=14;
    public static final int individualCS=15;
    public static final int ocspServer=16;


    /**
     * The names for the above usages.
     */
    final String []usageNames=new String[]{"Server Authentication",
                                           "Client Authentication",
                                           "Code Signing",
                                           "Email Protection",
                                           "IPSEC End System",
                                           "IPSEC Tunnel",
                                           "IPSEC User",
                                           "Time Stamping",
                                           "Encrypted File System",
                                           "EFS File Recovery",
                                           "Certificate Trust List Signing",
                                           "Microsoft Server Gated Cryptography",
                                           "Netscape Server Gated Cryptography",
                                           "Smart Card Logon",
                                           "Commercial Code Signing",
                                           "Individual Code Signing","OCSP Server"};
    /**
     * The OIDs associated with the above names.
     */
    final ASN1ObjectIdentifier []usageOids=new ASN1ObjectIdentifier[]
    {OIDs.kpServerAuth,
     OIDs.kpClientAuth,
     OIDs.kpCodeSigning,
     OIDs.kpEmailProtection,
     OIDs.kpIpsecEndSystem,
     OIDs.kpIpsecTunnel,
     OIDs.kpIpsecUser,
     OIDs.kpTimeStamping,
     OIDs.kpEncryptedFileSystem,
     OIDs.kpEFSFileRecovery,
     OIDs.kpCertTLS,
     OIDs.kpMicrosoftSGC,
     OIDs.kpNetscapeSGC,
     OIDs.kpMSSmartCardLogon,
     OIDs.kpCommercialCS,
     OIDs.kpIndividualCS,OIDs.kpOCSPServer};

    /**
     * Holds ASN1ObjectIdentifier values in insertion order, which is also the order they are
     * encoded. Duplicates are not checked for, so an OID added twice is stored and encoded twice.
     */
    private java.util.Vector keyUsageList = new java.util.Vector();


    /**
     * Adds an extended key usage to the extension. The parameter must be one of:
     * ExtendedKeyUsage.serverAuth, ExtendedKeyUsage.clientAuth,
     * ExtendedKeyUsage.codeSigning, ExtendedKeyUsage.emailProtection,
     * ExtendedKeyUsage.ipsecEndSystem, ExtendedKeyUsage.ipsecTunnel,
     * ExtendedKeyUsage.ipsecUser, ExtendedKeyUsage.timeStamping,
     * ExtendedKeyUsage.encryptedFileSystemMS,
     * ExtendedKeyUsage.encryptedFileSystemFileRecovery,
     * ExtendedKeyUsage.certificateTrustListSigning,
     * ExtendedKeyUsage.microsoftSGC, ExtendedKeyUsage.netscapeSGC,
     * ExtendedKeyUsage.smartCardLogon, ExtendedKeyUsage.commercialCS,
     * ExtendedKeyUsage.individualCS, ExtendedKeyUsage.ocspServer
     *
     * @param usageId - The numeric id of the ext key usage to add.
     * @exception com.elvinex.jpkiplus.x509.extensions.ExtensionsException - Thrown if the parameter
     * is not less than the number of the above fields
     */
     public void addKeyUsage(int usageId)
        throws ExtensionsException
    {
        // Valid ids run from 0 to 16, one less than the length of usageOids. An id of 17 or more
        // is rejected here.
        if(usageId < usageOids.length)
            addKeyUsage(usageOids[usageId]);
        else
        {
            throw new ExtensionsException("ExtendedKey:addKeyUsage(int)" +
                                            " - the parameter must be between 0 and "+
                                            usageOids.length);
        }//end else

    } //end addKeyUsage(int usage)



    /**
     * Adds a purpose to the extension, defined by its oid.
     *
     * @param oid - ASN1ObjectIdentifier, the oid of the required purpose, for example
     * 1.3.6.1.5.5.7.3.1 for server authentication use.
     */
    public void addKeyUsage(ASN1ObjectIdentifier oid)
    {
        keyUsageList.addElement(oid);
    } //end addKeyUsage(ASN1ObjectIdentifier oid)



    /**
     * Adds an extended key usage to the extension. The parameter must be one of:
     * "Server Authentication", "Client Authentication", "Code Signing",
     * "Email Protection", "IPSEC End System", "IPSEC Tunnel", "IPSEC User",
     * "Time Stamping", "Encrypted File System", "EFS File Recovery",
     * "Certificate Trust List Signing", "Microsoft Server Gated Cryptography",
     * "Netscape Server Gated Cryptography", "Smart Card Logon",
     * "Commercial Code Signing", "Individual Code Signing", "OCSP Server"
     *
     * @param usageString - the String description of the usage.
     * @exception ExtensionsException - Thown if the parameter is null or not one of
     * the above descriptions.
     */
    public void addKeyUsage(String usageString)
        throws ExtensionsException
    {
        if(usageString == null)
            throw new ExtensionsException("Null Parameter Passed");

        for(int i=0;i<usageNames.length;i++)
        {
            // Matching is exact and case-sensitive, so "server authentication" is not recognised.
            // Only the first matching name is added.
            if(usageString.compareTo(usageNames[i])==0)
            {
                addKeyUsage(usageOids[i]);
                return;
            } //end if
        }//end for i
        throw new ExtensionsException("ExtendedKey:addKeyUsage" +
                                        " - the string "+usageString+" is not recognised.");
    } //end addKeyUsage(String usageString)



    /**
     * @see Extension
     */
    public boolean equals(ExtendedKeyUsage ceku)
    {
        ASN1ObjectIdentifier []cekuOids = ceku.getKeyUsages();
        ASN1ObjectIdentifier []oidProps = getKeyUsages();
        // Order is ignored. The sizes must be equal, and every OID held here must occur somewhere
        // in the other extension. Criticality is not compared.
        if(cekuOids.length != oidProps.length) return(false);

        boolean matchFound = false;
        for(int i=0;i<oidProps.length;i++)
        {
            matchFound = false;
            for(int j = 0;j<cekuOids.length;j++)
            {
                 if(oidProps[i].equals(cekuOids[j])) {
                     matchFound = true;
                     break;
                 }
            }
            if(!matchFound) return(false);
        }
        return(true);
    }// end equals(ExtendedKeyUsage ceku)


    /**
     * @see Extension
     */
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        try
        {
            // An empty list still encodes, as a SEQUENCE with no components.
            ASN1Sequence keyUsageSequence = new ASN1Sequence();

            int numComponents = keyUsageList.size();
            for(int i=0; i<numComponents;i++)
                keyUsageSequence.addComponent((ASN1ObjectIdentifier) keyUsageList.elementAt(i));

            byte []encodedSequence = DERCoder.encode(keyUsageSequence);
            return(new ASN1OctetString(encodedSequence));
        }
        catch(Exception e)
        {
            // Wrapped through the Throwable constructor, so getThrowable() returns the cause.
            throw new ExtensionsException(e);
        } //end catch
    } //end getExtensionValue


    /**
     * This lets the user know if a specific extended key usage has been set - eg if
     * the value passed to this method is ExtendedKeyUsage.serverAuth and the
     * ExtendedKeyUsage has the server Authentication purpose set in the extension,
     * the method returns true.
     * Otherwise, it returns false.
     *
     * @param ekid - int, the identifier of the ext. key usage. Must be one of the
     * constants above.
     * @return boolean - true if that key usage has been set into the extension.
     */
    public boolean getKeyUsage(int ekid)
    {
        // There is no range check here. An id outside 0 to 16 throws
        // ArrayIndexOutOfBoundsException instead of ExtensionsException.
        return(getKeyUsage(usageOids[ekid]));
    }// end getKeyUsage(int ekid)


    /**
     * This lets the user know if a key usage has been set into the extension.
     * Similar to getKeyUsage(int), except that the parameter can be any oid,
     * including non-standard ones.
     *
     * @param ekid - ASN1ObjectIdentifier, the oid that should match the key usage to
     * test for.
     * @return boolean - true if the key usage has been set in the extension.
     */
    public boolean getKeyUsage(ASN1ObjectIdentifier ekid)
    {
        // Vector.contains compares each stored element with ASN1ObjectIdentifier.equals.
        return(keyUsageList.contains(ekid));
    }//end getKeyUsage(ASN1ObjectIdentifier ekid)


    /**
     * Retrieves the set of oids that have been set into the extension.
     *
     * @return ASN1ObjectIdentifier[] - the set of oids
     */
    public ASN1ObjectIdentifier[] getKeyUsages()
    {
       int numComponents = keyUsageList.size();

       // A fresh array is built on each call, so changing it does not alter the extension.
       ASN1ObjectIdentifier []returnValues = new ASN1ObjectIdentifier[numComponents];
       for(int i=0; i<numComponents;i++)
            returnValues[i] = (ASN1ObjectIdentifier) keyUsageList.elementAt(i);

       return(returnValues);
    } //end getKeyUsages



    /**
     * Returns the number of oids that have been set into the extension.
     *
     * @return int - the number
     */
    public int getNumberKeyUsages()
    {
        return(keyUsageList.size());
    }// end getNumberKeyUsages()



    /**
     * @see Extension
     */
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        try
        {
            // The list is cleared before decoding. If decoding or a cast fails, the extension is
            // left empty or holds only the OIDs read before the failure.
            keyUsageList.removeAllElements();
            ASN1Sequence keyUsageSequence = (ASN1Sequence) DERCoder.decode(extensionValue.getValue());

            ASN1ObjectIdentifier keyOid;
            int numComponents = keyUsageSequence.getNumberOfComponents();
            for(int i=0; i<numComponents;i++)
            {
                // Every component must be an OID. Anything else raises ClassCastException, which
                // the catch below wraps.
                keyOid = (ASN1ObjectIdentifier) keyUsageSequence.getComponent(i);
                keyUsageList.addElement(keyOid);
            } //end for i
            return;
        } //end try
        catch(Exception e)
        {
            throw new ExtensionsException(e);
        }// end catch
    }//end setExtensionValue(ASN1OctetString extensionValue)



    /**
     * @see Extension
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("ExtendedKeyUsage:");

        boolean isUnknown;
        Enumeration keyUsageEnum = keyUsageList.elements();
        ASN1ObjectIdentifier cgoid;
        while(keyUsageEnum.hasMoreElements())
        {
            isUnknown = true;
            cgoid = (ASN1ObjectIdentifier) keyUsageEnum.nextElement();
            // Known OIDs print by their entry in usageNames. Any other OID prints through its own
            // toString.
            for(int i=0;i<usageOids.length;i++)
            {
               if(cgoid.equals(usageOids[i]))
               {
                 sb.append(usageNames[i]);
                 isUnknown = false;
                 break;
               }//end if
            } //end for i
            if(isUnknown)
            {
                sb.append(cgoid.toString());
            }

            // The separator goes only between entries. For example, serverAuth then clientAuth
            // gives "ExtendedKeyUsage:Server Authentication;Client Authentication", and an empty
            // list gives just "ExtendedKeyUsage:".
            if(keyUsageEnum.hasMoreElements())
                sb.append(';');
        }//end while
        return(sb.toString());
    }// end toString()


}// end class
