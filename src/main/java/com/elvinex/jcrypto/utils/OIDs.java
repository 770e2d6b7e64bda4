/*
 * Keeps a registry of ASN.1 object identifiers: public constants, each built from a dotted string
 * and a display name, plus a lookup table that pairs a chosen subset of those constants with
 * programmatic names such as "SHA1withRSA" or "commonName". When the class initializes, every
 * constant is created first, and then the static block builds the single shared OIDs object, whose
 * constructor feeds identifier and name pairs through addOID2 into two parallel Vectors. The
 * static getOIDFromString and getStringFromOID forward to that shared object, where getOID and
 * getString scan the Vectors linearly and return the first match or null. hashOIDFromSignatureOID
 * and isDigestAlgorithm work from the constants alone, without the table, and appendOID builds a
 * child identifier from text.
 */
package com.elvinex.jcrypto.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

import java.util.Vector;

/**
 * Java runs static initializers in textual order, so every constant below is already built when
 * the static block near the end creates the shared table. If that block were moved above the
 * constants, the first addOID2 call would receive null, id.clone() would throw, and the catch
 * would leave the table empty. The second constructor argument of each constant is only a display
 * name. getOID matches the string given to addOID2 instead, and a constant never passed to addOID2
 * cannot be found by name at all.
 */
public class OIDs {
    /**
     * These seven RSA signature identifiers each pair a digest with RSA. The constructor registers
     * each one under a signature-style name such as "SHA256withRSA", and hashOIDFromSignatureOID
     * maps each to its digest constant; for example, sha384WithRSAEncryption gives sha384.
     */
    public static final ASN1ObjectIdentifier sha_1WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.5","sha_1WithRSAEncryption");
    public static final ASN1ObjectIdentifier sha256WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.11","sha256WithRSAEncryption");
    public static final ASN1ObjectIdentifier sha384WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.12","sha384WithRSAEncryption");
    public static final ASN1ObjectIdentifier sha512WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.13","sha512WithRSAEncryption");
    public static final ASN1ObjectIdentifier sha224WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.14","sha224WithRSAEncryption");
    public static final ASN1ObjectIdentifier md5WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.4","md5WithRSAEncryption");
    public static final ASN1ObjectIdentifier md2WithRSAEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.2","md2WithRSAEncryption");
    /**
     * Of these four password-based identifiers, only pbeWithMD5AndDES_CBC reaches the table, under
     * the name "PBE". The MD2 and RC2 variants have no table name, so getStringFromOID returns
     * null for them.
     */
    public static final ASN1ObjectIdentifier pbeWithMD2AndDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.1","pbeWithMD2AndDES_CBC");
    public static final ASN1ObjectIdentifier pbeWithMD5AndDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.3","pbeWithMD5AndDES_CBC");
    public static final ASN1ObjectIdentifier pbeWithMD2AndRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.4","pbeWithMD2AndRC2_CBC");
    public static final ASN1ObjectIdentifier pbeWithMD5AndRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.5.6","pbeWithMD5AndRC2_CBC");
    /**
     * rsaEncryption is registered as "RSA/ECB/PKCS1Padding" and rsaEncryptionOAEP as
     * "RSA/null/OAEP". Neither names a digest, so hashOIDFromSignatureOID throws for both, as it
     * does for rsa.
     */
    public static final ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1","rsaEncryption");
    public static final ASN1ObjectIdentifier rsaEncryptionOAEP = new ASN1ObjectIdentifier("1.2.840.113549.1.1.7","rsaEncryptionWithOAEPPadding");
    public static final ASN1ObjectIdentifier rsa = new ASN1ObjectIdentifier("2.5.8.1.1","rsa");
    /**
     * rc2ECB is registered as plain "RC2", rc2CBC as "RC2/CBC/PKCS5Padding", rc4 as "RC4" and
     * DES_EDE3_CBC as "DESede/CBC/PKCS5Padding". desCBC shares its registered name with desCBCPad,
     * which is added first.
     */
    public static final ASN1ObjectIdentifier rc2CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.2","rc2CBC");
    public static final ASN1ObjectIdentifier rc2ECB = new ASN1ObjectIdentifier("1.2.840.113549.3.3","rc2ECB");
    public static final ASN1ObjectIdentifier DES_EDE3_CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.7","DES_EDE3_CBC");
    public static final ASN1ObjectIdentifier rc4 = new ASN1ObjectIdentifier("1.2.840.113549.3.4","rc4");
    public static final ASN1ObjectIdentifier desCBC = new ASN1ObjectIdentifier("1.3.14.3.2.7","desCBC");
    /**
     * DES_EDE3_CBC_x942 has no table entry. DES3_EDE3_CBC_x942 is registered as "DESede", and
     * des3CBC below repeats its dotted string under another display name and is not registered.
     */
    public static final ASN1ObjectIdentifier DES_EDE3_CBC_x942 = new ASN1ObjectIdentifier("1.2.840.10046.1.1","DES_EDE3_CBC_x942");
    public static final ASN1ObjectIdentifier DES3_EDE3_CBC_x942 = new ASN1ObjectIdentifier("1.2.840.10046.1.2","DES3_EDE3_CBC_x942");
    public static final ASN1ObjectIdentifier des3CBC = new ASN1ObjectIdentifier("1.2.840.10046.1.2","DES3CBC");
    /**
     * ecdsa is neither passed to addOID2 nor listed in hashOIDFromSignatureOID, so
     * getStringFromOID returns null for it and the hash mapping throws ASN1Exception.
     */
    public static final ASN1ObjectIdentifier ecdsa = new ASN1ObjectIdentifier("1.2.840.10045.2.1","ECDSA");
    /**
     * The six identifiers under 1.2.643.2.2 have no entry in the lookup table and are not listed
     * by hashOIDFromSignatureOID, which therefore throws ASN1Exception for each of them.
     */
    public static final ASN1ObjectIdentifier cryptoPro_GOST_R3410 = new ASN1ObjectIdentifier("1.2.643.2.2.20","cryptoPro_GOST_R3410");
    public static final ASN1ObjectIdentifier cryptoPro_GOST_R3410EL = new ASN1ObjectIdentifier("1.2.643.2.2.19","cryptoPro_GOST_R3410EL");
    public static final ASN1ObjectIdentifier cryptoPro_DH_EX  = new ASN1ObjectIdentifier("1.2.643.2.2.99","cryptoPro_DH_EX");
    public static final ASN1ObjectIdentifier cryptoPro_DH_EL = new ASN1ObjectIdentifier("1.2.643.2.2.98","cryptoPro_DH_EL");
    public static final ASN1ObjectIdentifier cryptoPro_GOST_R3411_R3410 = new ASN1ObjectIdentifier("1.2.643.2.2.4","cryptoPro_GOST_R3411_R3410");
    public static final ASN1ObjectIdentifier cryptoPro_GOST_R3411_R3410EL = new ASN1ObjectIdentifier("1.2.643.2.2.3","cryptoPro_GOST_R3411_R3410EL");
    /**
     * None of the key-wrap, capability or 1.3.6.1.4.1.311.16.4 identifiers is passed to addOID2,
     * so both name lookups return null for them.
     */
    public static final ASN1ObjectIdentifier CMS3DESwrap = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.6","CMS3DESwrap");
    public static final ASN1ObjectIdentifier CMSRC2wrap = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.7","CMSRC2wrap");
    public static final ASN1ObjectIdentifier smimeCapabilities = new ASN1ObjectIdentifier("1.2.840.113549.1.9.15","smimeCapabilities");
    public static final ASN1ObjectIdentifier msOutlookExpressEncCertID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.16.4","msOutlookExpressEncCertID");
    /**
     * The three padded DES variants under 1.3.36.3.1 are registered ahead of the other identifiers
     * that share their names. That order is what makes a forward lookup by name land on them.
     */
    public static final ASN1ObjectIdentifier desECBPad = new ASN1ObjectIdentifier("1.3.36.3.1.1.1.1","desECBPad");
    public static final ASN1ObjectIdentifier desCBCPad = new ASN1ObjectIdentifier("1.3.36.3.1.1.2.1","desCBCPad");
    public static final ASN1ObjectIdentifier des_3ECBPad = new ASN1ObjectIdentifier("1.3.36.3.1.3.1.1","des_3ECBPad");
    
    
    /**
     * These three digests are the only ones isDigestAlgorithm accepts. They are registered as
     * "MD5", "MD2" and "SHA1", so a lookup by the lower-case display name, such as
     * getOIDFromString("md5"), returns null.
     */
    public static final ASN1ObjectIdentifier md5 = new ASN1ObjectIdentifier("1.2.840.113549.2.5","md5");
    public static final ASN1ObjectIdentifier md2 = new ASN1ObjectIdentifier("1.2.840.113549.2.2","md2");
    public static final ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26","sha1");
    /**
     * dsa and dsaANSI are both registered as "DSA" and name no digest, so hashOIDFromSignatureOID
     * throws for them. dsaWithSha1 and dsasha1 both map to sha1 there and are both registered as
     * "SHA1withDSA".
     */
    public static final ASN1ObjectIdentifier dsa = new ASN1ObjectIdentifier("1.2.840.10040.4.1","DSA");
    public static final ASN1ObjectIdentifier dsaANSI = new ASN1ObjectIdentifier("1.3.14.3.2.12","DSA");
    public static final ASN1ObjectIdentifier dsaWithSha1 = new ASN1ObjectIdentifier("1.2.840.10040.4.3","ANSI DSA/SHA-1");
    public static final ASN1ObjectIdentifier dsasha1 	   = new ASN1ObjectIdentifier("1.3.14.3.2.27","DSA/SHA-1");
    /**
     * hmacFips198 carries the same dotted string as hmacSha1 under another display name. Only
     * hmacSha1 is registered, as "HmacSHA1".
     */
    public static final ASN1ObjectIdentifier hmacSha1   =  new ASN1ObjectIdentifier("1.3.6.1.5.5.8.1.2","HmacSHA1");
    public static final ASN1ObjectIdentifier hmacFips198   =  new ASN1ObjectIdentifier("1.3.6.1.5.5.8.1.2","FIPS198");
    
