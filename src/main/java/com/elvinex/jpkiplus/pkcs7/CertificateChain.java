package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DERInterface;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Holds a bag of certificates plus the roots added to it. certificates, statuses, issuerNames and
 * subjectNames are parallel vectors: index i in each describes the same certificate, so they must
 * be appended and cleared together. roots and rootSubjectNames are parallel in the same way.
 */
public class CertificateChain implements ASN1Interface, DERInterface
{
    private Vector roots              = new Vector();
    private Vector rootSubjectNames   = new Vector();
    private Vector certificates       = new Vector();
    private Vector statuses           = new Vector();
    private Vector issuerNames        = new Vector();
    private Vector subjectNames       = new Vector();

    /**
     * der and asn1Set are cleared whenever the bag changes. asn1Set, once built or parsed, is
     * returned by toASN1Object until then.
     */
    private byte[] der              = null;
    private ASN1SetOf asn1Set       = null;

    /**
     *  Constructs a CertificateChain object.
     */

    public CertificateChain()
    {
    }

    /**
     * Constructs a CertificateChain object by extracting data from a previously generated ASN.1 encoding of a CertificateChain.
     * @param asn1               A previously generated ASN.1 encoding of a CertificateChain.
     * @exception ASN1Exception  If a problem occurs extracting data from the ASN.1 encoding.
     */

    public CertificateChain(ASN1Object asn1)
        throws ASN1Exception
    {
        // The object is cast to ASN1SetOf, so any other ASN.1 type fails with a
        // ClassCastException.
        fromASN1Object(asn1);
    }

    /**
     * Constructs a CertificateChain object containing a single certificate.
     * @param cert    A certificate.
     */

    public CertificateChain(X509Certificate cert)
    {
        addCertificate(cert);
    }

    /**
     * Constructs a CertificateChain object by extracting data from a previously generated DER encoding of a CertificateChain.
     * @param der     A previously generated DER encoding of a CertificateChain.
     * @exception CoderException If a problem occurs extracting data from the DER encoding.
     * @exception ASN1Exception  If a problem occurs extracting data from the ASN.1 encoding.
     */

    public CertificateChain(byte[] der)
        throws CoderException, ASN1Exception
    {
        fromDER(der);
    }

    /**
     * Adds a certificate to the bag of certificates of this chain. The certificate is marked as not yet trusted.
     * @param certificate           The new certificate.
     */

    public void addCertificate(X509Certificate certificate)
    {
        JCRYPTO_X509Certificate cert = null;

        try
        {
            // Any certificate implementation is converted first, so every element of certificates
            // can be cast to JCRYPTO_X509Certificate elsewhere.
            cert = JCRYPTO_X509Certificate.cast(certificate);
        }
        catch (CertificateException exc)
        {
            // The checked CertificateException is wrapped in an unchecked one, so callers such as
            // constructors need not declare it.
            throw new IllegalArgumentException("Not a valid certificate: " + certificate + ": " + exc);
        }

        certificates.addElement(cert);
        // Every new certificate starts untrusted. Only addRootCertificate changes a status to "t".
        statuses.addElement("u"); // i.e. "uncertified" - we haven't yet proven it is in chain
        // Both DN entries are appended at the same index as the certificate, which keeps the
        // parallel vectors aligned.
        issuerNames.addElement(cert.getIssuerDN());
        subjectNames.addElement(cert.getSubjectDN());

        // The cached DER and ASN.1 set no longer match the bag once it changes.
        der = null;
        asn1Set = null;
    }

    /**
     *  Adds all certificates of another CertificateChain to the bag of this CertificateChain.
     *
     * @param certificateChain       The CertificateChain to add to the CertificateChain.
     */

    public void addCertificateChain(CertificateChain certificateChain)
    {
        JCRYPTO_X509Certificate[] certs   = certificateChain.getCertificates();

        // Duplicates are not filtered. Adding the same chain twice puts each certificate in the
        // bag twice.
        for (int i = 0;i < certs.length;i++)
            addCertificate(certs[i]);
    }

