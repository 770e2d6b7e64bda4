package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_12;
import com.elvinex.jcrypto.pkcs.PassPhraseProtect;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.EnvelopedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.cert.X509Certificate;

// +------------------------------------------------------------------------------
// | File Name: AuthenticatedSafe.java
// --------------------------------------------------------------------------------
// | Comments:
// | 
// | The class represents the AuthenticatedSafe idea (a sequence of SafeContents)
// | in PKCS12 Version 1
// +------------------------------------------------------------------------------

public class AuthenticatedSafe implements ASN1Interface
{
	// Mode constants

	public static final int UNENCRYPTED = 1;

	public static final int ENCRYPTED = 2;

	public static final int ENVELOPED = 3;

	// --- Member variables -------------------------------------

	private SafeContents safeContents = null;

	private int mode = UNENCRYPTED;

	private X509Certificate certificate = null;

	private Buffer passPhrase = null;

	private int iterations = -1;

	private ASN1ObjectIdentifier protectionAlgorithm = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;

	private PFX pfx = null;

	/**		
	 * Creates AuthenticatedSafe from decoded SEQUENCE.
	 *
	 *  @exception ASN1Exception  Thrown if the AuthenticatedSafe 
	 * is missing mandatory fields.
	 *
	 */
	public AuthenticatedSafe(ASN1Object aso, PFX parent) throws ASN1Exception
	{
		// The parent must be set before decoding, because the encrypted and enveloped branches
		// read its passphrase and private key.
		this.pfx = parent;
		fromASN1Object(aso);
	}

	public AuthenticatedSafe(SafeContents sc)
	{
		this.safeContents = sc;
		this.mode = AuthenticatedSafe.UNENCRYPTED;
	}

	public AuthenticatedSafe(SafeContents sc, Buffer passPhrase, ASN1ObjectIdentifier protectionAlgorithm, int iterations)
	{
		this.iterations = iterations;
		this.safeContents = sc;
		this.passPhrase = passPhrase;
		this.protectionAlgorithm = protectionAlgorithm;
		this.mode = AuthenticatedSafe.ENCRYPTED;
	}

	public AuthenticatedSafe(SafeContents safeContents, X509Certificate cert)
	{
		this.safeContents = safeContents;
		this.certificate = cert;
		this.mode = ENVELOPED;
	}

	public void fromASN1Object(ASN1Object aso) throws ASN1Exception
	{
		// A null input leaves every field as it was.
		if (aso == null)
		{
			return;
		}

		ASN1Sequence as = (ASN1Sequence) aso;

		// The content type OID selects the branch: data, encryptedData, and anything else is
		// treated as enveloped data.
		ASN1Object oid = as.getComponent(0);
		if (oid.equals(OIDs.data))
		{
			try
			{
				// First try: explicitly tagged content
				ASN1OctetString str = (ASN1OctetString) DERCoder.decodeExplicit(as.getComponent(1));
				this.safeContents = new SafeContents(BERCoder.decode(str.getValue()));
			} catch (Exception e)
			{
				try
				{
					// Second try: value of the context-specific component
					ASN1ContextSpecific cs = (ASN1ContextSpecific) as.getComponent(1);

					ASN1OctetString str = (ASN1OctetString) cs.getValue();
					this.safeContents = new SafeContents(BERCoder.decode(str.getValue()));
				} catch (Exception xe)
				{
					throw new ASN1Exception(xe);
				}
			}
			this.mode = AuthenticatedSafe.UNENCRYPTED;
			// Unprotected contents record no protection algorithm.
			this.safeContents.setProtectionAlgorithm(null);
		} else
			if (oid.equals(OIDs.encryptedData))
		{
			byte[] tts = null;

			ASN1Sequence secondPart = null;

			try
			{
				// First try: explicitly tagged content
				ASN1Sequence s = (ASN1Sequence) DERCoder.decodeExplicit(as.getComponent(1));
				// Component 0 is the version; component 1 holds the algorithm identifier and
				// encrypted bytes.
				secondPart = (ASN1Sequence) s.getComponent(1);
			} catch (Exception ce)
			{
				// Second try: value of the context-specific component
				ASN1Object s = ((ASN1ContextSpecific) as.getComponent(1)).getValue();
				secondPart = (ASN1Sequence) s.getComponent(1);
			}

			int add = 0;

			// With three components a leading field comes before the algorithm identifier, so it
			// moves to index 1.
			if (secondPart.getNumberOfComponents() == 3)
			{
				add++;
			}

			AlgorithmIdentifier ai = new AlgorithmIdentifier(secondPart.getComponent(add));

			this.protectionAlgorithm = ai.getAlgorithm();
			// The passphrase is kept so that the same safe can be encrypted again with it.
			this.passPhrase = this.pfx.getEncryptPassPhrase();

			this.mode = AuthenticatedSafe.ENCRYPTED;
			// First try: with the PFX's encryption passphrase
			try
			{
				tts = PKCS_12.decode(this.pfx.getEncryptPassPhrase(), DERCoder.encode(secondPart));
				this.safeContents = new SafeContents(BERCoder.decode(tts));
				this.safeContents.setProtectionAlgorithm(this.protectionAlgorithm);
			} catch (Exception e1)
			{
				// Second try: with an empty two-byte password
				try
				{
					Buffer password = new Buffer(new byte[2]);

					tts = PKCS_12.decode(password, DERCoder.encode(secondPart));
					this.safeContents = new SafeContents(BERCoder.decode(tts));
					this.safeContents.setProtectionAlgorithm(this.protectionAlgorithm);
				} catch (Exception e2)
				{
					// If both attempts fail, the cause reported is the failure with the PFX
					// passphrase, not the second one.
					throw new ASN1Exception("AuthenticatedSafe::fromASN1Object()", e1);
				}
			}
		} else
		{
			// The private key comes from the parent PFX.
			EnvelopedData ed = new EnvelopedData();

			ed.setPrivateKeyAndCertificate(this.pfx.getAuthenticationPrivateKey(), null);

			// The whole sequence is passed, including the content type OID, unlike the other
			// branches, which read only component 1.
			ed.fromASN1Object((ASN1Sequence) aso);

			this.mode = ENVELOPED;

			try
			{
				this.safeContents = new SafeContents(BERCoder.decode(((Data) ed.getContent()).getData()));
			} catch (CoderException ce)
			{
				throw new ASN1Exception("AuthenticatedSafe::fromASN1Object()", ce);
			}
		}
	}