    /**
     * shaWithRSASignature is registered as a second "SHA1withRSA". Both it and dsaCommonWithSHA
     * map to sha1 in hashOIDFromSignatureOID. dsaCommon and dsaCommonWithSHA have no table entry.
     */
    public static final ASN1ObjectIdentifier shaWithRSASignature	   = new ASN1ObjectIdentifier("1.3.14.3.2.15","shaWithRSASignature");
    public static final ASN1ObjectIdentifier dsaCommon = new ASN1ObjectIdentifier("1.3.14.3.2.20","dsaCommon");
    public static final ASN1ObjectIdentifier dsaCommonWithSHA = new ASN1ObjectIdentifier("1.3.14.3.2.21","dsaCommonWithSHA");
    /**
     * dhKeyAgreement is registered as "DH" and dhPublicNumber as "X942DH". dhWithCommonModulus is
     * not registered.
     */
    public static final ASN1ObjectIdentifier dhKeyAgreement = new ASN1ObjectIdentifier("1.2.840.113549.1.3.1","dhKeyAgreement");
    public static final ASN1ObjectIdentifier dhWithCommonModulus = new ASN1ObjectIdentifier("1.3.14.3.2.16","dhWithCommonModulus");
    public static final ASN1ObjectIdentifier dhPublicNumber = new ASN1ObjectIdentifier("1.2.840.10046.2.1","dhPublicNumber");
    
/**
 * These two dotted strings lie under the 1.2.372.980001.1.3 identifier declared further down. They
 * are registered as "NoDigestwithX509RSA" and "NullwithDSA", and because they name no digest,
 * hashOIDFromSignatureOID throws for both.
 */
public static final ASN1ObjectIdentifier nullWithRSASignature = new ASN1ObjectIdentifier("1.2.372.980001.1.3.98","nullWithRSASignature");
public static final ASN1ObjectIdentifier nullWithDSASignature =new ASN1ObjectIdentifier("1.2.372.980001.1.3.99","nullWithDSASignature");   

    /**
     * The six content-type identifiers under 1.2.840.113549.1.7 are registered under exactly their
     * display names. So getOIDFromString("envelopedData") returns envelopedData, and
     * getStringFromOID(envelopedData) gives "envelopedData" back.
     */
    public static final ASN1ObjectIdentifier data 						 = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1","data");
    public static final ASN1ObjectIdentifier signedData 	 = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2","signedData");
    public static final ASN1ObjectIdentifier envelopedData   = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3","envelopedData");
    public static final ASN1ObjectIdentifier signedAndEnvelopedData = new ASN1ObjectIdentifier("1.2.840.113549.1.7.4","signedAndEnvelopedData");
    public static final ASN1ObjectIdentifier digestedData		     = new ASN1ObjectIdentifier("1.2.840.113549.1.7.5","digestedData");
    public static final ASN1ObjectIdentifier encryptedData 			 = new ASN1ObjectIdentifier("1.2.840.113549.1.7.6","encryptedData");
    
    /**
     * None of these attribute identifiers under 1.2.840.113549.1.9 is passed to addOID2, so
     * getStringFromOID returns null for each one, contentType and messageDigest included.
     */
    public static final ASN1ObjectIdentifier signingNonce      =  new ASN1ObjectIdentifier("1.2.840.113549.1.9.25.3","signingNonce");
    public static final ASN1ObjectIdentifier emailAddressOID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.1","emailAddress");
    public static final ASN1ObjectIdentifier unstructuredNameOID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.2","unstructuredName");
    public static final ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier("1.2.840.113549.1.9.3","contentType");
    public static final ASN1ObjectIdentifier messageDigest = new ASN1ObjectIdentifier("1.2.840.113549.1.9.4","messageDigest");
    public static final ASN1ObjectIdentifier signingTime = new ASN1ObjectIdentifier("1.2.840.113549.1.9.5","signingTime");
    public static final ASN1ObjectIdentifier counterSignature = new ASN1ObjectIdentifier("1.2.840.113549.1.9.6","counterSignature");
    public static final ASN1ObjectIdentifier challengePassword = new ASN1ObjectIdentifier("1.2.840.113549.1.9.7","challengePassword");
    public static final ASN1ObjectIdentifier unstructuredAddressOID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.8","unstructuredAddress");
    public static final ASN1ObjectIdentifier extensionReq = new ASN1ObjectIdentifier("1.2.840.113549.1.9.14","extensionReq");
    public static final ASN1ObjectIdentifier friendlyName = new ASN1ObjectIdentifier("1.2.840.113549.1.9.20","friendlyName");
    public static final ASN1ObjectIdentifier localKeyID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.21","localKeyID");
    
    		/**
    		 * Most constants under 1.2.372.980001 are registered under their field names. Three
    		 * groups are left out of the table: the nine identifiers ending in 3.1.1 to 3.1.9, the
    		 * one ending in 6.1.1, and the one ending in 7.
    		 */
    		public static final ASN1ObjectIdentifier baltimore = new ASN1ObjectIdentifier("1.2.372.980001","baltimore");
    		public static final ASN1ObjectIdentifier baltimore_alg = new ASN1ObjectIdentifier("1.2.372.980001.1","baltimore_alg");
    			public static final ASN1ObjectIdentifier baltimore_hash = new ASN1ObjectIdentifier("1.2.372.980001.1.1","baltimore_hash");
    			public static final ASN1ObjectIdentifier baltimore_enc = new ASN1ObjectIdentifier("1.2.372.980001.1.2","baltimore_enc");
    			public static final ASN1ObjectIdentifier baltimore_sign = new ASN1ObjectIdentifier("1.2.372.980001.1.3","baltimore_sign");
    			public static final ASN1ObjectIdentifier baltimore_miscalg = new ASN1ObjectIdentifier("1.2.372.980001.1.4","baltimore_miscalg");
        			/**
        			 * hashOIDFromSignatureOID maps this 1.2.372.980001.4.1 identifier to sha1.
        			 */
        			public static final ASN1ObjectIdentifier baltimore_format_oaepsha1 = new ASN1ObjectIdentifier("1.2.372.980001.4.1","baltimore_format_oaepsha1");
        			public static final ASN1ObjectIdentifier baltimore_m_of_n_shamir = new ASN1ObjectIdentifier("1.2.372.980001.1.4.2","baltimore_m_of_n_shamir");
    		
    		public static final ASN1ObjectIdentifier baltimore_attr = new ASN1ObjectIdentifier("1.2.372.980001.2","baltimore_attr");
    			public static final ASN1ObjectIdentifier baltimore_resp = new ASN1ObjectIdentifier("1.2.372.980001.2.1","baltimore_resp");
    			public static final ASN1ObjectIdentifier baltimore_crypto_provider = new ASN1ObjectIdentifier("1.2.372.980001.2.2","baltimore_crypto_provider");
    		
