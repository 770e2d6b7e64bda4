package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.content.Content;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 A SignerInfo object is used to specify Signer credentials. This allows the SignedData object 
 to perform the actual signing. A final, signed SignerInfo is used by the a SignedData object
 to store signed data.
 <p>
 The signer information is defined below in ASN1:
 <pre>
 SignerInfo ::= SEQUENCE {
   version Version,
   issuerAndSerialNumber IssuerAndSerialNumber,
   digestAlgorithm DigestAlgorithmIdentifier,
   authenticatedAttributes IMPLICIT [0] Attributes OPTIONAL,
   digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
   encryptedDigest EncryptedDigest,
   unauthenticatedAttributes IMPLICIT [1] Attributes OPTIONAL
   }
 <br>      
 EncryptedDigest ::= OCTET STRING
 <br>	
 DigestAlgorithmIdentifier ::= AlgorithmIdentifier
 <br>
 DigestEncyrptionAlgorithmIdentifier ::= AlgorithmIdentifier
 <br>
 Attributes ::= SET OF Attribute
 </pre>
 */
public class SignerInfo implements com.elvinex.jcrypto.asn1.ASN1Interface {
	private int version;  //version number

    //the issuer and serial number of the certificate
	private IssuerAndSerialNumber issuerAndSerialNumber;  
    
	//The digest algorithm to use for the message digest
    private AlgorithmIdentifier digestAlgorithm;  
	
    //An optional set of attributes that are signed/authenticated
    private Attributes authenticatedAttributes;  

	//the digest encryption algorithm  (usually signing algorithm)
	private AlgorithmIdentifier digestEncryptionAlgorithm;  
    
	//the encrypted digest (signature value)
    private byte[] encryptedDigest; 

	private byte[] digestInfo;     //The digest information
	private Content content;  //the content
    private ASN1Sequence originalSequence;  //the originla sequence if read in  
    private Attributes unauthenticatedAttributes;  //An optional set of unauthenticated attributes

    private java.security.MessageDigest messageDigest; //the message digest to accumulate content digest value


	private static Class dsaParameterSpecClass;

	/**
	* Instantiates a new SignerInfo object.
	*
	*/	

    public SignerInfo() {
	version = 1;
	// These defaults are SHA-1 and RSA. A certificate constructor later replaces the encryption
	// algorithm with the one from the key.
	digestAlgorithm = AlgorithmIdentifier.sha1;   //SHA1 is the default
	authenticatedAttributes = null;
	digestEncryptionAlgorithm = AlgorithmIdentifier.rsaEncryption;
	encryptedDigest = null;
	digestInfo = null;
	unauthenticatedAttributes = null;
    }

	/**
	* Instantiates a new SignerInfo object from an ASN1Object.
	*
	* @param asn1ObjSrc ASN1Object The ASN1Object source used to create the new object
	*
	*/

    public SignerInfo(ASN1Object asn1ObjSrc) throws ASN1Exception {
		this();
		fromASN1Object(asn1ObjSrc);
    }

	/**
	* Instantiates a new SignerInfo object from an JCRYPTO_X509Certificate.
	*
	* @param cert JCRYPTO_X509Certificate The JCRYPTO_X509Certificate that contains the Signer Data
	*
	*/

    public SignerInfo(JCRYPTO_X509Certificate cert)
    {
		this();
		setIssuerAndSerialNumber(cert);
		setDigestEncryptionAlgorithm(cert);
    }


	/**
	* Adds an authenticated attribute. The ASN1Object must
	* either be a single component (such as a ASN1Integer)
	* or another container object (such as an ASN1SetOf)
	*
	* @param oid ASN1ObjectIdentifier The ASN1ObjectIdentifier that represents the Authenticated Attribute.
	* @param obj ASN1Object The ASN1Object that represents the value of the attribute
	* @exception ASN1Exception Thrown if there was an error in adding the attribute.
	*/ 		
    public void addAuthenticatedAttribute(ASN1ObjectIdentifier oid, ASN1Object obj) throws ASN1Exception 
    {
		// The attribute set is created only on the first addition, so null still means the
		// optional field is absent.
		if (authenticatedAttributes == null) 
			authenticatedAttributes = new Attributes();

		authenticatedAttributes.addAttribute(oid, obj);
    }