	/**		
	 * Returns the mode
	 */
	int getMode()
	{
		return this.mode;
	}

	/**
	 * Returns the SafeContents contained within in authenticated safe.
	 *
	 * This method will return the SafeContents contained within
	 * this AuthenticatedSafe.
	 *
	 * @return The SafeContents in this AuthenticatedSafe
	 */
	public SafeContents getSafeContents()
	{
		return this.safeContents;
	}

	/**
	 * Sets the passPhrase
	 */
	void setPassPhrase(Buffer pp)
	{
		this.passPhrase = pp;
	}

	/**		
	 * Converts the AuthenticatedSafe object to an ASN1 object.
	 *
	 * @return The ASN1Object for this object.
	 * @exception ASN1Exception  Thrown if the AuthenticatedSafe object cannot be 
	 * converted to an ASN1 object.
	 */
	public ASN1Object toASN1Object() throws ASN1Exception
	{
		try
		{
			switch (this.mode)
			{
				case UNENCRYPTED :

					byte[] bbbb = DERCoder.encode((this.safeContents.toASN1Object()));

					Data data = new Data(bbbb);
					return data.toASN1Object();
				case ENCRYPTED :

					byte[] aa = DERCoder.encode(this.safeContents.toASN1Object());
					// After decoding, iterations stays -1, and that value is passed here as it is.
					byte[] bb = (new PassPhraseProtect()).encodePKCS12(PKCS_12.getPassPhraseBytes(this.passPhrase), aa, this.protectionAlgorithm, 1, this.iterations);

					ASN1Object aso = new ASN1Sequence();

					// The encrypted output is carried as preset BER bytes and placed after version
					// 0.
					aso.setBERBytes(bb);
					ASN1Sequence s = new ASN1Sequence();
					s.addComponent(OIDs.encryptedData);

					ASN1Sequence s1 = new ASN1Sequence();
					s1.addComponent(new ASN1Integer(0));
					s1.addComponent(aso);

					s.addComponent(s1);

					// Component 1 gets an explicit [0] tag, which the first decoding attempt in
					// fromASN1Object expects.
					s.setComponentExplicit(1, 0);

					return s;
				case ENVELOPED :
					// The certificate must be a JCRYPTO_X509Certificate; any other implementation
					// fails the cast, and that failure is rewrapped below.
					EnvelopedData ed = new EnvelopedData((JCRYPTO_X509Certificate) this.certificate);
					ed.setContent(new Data(DERCoder.encode(this.safeContents.toASN1Object())));
					return ed.toASN1Object();
			}

			throw new ASN1Exception("AuthenticatedSafe::toASN1Object() - Unknown mode " + this.mode);

		} catch (Exception exc)
		{
			// Every failure is rewrapped here, including the unknown-mode exception above, which
			// becomes the cause.
			throw new ASN1Exception("AuthenticatedSafe::toASN1Object()", exc);
		}
	}

	/**		
	 * Converts the AuthenticatedSafe object to a readable string.
	 *
	 * @return A string representation of the AuthenticatedSafe object.
	 */

	public String toString()
	{

		return "" +
			"AuthenticatedSafe ::= SafeContents\n" + this.safeContents.toString();
	}
}