    		public static final ASN1ObjectIdentifier baltimore_ext = new ASN1ObjectIdentifier("1.2.372.980001.3","baltimore_ext");
    			public static final ASN1ObjectIdentifier baltimore_entity = new ASN1ObjectIdentifier("1.2.372.980001.3.1","baltimore_entity");
    				/**
    				 * This field is assigned the constant above, so it is the very same object,
    				 * not a new identifier. Lookups through it give exactly what they give for
    				 * that constant.
    				 */
    				public static final ASN1ObjectIdentifier bltEntityType = baltimore_entity;
    				public static final ASN1ObjectIdentifier baltimore_entity_ra = new ASN1ObjectIdentifier("1.2.372.980001.3.1.1","baltimore_entity_ra");
    				public static final ASN1ObjectIdentifier baltimore_entity_caoper = new ASN1ObjectIdentifier("1.2.372.980001.3.1.2","baltimore_entity_caoper");
    				public static final ASN1ObjectIdentifier baltimore_entity_raoper = new ASN1ObjectIdentifier("1.2.372.980001.3.1.3","baltimore_entity_raoper");
    				public static final ASN1ObjectIdentifier baltimore_entity_crlproxy = new ASN1ObjectIdentifier("1.2.372.980001.3.1.4","baltimore_entity_crlproxy");
    				public static final ASN1ObjectIdentifier baltimore_entity_setgw = new ASN1ObjectIdentifier("1.2.372.980001.3.1.5","baltimore_entity_setgw");
    				public static final ASN1ObjectIdentifier baltimore_entity_archsrv = new ASN1ObjectIdentifier("1.2.372.980001.3.1.6","baltimore_entity_archsrv");
    				public static final ASN1ObjectIdentifier baltimore_entity_lda = new ASN1ObjectIdentifier("1.2.372.980001.3.1.7","baltimore_entity_lda");
    				public static final ASN1ObjectIdentifier baltimore_entity_pkiplus = new ASN1ObjectIdentifier("1.2.372.980001.3.1.8","baltimore_entity_pkiplus");
    				public static final ASN1ObjectIdentifier baltimore_entity_webrao = new ASN1ObjectIdentifier("1.2.372.980001.3.1.9","baltimore_entity_webrao");
    			public static final ASN1ObjectIdentifier baltimore_ext_int = new ASN1ObjectIdentifier("1.2.372.980001.3.2","baltimore_ext_int");
    				public static final ASN1ObjectIdentifier baltimore_polid = new ASN1ObjectIdentifier("1.2.372.980001.3.2.1","baltimore_polid");
    				public static final ASN1ObjectIdentifier baltimore_ocdp_oref = new ASN1ObjectIdentifier("1.2.372.980001.3.2.2","baltimore_ocdp_oref");
    					public static final ASN1ObjectIdentifier baltimore_ocsp_ref = new ASN1ObjectIdentifier("1.2.372.980001.3.2.2.1","baltimore_ocsp_ref");
    			public static final ASN1ObjectIdentifier baltimore_ext_ext = new ASN1ObjectIdentifier("1.2.372.980001.3.3","baltimore_ext_ext");
    		public static final ASN1ObjectIdentifier baltimore_policy = new ASN1ObjectIdentifier("1.2.372.980001.4","baltimore_policy");
    			public static final ASN1ObjectIdentifier baltimore_pol_auto = new ASN1ObjectIdentifier("1.2.372.980001.4.2","baltimore_pol_auto");
    			public static final ASN1ObjectIdentifier baltimore_pol_ext = new ASN1ObjectIdentifier("1.2.372.980001.4.3","baltimore_pol_ext");
    		public static final ASN1ObjectIdentifier baltimore_oc = new ASN1ObjectIdentifier("1.2.372.980001.5","baltimore_oc");
    			public static final ASN1ObjectIdentifier baltimoreSMTPEntity = new ASN1ObjectIdentifier("1.2.372.980001.5.1","baltimoreSMTPEntity");
    		public static final ASN1ObjectIdentifier baltimore_pkix = new ASN1ObjectIdentifier("1.2.372.980001.6","baltimore_pkix");
    			public static final ASN1ObjectIdentifier baltimore_pkix_mtv = new ASN1ObjectIdentifier("1.2.372.980001.6.1","baltimore_pkix_mtv");
    			/**
    			 * This has the same dotted string as msgIDHashPin. The constructor registers
    			 * msgIDHashPin and not this constant.
    			 */
    			public static final ASN1ObjectIdentifier baltimore_pkix_mtv_hp = new ASN1ObjectIdentifier("1.2.372.980001.6.1.1","baltimore_pkix_mtv_hp");
    		public static final ASN1ObjectIdentifier baltimore_mibs = new ASN1ObjectIdentifier("1.2.372.980001.7","baltimore_mibs");
        			
    /**
     * The four SHA-2 digests are registered as "SHA256", "SHA384", "SHA512" and "SHA224".
     * hashOIDFromSignatureOID returns each unchanged when given it directly, and isDigestAlgorithm
     * returns false for all four.
     */
    public static final ASN1ObjectIdentifier sha256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1","SHA256");
    public static final ASN1ObjectIdentifier sha384 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.2","SHA384");
    public static final ASN1ObjectIdentifier sha512 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3","SHA512");
    public static final ASN1ObjectIdentifier sha224 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.4","SHA224");
        
    /**
     * Several registered names in this X.509 extension block appear more than once.
     * authorityKeyIdentifierOld and authorityKeyIdentifier both use "authorityKeyIdentifier", the
     * two CRL distribution point constants share a name, and three constants use
     * "basicConstraints".
     */
    public static final ASN1ObjectIdentifier authorityKeyIdentifierOld = new ASN1ObjectIdentifier("2.5.29.1","authorityKeyIdentifier");
    public static final ASN1ObjectIdentifier subjectDirectoryAttributes = new ASN1ObjectIdentifier("2.5.29.9","subjectDirectoryAttributes");
    public static final ASN1ObjectIdentifier basicConstraintsOld0 = new ASN1ObjectIdentifier("2.5.29.10","basicConstraints");
    public static final ASN1ObjectIdentifier basicConstraintsOld1 = new ASN1ObjectIdentifier("2.5.29.13","basicConstraints");
    public static final ASN1ObjectIdentifier subjectKeyIdentifier = new ASN1ObjectIdentifier("2.5.29.14","subjectKeyIdentifier");
    public static final ASN1ObjectIdentifier keyUsage = new ASN1ObjectIdentifier("2.5.29.15","keyUsage");
    public static final ASN1ObjectIdentifier privateKeyUsagePeriod = new ASN1ObjectIdentifier("2.5.29.16","privateKeyUsagePeriod");
    public static final ASN1ObjectIdentifier subjectAltName = new ASN1ObjectIdentifier("2.5.29.17","subjectAltName");
    public static final ASN1ObjectIdentifier issuerAltName = new ASN1ObjectIdentifier("2.5.29.18","issuerAltName");
    public static final ASN1ObjectIdentifier basicConstraints = new ASN1ObjectIdentifier("2.5.29.19","basicConstraints");
    public static final ASN1ObjectIdentifier cRLNumber = new ASN1ObjectIdentifier("2.5.29.20","cRLNumber");
    public static final ASN1ObjectIdentifier reasonCode = new ASN1ObjectIdentifier("2.5.29.21","reasonCode");
    public static final ASN1ObjectIdentifier cRLDistributionPointsOld = new ASN1ObjectIdentifier("2.5.29.25","cRLDistributionPoints");//TODO check what the difference is between these two CRL_DISTRIBUTION points OIDs
    public static final ASN1ObjectIdentifier deltaCRLIndicator = new ASN1ObjectIdentifier("2.5.29.27","deltaCRLIndicator");
    public static final ASN1ObjectIdentifier issuingDistributionPoint = new ASN1ObjectIdentifier("2.5.29.28","issuingDistributionPoint");
    public static final ASN1ObjectIdentifier nameConstraints = new ASN1ObjectIdentifier("2.5.29.30","nameConstraints");
    public static final ASN1ObjectIdentifier cRLDistributionPoints = new ASN1ObjectIdentifier("2.5.29.31","cRLDistributionPoints");
    public static final ASN1ObjectIdentifier certificatePolicies = new ASN1ObjectIdentifier("2.5.29.32","certificatePolicies");
    public static final ASN1ObjectIdentifier policyMappings = new ASN1ObjectIdentifier("2.5.29.33","policyMappings");
	public static final ASN1ObjectIdentifier authorityKeyIdentifier = new ASN1ObjectIdentifier("2.5.29.35","authorityKeyIdentifier");
	/**
	 * policyConstraints, inhibitAnyPolicy, invalidityDate and holdInstructionCode are not
	 * registered, so getStringFromOID returns null for them.
	 */
	public static final ASN1ObjectIdentifier policyConstraints = new ASN1ObjectIdentifier("2.5.29.36","policyConstraints");
	public static final ASN1ObjectIdentifier extKeyUsage = new ASN1ObjectIdentifier("2.5.29.37","extKeyUsage");
	public static final ASN1ObjectIdentifier inhibitAnyPolicy = new ASN1ObjectIdentifier("2.5.29.54","inhibitAnyPolicy");
	public static final ASN1ObjectIdentifier invalidityDate = new ASN1ObjectIdentifier("2.5.29.24","invalidityDate");
	public static final ASN1ObjectIdentifier holdInstructionCode = new ASN1ObjectIdentifier("2.5.29.23","holdInstructionCode");
	
	/**
	 * clearanceAttribute and permanentIdentifier are registered under names that lack the "id-"
	 * prefix of their display names. qcStatements is not registered.
	 */
	public static final ASN1ObjectIdentifier clearanceAttribute = new ASN1ObjectIdentifier("2.5.4.55","id-clearanceAttribute");
	public static final ASN1ObjectIdentifier permanentIdentifier = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.8","id-permanentIdentifier");
    public static final ASN1ObjectIdentifier qcStatements = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.3","id-qcStatements");
  
