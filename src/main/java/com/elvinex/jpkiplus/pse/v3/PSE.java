/*
 * Reads and writes an encrypted store that keeps key pairs, certificates, symmetric keys and misc
 * ID objects in four Vectors. fromBytes reads the version and revision from a 16-byte header,
 * decrypts the rest with PassPhraseProtect, checks a SHA-1 digest of the DER content, and passes
 * the decoded tree to fromASN1Object, which fills the Vectors using a layout chosen by version.
 * toBytes runs the same steps in reverse. Because version defaults to 0, fromASN1Object must run
 * after fromBytes has set it, or the older layout is assumed.
 */
package com.elvinex.jpkiplus.pse.v3;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Vector;

public class PSE implements ASN1Interface
{
	/**
	 * keyPairs holds PSEKeyPair and certificates holds JCRYPTO_X509Certificate, since toASN1Object
	 * and getCertChain cast to that type; symmetricKeys and miscObjects hold PSEIDObject.
	 */
	private Vector keyPairs = new Vector();
	private Vector certificates = new Vector();
	private Vector symmetricKeys = new Vector();
	private Vector miscObjects = new Vector();
	/**
	 * Set only by fromBytes from header bytes 14 and 15. Otherwise it stays 0, which makes
	 * fromASN1Object use the layout for versions up to 2.
	 */
	private int version = 0;
	private int revision = 0;
	
	public PSE()
	{ }
	
	public PSE(Buffer passphrase, byte[] encodedPSE) throws Exception
	{
		this.fromBytes(passphrase, encodedPSE);
	}
	
	/**
	 * Accepts any Certificate, but getCertChain and toASN1Object cast each element to
	 * JCRYPTO_X509Certificate, so other types fail there with ClassCastException.
	 */
	public void addCertificate(Certificate certificate)
	{
		this.certificates.addElement(certificate);
	}
	
	public void addKeyPair(PSEKeyPair keyPair)
	{
		this.keyPairs.addElement(keyPair);
	}
	
	public void addMisc(PSEIDObject object)
	{
		this.miscObjects.addElement(object);
	}
	
	public void addSymmetric(PSEIDObject object)
	{
		this.symmetricKeys.addElement(object);
	}
	
	/**
	 * The lists it reads are replaced, not appended to. For version 2 and below, the sequence
	 * holds a certificate set at index 0 and a key set at index 1, and the symmetric and misc
	 * lists are left unchanged.
	 */
	public void fromASN1Object(ASN1Object der) throws ASN1Exception
	{
		if (this.version<=2)
		{
			ASN1Sequence derSequence = (ASN1Sequence)der;
			this.certificates.removeAllElements();
			ASN1SetOf certs = (ASN1SetOf)derSequence.getComponent(0);
			// A certificate that fails to parse is rethrown as ASN1Exception; certificates added
			// before it stay in the list.
			try
			{
				for (int i=0 ; i<certs.getNumberOfComponents() ; i++)
					this.addCertificate(new JCRYPTO_X509Certificate(certs.getComponent(i)));
			}
			catch (Exception ex)
			{
				throw new ASN1Exception(ex);
			}
			this.keyPairs.removeAllElements();
			ASN1SetOf keys = (ASN1SetOf)derSequence.getComponent(1);
			for (int i=0 ; i<keys.getNumberOfComponents() ; i++)
				this.addKeyPair(new PSEKeyPair(keys.getComponent(i)));
		}
		else
		{
			// Index 0 holds the INTEGER that toASN1Object writes and is not read; the four lists
			// follow at indices 1 to 4, in the order toASN1Object writes them.
			ASN1Sequence derSequence = (ASN1Sequence)der;
	
			this.keyPairs.removeAllElements();
			ASN1Sequence keys = (ASN1Sequence)derSequence.getComponent(1);
			for (int i=0 ; i<keys.getNumberOfComponents() ; i++)
				this.addKeyPair(new PSEKeyPair(keys.getComponent(i)));
	
			this.certificates.removeAllElements();
			ASN1Sequence certs = (ASN1Sequence)derSequence.getComponent(2);
			try
			{
				// Here each certificate is re-encoded to DER before parsing, whereas the older
				// branch passes the ASN1Object directly.
				for (int i=0 ; i<certs.getNumberOfComponents() ; i++)
					this.addCertificate(new JCRYPTO_X509Certificate(DERCoder.encode(certs.getComponent(i))));
			}
			catch (Exception ex)
			{
				throw new ASN1Exception(ex);
			}
	
			this.symmetricKeys.removeAllElements();
			ASN1Sequence symmetric = (ASN1Sequence)derSequence.getComponent(3);
			for (int i=0 ; i<symmetric.getNumberOfComponents() ; i++)
				this.addSymmetric(new PSEIDObject(symmetric.getComponent(i)));
	
			this.miscObjects.removeAllElements();
			ASN1Sequence misc = (ASN1Sequence)derSequence.getComponent(4);
			for (int i=0 ; i<misc.getNumberOfComponents() ; i++)
				this.addMisc(new PSEIDObject(misc.getComponent(i)));
		}
	}
	