	/**
	* Sets the authenticated attributes of this SignerInfo, replacing any
	* existing ones. Attributes are used to enhance proper handling of a
	* message once it has been received. 
	* Attributes could include:
	* <li>the time this message was signed</li>
	* <li>an e-mail address</li>
	*
	* @param attributes Attributes The attributes to set on the SignerInfo object.
	*/ 		
    public void addAuthenticatedAttribute(Attributes attributes) {
		// This replaces the whole set, including any signing time or email already added.
		authenticatedAttributes = attributes;
    }

	/**
	* Parses this object from an ASN1Object.
	*
	* @param asn1ObjSrc ASN1Object The source asn1Object
	* @exception ASN1Exception Thrown if there was an error during parsing.
	*/ 		

    public void fromASN1Object(ASN1Object asn1ObjSrc) throws ASN1Exception {
		try {
			// The parsed sequence is kept so that toASN1Object returns exactly the bytes that were
			// read. Later setter calls therefore do not change the encoding of a parsed
			// SignerInfo.
			originalSequence = (ASN1Sequence)asn1ObjSrc;

			int numComponents = originalSequence.getNumberOfComponents();
			version = ((ASN1Integer)originalSequence.getComponent(0)).getIntValue();
			issuerAndSerialNumber = new IssuerAndSerialNumber(originalSequence.getComponent(1));
			digestAlgorithm = new AlgorithmIdentifier(originalSequence.getComponent(2));

			//the remaining fields are read from the end backwards
			ASN1Object component = originalSequence.getComponent(--numComponents);

			// Context tag value 1 marks the unauthenticated attributes. When it is absent, the
			// last component is the encrypted digest.
			if (component.taggedContext() == 1 && component.taggedValue() == 1) {
				ASN1Object implicitObj = 
					DERCoder.decodeImplicit(component, ASN1.SET);
                unauthenticatedAttributes = new Attributes(implicitObj);
				component = originalSequence.getComponent(--numComponents);
			}

            this.encryptedDigest = ((ASN1OctetString)component).getValue(); 
       
            ASN1Object component1 = originalSequence.getComponent(--numComponents);
            digestEncryptionAlgorithm = new AlgorithmIdentifier(component1);
           
            ASN1Object component2 = 
				originalSequence.getComponent(--numComponents);
            // Context tag value 0 marks the authenticated attributes. Otherwise this position
            // holds the digest algorithm, which was already read, and the attributes stay null.
            if (component2.taggedContext() == 1 && component2.taggedValue() == 0) {
                ASN1Object implicitObj = 
				
					DERCoder.decodeImplicit(component2, ASN1.SET);
                authenticatedAttributes = new Attributes(implicitObj);
            }

	   //if pkcs7
			if( authenticatedAttributes != null)
			{
				// A parsed authenticated attribute set with zero or one entries is rejected,
				// because contentType and messageDigest must both be present.
				if (authenticatedAttributes.getNumberAttributes() < 2) {
					    throw new ASN1Exception("SignerInfo::toASN1Object() - If the authenticatedAttributes field is present in PKCS #7, it must contain, at a minimum, two attributes.");
				}

			}



		} 
		catch (Exception e) {
			throw new ASN1Exception(e);
		}
    }


	/**
	* Retrieves the authenticated attributes associated with this SignerInfo object.
	*
	* @return Attributes an Attributes object containing the Attributes
	*/ 		

    public Attributes getAuthenticatedAttributes() 
    {
	return authenticatedAttributes;
    }


	/**
	* Retrieves the digest encryption algorithm.
	*
	* @return AlgorithmIdentifier the AlgorithmIdentifier 
	* that is used for digest encryption
	*/ 		