    /**
     *  Add a trusted certificate as a root of the CertificateChain and mark as trusted every certificate in the
     *  bag that chains to it. Note that the order the root certs are added is important; if
     *  one root cert is added; then another root cert is added that actually chains via the first then that
     *  new cert gets added as a root cert with the first as one of its sub certs.
     *<pre>
     *
     *  Example: A root cert is :                   RootCA
     *                                                   |
     *                                                 Bob
     *
     *  ====> if Bob's cert is added as a root then the root will be :
     *
     *                                                  Bob
     *
     *  ====> if the RootCA cert is then added as the new root then the root will be :
     *
     *                                              RootCA cert
     *                                                    |
     *                                              Bob's Cert
     *</pre>
     *
     * @param cert                  The new certificate.
     * @return                      The number of certificates added as roots, including this one; 0 if it already was a root.
     * @exception PKCSException     If a certificate issued under the new cert's subject name does not verify against it.
     * @exception CertificateException  If there is a problem with the specified certificate or the certificates chaining to it.
     */

    public int addRootCertificate(JCRYPTO_X509Certificate cert)
        throws PKCSException, CertificateException
    {
        int numberOfChildrenOfThisRootCert = 0;

        // Vector.contains uses equals(), so an equal certificate already added as a root stops the
        // call here. The count returned is 0.
        if (roots.contains(cert))
            return 0; // cert is already a root

        int index = certificates.indexOf(cert);

        // A root taken from the bag is itself trusted. A root that is not in the bag is still
        // recorded in roots.
        if (index != -1)
            statuses.setElementAt("t", index); // "t" = "true", the cert is part of the chain

        roots.addElement(cert);
        // The count starts at 1 for the root itself. Each verified child adds the count returned
        // by its own recursive call.
        numberOfChildrenOfThisRootCert++;       // There's at least one thing below this cert! (itself)

        Name subjectName = new Name(cert.getSubjectDN());
        // A Name wrapper is stored so that later indexOf lookups compare Name to Name, matching
        // what contains builds from an issuer DN.
        rootSubjectNames.addElement(subjectName);

        // Take this new root and check all the certs in the list to see whether there are any that chain via it.
        for (index = issuerNames.indexOf(subjectName);index != -1;index = issuerNames.indexOf(subjectName, ++index))
        {
            // Only certificates not yet trusted are checked. This also stops the recursion from
            // revisiting a certificate already marked "t", so a cycle of names cannot loop
            // forever.
            if (statuses.elementAt(index).equals("u")) // i.e. "uncertifed" - we haven't checked this cert yet
            {
                JCRYPTO_X509Certificate thisCert = (JCRYPTO_X509Certificate) certificates.elementAt(index);

                if (thisCert.verify(cert) == true)
                {
                    // The status is set to "t" before recursing. The recursive call then finds the
                    // certificate is not yet in roots, sets it again, and adds it as a root whose
                    // own children are searched.
                    statuses.setElementAt("t", index);

                    // The child becomes a root too, so the whole subtree below the new root is
                    // marked trusted and counted.
                    numberOfChildrenOfThisRootCert += addRootCertificate(thisCert);
                }
                else throw new PKCSException("CertificateChain::addRootCertificate - the CA certificate " +
                                             "does not chain successfully to a certificate in the certificate chain " +
                                             "(CA certificate subject name equals ceertificate chain subject name but signature does not verify). " +
                                             "CA certificate is "+ cert+" certificate chain certificate is "+ thisCert);
            }
        }

        // Example: adding RootCA with one child Bob that has no children returns 1 + 1 = 2.
        return numberOfChildrenOfThisRootCert;
    }