	public void fromBytes(Buffer passphrase, byte[] encodedPSE) throws Exception
	{
		// The input is a 14-byte prefix, a version byte, a revision byte, then ciphertext. Only
		// bytes 14 and 15 of the header are read, and input shorter than 16 bytes fails with
		// NegativeArraySizeException.
		byte[] encrypted =  new byte[encodedPSE.length-16];
		System.arraycopy(encodedPSE,16,encrypted,0,encodedPSE.length-16);
		
		// Stored before decoding so that the fromASN1Object call at the end picks the matching
		// layout. A file written by toBytes gives version 3 and revision 6.
		this.version = encodedPSE[14];
		this.revision = encodedPSE[15];
		
		PassPhraseProtect passPhraseProtect = new PassPhraseProtect();
		byte[] decrypted = passPhraseProtect.decodePSE(PKCS_12.getPassPhraseBytes(passphrase), encrypted);
		
		// The plaintext is two bytes 0x04 0x14 (a DER OCTET STRING header of length 20), then the
		// 20-byte SHA-1 digest at offsets 2 to 21, then the DER store from offset 22. The two
		// header bytes are skipped, not checked.
		byte[] integrityCheck = new byte[20];
		System.arraycopy(decrypted,2,integrityCheck,0,20);
		
		byte[] pse = new byte[decrypted.length-22];
		System.arraycopy(decrypted,22,pse,0,pse.length);
		
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(pse);
		
		// On a digest mismatch this throws before fromASN1Object runs, so the lists keep their
		// earlier contents.
		if (!Utils.cmpByteArrays(integrityCheck,md.digest()))
			throw new Exception("PSE::fromBytes(Buffer, byte[]) - hash inside the EncryptedPSE does not correspond to the hash of the PSE data.");

		this.fromASN1Object(DERCoder.decode(pse));
	}
	
	public CertificateChain getCertChain()
	{
		// Builds a new chain on each call, in list order.
		CertificateChain certChain = new CertificateChain();
		
		int numOfCerts = this.getNumberOfCertificates();
		
		for (int i=0 ; i<numOfCerts ; i++)
			certChain.addCertificate((JCRYPTO_X509Certificate)this.getCertificate(i));
		
		return certChain;
	}
	
	public Certificate getCertificate(int index)
	{
		return (Certificate)this.certificates.elementAt(index);
	}
	
	public PSEKeyPair getKeyPair(int index)
	{
		return (PSEKeyPair)this.keyPairs.elementAt(index);
	}
	
	public PSEIDObject getMisc(int index)
	{
		return (PSEIDObject)this.miscObjects.elementAt(index);
	}
	
	public int getNumberOfCertificates()
	{
		return this.certificates.size();
	}
	
	public int getNumberOfKeyPairs()
	{
		return this.keyPairs.size();
	}
	
