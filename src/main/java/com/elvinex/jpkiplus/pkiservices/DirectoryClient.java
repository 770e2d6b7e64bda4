package com.elvinex.jpkiplus.pkiservices;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.directory.LDAPDirectory;
import com.elvinex.jpkiplus.ocsp.BasicOCSPResponse;
import com.elvinex.jpkiplus.ocsp.CertID;
import com.elvinex.jpkiplus.ocsp.OcspOverHttp;
import com.elvinex.jpkiplus.ocsp.Request;
import com.elvinex.jpkiplus.ocsp.Requests;
import com.elvinex.jpkiplus.ocsp.ResponseData;
import com.elvinex.jpkiplus.ocsp.RevokedInfo;
import com.elvinex.jpkiplus.ocsp.SingleResponse;
import com.elvinex.jpkiplus.ocsp.TBSRequest;
import com.elvinex.jpkiplus.ocsp.extensions.AcceptableResponses;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.policy.RemoteSecurityServicesLocatorRule;
import com.elvinex.jpkiplus.policy.RemoteSecurityServicesLocatorRules;
import com.elvinex.jpkiplus.policy.SecurityServicesLocator;
import com.elvinex.jpkiplus.policy.XMLPolicyException;
import com.elvinex.jpkiplus.vaults.DefaultOCSPVaultCallback;
import com.elvinex.jpkiplus.vaults.Vault;
import com.elvinex.jpkiplus.vaults.VaultException;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CRL;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.utils.CertAndKey;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchResult;

/**
 * <b>Description: </b>The DirectoryClient class contains services to allow to
 * retrieving certificates from the repository which is located on a different
 * physical location.
 */
public class DirectoryClient {

    private Vector ldapUrls = new Vector();
    private Vector ocspUrls = new Vector();