    /**
     * Add an array of root certificates to a CertificateChain.
     *
     * Note that the certificates need to be added in the correct order to ensure that the full chain, if
     * present, is verified. If the certificates are not in the correct order, not all elements of the
     * chain might be added, in which case they should be readded in the correct order using
     * addRootCertificate.
     *@param certs The root certificates to add.
     *@return The total number of certificates added as roots.
     */

    public int addRootCertificate(JCRYPTO_X509Certificate[] certs)
        throws PKCSException, CertificateException
    {
        int numberOfChildrenOfRootCerts = 0;

        // Order matters. A root added before its issuer is already trusted when the issuer is
        // added, so the issuer's loop skips it and does not count it.
        for (int i = 0;i < certs.length;i++)
            numberOfChildrenOfRootCerts += addRootCertificate(certs[i]);

        return numberOfChildrenOfRootCerts;
    }

    /**
     * Establishes whether a certificate is in a certificate chain. The validity period of the certificate is checked first.
     * @param cert                  The certificate to be searched for.
     * @return 1 if the certificate is trusted or is signed by a root, 0 if it is in the bag but not trusted or is
     *         signed by an untrusted certificate of the bag, -1 otherwise.
     */

    public int contains(JCRYPTO_X509Certificate cert)
        throws CertificateException
    {
        int index;

        // First check that the certificate is within its validity period. If it is not, an exception is thrown.

        cert.checkValidity();

        // A certificate of the bag is in the chain if it has been marked as trusted.

        index = certificates.indexOf(cert);

        if (index != -1)
        {
            if (statuses.elementAt(index) == "t")
                return 1;
            return 0;
        }

        Name issuerName = new Name(cert.getIssuerDN());

        int i = 0;

        // If the issuer of the cert is a root, the cert is in the chain when its signature verifies against that root.

        if ((index = rootSubjectNames.indexOf(issuerName)) != -1)
        {
            if (cert.verify((JCRYPTO_X509Certificate) roots.elementAt(index)) == true)
            {
                ((JCRYPTO_X509Certificate) roots.elementAt(index)).checkValidity();
                return 1;
            }
            else
                return -1;
        }

        // Find out whether the cert was issued by an uncertified certificate of the bag.

        i = statuses.indexOf("u"); // "u" = "uncertified"

        for (;i != -1;i = statuses.indexOf("u",++i))
        {
            // The subject Name is rebuilt from the certificate rather than read from subjectNames,
            // which holds the same DN at the same index.
            if ((new Name(((JCRYPTO_X509Certificate) certificates.elementAt(i)).getSubjectDN())).equals(issuerName))
            {
                if (cert.verify((JCRYPTO_X509Certificate) certificates.elementAt(i)) == true)
                {
                    ((JCRYPTO_X509Certificate) certificates.elementAt(i)).checkValidity();
                    return 0; // it's in the bag but it isn't in the chain
                }
                // The first bag certificate whose subject matches decides the result. A failed
                // verification returns -1 without trying later matches.
                return -1;
            }
        }

        return -1; // It's not in the tree and it's not in the roots.
    }

    /**
     *  Construct a CertificateChain object by extracting data from a previously generated ASN.1 encoding of a CertificateChain.
     *  @param asn1               A previously generated ASN.1 encoding of a CertificateChain.
     *@exception ASN1Exception If a problem occurs extracting data from the ASN.1 structure.
     */

    public void fromASN1Object(ASN1Object asn1)
        throws ASN1Exception
    {
        // Parsing replaces the whole bag, including any roots and trust marks.
        reset();
        this.der        = null;
        // The parsed set is kept as the cached ASN.1 form, so toASN1Object returns it unchanged
        // instead of re-encoding.
        this.asn1Set    = (ASN1SetOf) asn1;

        int n = asn1Set.getNumberOfComponents();

        for (int i = 0;i < n;i++)
        {
            JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate();

            try
            {
                cert.fromASN1Object(((ASN1SetOf) asn1).getComponent(i));
            }
            catch (Exception exc)
            {
                // Any failure parsing one certificate aborts the whole load. The certificates
                // already added stay in the bag.
                throw new ASN1Exception(exc);
            }

            addCertificate(cert);
        }
        this.asn1Set    = (ASN1SetOf) asn1;
    }

