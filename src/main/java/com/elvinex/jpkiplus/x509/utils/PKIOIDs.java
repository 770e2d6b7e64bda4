/*
 * Keeps one shared registry that maps ASN.1 object identifiers to the fully qualified class names
 * of extension, PKCS#7 content and PKCS#12 bag handlers, and builds handler objects from it by
 * reflection. The constructor fills two parallel vectors, keys and values, where the key at index
 * i belongs to the class name at index i, and find scans them in order. A static initializer
 * creates the shared instance when the class loads. addExtensionHandler appends to that instance,
 * and getInstance and getStringFromOID read from it, so a handler must be registered before a
 * lookup can find it.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDException;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.pkcs7.content.Content;
import com.elvinex.jpkiplus.x509.extensions.Extension;

import java.util.Vector;

/**
 * A `place holder' class for OIDs.
 *
 */

public class PKIOIDs {
    /** List of all PKI string ASN1 Key */
    private Vector keys = new Vector(20, 10);

    /** List of all PKI string values */
    private Vector values = new Vector(20, 10);

    /**
     * The shared registry used by every static method; getString on any other PKIOIDs object reads
     * only that object's own vectors.
     */
    private static PKIOIDs instance = null;

    static {
        // Runs once at class load, so the built-in mappings below exist before any static lookup.
        instance = new PKIOIDs();
    }