	/**
	 * No key-purpose constant from here through serverGatedCryptoNS is passed to addOID2, so
	 * getOID and getString know none of them.
	 */
	public static final ASN1ObjectIdentifier kpAuthorityInfoAccess = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.1","kpAuthorityInfoAccess");
	public static final ASN1ObjectIdentifier kpSubjectInfoAccess = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.11","kpSubjectInfoAccess");
	public static final ASN1ObjectIdentifier kpServerAuth = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.1","kpServerAuth");
	public static final ASN1ObjectIdentifier kpClientAuth = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.2","kpClientAuth");
	public static final ASN1ObjectIdentifier kpCodeSigning = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.3","kpCodeSigning");
	public static final ASN1ObjectIdentifier kpEmailProtection = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.4","kpEmailProtection");
	public static final ASN1ObjectIdentifier kpIpsecEndSystem = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.5","kpIpsecEndSystem");
	public static final ASN1ObjectIdentifier kpIpsecTunnel = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.6","kpIpsecTunnel");
	public static final ASN1ObjectIdentifier kpIpsecUser = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.7","kpIpsecUser");
    public static final ASN1ObjectIdentifier kpIpsecIKEEnd = new ASN1ObjectIdentifier("1.3.6.1.5.5.8.2.1","kpIpsecIKEEnd");
    public static final ASN1ObjectIdentifier kpIpsecIKEIntermediate = new ASN1ObjectIdentifier("1.3.6.1.5.5.8.2.2","kpIpsecIKEIntermediate");
	public static final ASN1ObjectIdentifier kpTimeStamping = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.8","kpTimeStamping");
	public static final ASN1ObjectIdentifier kpOCSPSigning = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.9","kpOCSPSigning");
	
	/**
	 * This has the same dotted string as kpOCSPSigning, under another display name.
	 */
	public static final ASN1ObjectIdentifier kpOCSPServer = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.9","kpOCSPServer");
	public static final ASN1ObjectIdentifier kpCertTLS = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.1","kpCertTLS");
    public static final ASN1ObjectIdentifier kpMicrosoftSGC = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.3","kpMicrosoftSGC");
    public static final ASN1ObjectIdentifier kpEncryptedFileSystem = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.4","kpEncryptedFileSystem");
    public static final ASN1ObjectIdentifier kpEFSFileRecovery = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.4.1","kpEFSFileRecovery");
    public static final ASN1ObjectIdentifier kpNetscapeSGC =  new ASN1ObjectIdentifier("2.16.840.1.113730.4.1","kpNetscapeSGC");
    public static final ASN1ObjectIdentifier kpCommercialCS = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.22","kpCommercialCS");
    public static final ASN1ObjectIdentifier kpIndividualCS = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.21","kpIndividualCS");
    public static final ASN1ObjectIdentifier kpMSSmartCardLogon = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.2","kpMSSmartCardLogon");
    /**
     * These three fields are assigned existing constants, so each is the same object as the
     * constant it names and carries that constant's display name.
     */
    public static final ASN1ObjectIdentifier encryptedFileSystemMS = kpEncryptedFileSystem;
    public static final ASN1ObjectIdentifier serverGatedCryptoMS =kpMicrosoftSGC;
    public static final ASN1ObjectIdentifier serverGatedCryptoNS =kpNetscapeSGC;

        /**
         * The five identifiers under 1.2.36.3823461.101.2.2 are not registered.
         */
        public static  final ASN1ObjectIdentifier ieft_ac_attributes_svceAuthInfo = new ASN1ObjectIdentifier("1.2.36.3823461.101.2.2.1","ieft_ac_attributes_svceAuthInfo");
        public static  final ASN1ObjectIdentifier ieft_ac_attributes_accessId = new ASN1ObjectIdentifier("1.2.36.3823461.101.2.2.2","ieft_ac_attributes_accessId");
        public static  final ASN1ObjectIdentifier ieft_ac_attributes_chargingId = new ASN1ObjectIdentifier("1.2.36.3823461.101.2.2.3","ieft_ac_attributes_chargingId");
        public static  final ASN1ObjectIdentifier ieft_ac_attributes_group = new ASN1ObjectIdentifier("1.2.36.3823461.101.2.2.4","ieft_ac_attributes_group");
        public static  final ASN1ObjectIdentifier ieft_ac_attributes_role = new ASN1ObjectIdentifier("1.2.36.3823461.101.2.2.5","ieft_ac_attributes_role");

	
  	/**
  	 * id_qt_cps and id_qt_unotice are not registered.
  	 */
  	public static final ASN1ObjectIdentifier id_qt_cps  = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.1","id_qt_cps");
    public static final ASN1ObjectIdentifier id_qt_unotice = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.2","id_qt_unotice");
	
	/**
	 * Every constant under 2.16.840.1.113730.1 is registered under its field name, so for these
	 * the display name and the lookup name match.
	 */
	public static final ASN1ObjectIdentifier netscapeCertExtension = new ASN1ObjectIdentifier("2.16.840.1.113730.1","netscapeCertExtension");
	public static final ASN1ObjectIdentifier netscapeCertType = new ASN1ObjectIdentifier("2.16.840.1.113730.1.1","netscapeCertType");
	public static final ASN1ObjectIdentifier netscapeBaseUrl = new ASN1ObjectIdentifier("2.16.840.1.113730.1.2","netscapeBaseUrl");
	public static final ASN1ObjectIdentifier netscapeRevocationUrl = new ASN1ObjectIdentifier("2.16.840.1.113730.1.3","netscapeRevocationUrl");
	public static final ASN1ObjectIdentifier netscapeCaRevocationUrl = new ASN1ObjectIdentifier("2.16.840.1.113730.1.4","netscapeCaRevocationUrl");
	public static final ASN1ObjectIdentifier netscapeCertRenewalUrl = new ASN1ObjectIdentifier("2.16.840.1.113730.1.7","netscapeCertRenewalUrl");
    public static final ASN1ObjectIdentifier netscapeCaPolicyUrl = new ASN1ObjectIdentifier("2.16.840.1.113730.1.8","netscapeCaPolicyUrl");
	public static final ASN1ObjectIdentifier netscapeSslServerName = new ASN1ObjectIdentifier("2.16.840.1.113730.1.12","netscapeSslServerName");
	public static final ASN1ObjectIdentifier netscapeComment = new ASN1ObjectIdentifier("2.16.840.1.113730.1.13","netscapeComment");
	
    
 	/**
 	 * Each name attribute here is registered under its display name, not its field name. So
 	 * getOIDFromString("organization") returns organizationOID, while "organizationOID" finds
 	 * nothing.
 	 */
 	public static final ASN1ObjectIdentifier commonNameOID = new ASN1ObjectIdentifier("2.5.4.3","commonName");//X520CommonName
	public static final ASN1ObjectIdentifier surnameOID = new ASN1ObjectIdentifier("2.5.4.4","surname");//X520SurName
	public static final ASN1ObjectIdentifier serialNumberOID = new ASN1ObjectIdentifier("2.5.4.5","serialNumber");//X520SerialNumber
	public static final ASN1ObjectIdentifier countryOID = new ASN1ObjectIdentifier("2.5.4.6","country");//X520CountryName
	public static final ASN1ObjectIdentifier localityOID = new ASN1ObjectIdentifier("2.5.4.7","locality");//X520localityName
	public static final ASN1ObjectIdentifier stateOrProvinceOID = new ASN1ObjectIdentifier("2.5.4.8","stateOrProvince");//X520StateOrProvinceName
	public static final ASN1ObjectIdentifier streetAddressOID = new ASN1ObjectIdentifier("2.5.4.9","streetAddress");//X520StreetAddress
	public static final ASN1ObjectIdentifier organizationOID = new ASN1ObjectIdentifier("2.5.4.10","organization");//X520OrganizationName
	public static final ASN1ObjectIdentifier organizationalUnitOID = new ASN1ObjectIdentifier("2.5.4.11","organizationalUnit");//X520OrganizationUnitName
	public static final ASN1ObjectIdentifier titleOID = new ASN1ObjectIdentifier("2.5.4.12","title");//X520Title
	public static final ASN1ObjectIdentifier descriptionOID = new ASN1ObjectIdentifier("2.5.4.13","description");//X520Description
	public static final ASN1ObjectIdentifier businessCategoryOID = new ASN1ObjectIdentifier("2.5.4.15","businessCategory");//X520BusinessCategory
	public static final ASN1ObjectIdentifier postalCodeOID = new ASN1ObjectIdentifier("2.5.4.17","postalCode");//	command name for POSTAL CODE
	public static final ASN1ObjectIdentifier telephoneNumberOID = new ASN1ObjectIdentifier("2.5.4.20","telephoneNumber");//	command name for TELEPHONE NUMBER
	public static final ASN1ObjectIdentifier faxTelephoneNumberOID = new ASN1ObjectIdentifier("2.5.4.23","faxTelephoneNumber");//X520FacsimileTubenumber
	public static final ASN1ObjectIdentifier givenNameOID = new ASN1ObjectIdentifier("2.5.4.42","givenName");//X520GivenName
	public static final ASN1ObjectIdentifier initialsOID = new ASN1ObjectIdentifier("2.5.4.43","initials");//X520Initials
	public static final ASN1ObjectIdentifier x500uidOID = new ASN1ObjectIdentifier("2.5.4.45","x500uid");//no-name UniqueIdentifier
	public static final ASN1ObjectIdentifier dnQualifierOID = new ASN1ObjectIdentifier("2.5.4.46","dnQualifier");//DNQualifier
	public static final ASN1ObjectIdentifier generationQualifierOID = new ASN1ObjectIdentifier("2.5.4.47","generationQualifier");//GenerationQualifier
    