    /**
     *  Constructs a CertificateChain object by extracting data from a previously generated DER encoding of a CertificateChain.
     *  @param der     A previously generated DER encoding of a CertificateChain.
     *@exception CoderException If a problem occurs extracting data from the DER encoding.
     @exception ASN1Exception  If a problem occurs extracting data from the ASN.1 encoding.
     */

    public void fromDER(byte[] der)
        throws ASN1Exception, CoderException
    {
        // Parsing always starts from an empty bag.
        reset();

        int j = 0;
        int length = 0;
        // Index 1 is the length field of the outer SET, just after its tag byte at index 0.
        int i = 1;
        int derlen = der.length;

        try
        {
            length = DERCoder.getLengthOfLength(der, i);

            // j skips the outer tag and length field. For example, if the length field takes 3
            // bytes, j = 1 + 3 + 1 = 5, which is the length byte of the first certificate whose
            // tag is at index 4.
            j = i + length;
            j++;
        }
        catch (IOException exc)
        {
            throw new CoderException(exc);
        }

        // Certificates are read back to back until the input ends. Any bytes after the outer SET
        // are also read as certificates.
        while (j < derlen)
        {
            byte[] certDer = null;
            int certLength = 0;

            try
            {
                // The length is read at j, then j-- moves back to the certificate's tag byte.
                // certLength covers tag + length field + contents.
                certLength = DERCoder.getLength(der, j) + DERCoder.getLengthOfLength(der, j--) + 1;
            }
            catch (IOException exc)
            {
                throw new CoderException(exc);
            }

            // This rejects a length that would copy past the end of der, including one made
            // negative by int overflow.
            if (j < 0 || certLength <= 0 || certLength > derlen - j)
                throw new CoderException(new IOException("Certificate length exceeds the available encoding."));

            certDer = new byte[certLength];

            System.arraycopy(der, j, certDer, 0, certDer.length);
            // After this, j points at the next certificate's tag. j++ moves it to that
            // certificate's length byte, as the loop expects.
            j += certDer.length;
            j++;

            JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate();

            try
            {
                cert.fromDER(certDer);
            }
            catch (Exception exc)
            {
                throw new ASN1Exception(exc);
            }
            addCertificate(cert);
        }
        // The input array is kept as the cached encoding without being copied.
        this.der = der;
    }

    /**
     * Create a CertificateChain object from a CertificateChain that has been DER-encoded as a PKCS#7 ContentType.
     * @param der The DER encoding of the CertificateChain.
     * @return  The certificate chain.
     */

    public static CertificateChain fromP7C(byte[] der)
        throws ASN1Exception, CoderException
    {
        SignedData sd = new SignedData(der);

        // The certificates field of the SignedData is returned as its own chain, with no roots and
        // every certificate untrusted.
        CertificateChain chain = sd.getCertificates();

        return chain;
    }

    /**
     * Returns the end-entity certificate of the CertificateChain: the only certificate, or the first certificate whose
     * subject name is not the issuer name of any certificate in the chain.
     * @return The certificate.
     */

    public JCRYPTO_X509Certificate getCertificate()
    {
        // A bag with one certificate returns it directly. For an empty bag, elementAt throws
        // ArrayIndexOutOfBoundsException.
        if (certificates.size() == 1)
            return (JCRYPTO_X509Certificate) certificates.elementAt(0);

        int n = subjectNames.size();
        Name subjectName = null;

        // Find a subject that is not also an issuer. That subject will correspond the cert that we are looking for.
        for (int i = 0;i < n;i++)
        {
            subjectName = (Name) subjectNames.elementAt(i);
            // A subject that issued nothing in the bag is taken as the leaf. With several such
            // certificates, the first in insertion order wins.
            if (issuerNames.indexOf(subjectName) == -1)
                return (JCRYPTO_X509Certificate) certificates.elementAt(i);
        }

        // Fall back to the first certificate.
        return (JCRYPTO_X509Certificate) certificates.elementAt(0);
    }

