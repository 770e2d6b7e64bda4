package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.PKCS8ShroudedKeyBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.SecretBag;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

// +------------------------------------------------------------------------------
// | File Name: BrowserPFX.java
// --------------------------------------------------------------------------------
// | Comments:
// | 
// | This class adds convenience methods to the usual PFX. Has a facility
// | to Import a PFX.
// +------------------------------------------------------------------------------

public class BrowserPFX extends PFX
{

	private String browserName = "communicator";

	/**
	 * Constructor
	 */
	public BrowserPFX(String browserName) throws Exception
	{
		super();
		// Names are compared in lower case, so "IE5" is accepted; a null name throws
		// NullPointerException.
		this.browserName = browserName.toLowerCase();

		if (!(this.browserName.equals("ie")
			|| this.browserName.equals("communicator")
			|| this.browserName.equals("ie4")
			|| this.browserName.equals("ie5")))
		{
			throw new Exception("BrowserPFX::BrowserPFX(String browser) - the browser parameter is not recoginsed - " + this.browserName);
		}

		if ((this.browserName.equals("ie"))
			|| (this.browserName.equals("ie4")))
		{
			// Only ie and ie4 get an 8-byte salt; ie5 and communicator keep the PFX setting.
			this.setSaltLength(8);
		}
	}