	/**
	 * The four 0.9.2342.19200300 identifiers and pseudonymOID are registered under their display
	 * names. dmdNameOID is left out, and postalAddress is registered as "postalAddress", without
	 * the prefix in its display name.
	 */
	public static final ASN1ObjectIdentifier uidOID = new ASN1ObjectIdentifier("0.9.2342.19200300.100.1.1","uid");
	public static final ASN1ObjectIdentifier mailOID = new ASN1ObjectIdentifier("0.9.2342.19200300.100.1.3","mail");
	public static final ASN1ObjectIdentifier domainComponentOID = new ASN1ObjectIdentifier("0.9.2342.19200300.100.1.25","domainComponent");
	public static final ASN1ObjectIdentifier dNSRecordOID = new ASN1ObjectIdentifier("0.9.2342.19200300.100.1.26","dNSRecord");
	public static final ASN1ObjectIdentifier rfc822MailboxOID = new ASN1ObjectIdentifier("0.9.2342.19200300.1.3","rfc822Mailbox");
	public static final ASN1ObjectIdentifier pseudonymOID = new ASN1ObjectIdentifier("2.5.4.65","pseudonym");//Pseudonym
	public static final ASN1ObjectIdentifier dmdNameOID = new ASN1ObjectIdentifier("2.5.4.54","dmdName");//dmdName
	public static final ASN1ObjectIdentifier postalAddress = new ASN1ObjectIdentifier("2.5.4.16","id-postalAddress");
    	
        /**
         * None of the four identifiers declared from here down is registered in the lookup table.
         */
        public static final ASN1ObjectIdentifier oid_id_qcs_pkixQCSyntax_v1 
        	= new ASN1ObjectIdentifier("1.3.6.1.5.5.7.11.1","id-qcs-pkixQCSynatax-v1") ;
        
		public static final ASN1ObjectIdentifier oid_id_etsi_qcs_QcCompliance 
		= new ASN1ObjectIdentifier("0.4.0.1862.1.1","id-etsi-qcs-QcCompliance");
		public static final ASN1ObjectIdentifier oid_id_etsi_qcs_QcLimitValue 
		= new ASN1ObjectIdentifier("0.4.0.1862.1.2","oid-id-etsi-qcs-QcLimitValue");
		public static final ASN1ObjectIdentifier oid_id_etsi_qcs_QcRetentionPeriod 
		=  new ASN1ObjectIdentifier("0.4.0.1862.1.3","oid_id_etsi_qcs_QcRetentionPeriod");
		
        public static final ASN1ObjectIdentifier oid_id_gov_subjectSignatureType 
			= new ASN1ObjectIdentifier("1.2.616.1.101.3.1.1.2","oid_id_gov_subjectSignatureType");

    
//    PKCS-12-oids

	    public static final ASN1ObjectIdentifier pkcs_12 = new ASN1ObjectIdentifier("1.2.840.113549.1.12","pkcs_12");
	    /**
	     * pkcs_12 is the first pair the constructor adds. pkcs_12PbeIds and the six PBE
	     * identifiers below are registered too, each under its display name.
	     */
	    public static final ASN1ObjectIdentifier pkcs_12PbeIds = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1","pkcs_12PbeIds");
	    public static final ASN1ObjectIdentifier pbeWithSHA1And128BitRC4 = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.1","pbeWithSHA1And128BitRC4");
	    public static final ASN1ObjectIdentifier pbeWithSHA1And40BitRC4 = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.2","pbeWithSHA1And40BitRC4");
	    public static final ASN1ObjectIdentifier pbeWithSHA1And3_KeyTripleDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.3","pbeWithSHA1And3-KeyTripleDES-CBC");
	    public static final ASN1ObjectIdentifier pbeWithSHA1And2_KeyTripleDES_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.4","pbeWithSHA1And2-KeyTripleDES-CBC");
	    public static final ASN1ObjectIdentifier pbeWithSHA1And128BitRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.5","pbeWithSHA1And128BitRC2-CBC");
	    /**
	     * getOID compares names with case-sensitive String.equals, so this entry is found only by
	     * "pbewithSHA1And40BitRC2-CBC", with a lower-case "w", and not by the capitalised spelling
	     * the other five use.
	     */
	    public static final ASN1ObjectIdentifier pbeWithSHA1And40BitRC2_CBC = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.6","pbewithSHA1And40BitRC2-CBC");
    	/**
    	 * pkcs_12Version1, pkcs_12BagIds and the six bag identifiers are not registered.
    	 * pkcs_8ShroudedKeyBag and pkcs8ShroudedKeyBag hold the same dotted string and display
    	 * name.
    	 */
    	public static final ASN1ObjectIdentifier pkcs_12Version1 = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10","pkcs_12Version1");
	    public static final ASN1ObjectIdentifier pkcs_12BagIds = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1","pkcs_12BagIds");
	    public static final ASN1ObjectIdentifier keyBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.1","keyBag");
	    public static final ASN1ObjectIdentifier pkcs_8ShroudedKeyBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.2","pkcs_8ShroudedBag");
	    public static final ASN1ObjectIdentifier pkcs8ShroudedKeyBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.2","pkcs_8ShroudedBag");
	    public static final ASN1ObjectIdentifier certBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.3","certBag");
	    public static final ASN1ObjectIdentifier crlBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.4","crlBag");
	    public static final ASN1ObjectIdentifier secretBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.5","secretBag");
	    public static final ASN1ObjectIdentifier safeContentsBag = new ASN1ObjectIdentifier("1.2.840.113549.1.12.10.1.6","safeContentsBag");
	    /**
	     * certTypes, x509Certificate, sdsiCertificate, crlTypes and x509Crl are all registered
	     * under their display names.
	     */
	    public static final ASN1ObjectIdentifier certTypes = new ASN1ObjectIdentifier("1.2.840.113549.1.9.22","certTypes");
	    public static final ASN1ObjectIdentifier x509Certificate = new ASN1ObjectIdentifier("1.2.840.113549.1.9.22.1","x509Certificate");
	    public static final ASN1ObjectIdentifier sdsiCertificate = new ASN1ObjectIdentifier("1.2.840.113549.1.9.22.2","sdsiCertificate");
	    public static final ASN1ObjectIdentifier crlTypes = new ASN1ObjectIdentifier("1.2.840.113549.1.9.23","crlTypes");
	    public static final ASN1ObjectIdentifier x509Crl = new ASN1ObjectIdentifier("1.2.840.113549.1.9.23.1","x509Crl");
    