    /**
     *  Returns a certificate from the certificate chain, given its issuer name and its serial number.
     *  @param iasn          The issuer name and serial number of the cert you want.
     *  @return              The certificate you want or null if it's not in the certificate chain.
     */

    public JCRYPTO_X509Certificate getCertificate(IssuerAndSerialNumber iasn)
    {
        Name issuerName         = iasn.getIssuer();
        mpa_num pnSerialNumber = iasn.getSerialNumber();

        int i = issuerNames.indexOf(issuerName);

        // The issuer index narrows the search, and the serial number picks the certificate. Both
        // must match.
        for (;i != -1;i = issuerNames.indexOf(issuerName,++i))
        {
            if (((JCRYPTO_X509Certificate) certificates.elementAt(i)).getSerialNumberMPA().mpa_equal(pnSerialNumber))
                break;
        }

        // A loop that ends without a break leaves i at -1, meaning no match.
        if (i == -1)
            return null;

        return (JCRYPTO_X509Certificate) certificates.elementAt(i);
    }

    /**
     *  Return an array of all the certificates in the CertificateChain.
     *  @return  A certificate array.
     */

    public JCRYPTO_X509Certificate[] getCertificates()
    {
        int r = getNumberOfCerts();

        JCRYPTO_X509Certificate[] c = new JCRYPTO_X509Certificate[r];

        // This is a new array, but the certificate objects are shared with the chain.
        for (int i = 0;i < r;i++)
            c[i] = (JCRYPTO_X509Certificate) certificates.elementAt(i);

        return c;
    }

    /**
     *  Returns the certificate in this CertificateChain which certifies the cert which is provided as a param.
     *  @param cert              The cert whose issuing cert is to be returned.
     *  @exception CertificateException  If the specified certificate is not valid or its signature does not verify against its issuer.
     *  @return                     The certificate that issued the cert param or null if the cert is self-signed or its issuer is not in the chain.
     */

    private JCRYPTO_X509Certificate getIssuerCertificate(JCRYPTO_X509Certificate cert)
        throws CertificateException
    {
        // This throws for a certificate outside its validity period, which ends the walk in
        // getRootCertificate.
        cert.checkValidity();

        if (cert.isSelfSigned() == true)
            return null; // We have found the root - a self-signed certificate.

        Name issuerName         = new Name(cert.getIssuerDN());
        int i                       = 0;

        JCRYPTO_X509Certificate currentCert = null;

        // Only the first bag certificate with this subject is used as the issuer.
        if ((i = subjectNames.indexOf(issuerName)) != -1)
        {
            currentCert = (JCRYPTO_X509Certificate) certificates.elementAt(i);

            if (cert.verify(currentCert) != true)
                throw new java.security.cert.CertificateException("CertificateChain::getIssuerCert - certificate signature is invalid.");

            else return currentCert;
        }

        return null;
    }

    /**
     *  Returns the number of certificates in a CertificateChain.
     *@return  The number of certificates in this certificate chain.
     */

    public int getNumCerts()
    {
        return getNumberOfCerts();
    }

    /**
     * Returns the number of certificates in a CertificateChain.
     * @return The number of certificates in this certificate chain.
     */

    public int getNumberOfCerts()
    {
        return certificates.size();
    }

    /**
     *  Gets a DER encoding of a PKCS#7 SignedData object representing a certificate chain. The SignedData holds empty data content and only the certificates set.
     *  @param chain This is the CertificateChain object representing the certificate chain.
     *  @return The DER-encoded PKCS#7 object.
     */