    /**
     * Create an OCSP request for the certificates passed through the vault
     * object.
     * 
     * @param vault The vault containing the certificate(s).
     * @param signature Whether the request is to be signed.
     * @param issuers Receives the issuer certificate of each request, in order.
     * @return The OCSP request's bytes.
     * @exception PKIServicesException Cannot create OCSP Request
     */
    private byte[] createOCSPRequest(Vault vault, boolean signature,
            Vector issuers) throws PKIServicesException {
        try {
            byte[] OCSPRequestMessage = null;
            CertID certid = null;
            com.elvinex.jpkiplus.ocsp.OCSPRequest OCSPRequest;
            JCRYPTO_X509Certificate subjectCert;
            JCRYPTO_X509Certificate issuerCert;
            ASN1ObjectIdentifier hash = OIDs.sha1;
            AlgorithmIdentifier signatureAlgo;
            TBSRequest requestInfo;
            Requests requests;
            AcceptableResponses acceptableResponse;
            Vector vec = new Vector();

			DefaultOCSPVaultCallback defOCSPvc = new DefaultOCSPVaultCallback();
			defOCSPvc.checkVaultCallBack(vault);

            CertAndKey[] certsandkeys = ((DefaultOCSPVaultCallback) vault
                    .pushVaultCallback(defOCSPvc))
                    .getCertificateAndKeyArray();
            vault.popVaultCallback();

            requests = new Requests();
            // build a CertID from each certificate-key pair
            for (int i = 0; i < certsandkeys.length; i = i + 2) {
                subjectCert = (certsandkeys[i])
                        .getCertificate();
                issuerCert = (certsandkeys[i + 1])
                        .getCertificate();

                // Set up the message digest
                hash = OIDs.sha1;
                if ((vault.getSignatureAlgorithm(subjectCert)).toString()
                        .toLowerCase().indexOf("md2") != -1) {
                    hash = OIDs.md2;
                } else if ((vault.getSignatureAlgorithm(subjectCert)).toString()
                        .indexOf("md5") != -1) {
                    hash = OIDs.md5;
                }

                signatureAlgo = new AlgorithmIdentifier(hash, null);
                // create a certid
                certid = new CertID(subjectCert, issuerCert, signatureAlgo);
                vec.addElement(certid);
                issuers.addElement(issuerCert);
                // create a Request from that certid
                Request request = new Request(certid);
                // add the request to the set of requests
                requests.addRequest(request);
            }

            // version - always v1, which is encoded as 0
            requestInfo = new TBSRequest(requests, 0, null);
            // accept basic OCSP responses
            acceptableResponse = new AcceptableResponses();
            acceptableResponse.addResponseType(OIDs.id_pkix_ocsp_basic);
            requestInfo.addExtension(acceptableResponse);
            // create the OCSPRequestMessage
            OCSPRequest = new com.elvinex.jpkiplus.ocsp.OCSPRequest(
                    requestInfo);
            // add the certificates
            for (int i = 0; i < certsandkeys.length; i++) {
                OCSPRequest.addCertificate(certsandkeys[i].getCertificate());
                i++;
            }
            if (signature) {
                /**
                 * Retrieve the private key and the signature algorithm
                 */
                Signature sig;
                sig = Signature
                        .getInstance(OIDs
                                .getStringFromOID((certsandkeys[0]
                                        .getCertificate()).getSignatureAlgorithm(
                                        null).getAlgorithm()));
                PrivateKey privatekey = null;
                int index = -1;
                String tmp = sig.getAlgorithm();
                String algo = "RSA";
                if (tmp.toUpperCase().indexOf("DSA") != -1) {
                    algo = "DSA";
                }
                for (int i = 0; i < certsandkeys.length; i = i + 2) {

                    if (algo.equals(certsandkeys[i].getPrivateKey().getAlgorithm())) {
                        index = i;
                        privatekey = certsandkeys[index].getPrivateKey();
                        i = certsandkeys.length;
                    }
                }

                if (index == -1) {
                    // The private key is not in the vault, so try the
                    // keyprovider.
                    KeyProvider keyprovider = vault.primaryKeyProvider();
                    if (keyprovider == null) {
                        keyprovider = vault.secondaryKeyProvider();
                    }
                    if (keyprovider != null) { // Construct the private keys and
                                               // certificates vectors
                        Vector allkeys = keyprovider.getPrivateKeys();
                        Vector keys = new Vector();
                        for (int j = 0; j < allkeys.size(); j++) {
                            keys.addElement(allkeys.elementAt(j));
                        }
                        for (int j = 0; j < keys.size(); j++) {
                            if (algo.equals(((PrivateKey) keys.elementAt(j)).getAlgorithm())) {
                                privatekey = (PrivateKey) keys.elementAt(j);
                                index = 0;
                                j = keys.size();
                            }
                        }
                    } else {
                        throw new VaultException(
                                "Impossible to create a KeyProvider with that Vault.");
                    }
                }

                if (index != -1) {
                    // Set the private key to get the signature
                    sig.initSign(privatekey);
                    sig.update(OCSPRequest.getTBSData());
                    byte[] signatureBytes = sig.sign();
                    OCSPRequest.setSignature(signatureBytes, null);

                    JCRYPTO_X509Certificate cert0 = certsandkeys[0]
                            .getCertificate();

                    /**
                     * Set the signature algorithm identifier
                     */
                    OCSPRequest.setSignatureAlgorithm(cert0
                            .getSignatureAlgorithm(null), null);
                }
                if (OCSPRequest.isSigned() == false) {
                    throw new PKIServicesException(
                            " The OCSP request is not signed.");
                }

                if (!(certsandkeys[0]
                        .getCertificate()).isSelfSigned()) {
                    OCSPRequest.addCertificate(certsandkeys[1]
                            .getCertificate());
                }
            }
            requestInfo = OCSPRequest.getTBSRequest();
            if (requestInfo.getVersion() != 0) {
                throw new PKIServicesException(
                        " The version of the OCSP request is incorrect.");
            }
            for (int i = 0; i < certsandkeys.length / 2; i++) {
                CertID cid = (CertID) vec.elementAt(i);
                Request request = requestInfo.getRequest(i);
                CertID c = request.getCertID();
                if (c.getHashAlgorithm() != cid.getHashAlgorithm()) {
                    throw new PKIServicesException(
                            " The hash algorithm is incorrect in the certid object.");
                }
                if (c.getSerialNumber() != cid.getSerialNumber()) {
                    throw new PKIServicesException(
                            " The serial number is incorrect in the certid object.");
                }
                if (c.getIssuerKeyHash() != cid.getIssuerKeyHash()) {
                    throw new PKIServicesException(
                            " The certid's issuerKeyHash is incorrect.");
                }
            }
            OCSPRequestMessage = OCSPRequest.toDER();
            return OCSPRequestMessage;
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::createOCSPRequest - ", e);
        }
    }

