/*
 * Builds and reads one PKCS#7 recipient entry: the recipient's issuer and serial number, the
 * key-encryption algorithm, and a content key wrapped with the recipient's public key. When
 * sending, generateKey creates a fresh content key, wraps it, records the content-cipher
 * identifier with any IV, and leaves an encrypting Cipher in the cipher field; getCipher and
 * toASN1Object call it lazily while encryptedKey is null. When receiving, fromASN1Object fills the
 * wrapped key, setCipherAlgID supplies the content-cipher identifier, and decryptKey unwraps the
 * key and leaves a decrypting Cipher in the same field.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCSException;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.content.Content;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.security.Key;
import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RecipientInfo implements ASN1Interface{

	// Variable declation
	private int version = 0;
	private IssuerAndSerialNumber issuerAndSerialNumber;
	/**
	 * Defaults to RSA and is replaced by the certificate's public-key algorithm or by parsed
	 * component 2; its OID is mapped to a JCE name to get the wrapping cipher.
	 */
	private AlgorithmIdentifier keyEncryptionAlgorithm 
						= AlgorithmIdentifier.rsaEncryption;
	private Content content;
	private SecureRandom random = prng.DefaultRandom;
	/**
	 * Passed straight to KeyGenerator and Cipher; generateKey maps only DES, RC2, RC4 and
	 * Triple-DES to OIDs, and RC4 only when chainingMode is null.
	 */
	private String contentEncryptionAlgorithm="Triple-DES";
	/**
	 * null selects the branch with NULL parameters and no IV; "CBC" selects a random IV; any other
	 * value makes generateKey throw.
	 */
	private String chainingMode="CBC";
	/**
	 * Set by generateKey when sending; when receiving it must be set through setCipherAlgID before
	 * decryptKey, because fromASN1Object does not read it.
	 */
	private AlgorithmIdentifier cipherAlgID= null;
	private Cipher cipher= null;
	private PublicKey publicKey= null;
	/**
	 * A null encryptedKey means no content key exists yet, which makes getCipher and toASN1Object
	 * call generateKey. The 8-byte IV matches the 64-bit block of DES, Triple-DES and RC2.
	 */
	private byte[] encryptedKey= null, iv = new byte[8];

	// constructors

	public RecipientInfo() {
	}
	
	public RecipientInfo(final ASN1Object asn1Object) throws ASN1Exception {
		fromASN1Object(asn1Object);
	}

	/**
	 * Takes the identifier, key-encryption algorithm and public key from the certificate, keeping
	 * the default Triple-DES with CBC.
	 */
	public RecipientInfo(final JCRYPTO_X509Certificate signatureInfo) {
		setIssuerAndSerialNumber(signatureInfo);
		setKeyEncryptionAlgorithm(signatureInfo);
	}
	
	public RecipientInfo(final JCRYPTO_X509Certificate signatureInfo,
				String contentEncryptionAlgorithm) {
		setIssuerAndSerialNumber(signatureInfo);
		setKeyEncryptionAlgorithm(signatureInfo);
		setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
		setChainingMode(null);
	}

	public RecipientInfo(final JCRYPTO_X509Certificate signatureInfo,
				String contentEncryptionAlgorithm, String chainingMode) {
		setIssuerAndSerialNumber(signatureInfo);
		setKeyEncryptionAlgorithm(signatureInfo);
		setContentEncryptionAlgorithm(contentEncryptionAlgorithm);
		setChainingMode(chainingMode);
	}

	// Update methods

	public void decryptKey(PrivateKey privateKey) 
			throws ASN1Exception, KeyException, PKCSException {
		Cipher rsaCipher = null;
		try {
			// A null mapping throws a PKCSException that the catch below receives, so an unknown
			// name and a failed getInstance both reach the fallback.
			String algID = OIDs.getStringFromOID(
				keyEncryptionAlgorithm.getAlgorithm());
			if (algID != null) {
				rsaCipher = Cipher.getInstance(algID);
			} 
			else
				throw new PKCSException(
       "RecipientInfo::decryptKey() - The Signature Algorithm is not one of the "+
	    "available signature algorithms.");
		} 
		catch (Exception e) {
			 rsaCipher = null;
			// Only the plain rsaEncryption identifier gets a second try with the bare "RSA" name;
			// any other algorithm, or a second failure, ends in the PKCSException below.
			if(keyEncryptionAlgorithm.equals(AlgorithmIdentifier.rsaEncryption)) {
                    try {
						rsaCipher=Cipher.getInstance("RSA");
                    } 
					catch (Exception f) {	 }
			}
			if (rsaCipher == null) {
				throw new PKCSException(
				"RecipientInfo::decryptKey(PrivateKey ) - "+	
				"the key protection algorithm object identifer "+
				keyEncryptionAlgorithm.getAlgorithm()+" is not recognised.");
			}
		}
		
		rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
		
		ASN1ObjectIdentifier cipherAlgID_ID = cipherAlgID.getAlgorithm();
		ASN1Object cipherAlgID_Parm = cipherAlgID.getParameters();
		String algorithm = null;

		try {
			algorithm=OIDs.getStringFromOID(cipherAlgID_ID);
			if (algorithm != null)
				this.cipher = Cipher.getInstance(algorithm);
			else
				throw new PKCSException(
		"RecipientInfo::decryptKey() - The Cipher Algorithm is not one of the "+
		"available cipher algorithms.");

		} 
		catch (Exception e) {
			// Fallback when the OID has no JCE name or getInstance fails: only three OIDs are
			// accepted, each forced to CBC with PKCS5Padding, e.g. rc2CBC gives
			// "RC2/CBC/PKCS5Padding".
			String algorithmName = null;
            if (cipherAlgID_ID.equals(OIDs.DES_EDE3_CBC)) {
				algorithmName =	"Triple-DES"; 
			} 
			else if (cipherAlgID_ID.equals(OIDs.desCBCPad)) {
				algorithmName = "DES";
			} 
			else if (cipherAlgID_ID.equals(OIDs.rc2CBC)) {
				algorithmName = "RC2"; 
			} 
			else {
				throw new PKCSException(
				"RecipientInfo::decryptKey(PrivateKey ) - "+	
				"the cipher object identifer "+ cipherAlgID_ID+
				" is not recognised.");
            }
            try {
                this.cipher = Cipher.getInstance(algorithmName + "/" + "CBC" + "/" + "PKCS5Padding");
            } 
			catch (Exception de) {
                throw new PKCSException(de.getMessage());
            }
		}

		SecretKeySpec keySpec=null;
		try {
			// The RSA-unwrapped bytes become the content key, named after the content cipher's
			// algorithm so the key suits the cipher it initialises.
			keySpec= new SecretKeySpec(rsaCipher.doFinal(encryptedKey),
				cipher.getAlgorithm());
		} 
		catch (Exception ex) {
			throw new PKCSException(ex.getMessage());
		}
        // A NULL parameter means no IV, as generateKey writes on its null-chaining branch;
        // anything else is read as an OCTET STRING holding the IV, as its CBC branch writes.
        if (cipherAlgID_Parm.getTag().equals(ASN1.NULL)) {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
		} 
		else {
			try {
				cipher.init(Cipher.DECRYPT_MODE, keySpec,
                		new IvParameterSpec(((ASN1OctetString)cipherAlgID_Parm).getValue()));
			} 
			catch (Exception ex) {
				throw new PKCSException(ex.getMessage());
			}
		}
	}

	/**
	 * Reads components 1 to 3 by position and skips component 0, the version that toASN1Object
	 * always writes as 0; the content-cipher identifier is not part of this structure.
	 */
	public	void	fromASN1Object(final ASN1Object asn1Object) throws ASN1Exception {
		ASN1Sequence recInfo = (ASN1Sequence)asn1Object;
		issuerAndSerialNumber = new IssuerAndSerialNumber(recInfo.getComponent(1));
		keyEncryptionAlgorithm = new AlgorithmIdentifier(recInfo.getComponent(2));
		this.encryptedKey = ((ASN1OctetString)recInfo.getComponent(3)).getValue();
	}

	public void generateKey() throws PKCSException {
		try {

			KeyGenerator keyGen = KeyGenerator.getInstance(
						this.contentEncryptionAlgorithm);
            keyGen.init(this.random);
            Key key = keyGen.generateKey();
			// encryption key
			
				String sigAlgID = OIDs.getStringFromOID(
                                keyEncryptionAlgorithm.getAlgorithm());
			Cipher rsaCipher= null;
			if (sigAlgID!= null)
				rsaCipher = Cipher.getInstance(sigAlgID);
			else
				throw new PKCSException("RecipientInfo::generateKey() - The Signature Algorithm is not one of the available signature algorithms.");
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The raw encoded content key is wrapped with the recipient's public key, so
			// setPublicKey or a certificate constructor must run first.
			encryptedKey = rsaCipher.doFinal(key.getEncoded());

			if (chainingMode == null) {
				if ("DES".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.desECBPad, new ASN1Null());
				else if ("RC4".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.rc4, new ASN1Null());
				else if ("RC2".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.rc2ECB, new ASN1Null());
				else if ("Triple-DES".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.des_3ECBPad, new ASN1Null());
				else
					throw new PKCSException("RecipientInfo::generateKey() - "+
					this.contentEncryptionAlgorithm+" cipher algorithm and "+
					chainingMode+" block chaining do not have a recognised OID.");
				cipher = Cipher.getInstance(this.contentEncryptionAlgorithm);
				cipher.init(Cipher.ENCRYPT_MODE, key);
      		} else if ("CBC".equals(chainingMode)) {
				// A new random IV is drawn on each call and stored as the OCTET STRING parameter,
				// e.g. Triple-DES with CBC gives DES_EDE3_CBC with 8 IV bytes and the
				// transformation "Triple-DES/CBC/PKCS5Padding".
				this.random.nextBytes(this.iv);
				ASN1OctetString cipherAlgID_Parms = new ASN1OctetString(this.iv);
				if ("DES".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.desCBCPad, cipherAlgID_Parms);
				else if ("Triple-DES".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.DES_EDE3_CBC, cipherAlgID_Parms);
				else if ("RC2".equals(this.contentEncryptionAlgorithm))
					cipherAlgID = new AlgorithmIdentifier(
						OIDs.rc2CBC, cipherAlgID_Parms);
				else
					throw new PKCSException(
						"RecipientInfo::generateKey() - "+
						this.contentEncryptionAlgorithm+
						" cipher algorithm and "+chainingMode+
						" block chaining do not have a recognised OID.");

				cipher = Cipher.getInstance(this.contentEncryptionAlgorithm + "/" + chainingMode + "/" + "PKCS5Padding");
				IvParameterSpec ivSpec = new IvParameterSpec(this.iv);
				cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			} 
			else {
				throw new PKCSException(
					"RecipientInfo::generateKey() - "+
					this.contentEncryptionAlgorithm+" cipher algorithm and "+
					chainingMode+" block chaining do not have a recognised OID.");
			}
     	} 
		catch (Exception ex) {
			// Every failure, including the PKCSExceptions thrown above, is printed and rethrown as
			// a new PKCSException carrying only the message.
			ex.printStackTrace();
			throw new PKCSException(ex.getMessage());
		}
	}

	/**
	 * Generates the content key on the first call only; once encryptedKey exists, from generateKey
	 * or from parsing, it returns the cipher already held, which is null if decryptKey has not
	 * run.
	 */
	public Cipher getCipher() throws PKCSException {
		if (this.encryptedKey == null) {
			generateKey();
		}
		return this.cipher;
	}

	public AlgorithmIdentifier getCipherAlgID(){
		return this.cipherAlgID;
	}

	public String getContentEncryptionAlgorithm(){
		return this.contentEncryptionAlgorithm;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return this.keyEncryptionAlgorithm;
	}

	public void initialize(SecureRandom random) {
		this.random = random;
	}

	public void setChainingMode(String chainingMode) {
		this.chainingMode = chainingMode;
	}

	public void setCipherAlgID(AlgorithmIdentifier cipherAlgID) {
		this.cipherAlgID = cipherAlgID;
	} 

	public void setContentEncryptionAlgorithm(String contentEncryptionAlgorithm) {
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
	}

	public void setIssuerAndSerialNumber(JCRYPTO_X509Certificate signatureInfo) {
		setIssuerAndSerialNumber(new IssuerAndSerialNumber(signatureInfo));
	}

	public void setIssuerAndSerialNumber(final IssuerAndSerialNumber issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public void setKeyEncryptionAlgorithm(AlgorithmIdentifier alg) {
		this.keyEncryptionAlgorithm = alg;
	}

	/**
	 * Copies the algorithm from the certificate's subject public key info and keeps the
	 * certificate's public key for wrapping in generateKey.
	 */
	public void setKeyEncryptionAlgorithm(JCRYPTO_X509Certificate signatureInfo) {
		keyEncryptionAlgorithm = signatureInfo.getASNTBSCertificate().getSubjectPublicKeyInfo().getAlgorithmIdentifier();
		setPublicKey(signatureInfo.getPublicKey());
	}

	public void setPublicKey(PublicKey pukey){
		this.publicKey = pukey;
	}

	/**
	 * Generates the content key first if none exists, wrapping any failure in ASN1Exception, so
	 * encoding also fixes the key and the cipher this object holds.
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
		if (this.encryptedKey == null) {
		try {
				generateKey();
			} 
			catch (Exception ex) {
				throw new ASN1Exception(ex);
			}
		}

		ASN1Sequence recInfo = new ASN1Sequence();
		recInfo.addComponent(new ASN1Integer(0));
		recInfo.addComponent(issuerAndSerialNumber);
		recInfo.addComponent(keyEncryptionAlgorithm);
		recInfo.addComponent(new ASN1OctetString(this.encryptedKey));
		return recInfo;
	}
}