    public static byte[] getP7C(CertificateChain chain)
        throws CoderException, ASN1Exception, NoSuchAlgorithmException
    {
        byte[] pkcs7                    = null;
        Data data                       = new Data();
        // The signed data is created with "none" and holds no signer. Only its certificates field
        // carries the chain.
        SignedData signedData   = new SignedData("none");

        signedData.setContent(data);
        signedData.setCertificates(chain);

        // The whole SignedData is encoded, and the DER bytes are the .p7c form that fromP7C reads.
        pkcs7 = DERCoder.encode(signedData);

        return pkcs7;
    }

    /**
     *  Follows the issuer certificates of a certificate that is in the bag but not trusted and returns the topmost
     *  certificate reached.
     *
     * @param cert                      The certificate whose root must be found.
     * @return                          The topmost certificate reached, or null if the certificate (or one of its issuers) is trusted.
     * @exception PKCSException         If the specified certificate is not actually in the chain.
     * @exception CertificateException  If there is a problem with the specific certificate or if any of the certificates in the chain running back to the specified certificate cannot be validated.
     */

    public JCRYPTO_X509Certificate getRootCertificate(JCRYPTO_X509Certificate cert)
        throws PKCSException, CertificateException
    {
        int result = 0;

        // Each recursion step calls contains again, which re-checks validity and signatures for
        // the next certificate up.
        if ((result = contains(cert)) == -1)
        {
            throw new PKCSException("CertificateChain::getRootCertificate - certificate is not actually in the chain at all.");
        }
        else if (result == 1)
            return null; // the cert is already trusted

        // The following call to getIssuerCertificate will look at the list of certificate in the certificates Vector and will :
        // (a) Determine whether the issuer of the cert is in the certificates Vector and if it is, return that certificate.
        // (b) If the certificate is self-signed or its issuer is not in the chain, getIssuerCertificate will return null.
        // (c) If the certificate's signature does not verify against its issuer then an exception will be thrown.

        JCRYPTO_X509Certificate certToCheck = getIssuerCertificate(cert);

        if (certToCheck == null)
            return cert;

        return getRootCertificate(certToCheck);
    }


    /**
     * Clears the certificates and roots of the CertificateChain object.
     *
     */

    public void reset()
    {
        // New vectors replace the old ones, so arrays or vectors handed out earlier are not
        // cleared. The der and asn1Set caches are reset as well.
        der                = null;
        asn1Set            = null;
        roots              = new Vector();
        rootSubjectNames   = new Vector();
        certificates       = new Vector();
        statuses           = new Vector();
        issuerNames        = new Vector();
        subjectNames       = new Vector();
    }

    /**
     * Gets an ASN.1 structure representing a CertificateChain object.
     * @return The ASN.1 structure representing the CertificateChain object.
     * @exception ASN1Exception If a problem occurs generating the ASN.1 structure.
     */

    public ASN1Object toASN1Object()
        throws ASN1Exception
    {
        // A cached set, either parsed or built earlier, is returned as is.
        if (asn1Set != null)
            return asn1Set;

        // SET OF with SEQUENCE elements, one per certificate, in bag order.
        ASN1SetOf set = new ASN1SetOf(ASN1.SEQUENCE); // SET OF certificates

        for (int i = 0;i < certificates.size();i++)
        {
            JCRYPTO_X509Certificate cert = (JCRYPTO_X509Certificate) certificates.elementAt(i);

            try
            {
                set.addComponent(cert.toASN1Object());
            }
            catch (Exception exc)
            {
                throw new ASN1Exception(exc);
            }
        }

        this.asn1Set    = set;

        return set;
    }

    /**
     *  Produces a human readable representation of a CertificateChain object.
     *  @return The human readable representation of the CertificateChain object.
     */

    public String toString()
    {
        String s = "";

        for (int i = 0,n = certificates.size();i < n;i++)
            s += ((JCRYPTO_X509Certificate) certificates.elementAt(i)).toString();

        return s;
    }
}