    /**
     * Check if a certificate is valid.
     * 
     * @param vault The vault used to verify the signatures.
     * @param cert The certificate to check.
     * @param ku The required key usage.
     * @param ldap The directory holding the CA certificates and CRLs.
     */
    private boolean checkCertificate(Vault vault, JCRYPTO_X509Certificate cert,
            KeyUsage ku, LDAPDirectory ldap) throws PKIServicesException {
        try {
            // Check the keyusage.
            KeyUsage curcert_ku = new KeyUsage(cert.getKeyUsage());
            if (!curcert_ku.equals(ku)) {
                return false;
            }

            // Get the certificates and CRLs from the directory.
            if (!cert.isSelfSigned()) {
                X509Certificate[] myCertificates = ldap
                        .getCACertificates((new Name(cert.getIssuerDN()))
                                .toString());
                // without the issuer's certificate nothing verifies it
                if (myCertificates.length == 0) {
                    return false;
                }
                for (int i = 0; i < myCertificates.length; i++) {
                    JCRYPTO_X509Certificate cacert = new JCRYPTO_X509Certificate(
                            myCertificates[i].getEncoded());
                    // verify the entry self signed certificate
                    if (cacert.isSelfSigned()) {
                        if (!vault.verify(cacert, cacert)) {
                            return false;
                        }
                    }
                    // verify the entry signe with this ca anchor
                    if (!vault.verify(cert, cacert)) {
                        return false;
                    }
                    // verify the CA anchor CRL
                    X509CRL[] myCRLs = ldap.getCRLs((new Name(myCertificates[i]
                            .getSubjectDN())).toString());
                    if (myCRLs.length != 1) {
                        return false;
                    }
                    JCRYPTO_X509CRL cacrl = new JCRYPTO_X509CRL(myCRLs[0]
                            .getEncoded());
                    if (!cacrl.verify(cacert)) {
                        return false;
                    }
                    // verify the certificate is not in the CA Anchor CRL
                    if (cacrl.isRevoked(cert)) {
                        return false;
                    }
                }
            } else {
                if (!vault.verify(cert, cert)) {
                    return false;
                }
                // verify the self signed certificate CRL
                X509CRL[] myCRLs = ldap
                        .getCRLs((new Name(cert.getSubjectDN())).toString());
                if (myCRLs.length != 1) {
                    return false;
                }
                JCRYPTO_X509CRL cacrl = new JCRYPTO_X509CRL(myCRLs[0]
                        .getEncoded());
                if (!cacrl.verify(cert)) {
                    return false;
                }
                // verify the certificate is not in the CA Anchor CRL
                if (cacrl.isRevoked(cert)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::CheckCertificate - ", e);
        }
    }

    public void addLdapUrl(String url) {
        ldapUrls.addElement(url);
    }

    public void addOcspUrl(String url) {
        ocspUrls.addElement(url);
    }

    /**
     * Load the LDAP Urls from a XML Policy.
     * 
     * @param vault The vault holding the certificate.
     * @return The vector of the LDAP Urls.
     */
    private Vector loadLdapUrls(Vault vault) throws XMLPolicyException {
        RemoteSecurityServicesLocatorRules rsl;
        Vector ldapLoc = new Vector();

        rsl = vault.getPolicy().getRemoteSecurityServicesLocations();

        int numrules = rsl.numRemoteSecurityServicesLocatorRules();

        RemoteSecurityServicesLocatorRule[] r = new RemoteSecurityServicesLocatorRule[numrules];

        for (int i = 0; i < numrules; i++) {
            r[i] = rsl.getRemoteSecurityServicesLocatorRule(i);
            int numldaploc = r[i].numDirectoryLocators();
            for (int k = 0; k < numldaploc; k++) {
                ldapLoc.addElement(r[i].getDirectoryLocator(k).getURL());
            }
        }
        return ldapLoc;
    }

    public int getLdapUrlNumber() {
        if (ldapUrls.isEmpty()) {
            return 0;
        } else {
            return ldapUrls.size();
        }
    }

    /**
     * Load the OCSPUrls from a XML Policy.
     * 
     * @param vault The vault holding the certificate.
     * @return The vector of the OCSP Urls.
     */
    private Vector loadOcspUrls(Vault vault) throws XMLPolicyException {
        Vector vec = new Vector();
        RemoteSecurityServicesLocatorRules rsl2 = vault.getPolicy()
                .getRemoteSecurityServicesLocations();

        int nbLoc = rsl2.numRemoteSecurityServicesLocatorRules();
        RemoteSecurityServicesLocatorRule[] r2 = new RemoteSecurityServicesLocatorRule[nbLoc];
        for (int t = 0; t < nbLoc; t++) {
            r2[t] = rsl2.getRemoteSecurityServicesLocatorRule(t);
            int nbOCSLoc = r2[t].numOCSPLocators();
            for (int n = 0; n < nbOCSLoc; n++) {
                SecurityServicesLocator loc = r2[t].getOCSPLocator(n);
                String ocspurl = new StringBuffer("http").append(
                        loc.getURL().substring(4)).toString();
                vec.addElement(ocspurl);
            }
        }
        return vec;
    }

    public int getOcspUrlNumber() {
        if (ocspUrls.isEmpty()) return 0; 
        else return ocspUrls.size();
    }

    /**
     * LookupCACertificates will try to retrieve some CA Certificates in the
     * LDAP directory. The Distinguished Name is used as default, and it is not
     * used when a LDAP filter is specified.
     * 
     * @param vault The vault holding the certificate.
     * @param passwd The LDAP directory password.
     * @param dn The Distinguished name of the certificate.
     * @param filter The LDAP filter.
     * @param ku The required key usage.
     * @return The valid CA certificates found, or null if none was found.
     */
    public JCRYPTO_X509Certificate[] lookupCACertificates(Vault vault,
            String passwd, String dn, String filter, KeyUsage ku)
            throws PKIServicesException {
        try {
            int nbcert = 0;
            LDAPDirectory ldap = null;
            String[] ldaparg = null;
            Vector cadns = new Vector();
            Vector cas = new Vector();

            // If no URL defined by the user, load the Urls from the XML
            // Policy.
            Vector ldapCons;
            if (ldapUrls.isEmpty()) {
                ldapCons = loadLdapUrls(vault);
            } else {
                ldapCons = ldapUrls;
            }
            // Then we try to retrieve some certificates.
            for (int i = 0; i < ldapCons.size(); i++) {
                // Get an ldap connection
                ldaparg = parseLdapUrl((String) ldapCons.elementAt(i));
                String ldappasswd = (passwd == null) ? ldaparg[1] : passwd;
                // a URL without a port takes LDAPDirectory's default port
                ldap = (ldaparg[3] == null) ? new LDAPDirectory(ldaparg[2])
                        : new LDAPDirectory(ldaparg[2], (new Integer(ldaparg[3])).intValue());
                ldap.setManagerNameAndPassword(ldaparg[0], ldappasswd);
                ldap.connect();

                // Search for certificates according to the filter
                Vector certdns = new Vector();
                if (filter == null) {
                    X509Certificate[] myCertificates = ldap
                            .getCACertificates(dn);
                    for (int j = 0; j < myCertificates.length; j++) {
                        JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(
                                myCertificates[j].getEncoded());
                        if (checkCertificate(vault, cert, ku, ldap)) {
                            cas.addElement(cert);
                        }
                    }
                } else {
                    NamingEnumeration enumcerts = null;
                    SearchResult results = null;
                    enumcerts = ldap.search(dn, filter);
                    while ((enumcerts != null) && (enumcerts.hasMore())) {
                        results = (SearchResult) enumcerts.next();
                        NameClassPair nameclasspair = (NameClassPair) results;
                        String certdn = new StringBuffer(String.valueOf(nameclasspair.getName()))
                                .append(",").append(dn).toString();
                        Vector atts = ldap
                                .getAttributes(certdn,
                                        "cacertificate;binary".trim());
                        if (atts != null) {
                            certdns.addElement(certdn);
                        }
                    }

                    if (enumcerts != null) {
                        for (int j = 0; j < certdns.size(); j++) {
                            X509Certificate[] myCertificates = ldap
                                    .getCACertificates(((String) certdns
                                            .elementAt(j)));
                            for (int k = 0; k < myCertificates.length; k++) {
                                JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(
                                        myCertificates[k].getEncoded());
                                if (checkCertificate(vault, cert, ku, ldap)) {
                                    cas.addElement(cert);
                                }
                            }
                        }
                    }
                }
            }
            if (!cas.isEmpty()) {
                JCRYPTO_X509Certificate[] xcas = new JCRYPTO_X509Certificate[cas
                        .size()];
                for (int i = 0; i < cas.size(); i++) {
                    xcas[i] = (JCRYPTO_X509Certificate) cas.elementAt(i);
                }
                return xcas;
            } else return null;
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::lookupCACertificates() - ", e);
        }
    }

    /**
     * This function will try to build an OCSP request with a given
     * User/Key/Certificate registered in a vault. The request is generated and
     * sent to the OCSP server over HTTP to get the response.
     * Parse the response and return it.
     * 
     * @param vault The vault containing the certificate(s).
     * @param signature Whether the request is to be signed.
     * @return The parsed response bytes, or null if no request was created.
     * @exception PKIServicesException Cannot lookup for OCSPRequest
     *         Bytes.
     */
    public byte[] lookupOCSPCertBytes(Vault vault, boolean signature)
            throws PKIServicesException {

        try {
            byte[] ocspRequest = null;

            String ocspurl = null;
            Vector issuers = new Vector();

            ocspRequest = createOCSPRequest(vault, signature, issuers);
            if (ocspRequest != null) {

                // If no URL defined by the user, load the Urls from the XML
                // Policy.
                Vector ocspCons = new Vector();
                if (ocspUrls.isEmpty()) {
                    ocspCons = loadOcspUrls(vault);
                } else {
                    ocspCons = ocspUrls;
                }
                ocspurl = (String) ocspCons.elementAt(0);
                // send the request to the server and get the response bytes
                OcspOverHttp connection = new OcspOverHttp(ocspurl);
                byte[] ocspresponse = connection.sendData(ocspRequest);
                // parse and check the response
                byte[] rs = parseOcspResponse(ocspresponse, ocspRequest,
                        vault, issuers);
                return rs;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::lookupOCSPCertBytes - ", e);
        }
    }

    /**
     * This function will try to build an OCSP request with a given
     * User/Key/Certificate registered in a vault. The request is generated and
     * sent to the OCSP server over HTTP to get the response.
     * Parse the response and return the certificate statuses.
     * 
     * @param vault The vault containing the certificate(s).
     * @param signature Whether the request is to be signed.
     * @return The parsed response statuses, or null if there is no response
     *             or no status.
     * @exception PKIServicesException Cannot parse OCSP Response Status.
     */
    public String[] lookupOCSPCertStatus(Vault vault, boolean signature)
            throws PKIServicesException {
        try {
            String[] ocspCertStatusTab = null;
            byte[] ocspResponseBytes = lookupOCSPCertBytes(vault, signature);
            if (ocspResponseBytes != null) {
                ocspCertStatusTab = parseCertStatuses(ocspResponseBytes);
            } else {
                return null;
            }
            return ocspCertStatusTab;
        } catch (Exception e) {
            throw new PKIServicesException("DirectoryClient::lookupOCSPCertStatus - ", e);
        }
    }

    /**
     * LookupUserCertificates will try to retrieve some Certificates in the LDAP
     * directory. The Distinguished Name is used as default, and it is not used
     * when a LDAP filter is specified.
     * 
     * @param vault The vault holding the certificate.
     * @param passwd The LDAP directory password.
     * @param dn The Distinguished name of the certificate.
     * @param filter The LDAP filter.
     * @param ku The required key usage.
     * @return The valid user certificates found, or null if none was found.
     */
    public JCRYPTO_X509Certificate[] lookupUserCertificates(Vault vault,
            String passwd, String dn, String filter, KeyUsage ku)
            throws PKIServicesException {
        try {
            LDAPDirectory ldap = null;
            String[] ldaparg = null;
            X509Certificate[] myCertificates;
            int nbcert = 0;
            Vector cadns = new Vector();
            Vector userscerts = new Vector();

            // If no URL defined by the user, load the Urls from the XML
            // Policy.
            Vector ldapCons;
            if (ldapUrls.isEmpty()) {
                ldapCons = loadLdapUrls(vault);
            } else {
                ldapCons = ldapUrls;
            }
            // Then we try to retrieve some certificates.
            for (int i = 0; i < ldapCons.size(); i++) {
                // Get an ldap connection
                ldaparg = parseLdapUrl((String) ldapCons.elementAt(i));
                // if the password has not been given, take it from the url
                String ldappasswd = (passwd == null) ? ldaparg[1] : passwd;
                // a URL without a port takes LDAPDirectory's default port
                ldap = (ldaparg[3] == null) ? new LDAPDirectory(ldaparg[2])
                        : new LDAPDirectory(ldaparg[2], (new Integer(ldaparg[3])).intValue());
                ldap.setManagerNameAndPassword(ldaparg[0], ldappasswd);

                ldap.connect();

                // Search for certificates according to the filter
                NamingEnumeration enumcerts = null;
                SearchResult results = null;
                Vector certdns = new Vector();
                if (filter == null) {
                    myCertificates = ldap.getUserCertificates(dn);
                    for (int j = 0; j < myCertificates.length; j++) {
                        JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(
                                myCertificates[j].getEncoded());
                        if (checkCertificate(vault, cert, ku, ldap)) {
                            userscerts.addElement(cert);
                        }
                    }
                } else {
                    enumcerts = ldap.search(dn, filter);
                    while ((enumcerts != null) && (enumcerts.hasMore())) {
                        results = (SearchResult) enumcerts.next();
                        NameClassPair nameclasspair = (NameClassPair) results;
                        String certdn = new StringBuffer(String.valueOf(nameclasspair.getName()))
                                .append(",").append(dn).toString();
                        Vector atts = ldap
                                .getAttributes(certdn,
                                        "usercertificate;binary".trim());
                        if (atts != null) {
                            certdns.addElement(certdn);
                        }
                    }

                    if (enumcerts != null) {
                        for (int j = 0; j < certdns.size(); j++) {
                            myCertificates = ldap
                                    .getUserCertificates(((String) certdns
                                            .elementAt(j)));
                            for (int k = 0; k < myCertificates.length; k++) {
                                JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(
                                        myCertificates[k].getEncoded());
                                if (checkCertificate(vault, cert, ku, ldap)) {
                                    userscerts.addElement(cert);
                                }
                            }
                        }
                    }
                }
            }
            if (!userscerts.isEmpty()) {
                JCRYPTO_X509Certificate[] xcerts = new JCRYPTO_X509Certificate[userscerts
                        .size()];
                for (int i = 0; i < userscerts.size(); i++) {
                    xcerts[i] = (JCRYPTO_X509Certificate) userscerts
                            .elementAt(i);
                }
                return xcerts;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new PKIServicesException("DirectoryClient::lookupUserCertificates - ", e);
        }
    }

    /**
     * Parse the response of the OCSP manager. If the response status is
     * successful, check the basic response against the request.
     * 
     * @param response The response to parse.
     * @param ocspRequestMessage The request the response answers.
     * @param vault The vault used to verify the responder's certificate.
     * @param issuers The issuer certificate of each request, in order.
     * @return The bytes of the basic OCSP response.
     * @exception PKIServicesException Error while parsing OCSP response.
     */
    private byte[] parseOcspResponse(byte[] response, byte[] ocspRequestMessage,
            Vault vault, Vector issuers) throws PKIServicesException {
        try {
            com.elvinex.jpkiplus.ocsp.OCSPResponse ocspresp;
            BasicOCSPResponse basicOCSPResponse;
            ocspresp = new com.elvinex.jpkiplus.ocsp.OCSPResponse(response);

            /**
             * First check to make sure the response status is successful;
             * otherwise, can not continue parsing the response data
             */

            if (ocspresp.getResponseStatus() != 0) {
                throw new PKIServicesException(
                        "No Successful response received.");
            }

            if (!ocspresp.getResponseBytes().getResponseType().equals(
                    OIDs.id_pkix_ocsp_basic)) {
                throw new PKIServicesException(
                        " No OCSP basic response received");
            }

            byte[] responseBytes = ocspresp.getResponseBytes().getResponse();
            basicOCSPResponse = new BasicOCSPResponse(responseBytes);

            /**
             * get the status of a certificate from the response
             */

            ResponseData responseData = basicOCSPResponse.getResponseData();
            if (responseData.getVersion() != 0) {
                throw new PKIServicesException(
                        " The version the OCSP response is incorrect.");
            }
            com.elvinex.jpkiplus.ocsp.OCSPRequest request;
            request = new com.elvinex.jpkiplus.ocsp.OCSPRequest(
                    ocspRequestMessage);
            int nbOfResponses = responseData.getNumberOfResponses();
            X509Certificate cert;
            SingleResponse singleResponse;
            for (int i = 0; i < nbOfResponses; i++) {
                cert = request.getCertificate(i);
                CertID vaultcertid = request.getTBSRequest().getRequest(i)
                        .getCertID();
                singleResponse = responseData.getResponse(i);
                // check the certificate identifier in single response
                CertID responsecertid = singleResponse.getCertID();
                ByteArray serial3 = new ByteArray(responsecertid
                        .getSerialNumber());
                ByteArray serial4 = new ByteArray(vaultcertid.getSerialNumber());
                if (!serial3.equals(serial4)) {
                    throw new PKIServicesException(
                            " The certificate identified in the OCSP response does not "
                                    + "correspond to the one identified in the corresponding request.");
                }

                /**
                 * Check the validity period of the response
                 */
                responseData.getResponderID();
                Date currentDate = new Date();
                if (singleResponse.getNextUpdate() != null) {

                    if (currentDate.after(singleResponse.getNextUpdate())) {
                        throw new PKIServicesException(
                                " The date is after next update.");
                    }
                }
                if (currentDate.before(singleResponse.getThisUpdate())) {
                    throw new PKIServicesException(
                            " The date is before this update.");
                }
                /**
                 * The issuer signs the response, or a responder certificate
                 * of the response that the issuer signed for OCSP signing
                 */
                X509Certificate issuer = (X509Certificate) issuers.elementAt(i);
                Certificate tmpCert = issuer;
                int nbOfCerts = basicOCSPResponse.getNumberOfCertificates();
                for (int j = 0; j < nbOfCerts; j++) {
                    X509Certificate responderCert = basicOCSPResponse.getCertificate(j);
                    if (responderCert.getExtendedKeyUsage() != null
                            && responderCert.getExtendedKeyUsage().contains(
                                    OIDs.kpOCSPSigning.toString())
                            && vault.verify(responderCert, issuer)) {
                        tmpCert = responderCert;
                    }
                }
                byte[] signedData = responseData.toDER();
                Signature sig = Signature.getInstance(OIDs.getStringFromOID(
                        basicOCSPResponse.getSignatureAlgorithm(null).getAlgorithm()));
                sig.initVerify(tmpCert.getPublicKey());
                sig.update(signedData);
                byte[] incomingEncodedSig = basicOCSPResponse
                        .getSignature(null);
                // verify signature
                if (!(sig.verify(incomingEncodedSig))) {
                    throw new PKIServicesException(
                            " The signature of the OCSP response is not valid.");
                }
            }
            return responseBytes;
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::parseOCSPServerResponse - ", e);
        }
    }

    /**
     * Parse a LDAP URL.
     * 
     * @param url: The LDAP Url.
     * @return The parts of the LDAP Url into 4 Strings.
     */
    private String[] parseLdapUrl(String url) {
        int pindex = 0;
        String[] ldaparg = new String[4];
        for (int i = 0; i < 4; i++) {
            ldaparg[i] = null;
        }
        // get the user name
        int userstart = url.indexOf("//");
        if (userstart != -1) {
            // is there a password in the url ?
            int userend = url.indexOf(";", userstart);
            if (userend != -1) {
                ldaparg[0] = url.substring(userstart + 2, userend);
                // get the password
                int passwdend = url.indexOf("@", userend);
                if (passwdend != -1) {
                    ldaparg[1] = url.substring(userend + 1, passwdend);
                    // get the machine name and port
                    pindex = url.indexOf(":", passwdend);
                    if (pindex != -1) {
                        ldaparg[2] = url.substring(passwdend + 1, pindex);
                        ldaparg[3] = url.substring(pindex + 1, url.length());
                    } else {
                        ldaparg[2] = url.substring(passwdend + 1, url.length());
                    }
                }
            } else {
                // there is no password in the url
                int passwdend = url.indexOf("@", userend);
                if (passwdend != -1) {
                    ldaparg[0] = url.substring(userstart + 2, passwdend);
                    // get the machine name and port
                    pindex = url.indexOf(":", passwdend);
                    if (pindex != -1) {
                        ldaparg[2] = url.substring(passwdend + 1, pindex);
                        ldaparg[3] = url.substring(pindex + 1, url.length());
                    } else {
                        ldaparg[2] = url.substring(passwdend + 1, url.length());
                    }
                }
            }

        }
        return ldaparg;
    }

    /**
     * Parse the certificate status to get the cert status array.
     * 
     * @param bytes The response status in byte.
     * @return The certificate statuses as strings, or null if there is none.
     */
    private String[] parseCertStatuses(byte[] bytes) throws PKIServicesException {
        try {
            Vector vecres = new Vector();
            BasicOCSPResponse bores = new BasicOCSPResponse(bytes);
            ResponseData respdata = bores.getResponseData();
            int nbresps = respdata.getNumberOfResponses();
            for (int i = 0; i < nbresps; i++) {
                SingleResponse singlresp = respdata.getResponse(i);
                switch (singlresp.getCertStatus().getStatus()) {
                case 0:
                    vecres.addElement("GOOD");
                    break;
                case 1:
                    RevokedInfo revinfo = singlresp.getCertStatus()
                            .getRevokedInfo();
                    if (revinfo.getReasonCode() != null) {
                        long lcode = revinfo.getReasonCode().getValue();
                        switch ((int) lcode) {
                        case 0:
                            vecres
                                    .addElement("REVOKED  Reason code is unspecified");
                            break;
                        case 1:
                            vecres
                                    .addElement("REVOKED  Reason code is key compromise");
                            break;
                        case 2:
                            vecres
                                    .addElement("REVOKED  Reason code is ca compromise");
                            break;
                        case 3:
                            vecres
                                    .addElement("REVOKED  Reason code is affiliation changed");
                            break;
                        case 4:
                            vecres
                                    .addElement("REVOKED  Reason code is superseded");
                            break;
                        case 5:
                            vecres
                                    .addElement("REVOKED  Reason code is cessation of operation");
                            break;
                        case 6:
                            vecres
                                    .addElement("REVOKED  Reason code is certificate hold");
                            break;
                        case 8:
                            vecres
                                    .addElement("REVOKED  Reason code is remove from crl");
                            break;
                        default:
                            vecres.addElement("REVOKED");
                        }
                    } else {
                        vecres.addElement("REVOKED");
                    }
                    break;
                case 2:
                    vecres.addElement("UNKNOWN");
                    break;
                default:
                }
            }
            if (!vecres.isEmpty()) {
                String[] certstatus = new String[vecres.size()];
                for (int i = 0; i < vecres.size(); i++) {
                    certstatus[i] = (String) vecres.elementAt(i);
                }
                return certstatus;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new PKIServicesException(
                    "DirectoryClient::processBytesForStatus - ", e);
        }
    }

    /**
     * Remove an Ldap url.
     * 
     * @param numurl The index.
     */
    public void removeLdapUrl(int numurl) {
        ldapUrls.removeElementAt(numurl);
    }

    /**
     * Remove an OCSP URL.
     * 
     * @param numurl The index of the URL.
     */
    public void removeOcspUrl(int numurl) {
        ocspUrls.removeElementAt(numurl);
    }

    /**
     * Use the XML Policy to load LDAP Urls
     * 
     * @param vault The vault holding the certificate
     */
    public void setLdapUrlFromXMLPolicy(Vault vault) throws XMLPolicyException {
        if (!ldapUrls.isEmpty()) ldapUrls.removeAllElements();
        ldapUrls = loadLdapUrls(vault);
    }

    /**
     * Use the XML Policy to load the OCSP Urls
     * 
     * @param vault The vault holding the certificate
     */
    public void setOcspUrlFromXMLPolicy(Vault vault) throws XMLPolicyException {
        if (!ocspUrls.isEmpty()) ocspUrls.removeAllElements();
        ocspUrls = loadOcspUrls(vault);
    }
}