	public int getNumberOfMiscObjects()
	{
		return this.miscObjects.size();
	}
	
	public int getNumberOfSymmetricKeys()
	{
		return this.symmetricKeys.size();
	}
	
	public int getRevision()
	{
		return this.revision;
	}
	
	public PSEIDObject getSymmetric(int index)
	{
		return (PSEIDObject)this.symmetricKeys.elementAt(index);
	}
	
	public int getVersion()
	{
		return this.version;
	}

	/**
	 * Always writes the later layout: INTEGER 0, then key pairs, certificates, symmetric keys and
	 * misc objects as four SEQUENCEs, each empty if its list is empty. fromASN1Object reads this
	 * layout back only when version is above 2.
	 */
	public ASN1Object toASN1Object() throws ASN1Exception
	{
		ASN1Sequence derSequence = new ASN1Sequence();

		//Integer Components
		derSequence.addComponent(new ASN1Integer(0));

		//Sequence KeyPairs
		ASN1Sequence keys = new ASN1Sequence();		
		for (int i=0 ; i<this.keyPairs.size() ; i++)
			keys.addComponent(((PSEKeyPair)this.keyPairs.elementAt(i)).toASN1Object());		
		derSequence.addComponent(keys);

		//Sequence Certs
		ASN1Sequence certificates = new ASN1Sequence();		
		for (int i=0 ; i<this.certificates.size() ; i++)
			certificates.addComponent(((JCRYPTO_X509Certificate)this.certificates.elementAt(i)).toASN1Object());		
		derSequence.addComponent(certificates);

		//Sequence SymmetricKeys
		ASN1Sequence symmetricKeys = new ASN1Sequence();		
		for (int i=0 ; i<this.symmetricKeys.size() ; i++)
			symmetricKeys.addComponent(((PSEIDObject)this.symmetricKeys.elementAt(i)).toASN1Object());		
		derSequence.addComponent(symmetricKeys);

		//Sequence MiscObjects
		ASN1Sequence miscObjects = new ASN1Sequence();		
		for (int i=0 ; i<this.miscObjects.size() ; i++)
			miscObjects.addComponent(((PSEIDObject)this.miscObjects.elementAt(i)).toASN1Object());		
		derSequence.addComponent(miscObjects);
		
		return derSequence;
	}
	
	public byte[] toBytes(Buffer passphrase) throws Exception
	{
		// The plaintext is prefixed with the DER OCTET STRING of its SHA-1 digest, giving 22 extra
		// bytes that fromBytes strips and verifies.
		byte[] orig = DERCoder.encode(this.toASN1Object());
		
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(orig);
		
		byte[] toEncrypt = md.digest();
		byte[] temp = new byte[22+orig.length];
		
		temp[0] = (byte)0x04;
		temp[1] = (byte)0x14;		
		System.arraycopy(toEncrypt,0,temp,2,20);
				
		System.arraycopy(orig,0,temp,22,orig.length);

		PassPhraseProtect passPhraseProtect = new PassPhraseProtect();
		byte[] encryptedContent = passPhraseProtect.encodePSE(PKCS_12.getPassPhraseBytes(passphrase), temp, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC, -1);
		
		// Output length is 16 header bytes plus the ciphertext; for example, 100 ciphertext bytes
		// give 116.
		byte[] encodedPSE = new byte[encryptedContent.length + 14 + 2];
		
		// Writes a fixed 14-character prefix that fromBytes never reads back. Version 3 and
		// revision 6 are written whatever the object's own fields hold, to match the layout
		// toASN1Object produces.
		System.arraycopy(Utils.toBytes("Baltimore-pse-"),0,encodedPSE,0,14);
		encodedPSE[14] = (byte)3;		//Version
		encodedPSE[15] = (byte)6;		//Revision

    System.arraycopy(encryptedContent,0,encodedPSE,16,encryptedContent.length);
    
		return encodedPSE;
	}
}