	/**
	 * Adds a certificate to the PFX.
	 *
	 * The certificate is added as a CertBag
	 *
	 * @parameter cert
	 * The certificate to add.
	 *
	 * @parameter passPhrase
	 * The passPhrase to resulting PFX is protected with.
	 *
	 */
	public void addCert(X509Certificate cert, Buffer passPhrase, String friendlyName) throws Exception
	{
		// Each call resets the authentication passphrase, so the last call decides it.
		this.setAuthenticationPassPhrase(passPhrase);

		SafeBag cb = new CertBag(cert);

		if (friendlyName != null)
		{
			cb.setFriendlyName(friendlyName);
		}

		if (this.browserName.equals("communicator"))
		{
			// Communicator gets 40-bit RC2 for the bag; every other name gets three-key triple
			// DES.
			this.addSafeContents((new SafeContents(cb)), passPhrase, OIDs.pbeWithSHA1And40BitRC2_CBC);
		} else
		{
			this.addSafeContents((new SafeContents(cb)), passPhrase, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
		}
	}

	/**
	 * Adds a certificate to the PFX.
	 *
	 * The certificate is added as a CertBag
	 *
	 * @parameter cert
	 * The certificate to add.
	 *
	 * @parameter friendlyName
	 * The friendly name for the certificate.
	 *
	 */
	public void addCert(X509Certificate cert, String friendlyName) throws Exception
	{
		SafeBag cb = new CertBag(cert);
		if (friendlyName != null)
		{
			cb.setFriendlyName(friendlyName);
		}
		if (this.browserName.equals("communicator"))
		{
			this.addSafeContents((new SafeContents(cb)), OIDs.pbeWithSHA1And40BitRC2_CBC);
		} else
		{
			// Other browsers use the overload that takes no algorithm argument.
			this.addSafeContents((new SafeContents(cb)));
		}
	}

	/**
	 * Adds a certificate and associated key pair to PFX.
	 *
	 * The certificate is added as a CertBag, then the private key
	 * is encrypted with the passphrase and added as
	 * a PKCS8ShroudedKeyBag.
	 *
	 * @parameter cert
	 * The certificate to add.
	 *
	 * @parameter key
	 * The private key to add.
	 *
	 * @parameter passPhrase
	 * The passPhrase to resulting PFX is protected with. Also encrypt
	 * the private key with this passPhrase
	 *
	 * @parameter friendlyName
	 * The friendly name for the certificate - also used for the key
	 *
	 */
	public void addCertAndKey(X509Certificate cert,
		PrivateKey key,
		Buffer passPhrase,
		String friendlyName) throws Exception
	{
		this.setAuthenticationPassPhrase(passPhrase);

		SafeBag cb = null;
		SafeBag pkb = null;
		byte[] localKeyID = null;

		MessageDigest sha1 = MessageDigest.getInstance("SHA1");
		JCRYPTO_X509Certificate jcCert = (JCRYPTO_X509Certificate) cert;
		// The SHA-1 of the certificate's DER, 20 bytes, becomes the local key ID for both bags, so
		// the key can be paired with its certificate.
		localKeyID = sha1.digest(jcCert.toDER());

		cb = new CertBag(cert);

		if (friendlyName != null)
		{
			cb.setFriendlyName(friendlyName);
		}

		cb.setLocalKeyID(localKeyID);

		if (this.browserName.equals("communicator"))
		{
			this.addSafeContents((new SafeContents(cb)), passPhrase, OIDs.pbeWithSHA1And40BitRC2_CBC);
		} else
		{
			this.addSafeContents((new SafeContents(cb)), passPhrase, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
		}

		KeyUsage mustMatch = null;
		KeyUsage eKeyU = null;

		// Key usage with only the first bit (digital signature) set
		mustMatch = new KeyUsage();
		mustMatch.setField(0, true);

		eKeyU = (KeyUsage) jcCert.getExtension(OIDs.keyUsage);

		// The key usage attribute is added only for IE names and only when the certificate's key
		// usage equals digital signature alone.
		if ((this.browserName.equals("ie")
			|| this.browserName.equals("ie4")
			|| this.browserName.equals("ie5"))
			&& (eKeyU != null
			&& eKeyU.equals(mustMatch)))
		{
			// Need to create Attributes carrying the key usage
			boolean[] keyUsageBits = new boolean[9];
			keyUsageBits[0] = true;

			ASN1BitString ku = new ASN1BitString(keyUsageBits);
			Attributes as = new Attributes();

			as.addAttribute(OIDs.keyUsage, ku);

			// The same attributes go to the shrouded key and to the bag.
			pkb = new PKCS8ShroudedKeyBag(key, passPhrase, as, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
			pkb.setBagAttributes(as);
		} else
		{
			pkb = new PKCS8ShroudedKeyBag(key, passPhrase);
		}

		if (friendlyName != null)
		{
			pkb.setFriendlyName(friendlyName);
		}

		pkb.setLocalKeyID(localKeyID);

		// The key goes into its own SafeContents, separate from the certificate's.
		SafeContents sc2 = new SafeContents(pkb);

		if (this.browserName.equals("communicator"))
		{
			this.addSafeContents(sc2, passPhrase, OIDs.pbeWithSHA1And40BitRC2_CBC);
		} else
		{
			this.addSafeContents(sc2, passPhrase, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
		}
	}

	/**
	 * This builds up a PFX from another one
	 */
	public void fromPFX(PFX p, Buffer passPhrase) throws Exception
	{
		this.setPassPhrase(passPhrase);

		SafeBag[] sb = p.getSafeBags();

		for (int i = 0; i < sb.length; i++)
		{
			String fn = sb[i].getFriendlyName();
			byte[] lkid = sb[i].getLocalKeyID();

			SafeBag b = sb[i];

			// Of the bags with a local key ID, only cert bags are copied; their keys are found by
			// that ID, and all other such bags are dropped.
			if (lkid != null)
			{
				if (b.getBagType().equals(OIDs.certBag))
				{
					CertBag cb = (CertBag) b;

					// If no associated Key then just add the cert.
					PrivateKey pk = p.getPrivateKey(lkid);

					if (pk == null)
					{
						this.addCert(cb.getCert(), fn);
					} else
					{
						// The key is encrypted again with the new passphrase.
						this.addCertAndKey(cb.getCert(), pk, passPhrase, fn);
					}
				}
			} else
			{
				// Without a local key ID, cert bags are copied, secret bags have their octet
				// string parsed as a certificate, and other bags are skipped.
				if (b instanceof CertBag)
				{
					CertBag cb = (CertBag) b;
					this.addCert(cb.getCert(), fn);
				} else
					if (b instanceof SecretBag)
				{
					SecretBag sB = (SecretBag) b;
					this.addCert(new JCRYPTO_X509Certificate(((ASN1OctetString) sB.getSecret()).getValue()), fn);
				}
			}
		}
	}
}