    public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
	return digestEncryptionAlgorithm;
    }


	/**
	* Retrieves the digest algorithm used for content data.
	*
	* @return AlgorithmIdentifier the AlgorithmIdentifier that is used for content digest
	*/ 		
    public AlgorithmIdentifier getDigestAlgorithm() 
    {
		return digestAlgorithm;
    }


	/**
	* Retrieves the content / authenticated attributes digest value. This can be the 
	* content digest value or the authenticated attribute digest value (PKCS #7)
	*
	* @return byte[] an byte array containing the digest data.
	*/ 		
    public byte[] getDigestInfo() throws ASN1Exception, CoderException, PKCSException 
    {

	// The content digest is taken here, so messageDigest must already hold the content bytes.
	// digest() also resets it, which is why a second call on the same SignerInfo sees an empty
	// digest.
	digestInfo = messageDigest.digest();

	//for non-Data content, or when authenticated attributes are present,
	//the digest is computed over the authenticated attributes
	if (!content.getContentType().equals(OIDs.data) || authenticatedAttributes != null) {

	    // With no signature yet, this SignerInfo is being signed, so the contentType and
	    // messageDigest attributes are added now. Once a signature is present it is being
	    // verified, and the stored messageDigest attribute must equal the freshly computed content
	    // digest.
	    if (encryptedDigest == null) 
	    {
		if (authenticatedAttributes == null) {
		    authenticatedAttributes = new Attributes();
		}
		// Each call adds these attributes again. Calling getDigestInfo twice before
		// encryptedDigest is set would therefore leave duplicate contentType and messageDigest
		// entries.
		addAuthenticatedAttribute(OIDs.contentType, content.getContentType());
		addAuthenticatedAttribute(OIDs.messageDigest, new ASN1OctetString(digestInfo));
	    }
	    else
	    {
		//the content digest must match the messageDigest attribute
		ASN1OctetString authOctetString = (ASN1OctetString)authenticatedAttributes.parseAttribute(OIDs.messageDigest);
		byte[] authOctetStringArray = authOctetString.getValue();

		if (!Utils.cmpByteArrays(authOctetStringArray, digestInfo)) {
		    throw new PKCSException("SignerInfo::getDigestInfo - the content digest in the authenticated attributes is not equal to the content digest computed from the content.");
		}
	    }

	    // The reset is needed because the attribute digest below has to start from an empty state,
	    // not carry on from the content bytes.
	    messageDigest.reset();
	    byte[] authenticatedAttributeDigest = DERCoder.encode(authenticatedAttributes);
	    //re-tag the encoded attributes as a SET
	    authenticatedAttributeDigest[0] = 0x31;
	    messageDigest.update(authenticatedAttributeDigest);
	    digestInfo = messageDigest.digest();
	}

	return digestInfo;
    }

	/**
	* Retrieves the email address of this SignerInfo object
	* 
	* @return String a String containing the email address
	* @exception ASN1Exception if there was an error parsing the authenticatedAttributes
	*/ 		
    public String getEmailAddress() throws ASN1Exception 
    {
		// This throws a NullPointerException when no authenticated attributes are present.
		ASN1String emailAddressASN1String = (ASN1String)authenticatedAttributes.parseAttribute(OIDs.emailAddressOID);
		return emailAddressASN1String.getValue();
    }

	/**
	* Retrieves the encrypted digest info byte array.
	*
	* @return byte[] An encrypted byte array 
	*/ 		
    public byte[] getEncryptedDigestInfo() {
		return encryptedDigest;
    }

	/**
	* Retrieves the IssuerAndSerialNumber associated with this SignerInfo object.
	*
	* @return IssuerAndSerialNumber the IssuerAndSerialNumber associated
	*/ 		
    public IssuerAndSerialNumber getIssuerAndSerialNumber() 
    {
		return issuerAndSerialNumber;
    }



	/**
	* Retrieves the signing time associated with this SignerInfo object.
	*
	* @return Date the date that this File was signed
	* @exception ASN1Exception Thrown if there was an error parsing the attribute.
	*/ 		
    public Date getSigningTime() throws ASN1Exception 
    {
        // This needs authenticated attributes that contain a signingTime entry, otherwise a null
        // dereference follows.
        ASN1Time signingTime = (ASN1Time)authenticatedAttributes.parseAttribute(OIDs.signingTime);
		return signingTime.getTimeValue();
    }

	/**
	* Retrieves the signing time associated with this SignerInfo object.
	*
	* @return Calendar the date that this File was signed
	* @exception ASN1Exception Thrown if there was an error parsing the attribute.
	*/ 		
   public Calendar getSigningTimeCalendar() throws ASN1Exception 
    {
	// get DATE time from signing time
	Date signingTime = getSigningTime();
	    // create normal calendar object
	Calendar cal = new GregorianCalendar();
	    // convert into normal calendar - NOTE setTime works on Date object
	cal.setTime(signingTime);
	return cal;
    }

	/**
	* Retrieves the Unauthenticated Attributes value.
	*
	* @return Attributes the unauthenticated attributes, or null if there are none
	*/ 		
	 public Attributes getUnauthenticatedAttributes() 
    {
		return unauthenticatedAttributes;
    }


	/**
	* Sets the content of this object. The user must set this value before signing.
	*
	* @param content1 Content the content object that defines a PKCS #7 Content object(Data, SignedData....)
	*/ 		
    public void setContent(Content content1) 
    {
		this.content = content1;
    }

	/**
	* Sets the message digest object
	*
	* @param md MessageDigest a MessageDigest object that contains the digest for this object.
	*
	*/ 		
    public void setDigest(java.security.MessageDigest md) 
    {
		this.messageDigest = md;
    }

	/**
	* Sets the digest algorithm for this SignerInfo object.
	*
	* @param algorithm the AlgorithmIdentifier that is to be used for digest operations.
	*/ 		
    public void setDigestAlgorithm(AlgorithmIdentifier algorithm) {
		this.digestAlgorithm = algorithm;
    }

	/**
	* Sets the digest encryption algorithm for this SignerInfo object.
	*
	* @param algorithm the AlgorithmIdentifier that is to be used for digest encryption.
	*/ 		
    public void setDigestEncryptionAlgorithm(AlgorithmIdentifier algorithm) 
    {
		this.digestEncryptionAlgorithm = algorithm;
    }

	/**
	* Sets the digest encryption algorithm info for this SignerInfo object. 
	*
	* @param cert JCRYPTO_X509Certificate A JCRYPTO_X509Certificate that containes the values of the digest encryption algorithm.
	*/ 		
    public void setDigestEncryptionAlgorithm(JCRYPTO_X509Certificate cert) 
    {
        setDigestEncryptionAlgorithm(cert.getSubjectPublicKeyInfo().getAlgorithmIdentifier());
    }

	/**
	* Adds an email address to this SignerInfo object.
	*
	* @param email String the email address that is to be added to this SignerInfo object.
	* @exception ASN1Exception Thrown if there was en error adding the email address
	*/ 		
    public void setEmailAddress(String email) throws ASN1Exception 
    {
		ASN1IA5String emailAddressIA5String = new ASN1IA5String(email);
		addAuthenticatedAttribute(OIDs.emailAddressOID, emailAddressIA5String);
    }

	/**
	* Sets the encrypted digest data this SignerInfo object.
	*
	* @param encryptedDigest1 byte[] The encrypted byte array that is to be used.
	*/ 		
    public void setEncryptedDigest(byte[] encryptedDigest1) 
    {
		this.encryptedDigest = encryptedDigest1;
    }

	/**
	* Sets the issuer and serial number of this object from a JCRYPTO_X509Certificate
	*
	* @param cert JCRYPTO_X509Certificate containing the IssuerAndSerialNumber info.
	*/ 		
    public void setIssuerAndSerialNumber(JCRYPTO_X509Certificate cert) 
    {
        setIssuerAndSerialNumber(new IssuerAndSerialNumber(cert));
    }

	/**
	* Sets the IssuerAndSerialNumber value for this object.
	*
	* @param issuerAndSerialNumber1 IssuerAndSerialNumber the IssuerAndSerialNumber object that is to be set.
	*/ 		
    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber1) 
    {
		this.issuerAndSerialNumber = issuerAndSerialNumber1;
    }

	/**
	* Adds in the signing time to this SignerInfo object. This is the current signing time.
	*
	* @exception ASN1Exception Thrown if there was an error adding the signing time.
	*/ 		
    public void setSigningTime() throws ASN1Exception 
    { 
		Date signingTime = new Date();	 		
		setSigningTime(signingTime);
    }

	/**
	* Adds in the signing time to this SignerInfo object. The user specifies the signing time.
	*
	* @param time Calendar The signing time.
	* @exception ASN1Exception Thrown if there was an error adding the signing time.
	*/ 		
    public void setSigningTime(Calendar time) throws ASN1Exception 
    { 
		setSigningTime(time.getTime());
    }

	/**
	* Adds in the signing time to this SignerInfo object. The user specifies the signing time.
	*
	* @param time Date The signing time.
	* @exception ASN1Exception Thrown if there was an error adding the signing time.
	*/ 		
    public void setSigningTime(Date time) throws ASN1Exception 
    { 		
		ASN1Time signingTime = ASN1Time.getTime(time);	 
		addAuthenticatedAttribute(OIDs.signingTime, signingTime);
    }
   


	/**
	* Digitally signs the SignerInfo object using the specified key, algorithm
	* and content.
	*
	* @param key java.security.PrivateKey The private key to be used to sign.
     * @exception java.lang.Exception An exception will be thrown if the type of private key
     * (currently, either "RSA" or "DSA") used is not supported
	*/ 		
    public void sign(java.security.PrivateKey key) throws java.lang.Exception
    {
        java.security.Signature signEngine = null;

		if (key.getAlgorithm().equals("RSA")) {
			// The engine is given a digest that is already computed. The spec names the digest
			// algorithm so the engine can wrap it as DigestInfo before the RSA operation.
			signEngine = java.security.Signature.getInstance("NoDigestwithX509RSA");
            signEngine.initSign(key);
		    signEngine.setParameter(new com.elvinex.jcrypto.provider.spec.NullwithRSASignatureSpec(digestAlgorithm.getAlgorithm()));

			// The content is hashed here, before getDigestInfo. RSA signing therefore needs
			// setDigest and setContent to be called first, and only Data content is accepted.
			messageDigest.reset();

			if (content.getContentType().equals(OIDs.data))
			{
				messageDigest.update(((Data)content).getData());
			}
			else
			{
				throw new PKCSException("SignedData::verify(Content content) - only the Data content type is supported.");
			}	

		    signEngine.update(getDigestInfo());
            encryptedDigest = signEngine.sign();
		}

		else if (key.getAlgorithm().equals("DSA")) {
			// Unlike the RSA branch, messageDigest is not reset or fed here. The caller must
			// already have updated it with the content bytes.
			signEngine = java.security.Signature.getInstance("NullwithDSA");
           	signEngine.initSign(key);
		    
			ASN1Object signatureAlgorithmParameters =  digestEncryptionAlgorithm.getParameters();		
			// DSA parameters are applied only when the algorithm identifier carries them. Absent
			// or NULL parameters leave the engine to take them from the key.
			if ((signatureAlgorithmParameters != null) &&
				!signatureAlgorithmParameters.getTag().equals(ASN1.NULL)) {
				byte [] encodedSignatureParams = DERCoder.encode(signatureAlgorithmParameters);
				java.security.AlgorithmParameters algParams = java.security.AlgorithmParameters.getInstance("DSA");
				algParams.init(encodedSignatureParams);
				// The DSAParameterSpec class is cached lazily in a static field. Both sign and
				// verify use the same cache.
				signEngine.setParameter(algParams.getParameterSpec((dsaParameterSpecClass == null) ? 
								  (dsaParameterSpecClass = java.security.spec.DSAParameterSpec.class) :
								  dsaParameterSpecClass));
			}
            signEngine.update(getDigestInfo());
            encryptedDigest = signEngine.sign();
		}

		else {
			throw new Exception(" The private key algorithm - " + key.getAlgorithm() + " is not recognised.");
		}
    }

	/**
	* Retrieves an ASN1Object representation of this SignerInfo object
	*
	* @return ASN1Object The representation of this SignerInfo object.
	* @exception ASN1Exception Thrown if there was an error creating the ASN1Object 
	*/ 		
    public ASN1Object toASN1Object() throws ASN1Exception 
    {
		if (originalSequence != null)
			return originalSequence;

		ASN1Sequence signerInfoSequence = new ASN1Sequence();

		signerInfoSequence.addComponent(new ASN1Integer(this.version)); //version number
		signerInfoSequence.addComponent(issuerAndSerialNumber);         	//issuer and serial number
		signerInfoSequence.addComponent(digestAlgorithm);           		//digest algorithm
		
		int currentField = 3;

		// The authenticated attributes are placed at index 3 and tagged implicit [0]. currentField
		// keeps track of where the next optional field lands.
		if (authenticatedAttributes != null) {
            signerInfoSequence.addComponent(authenticatedAttributes);
            signerInfoSequence.setComponentImplicit(currentField++, 0);
		}
		signerInfoSequence.addComponent(digestEncryptionAlgorithm);

		try {
			//encrypted digest
			signerInfoSequence.addComponent(new ASN1OctetString(this.getEncryptedDigestInfo()));
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}

		// After the algorithm and the digest, currentField points at the index where the
		// unauthenticated attributes go. That index is 5 without authenticated attributes and 6
		// with them.
		currentField += 2;

		if (this.unauthenticatedAttributes != null) {
			signerInfoSequence.addComponent(unauthenticatedAttributes);
			signerInfoSequence.setComponentImplicit(currentField, 1);
		}

		return signerInfoSequence;
    }

	/**
	* Verifies that the SignerInfo object is valid and was signed by the
	* specified JCRYPTO_X509Certificate. Verification of the certificate itself is not done.
	*
	* @param cert JCRYPTO_X509Certificate The certificate to be used to verify the object.
	* @return boolean True if the object is valid (it was signed by the owner of the certificate),and
     *   false if the object is not valid.
     * @exception java.lang.Exception An exception will be thrown if the type of public key
     * (currently, either "RSA" or "DSA") used is not supported
	*/ 		
   public boolean verify(JCRYPTO_X509Certificate cert) throws Exception
    {
		return verify(cert.getPublicKey());
    }

	/**
	* Verifies that the SignerInfo object is valid and was signed by the specified 
	* PublicKey. For a JCRYPTO_X509Certificate verification, this would be the PublicKey
	* obtained from the JCRYPTO_X509Certificate.
	*
	* @param publicKey java.security.PublicKey The PublicKey to be used to check the validity.
	* @return Boolean True if the object is valid (it was signed by the owner of the PublicKey), 
     * false otherwise
     * @exception java.lang.Exception An exception will be thrown if the type of public key
     * (currently, either "RSA" or "DSA") used is not supported
	*/ 		

    public boolean verify(java.security.PublicKey publicKey) throws Exception
    {
		java.security.Signature signEngine = null;

		if (publicKey.getAlgorithm().equals("RSA")) 
		{
		    signEngine =  java.security.Signature.getInstance("NoDigestwithX509RSA");
			// The parameter is set before initVerify, which is the reverse of the signing order.
			// Verification relies on messageDigest already holding the content digest, because
			// this method does not feed it.
			signEngine.setParameter(new com.elvinex.jcrypto.provider.spec.NullwithRSASignatureSpec(digestAlgorithm.getAlgorithm()));
			signEngine.initVerify(publicKey);
		    signEngine.update(getDigestInfo());

		    return signEngine.verify(encryptedDigest);
		}

		else if (publicKey.getAlgorithm().equals("DSA"))
		{
            signEngine = java.security.Signature.getInstance("NullwithDSA");
            signEngine.initVerify(publicKey);

			ASN1Object signatureAlgorithmParameters =  digestEncryptionAlgorithm.getParameters();	
			if ((signatureAlgorithmParameters != null) &&
				!signatureAlgorithmParameters.getTag().equals(ASN1.NULL)) {
				byte [] encodedSignatureParams = DERCoder.encode(signatureAlgorithmParameters);
	        	java.security.AlgorithmParameters algParams = java.security.AlgorithmParameters.getInstance("DSA");
				algParams.init(encodedSignatureParams);
				signEngine.setParameter(algParams.getParameterSpec((dsaParameterSpecClass == null) ? 
								  (dsaParameterSpecClass = java.security.spec.DSAParameterSpec.class) :
								  dsaParameterSpecClass));
			}
            signEngine.update(getDigestInfo());
	   
			return signEngine.verify(encryptedDigest);
		}

		else 
		{
			throw new Exception(" The public key algorithm - " + publicKey.getAlgorithm() + " is not recognised.");
		}
    }
}