    /**
     * All seven identifiers under 1.3.6.1.5.5.7.48.1 are registered under display names that match
     * their field names.
     */
    public static final ASN1ObjectIdentifier id_pkix_ocsp_basic = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1","id_pkix_ocsp_basic");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_nonce = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2","id_pkix_ocsp_nonce");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_crl = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3","id_pkix_ocsp_crl");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_response = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4","id_pkix_ocsp_response");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_nocheck = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5","id_pkix_ocsp_nocheck");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_archive_cutoff = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6","id_pkix_ocsp_archive_cutoff");
	public static final ASN1ObjectIdentifier id_pkix_ocsp_service_locator = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.7","id_pkix_ocsp_service_locator");

	/**
	 * Not registered.
	 */
	public static final ASN1ObjectIdentifier id_set_HashedRootKey = new ASN1ObjectIdentifier("2.23.42.7.0","hashed_root_key");



	// CCITT OIDs
	public static final ASN1ObjectIdentifier id_veriSign = new ASN1ObjectIdentifier("2.16.840.1.113733","id-veriSign");
	/**
	 * The identifiers under 2.16.840.1.113733, from the top arc down to id_version, are registered
	 * under hyphenated display names such as "id-messageType". The underscore field names
	 * therefore find nothing through getOIDFromString. "id-extensionReq" resolves to a
	 * 2.16.840.1.113733 identifier, distinct from extensionReq.
	 */
	public static final ASN1ObjectIdentifier id_pki = new ASN1ObjectIdentifier("2.16.840.1.113733.1","id-pki");
	public static final ASN1ObjectIdentifier id_attributes = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9","id-attributes");
	public static final ASN1ObjectIdentifier id_messageType = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.2","id-messageType");
	public static final ASN1ObjectIdentifier id_pkiStatus = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.3","id-pkiStatus");
	public static final ASN1ObjectIdentifier id_failInfo = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.4","id-failInfo");
	public static final ASN1ObjectIdentifier id_senderNonce = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.5","id-senderNonce");
	public static final ASN1ObjectIdentifier id_recipientNonce = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.6","id-recipientNonce");
	public static final ASN1ObjectIdentifier id_transId = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.7","id-transId");
	public static final ASN1ObjectIdentifier id_extensionReq = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.8","id-extensionReq");
	public static final ASN1ObjectIdentifier id_version = new ASN1ObjectIdentifier("2.16.840.1.113733.1.9.9","id-version");



	/**
	 * msgIDHashPin and defaultXMLPolicyOID are registered. The two 1.2.372.980001.8.2 identifiers
	 * below them are not.
	 */
	public static final ASN1ObjectIdentifier msgIDHashPin = new ASN1ObjectIdentifier("1.2.372.980001.6.1.1","msgIDHashPin");
	public static final ASN1ObjectIdentifier defaultXMLPolicyOID = new ASN1ObjectIdentifier("1.2.372.980001.8.2.345","defaultXMLPolicyOID");

	public static final ASN1ObjectIdentifier pkiPlusConfigurationIdentifiers = new ASN1ObjectIdentifier("1.2.372.980001.8.2","pkiPlusConfigurationIdentifiers");
	public static final ASN1ObjectIdentifier pkiPlusConfigurationKeyExpiryWarning = new ASN1ObjectIdentifier("1.2.372.980001.8.2.1","pkiPlusConfigurationKeyExpiryWarning");