    /**
     * constructor
     */
    public PKIOIDs() {
        // Several OIDs, such as the old authority key identifier and basic constraints variants,
        // map to the same class name, which is allowed because only keys must be unique. A
        // duplicate key throws OIDException, and the catch below then ends the constructor, so no
        // entry after the duplicate would be registered.
        try {
            // PKIX OIDS
            addOID3(OIDs.kpAuthorityInfoAccess,
                    "com.elvinex.jpkiplus.x509.extensions.AuthorityInformationAccess");
            addOID3(OIDs.kpSubjectInfoAccess,
                    "com.elvinex.jpkiplus.x509.extensions.SubjectInformationAccess");
            addOID3(OIDs.authorityKeyIdentifier,
                    "com.elvinex.jpkiplus.x509.extensions.AuthorityKeyIdentifier");
            addOID3(OIDs.authorityKeyIdentifierOld,
                    "com.elvinex.jpkiplus.x509.extensions.AuthorityKeyIdentifier");
            addOID3(OIDs.basicConstraints,
                    "com.elvinex.jpkiplus.x509.extensions.BasicConstraints");
            addOID3(OIDs.basicConstraintsOld0,
                    "com.elvinex.jpkiplus.x509.extensions.BasicConstraints");
            addOID3(OIDs.basicConstraintsOld1,
                    "com.elvinex.jpkiplus.x509.extensions.BasicConstraints");
            addOID3(OIDs.certificatePolicies,
                    "com.elvinex.jpkiplus.x509.extensions.CertificatePolicies");
            addOID3(OIDs.cRLDistributionPoints,
                    "com.elvinex.jpkiplus.x509.extensions.CRLDistributionPoints");
            addOID3(OIDs.cRLNumber,
                    "com.elvinex.jpkiplus.x509.extensions.CRLNumber");
            addOID3(OIDs.deltaCRLIndicator,
                    "com.elvinex.jpkiplus.x509.extensions.DeltaCRLIndicator");
            addOID3(OIDs.extKeyUsage,
                    "com.elvinex.jpkiplus.x509.extensions.ExtendedKeyUsage");
            addOID3(OIDs.issuerAltName,
                    "com.elvinex.jpkiplus.x509.extensions.IssuerAltName");
            addOID3(OIDs.issuingDistributionPoint,
                    "com.elvinex.jpkiplus.x509.extensions.IssuingDistributionPoint");
            addOID3(OIDs.keyUsage,
                    "com.elvinex.jpkiplus.x509.extensions.KeyUsage");
            addOID3(OIDs.policyMappings,
                    "com.elvinex.jpkiplus.x509.extensions.PolicyMappings");
            addOID3(OIDs.policyConstraints,
                    "com.elvinex.jpkiplus.x509.extensions.PolicyConstraints");
            addOID3(OIDs.privateKeyUsagePeriod,
                    "com.elvinex.jpkiplus.x509.extensions.PrivateKeyUsagePeriod");
            addOID3(OIDs.reasonCode,
                    "com.elvinex.jpkiplus.x509.extensions.ReasonCode");
            addOID3(OIDs.subjectAltName,
                    "com.elvinex.jpkiplus.x509.extensions.SubjectAltName");
            addOID3(OIDs.subjectDirectoryAttributes,
                    "com.elvinex.jpkiplus.x509.extensions.SubjectDirectoryAttributes");
            addOID3(OIDs.subjectKeyIdentifier,
                    "com.elvinex.jpkiplus.x509.extensions.SubjectKeyIdentifier");
            addOID3(OIDs.nameConstraints,
                    "com.elvinex.jpkiplus.x509.extensions.NameConstraints");
            addOID3(OIDs.holdInstructionCode,
                    "com.elvinex.jpkiplus.x509.extensions.HoldInstructionCode");
            addOID3(OIDs.invalidityDate,
                    "com.elvinex.jpkiplus.x509.extensions.InvalidityDate");
            addOID3(OIDs.inhibitAnyPolicy,
                    "com.elvinex.jpkiplus.x509.extensions.InhibitAnyPolicy");
            addOID3(OIDs.clearanceAttribute,
                    "com.elvinex.jpkiplus.x509.extensions.ClearanceAttribute");
            addOID3(OIDs.permanentIdentifier,
                    "com.elvinex.jpkiplus.x509.extensions.PermanentIdentifier");
            addOID3(OIDs.qcStatements,
                    "com.elvinex.jpkiplus.x509.extensions.QCStatements");

            // Netscape OIDS
            addOID3(OIDs.netscapeBaseUrl,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeBaseURL");
            addOID3(OIDs.netscapeCaPolicyUrl,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeCAPolicyURL");
            addOID3(OIDs.netscapeCaRevocationUrl,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeCARevocationURL");
            addOID3(OIDs.netscapeCertRenewalUrl,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeCertRenewalURL");
            addOID3(OIDs.netscapeCertType,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeCertType");
            addOID3(OIDs.netscapeRevocationUrl,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeRevocationURL");
            addOID3(OIDs.netscapeSslServerName,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeSSLServerName");
            addOID3(OIDs.netscapeComment,
                    "com.elvinex.jpkiplus.x509.extensions.NetscapeComment");

            // PKCS7 OIDS
            addOID3(OIDs.data, "com.elvinex.jpkiplus.pkcs7.content.Data");
            addOID3(OIDs.signedData,
                    "com.elvinex.jpkiplus.pkcs7.content.SignedData");
            addOID3(OIDs.envelopedData,
                    "com.elvinex.jpkiplus.pkcs7.content.EnvelopedData");
            addOID3(OIDs.encryptedData,
                    "com.elvinex.jpkiplus.pkcs7.content.EncryptedData");
            addOID3(OIDs.digestedData,
                    "com.elvinex.jpkiplus.pkcs7.content.DigestedData");

            // PKCS12 OIDS
            addOID3(OIDs.keyBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.KeyBag");
            addOID3(OIDs.pkcs_8ShroudedKeyBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.PKCS8ShroudedKeyBag");
            addOID3(OIDs.certBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag");
            addOID3(OIDs.crlBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.CRLBag");
            addOID3(OIDs.secretBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.SecretBag");
            addOID3(OIDs.safeContentsBag,
                    "com.elvinex.jpkiplus.pkcs12.safebagcontent.SafeContentsBag");

            // OCSP OIDS
            addOID3(OIDs.id_pkix_ocsp_nonce,
                    "com.elvinex.jpkiplus.ocsp.extensions.Nonce");
            addOID3(OIDs.id_pkix_ocsp_crl,
                    "com.elvinex.jpkiplus.ocsp.extensions.CrlID");
            addOID3(OIDs.id_pkix_ocsp_nocheck,
                    "com.elvinex.jpkiplus.x509.extensions.OCSPNoCheck");
            addOID3(OIDs.id_pkix_ocsp_archive_cutoff,
                    "com.elvinex.jpkiplus.ocsp.extensions.ArchiveCutoff");
            addOID3(OIDs.id_pkix_ocsp_service_locator,
                    "com.elvinex.jpkiplus.ocsp.extensions.ServiceLocator");

            // Vendor specific OIDS
            addOID3(OIDs.baltimore_entity,
                    "com.elvinex.jpkiplus.x509.extensions.EntityType");

        } catch (Exception e) {
            System.out.println("OIDException:: " + e.getMessage());
        }
    }

    /**
     * Adds an OID-to-class mapping to the shared registry so getInstance can find it; the named
     * class needs an accessible no-argument constructor for getInstance to build it. An OID that
     * is already present, including a built-in one, throws OIDException, so a built-in mapping
     * cannot be replaced this way.
     */
    public static void addExtensionHandler(ASN1ObjectIdentifier oid,
            String className)
            throws OIDException {
        if (instance != null) {
            instance.addOID3(oid, className);
        }
    }

    /**
     * Appends the key and the class name at the same index of both vectors, keeping them parallel,
     * and refuses any key that find already matches, so each OID is stored at most once.
     */
    private void addOID3(ASN1ObjectIdentifier input, String oid)
            throws OIDException {
        if (find(input) != null) {
            throw new OIDException("OIDs::addOID() - ASN1 Key '"
                    + input.toString() + "' already exists.");
        }
        keys.addElement(input.clone());
        values.addElement(new String(oid));

    }

    private void addNamedOID(String input, String oid)
            throws OIDException {
        if (find(input) != null) {
            throw new OIDException("OIDs::addOID() - Key '" + input
                    + "' already exists.");
        }
        keys.addElement(new String(input));
        values.addElement(new String(oid));
    }

    /**
     * Returns the class name for the first matching key, or null. Matching depends on the pairing
     * of types: a String key matches only String entries, an ASN1ObjectIdentifier matches OID
     * entries by equals, and an AlgorithmIdentifier matches an OID entry equal to its algorithm
     * OID; every other pairing is skipped.
     */
    private Object find(Object key) {
        int size = keys.size();

        for (int i = 0; i < size; ++i) {
            Object poss = keys.elementAt(i);

            if (poss instanceof String && key instanceof String) {
                if (((String) poss).equals((String) key)) {
                    return values.elementAt(i);
                }
            } else if (poss instanceof ASN1ObjectIdentifier && key instanceof ASN1ObjectIdentifier) {
                if (((ASN1ObjectIdentifier) poss).equals((ASN1ObjectIdentifier) key)) {
                    return values.elementAt(i);
                }
            } else if (poss instanceof ASN1ObjectIdentifier && key instanceof AlgorithmIdentifier) {
                // An AlgorithmIdentifier is looked up by its algorithm OID, so callers can pass
                // the whole identifier without extracting the OID first.
                if (((ASN1ObjectIdentifier) poss).equals(((AlgorithmIdentifier) key).
                        getAlgorithm())) {
                    return values.elementAt(i);
                }
            }
            // otherwise, types don't match, so they can't be equal.
        }
        return null;
    }

    /**
     * Creates a handler for key by finding its class name and calling that class's no-argument
     * constructor. type is compared case-insensitively and must be extension, content or safebag.
     * For example, getInstance(OIDs.keyUsage, "Extension") finds the KeyUsage class name
     * registered above, loads it and returns the new object when it is an Extension. An
     * unregistered key throws OIDException naming the type; a bad type, an unloadable class or a
     * failed construction is printed and rethrown as OIDException carrying the cause's message.
     */
    public static Object getInstance(Object key,
            String type)
            throws OIDException {
        if (instance == null) {
            new PKIOIDs();
        }

        Object response = instance.find(key);

        if (response == null) {
            throw new OIDException("PKIOIDs::getInstance - OID type "
                    + type + " not available.");
        }
        Class c;
        Object o = null;

        try {
            // The type check sits inside the try, so its OIDException is caught below and rethrown
            // with a new message prefix.
            if (!(type.toLowerCase().equals("extension") || type.toLowerCase().
                  equals("content") || type.toLowerCase().equals("safebag"))) {

                throw new OIDException("PKIOIDs::getInstance() - "
                        + "class instance not of type `"
                        + type + "'.");
            }
            c = Class.forName((String) response);
            o = c.newInstance();

            if (type.toLowerCase().equals("extension") && o instanceof Extension) {
                return o;
            } else if (type.toLowerCase().equals("content") && o instanceof Content) {
                return o;
            } else if (type.toLowerCase().equals("safebag") && o instanceof SafeBag) {
                return o;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new OIDException("PKIOIDs::getInstance() - "
                    + e.getMessage());
        }

        return o;
    }

    /**
     * Returns the class name registered for an OID in this object's own vectors, or null when none
     * matches, rather than throwing as getInstance does; nothing is instantiated.
     */
    public String getString(ASN1ObjectIdentifier input) {
        int size = keys.size();

        for (int i = 0; i < size; ++i) {
            Object poss = keys.elementAt(i);

            if (poss instanceof ASN1ObjectIdentifier && input instanceof ASN1ObjectIdentifier) {
                if (((ASN1ObjectIdentifier) poss).equals(input)) {
                    return (String) values.elementAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Static form of getString on the shared registry; for example, OIDs.data yields the Data
     * content class name from the constructor's PKCS7 block.
     */
    public static String getStringFromOID(ASN1ObjectIdentifier oid) {
        if (instance == null) {
            new PKIOIDs();
        }
        return instance.getString(oid);
    }

    /**
     * Reports whether the shared registry object exists; the static initializer assigns it when
     * the class loads.
     */
    public static boolean initialised() {
        return instance != null;
    }

}