//	AES-OIDs 
    public static final ASN1ObjectIdentifier id_aes128_ECB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.1","id-aes128-ECB");
    /**
     * Only id_aes128_CBC is registered, and under "Rijndael/CBC/PKCS5Padding", so
     * getOIDFromString("AES/CBC/PKCS5Padding") returns null. The other eleven AES identifiers have
     * no table entry.
     */
    public static final ASN1ObjectIdentifier id_aes128_CBC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.2","id-aes128-CBC");
    public static final ASN1ObjectIdentifier id_aes128_OFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.3","id-aes128-OFB");
    public static final ASN1ObjectIdentifier id_aes128_CFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.4","id-aes128-CFB");
    public static final ASN1ObjectIdentifier id_aes192_ECB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.21","id-aes192-ECB");
    public static final ASN1ObjectIdentifier id_aes192_CBC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.22","id-aes192-CBC");
    public static final ASN1ObjectIdentifier id_aes192_OFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.23","id-aes192-OFB");
    public static final ASN1ObjectIdentifier id_aes192_CFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.24","id-aes192-CFB");
    public static final ASN1ObjectIdentifier id_aes256_ECB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.41","id-aes256-ECB");
    public static final ASN1ObjectIdentifier id_aes256_CBC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.42","id-aes256-CBC");
    public static final ASN1ObjectIdentifier id_aes256_OFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.43","id-aes256-OFB");
    public static final ASN1ObjectIdentifier id_aes256_CFB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.44","id-aes256-CFB");

     //IDEA-OIDs
  	public static final ASN1ObjectIdentifier id_IDEA_CBC = new ASN1ObjectIdentifier("1.3.6.1.4.1.188.7.1.2","id-IDEA-CBC");

    //BLOWFISH-OIDs
    	public static final ASN1ObjectIdentifier id_BLOWFISH_ECB = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029.1.1","id-BLOWFISH-ECB");
    	/**
    	 * All four Blowfish mode identifiers are registered under transformation-style names such
    	 * as "Blowfish/OFB/PKCS5Padding". id_IDEA_CBC above is not registered.
    	 */
    	public static final ASN1ObjectIdentifier id_BLOWFISH_CBC = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029.1.2","id-BLOWFISH-CBC");
    	public static final ASN1ObjectIdentifier id_BLOWFISH_CFB = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029.1.3","id-BLOWFISH-CFB");
    	public static final ASN1ObjectIdentifier id_BLOWFISH_OFB = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029.1.4","id-BLOWFISH-OFB");
	
	/**
	 * ripemd160 is registered as "RIPEMD160" and rsaSignatureWithripemd160 as "RIPEMD160withRSA".
	 * hashOIDFromSignatureOID maps both to ripemd160.
	 */
	public static final ASN1ObjectIdentifier ripemd160			 	 = new ASN1ObjectIdentifier("1.3.36.3.2.1","ripemd160");
	public static final ASN1ObjectIdentifier rsaSignatureWithripemd160			 	 = new ASN1ObjectIdentifier("1.3.36.3.3.1.2","rsaSignatureWithripemd160");

	/**
	 * Not registered.
	 */
	public static final ASN1ObjectIdentifier pkcs12_LOCAL_MACHINE_KEYSET  = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.17.2","pkcs12_LOCAL_MACHINE_KEYSET");

	
	/**
	 * Holds the registered identifiers in registration order, and element i pairs with element i
	 * of names. Both Vectors start with room for 20 elements and grow by 10. Only addOID2 adds to
	 * them, so each lookup scans in the order of the constructor's calls.
	 */
	private Vector identifiers = new Vector(20,10);
	/**
	 * Holds the lookup name for the identifier at the same index. Unlike identifiers, the same
	 * name may occur at several indexes.
	 */
	private Vector names = new Vector(20,10);
	
	/**
	 * Shared table used by the static lookup methods. Its null initializer runs before the static
	 * block below because of textual order. The block must therefore stay after this declaration,
	 * or its assignment would be reset to null.
	 */
	private static OIDs instance = null;
	
	static {
		// Builds the shared table once, after every constant above has been created. An OIDs built
		// anywhere else is a separate table that the static methods never consult.
		instance = new OIDs();
	}

	/**
	 * Builds a fresh, independent lookup table. Each pair is registered in order, so the order of
	 * these calls matters in two ways. First, getOID scans from the start, so when several
	 * identifiers share a name, the earliest one wins. For example, "RSA/ECB/PKCS1Padding"
	 * resolves to rsaEncryption, not rsa. "DESede" resolves to des_3ECBPad, and
	 * "DES/CBC/PKCS5Padding" resolves to desCBCPad. "SHA1withRSA" resolves to
	 * sha_1WithRSAEncryption, "DSA" to dsa, and "SHA1withDSA" to dsasha1. "basicConstraints"
	 * resolves to basicConstraintsOld0. Second, every call shares one try block. A throw from
	 * any addOID2 skips all later registrations, leaving the table
	 * partly filled.
	 */
	public OIDs() {
		try {
//		add standard programmatic names
                addOID2(pkcs_12,"pkcs_12");
			addOID2(md2,"MD2");
		addOID2(md5,"MD5");
		addOID2(sha1,"SHA1");
                addOID2(sha256, "SHA256");
                addOID2(sha384, "SHA384");
                addOID2(sha512, "SHA512");
                addOID2(sha224, "SHA224");
                addOID2(ripemd160,"RIPEMD160");
		// Cipher and signature entries use JCA-style transformation and signature names, such as
		// "RC2/CBC/PKCS5Padding" or "SHA1withRSA", rather than the display names stored in the
		// constants.
		addOID2(rsaEncryption,"RSA/ECB/PKCS1Padding");
                // rsa gets its own entry, so getStringFromOID(rsa) returns "RSA/ECB/PKCS1Padding".
                // That name, however, leads back to rsaEncryption, which is registered first.
                addOID2(rsa,"RSA/ECB/PKCS1Padding");
                addOID2(rsaEncryptionOAEP,"RSA/null/OAEP");
		addOID2(rc4,"RC4");
		addOID2(rc2ECB,"RC2");
		addOID2(rc2CBC,"RC2/CBC/PKCS5Padding");	
		// des_3ECBPad is registered before DES3_EDE3_CBC_x942, so "DESede" maps back to
		// des_3ECBPad.
		addOID2(des_3ECBPad,"DESede");
		addOID2(desECBPad,"DES");
		addOID2(desCBCPad,"DES/CBC/PKCS5Padding");
		// getStringFromOID(desCBC) still yields "DES/CBC/PKCS5Padding", even though a forward
		// lookup of that name stops at desCBCPad.
		addOID2(desCBC,"DES/CBC/PKCS5Padding");
		addOID2(DES_EDE3_CBC,"DESede/CBC/PKCS5Padding");
                addOID2(DES3_EDE3_CBC_x942,"DESede");
		addOID2(pbeWithMD5AndDES_CBC,"PBE");
		addOID2(md2WithRSAEncryption,"MD2withRSA");
		addOID2(md5WithRSAEncryption,"MD5withRSA");
		addOID2(sha_1WithRSAEncryption,"SHA1withRSA");
                // This entry works by identifier only. getStringFromOID(shaWithRSASignature) gives
                // "SHA1withRSA", but that name resolves to the entry just above.
                addOID2(shaWithRSASignature,"SHA1withRSA");
                addOID2(sha256WithRSAEncryption, "SHA256withRSA");
                addOID2(sha384WithRSAEncryption, "SHA384withRSA");
                addOID2(sha512WithRSAEncryption, "SHA512withRSA");
                addOID2(sha224WithRSAEncryption, "SHA224withRSA");
                addOID2(rsaSignatureWithripemd160,"RIPEMD160withRSA");
		addOID2(dsa,"DSA");
		// The second "DSA" entry and the second "SHA1withDSA" entry each work in one direction
		// only. Their identifiers map to those names, but a lookup by name stops at the first
		// registration of that name.
		addOID2(dsaANSI,"DSA");
		addOID2(dsasha1,"SHA1withDSA");
		addOID2(dsaWithSha1,"SHA1withDSA");
		addOID2(nullWithRSASignature,"NoDigestwithX509RSA");
		addOID2(nullWithDSASignature,"NullwithDSA");	
		addOID2(dhKeyAgreement,"DH");
		addOID2(dhPublicNumber,"X942DH");
                // Only hmacSha1 is registered for its dotted string; hmacFips198 is left out.
                addOID2(hmacSha1,"HmacSHA1");
                
		addOID2(data,"data");
		addOID2(signedData,"signedData");			 		
		addOID2(envelopedData,"envelopedData");	
		addOID2(signedAndEnvelopedData,"signedAndEnvelopedData");	
		addOID2(digestedData,"digestedData");	
		addOID2(encryptedData,"encryptedData");	

		
		addOID2(baltimore,"baltimore");
		addOID2(baltimore_alg,"baltimore_alg");
			addOID2(baltimore_hash,"baltimore_hash");
			addOID2(baltimore_enc,"baltimore_enc");
			addOID2(baltimore_sign,"baltimore_sign");
			addOID2(baltimore_miscalg,"baltimore_miscalg");
			addOID2(baltimore_format_oaepsha1,"baltimore_format_oaepsha1");
			addOID2(baltimore_m_of_n_shamir,"baltimore_m_of_n_shamir");
		addOID2(baltimore_attr,"baltimore_attr");
			addOID2(baltimore_resp,"baltimore_resp");
			addOID2(baltimore_crypto_provider,"baltimore_crypto_provider");
		addOID2(baltimore_ext,"baltimore_ext");
			addOID2(baltimore_entity,"baltimore_entity");
			addOID2(baltimore_ext_int,"baltimore_ext_int");
			addOID2(baltimore_polid,"baltimore_polid");
			addOID2(baltimore_ocdp_oref,"baltimore_ocdp_oref");
			addOID2(baltimore_ocsp_ref, "baltimore_ocsp_ref") ;
			addOID2(baltimore_ext_ext,"baltimore_ext_ext");
		addOID2(baltimore_policy,"baltimore_policy");
			addOID2(baltimore_pol_auto,"baltimore_pol_auto");
			addOID2(baltimore_pol_ext,"baltimore_pol_ext");
		addOID2(baltimore_oc,"baltimore_oc");
			addOID2(baltimoreSMTPEntity,"baltimoreSMTPEntity");			
		addOID2(baltimore_pkix,"baltimore_pkix");
			addOID2(baltimore_pkix_mtv,"baltimore_pkix_mtv");
						

		addOID2(authorityKeyIdentifierOld, "authorityKeyIdentifier");
		addOID2(subjectDirectoryAttributes, "subjectDirectoryAttributes");
		addOID2(basicConstraintsOld0, "basicConstraints");
		addOID2(basicConstraintsOld1, "basicConstraints");
		addOID2(subjectKeyIdentifier, "subjectKeyIdentifier");
		addOID2(keyUsage, "keyUsage");
			addOID2(privateKeyUsagePeriod, "privateKeyUsagePeriod");
		addOID2(subjectAltName, "subjectAltName");
		addOID2(issuerAltName, "issuerAltName");
		addOID2(basicConstraints, "basicConstraints");
		addOID2(cRLNumber, "cRLNumber");
		addOID2(reasonCode, "reasonCode");
		addOID2(cRLDistributionPointsOld, "cRLDistributionPoints");
		addOID2(deltaCRLIndicator, "deltaCRLIndicator");
		addOID2(issuingDistributionPoint, "issuingDistributionPoint");
		addOID2(nameConstraints, "nameConstraints");
		addOID2(cRLDistributionPoints, "cRLDistributionPoints");
		addOID2(certificatePolicies, "certificatePolicies");
		addOID2(policyMappings, "policyMappings");
		addOID2(authorityKeyIdentifier, "authorityKeyIdentifier");
		addOID2(extKeyUsage, "extKeyUsage");	
		addOID2(clearanceAttribute, "clearanceAttribute");
			addOID2(permanentIdentifier, "permanentIdentfier");
		
		addOID2(netscapeCertExtension, "netscapeCertExtension");
			addOID2(netscapeCertType, "netscapeCertType");
			addOID2(netscapeBaseUrl, "netscapeBaseUrl");
			addOID2(netscapeRevocationUrl, "netscapeRevocationUrl");
			addOID2(netscapeCaRevocationUrl, "netscapeCaRevocationUrl");
			addOID2(netscapeCertRenewalUrl, "netscapeCertRenewalUrl");
			addOID2(netscapeCaPolicyUrl, "netscapeCaPolicyUrl");
			addOID2(netscapeSslServerName, "netscapeSslServerName");
			addOID2(netscapeComment, "netscapeComment");
		
		
		// class DN OIDs
		 addOID2(commonNameOID, "commonName");
		 // No name in this block repeats anywhere else in the table. Their order therefore matters
		 // only for which later pairs a failing registration would skip.
		 addOID2(surnameOID, "surname");
		 addOID2(serialNumberOID, "serialNumber");
		 addOID2(countryOID, "country");
		 addOID2(localityOID, "locality");
		 addOID2(stateOrProvinceOID, "stateOrProvince");
		 addOID2(streetAddressOID, "streetAddress");
		 addOID2(organizationOID, "organization");
		 addOID2(organizationalUnitOID, "organizationalUnit");
		 addOID2(titleOID, "title");
		 addOID2(descriptionOID, "description");
		 addOID2(businessCategoryOID, "businessCategory");
		 addOID2(postalCodeOID, "postalCode");
		 addOID2(postalAddress, "postalAddress");
		 addOID2(telephoneNumberOID, "telephoneNumber");
		 addOID2(faxTelephoneNumberOID, "faxTelephoneNumber");
		 addOID2(givenNameOID, "givenName");
		 addOID2(initialsOID, "initials");
		 addOID2(x500uidOID, "x500uid");
		 addOID2(dnQualifierOID, "dnQualifier");
		 addOID2(generationQualifierOID, "generationQualifier");
		 addOID2(uidOID, "uid");
		 addOID2(mailOID, "mail");
		 addOID2(domainComponentOID, "domainComponent");
		 addOID2(dNSRecordOID, "dNSRecord");
		 addOID2(rfc822MailboxOID, "rfc822Mailbox");
		 addOID2(pseudonymOID, "pseudonym");
		
		
			addOID2(pkcs_12PbeIds, "pkcs_12PbeIds");
			addOID2(pbeWithSHA1And128BitRC4, "pbeWithSHA1And128BitRC4");
			addOID2(pbeWithSHA1And40BitRC4, "pbeWithSHA1And40BitRC4");
			addOID2(pbeWithSHA1And3_KeyTripleDES_CBC, "pbeWithSHA1And3-KeyTripleDES-CBC");
			addOID2(pbeWithSHA1And2_KeyTripleDES_CBC, "pbeWithSHA1And2-KeyTripleDES-CBC");
			addOID2(pbeWithSHA1And128BitRC2_CBC, "pbeWithSHA1And128BitRC2-CBC");
			addOID2(pbeWithSHA1And40BitRC2_CBC, "pbewithSHA1And40BitRC2-CBC");
		
			addOID2(certTypes, "certTypes");
				addOID2(x509Certificate, "x509Certificate");
				addOID2(sdsiCertificate, "sdsiCertificate");
			addOID2(crlTypes, "crlTypes");
				addOID2(x509Crl, "x509Crl");
			addOID2(id_pkix_ocsp_basic, "id_pkix_ocsp_basic");	
			addOID2(id_pkix_ocsp_nonce, "id_pkix_ocsp_nonce");
			addOID2(id_pkix_ocsp_crl, "id_pkix_ocsp_crl");
			addOID2(id_pkix_ocsp_response, "id_pkix_ocsp_response");
			addOID2(id_pkix_ocsp_nocheck, "id_pkix_ocsp_nocheck");
			addOID2(id_pkix_ocsp_archive_cutoff, "id_pkix_ocsp_archive_cutoff");
			addOID2(id_pkix_ocsp_service_locator,"id_pkix_ocsp_service_locator");
			addOID2(id_veriSign, "id-veriSign");
			addOID2(id_pki, "id-pki");
			addOID2(id_attributes, "id-attributes");
			addOID2(id_messageType, "id-messageType");
			addOID2(id_pkiStatus, "id-pkiStatus");
			addOID2(id_failInfo, "id-failInfo");
			addOID2(id_senderNonce, "id-senderNonce");
			addOID2(id_recipientNonce, "id-recipientNonce");
			addOID2(id_transId, "id-transId");
			addOID2(id_extensionReq, "id-extensionReq");
			addOID2(id_version, "id-version");
			
		
		
		// This is registered under "imsgIDHashPin", not its display name, so
		// getOIDFromString("msgIDHashPin") returns null.
		addOID2(msgIDHashPin,"imsgIDHashPin");
		addOID2(defaultXMLPolicyOID,"defaultXMLPolicyOID"); 
		
		addOID2(id_aes128_CBC,"Rijndael/CBC/PKCS5Padding");		
		addOID2(id_BLOWFISH_CBC,"Blowfish/CBC/PKCS5Padding");
		addOID2(id_BLOWFISH_ECB,"Blowfish/ECB/PKCS5Padding");
		addOID2(id_BLOWFISH_OFB,"Blowfish/OFB/PKCS5Padding");
		addOID2(id_BLOWFISH_CFB,"Blowfish/CFB/PKCS5Padding");	
		}
		catch (Exception e) {
			// Any exception, including OIDException from a repeated identifier, is only printed to
			// standard output. The constructor then returns normally, so the static block still
			// sets instance, and lookups return null for every pair not yet added.
			System.out.println("OIDException:: "+e.getMessage());
		}
				
		
	}
	
	/**
	 * Appends one pair, but first throws OIDException if findName already matches the identifier;
	 * the constructor's single catch turns that throw into the end of registration. The identifier
	 * and the name go to the same index in identifiers and names, which keeps both Vectors the
	 * same length so getOID and getString can cross over by index. Names may repeat; identifiers
	 * may not.
	 */
	private void addOID2(ASN1ObjectIdentifier id,String name) throws OIDException
	{
		if ( findName(id) != null)
			throw new OIDException("OIDs::addOID() - ASN1 Key '"+id.toString()+"' already exists.");
		// The table keeps what id.clone() returns, which need not be the same object as the public
		// constant. getOID hands back that stored element, so callers should compare its result
		// with equals rather than ==.
		identifiers.addElement(id.clone());
		names.addElement(new String(name));
	}
	
	/**
	 * Builds a child identifier by joining the text of base_id, a dot and additional_id, then
	 * passing the joined string to the one-argument ASN1ObjectIdentifier constructor. The result
	 * is not added to the table, so getStringFromOID returns null for it unless an equal
	 * identifier was registered.
	 */
	public static ASN1ObjectIdentifier appendOID(String  additional_id,ASN1ObjectIdentifier  base_id) throws ASN1Exception
	{		
		if (instance==null)
			new OIDs();
		
		// For example, if base_id's toString() yields "1.2.840.113549.1" and additional_id is
		// "12", the string passed on is "1.2.840.113549.1.12".
		String ida = base_id.toString();
		ida = new String(ida+"."+additional_id);
		return new ASN1ObjectIdentifier(ida);
	}
	

	
	/**
	 * Returns the name stored at the index of the first identifier equal to key, or null when none
	 * matches. addOID2 treats a non-null result as a duplicate and refuses the pair.
	 */
	private Object findName(Object  key)
	{
		int size = identifiers.size();
		for (int i = 0; i < size; i++) 
		{
			Object obj = identifiers.elementAt(i);
			// A key that is not an ASN1ObjectIdentifier, null included, never passes this test, so
			// such a call always falls through to null.
			if ( (obj instanceof ASN1ObjectIdentifier) && (key instanceof ASN1ObjectIdentifier) )
			{
				if ( ((ASN1ObjectIdentifier)obj).equals((ASN1ObjectIdentifier)key) )
					return names.elementAt(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Scans names from index 0 and returns the identifier at the first index whose name equals the
	 * argument. A name registered twice therefore only ever returns its earlier registration. An
	 * unregistered name gives null after a full linear scan.
	 */
	public ASN1ObjectIdentifier getOID(String  name)
	{
		int size = names.size();
		for(int i = 0; i < size; i++)
		{
			Object obj = names.elementAt(i);	

			if ( (obj instanceof String) )
			{
				// String.equals is case-sensitive and returns false for a null argument. So
				// getOID(null) and getOID("sha1") both return null, while getOID("SHA1") returns
				// the stored sha1 identifier.
				if ( ((String)obj).equals(name) )
					return (ASN1ObjectIdentifier) identifiers.elementAt(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Forwards to getOID on the shared instance that the static initializer builds.
	 */
	public static ASN1ObjectIdentifier getOIDFromString(String name)
	{
		if (instance==null)
			new OIDs();
			
		return instance.getOID(name);
	}
	
	/**
	 * Scans identifiers for the first entry equal to id and returns the name at the same index, or
	 * null when id was never registered. This method and getOID are not inverses. getString(rsa)
	 * gives "RSA/ECB/PKCS1Padding", while getOID of that name gives the stored rsaEncryption
	 * entry.
	 */
	public String getString(ASN1ObjectIdentifier id)
	{
		int size = identifiers.size();
		for(int i = 0; i < size; i++)
		{
			Object obj = identifiers.elementAt(i);	

			if ( (obj instanceof ASN1ObjectIdentifier) )
			{
				if ( ((ASN1ObjectIdentifier)obj).equals(id) )
					return (String) names.elementAt(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Forwards to getString on the shared instance; for example, getStringFromOID(commonNameOID)
	 * returns "commonName".
	 */
	public static String getStringFromOID(ASN1ObjectIdentifier id)
	{
		if (instance==null)
			new OIDs();
			
		return instance.getString(id);
	}

    /**
     * Maps a signature identifier, or a bare digest identifier, to the digest constant it uses. It
     * tests equals against fixed lists in this order: md5, then sha1, md2, ripemd160, sha256,
     * sha384, sha512 and sha224. For example, dsasha1 and shaWithRSASignature both give sha1, and
     * sha512WithRSAEncryption gives sha512. Identifiers with no digest, such as rsaEncryption,
     * dsa, ecdsa or nullWithRSASignature, fall through to an ASN1Exception that quotes the input's
     * text. The lookup table is not used here.
     */
    public static ASN1ObjectIdentifier hashOIDFromSignatureOID(ASN1ObjectIdentifier rsaOID)
        throws ASN1Exception
    {
        // Every branch below either assigns a constant or throws, so this method never returns
        // null.
        ASN1ObjectIdentifier hashOID = null;
        // Each test also accepts the digest itself, so passing md5 in gives md5 out.
        if(md5WithRSAEncryption.equals(rsaOID) || md5.equals(rsaOID))
            hashOID = md5;
        else
        if(sha_1WithRSAEncryption.equals(rsaOID) || 
           dsaWithSha1.equals(rsaOID) || 
           shaWithRSASignature.equals(rsaOID) || 
           dsaCommonWithSHA.equals(rsaOID) || 
           dsasha1.equals(rsaOID) || 
           baltimore_format_oaepsha1.equals(rsaOID) || sha1.equals(rsaOID))	
        	hashOID = sha1;
        else
        if(md2WithRSAEncryption.equals(rsaOID) || md2.equals(rsaOID))
            hashOID = md2;
        else
        if(rsaSignatureWithripemd160.equals(rsaOID) || ripemd160.equals(rsaOID))
        	hashOID = ripemd160;
        else
        if(sha256.equals(rsaOID) || sha256WithRSAEncryption.equals(rsaOID))
         	hashOID = sha256;
        else
         if(sha384.equals(rsaOID) || sha384WithRSAEncryption.equals(rsaOID))
        	hashOID = sha384;
        else
        if(sha512.equals(rsaOID) || sha512WithRSAEncryption.equals(rsaOID))
            hashOID = sha512;
         else
            if(sha224.equals(rsaOID) || sha224WithRSAEncryption.equals(rsaOID))
                hashOID = sha224;
            else
        	throw new ASN1Exception("OIDs::hashOIDFromSignatureOID() - Unknown Signature OID " + rsaOID.toString());
        return hashOID;
    }
	/**
	 * Reports whether the shared instance has been set. The static block assigns it during class
	 * initialization, which Java finishes before a static method of the class is first run from
	 * outside.
	 */
	public static boolean initialised() {
		return instance != null ? true : false;
	}
	/**
	 * Returns true only for md5, md2 and sha1; sha256 and ripemd160, for example, give false. alg
	 * must not be null, because alg.equals is called on it and would throw NullPointerException.
	 */
	public static boolean isDigestAlgorithm(ASN1ObjectIdentifier alg) {
		return (alg.equals(md5) || alg.equals(md2)|| alg.equals(sha1)) ? true : false;
	}
}
