package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.provider.crypto.keygen.RSAPublicKeyHolder;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.PFX;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.SecretBag;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.utils.CertificateEncoder4PKCS11;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.PKCS11X509Certificate;
import com.elvinex.pkcs11.provider.dataprovider.CertificateProvider;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11Utils;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

// -----------------------------------------------------------------------
//
// Class:		PKCS11KeyProvider
//
// Description:	Implementation of the KeyProvider using the pkcs11 provider
//
// -----------------------------------------------------------------------
class PKCS11KeyProvider
implements KeyProvider
{
/* Private Variables */
	private pkcs11Session session = null;
	private CertificateProvider certProvider = null;
	private com.elvinex.pkcs11.provider.dataprovider.KeyProvider keyProvider = null;
	private PKCS11Device device = null;
	private boolean chainStored = false;


/* Default Constructor */
	PKCS11KeyProvider(PKCS11Device dev, pkcs11Session sess)
	{
		session = sess;
		device = dev;
		// Providers are fetched once here; each method calls refreshKeyProvider or
		// refreshCertProvider before use, so a null from the session gets a second try there.
		keyProvider = session.getKeyProvider();
		certProvider = session.getCertProvider();
		// Set true by addCertChainToKey on entry, before any certificate is stored, so it stays
		// true even if storing fails.
		chainStored = false;
	}

/* Interface Methods */

	/**
	 * This method adds a certificate chain to a specified key.
	 * @param key The key with which the certificate chain will be associated.
	 * @param chain The certificate chain.
	**/
	public void addCertChainToKey(PrivateKey key, CertificateChain chain)
	throws PKIProviderException
	{
		// A null chain is silently ignored rather than reported as an error.
		if ( chain == null )
			return;

		try {
			refreshCertProvider();
			chainStored = true;

			// retrieve certificates from chain
			JCRYPTO_X509Certificate[] certs = chain.getCertificates();

			// Every certificate in the chain is stored with the same flag; nothing here links it
			// to the key argument, which is not used.
			for (int i=0; i < certs.length; i++)
			{
				JCRYPTO_X509Certificate cert = certs[i];

				/* Generate the CertificateEncoder4PKCS11 object */
				CertificateEncoder4PKCS11 ce = new CertificateEncoder4PKCS11(cert);

				/* Store the certificate from the chain */
				String friendlyName = device.getCurrentCallback().getString(device, 2, "Provide Friendly Name for Certificate", true);
				// When the callback gives no friendly name, the subject DN string becomes the
				// label.
				if (friendlyName == null)
					friendlyName = cert.getSubjectDN().toString();

				certProvider.storeCertificate ( cert.getEncoded (),
							ce.getIDForCertificate (),
							ce.getSubjectDN (),
							ce.getIssuerDN (),
							ce.getSerialNumber (),
							friendlyName,
							true);
			}
		}
		catch(Exception e)
		{
			// Any failure, including a PKCS#11 one, is wrapped as a plain PKIProviderException, so
			// certificates stored before the failure stay on the token.
			throw new PKIProviderException ("addCertChainToKey()",e);
		}

	}


	/**
	 * This method does not do anything. It just throws an exception.
	**/
	public void addPrivateKey(PrivateKey pk)
	throws PKIProviderException
	{
		throw new PKIProviderException("Key Download Unsupported in 5.2");
	}


	/**
	 * This method imports a private key to the pkcs11 device.
	 * @param key The key to import.
	 * @param friendlyName The alias of the key.
	 * @throws PKIProviderException If there is an pkcs11 or invalid key exception.
	**/
	public void addPrivateKey(PrivateKey key, String friendlyName)
	throws PKIProviderException
	{
		addPrivateKey(key,friendlyName,null);
	}


	/**
	 * This method adds a private key with the specified label.
	 * @param key The key to add
	 * @param label The friendly name of the key.
	 * @param id The id of the key as a byte array (not used).
	**/
	public void addPrivateKey(PrivateKey key, String label, byte []id)
	throws PKIProviderException
	{
		try
		{
			refreshKeyProvider();
			// The id argument is dropped; only the label reaches the token.
			keyProvider.addPrivateKey(key, label, null, null);	// second two parameters are for 'dataprovider'

		}
		catch(PKCS11Exception e)
		{
			// PKCS#11 failures keep their own exception type so callers can tell them from
			// key-format errors.
			throw new PKCS11PKIProviderException(e.getMessage(),e);
		}
		catch(InvalidKeyException e)
		{
			throw new PKIProviderException(e.getMessage(),e);
		}
	}

	/**
	 * This method does nothing.
	 * @param key The key to add
	 * @param id The id of the key as a byte array.
	**/
	public void addPrivateKey(PrivateKey key, byte[] id)
	throws PKIProviderException
	{
	}

	/**
	 * This method refreshes the certProvider object. If the provider is null then
	 * a new one is retrieved from the session.
	 * @throws PKCS11Exception If there is a pkcs11 exception.
	**/
	private void refreshCertProvider()
	throws PKCS11Exception
	{
		// Re-fetch only when the provider is missing; otherwise refresh it so objects added or
		// removed elsewhere on the token are seen.
		if (certProvider == null)
			certProvider = session.getCertProvider();
		else
			certProvider.refresh();
	}

	/**
	 * This method refreshes the keyProvider object. If the keyProvider is null then
	 * a new one is retrieved from the session.
	 * @throws PKCS11Exception If there is a pkcs11 exception.
	**/
	private void refreshKeyProvider()
	throws PKCS11Exception
	{
		if (keyProvider == null)
			keyProvider = session.getKeyProvider();
		else
			keyProvider.refresh();
	}

	/**
	 * This method does not do anything. It just throws an exception.
	**/
	public byte[] exportKeyToPKCS12(PrivateKey key, Buffer password)
	throws PKIProviderException
	{
		throw new PKIProviderException("Key Export Unsupported in 5.2");
	}


	/**
	 * This method builds a certificate chain from the specified certificate.
	 * @param key The key (not used).
	 * @param cert The certificate to wrap in a chain.
	 * @return The new certificate chain.
	**/
	public CertificateChain getCertChainForCert(PrivateKey key, X509Certificate cert)
	throws PKIProviderException
	{
		// package it up and send it out
		return new CertificateChain(cert);
	}

	/**
	 * This method returns a vector with the certificate for the key from the pkcs11 provider.
	 * @param key The key from the pkcs11 provider.
	 * @return A vector holding the certificate as a CertificateChain.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public Vector getCertChains(PrivateKey key)
	throws PKIProviderException
	{
		try
		{
			refreshCertProvider();

			// get the certificate associated with the key
			Vector v = new Vector();

			// certProvider could be null still
			v.addElement(new CertificateChain(new JCRYPTO_X509Certificate(certProvider.getCertificateForPrivateKey(key))));

			return v;
		}
		catch(Exception e)
		{
			throw new PKIProviderException("getCertChains()", e);
		}
	}


	/**
	 * This method returns the a certificate for key usage
	 * @param		ku	key usage
     * @param		cb	callback
	 * @return		an x509 certificate chosen from the list of certificates in this provider
	 * @exception	PKIProviderException
	**/
	public X509Certificate getCertificate( KeyUsage ku, KeyProviderCallback cb )
	throws PKIProviderException
	{
		try
		{
			// get a vector of the elemetns you want to include
			Vector v = PKIDeviceUtils.getSelectedCerts(getCertificateArray(), ku, this);

			// Zero matches gives null, one match is returned directly, and two or more need a
			// callback; without one the result is null, not an error.
			if ( v.size () == 0 )
				return null;

			// if there is only one, return that one
			if ( v.size () == 1 )
				return (JCRYPTO_X509Certificate) ((KeyProviderCallback.CertKeyPair) v.elementAt(0)).cert;

			if ( cb == null )
				return null;

			// if there are two or more, let the callback choose
			return (JCRYPTO_X509Certificate) cb.chooseCertificate( v );
		}
		catch(PKCS11Exception e)
		{
			throw new PKCS11PKIProviderException("getCertificate(KeyUsage)", e);
		}
	}


	/**
	 * This method returns a  X509Certificate for a specific PrivateKey
	 * @param		pk	private key that we want the cert for
	 * @exception	PKIProviderException
	**/
	public X509Certificate getCertificateForKey(PrivateKey pk, KeyProviderCallback cb)
	throws PKIProviderException
	{
		try
		{
			refreshCertProvider();

			// Unlike getCertChains, a PKCS#11 failure here keeps its own exception type, and other
			// failures are wrapped generically.
			return new JCRYPTO_X509Certificate( certProvider.getCertificateForPrivateKey(pk) );
		}
		catch(PKCS11Exception e)
		{
			throw new PKCS11PKIProviderException("getCertificateForKey", e);
		}
		catch(Exception e)
		{
			throw new PKIProviderException("getCertificateForKey", e);
		}
	}


	/**
	 * This method obtains a list of friendly names in the pkcs11 token.
	 * @return An array strings containing the friendly names of the keys.
	**/
	public String[] getFriendlyNames()
	{
		try
		{
			refreshKeyProvider();
			return keyProvider.getPrivateKeyLabels ();
		}
		catch(Exception e)
		{
			// Any failure yields null rather than an empty array, so callers must check for null.
			return null;
		}
	}

	/**
	 * This method returns the number of keys in the pkcs11 provider.
	 * @return The number of keys in the pkcs11 provider.
	**/
	public int getNumberOfKeys()
	{
		try
		{
			refreshKeyProvider();
			return keyProvider.size ();
		}
		catch(PKCS11Exception e)
		{
			// A token error reads as zero keys, which callers cannot tell apart from an empty
			// token.
			return 0;
		}
	}

	/**
	 * This method retrieves the private key associated with the keyusage.
	 * @param ku The keyusage to retrieve the key with.
	 * @param cb The KeyProviderCallback.
	 * @return The associated private key.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public PrivateKey getPrivateKey(KeyUsage ku, KeyProviderCallback cb)
	throws PKIProviderException
	{
		try
		{
			// get a vector of the elemetns you want to include
			Vector v = PKIDeviceUtils.getSelectedCerts(getCertificateArray(), ku, this);

			if ( v.size () == 0 )
				return null;

			// if there is only one, return that one
			if ( v.size () == 1 )
				return ((KeyProviderCallback.CertKeyPair) v.elementAt(0)).key;

			// Same selection rule as getCertificate: several matching keys with no callback gives
			// null.
			if (cb == null)
				return null;
			// if there are two or more, let the callback choose
			return cb.choosePrivateKey (v);
		}
		catch(PKCS11Exception e)
		{
			throw new PKIProviderException("getPrivateKey(KeyUsage)", e);
		}
	}

	/**
	 * This method retrieves the private key stored with the given label.
	 * @param label The label associated with the private key.
	 * @return The associated private key, or null if there is a pkcs11 exception.
	**/
	public PrivateKey getPrivateKey(String label)
	throws PKIProviderException
	{
		try
		{
			refreshKeyProvider();

			return keyProvider.getKey (label);
		}
		catch(PKCS11Exception e)
		{
			// A lookup failure by label gives null, while the byte-id overload throws instead.
			return null;
		}
	}

	/**
	 * This method retrieves the private key stored with the id.
	 * @param id The id of the private key.
	 * @return The associated private key.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public PrivateKey getPrivateKey(byte id[])
	throws PKIProviderException
	{
		try
		{
			refreshKeyProvider();

			return keyProvider.getKey (id);
		} catch (PKCS11Exception e) {
			throw new PKIProviderException("Excpetion while retrieving key", e);
		}
	}

	/**
	 * This method obtains the private key held for this certificate.
	 * The key id is compared with several SHA-1 digests derived from the certificate.
	 * @param cert The certificate whose key is wanted.
	 * @exception PKIProviderException If the certificate is null or the lookup fails.
	 * @return PrivateKey, or null if none matches.
	 *
	**/
	public PrivateKey getPrivateKeyForCert( X509Certificate cert )
	throws PKIProviderException
	{
		if (cert == null)
			throw new PKIProviderException("getPrivateKeyForCert() - X509Certificate is null.");

		try
		{
			refreshKeyProvider();

			// just try encoded certificate as the id
			MessageDigest sha = MessageDigest.getInstance("SHA1");
			sha.update(cert.getEncoded());
			byte[] gemDigest = sha.digest();

			sha = MessageDigest.getInstance("SHA1");
			sha.update(cert.getPublicKey().getEncoded());
			byte[] gemDigest1 = sha.digest();

			sha = MessageDigest.getInstance("SHA1");
			// BigInteger.toByteArray adds a leading zero byte when the top bit is set, so a
			// 1024-bit modulus can come out as 129 bytes; the next digest covers the 128-byte
			// form.
			sha.update(((RSAPublicKeyHolder) cert.getPublicKey()).getModulus().toByteArray());
			byte[] gemDigest2 = sha.digest();

			sha = MessageDigest.getInstance("SHA1");
			sha.update(PKCS11Utils.stripSignedBit(((RSAPublicKeyHolder) cert.getPublicKey()).getModulus().toByteArray()));
			byte[] gemDigest3 = sha.digest();

			// size() is re-read on every pass, and the first key whose encoding matches any digest
			// is returned.
			for (int i = 0; i < keyProvider.size(); i++)
			{

				PrivateKey privKey = keyProvider.getPrivateKeyAt(i);

				if( Utils.cmpByteArrays(privKey.getEncoded(),gemDigest) )
					return privKey;
				else if ( Utils.cmpByteArrays(privKey.getEncoded(),gemDigest1) )
					return privKey;
				else if ( Utils.cmpByteArrays(privKey.getEncoded(),gemDigest2) )
					return privKey;
				else if ( Utils.cmpByteArrays(privKey.getEncoded(),gemDigest3) )
					return privKey;
			}

		}
		catch(PKCS11Exception e)
		{
			throw new PKIProviderException("getPrivateKeyForCert()",e);
		}
		catch(NoSuchAlgorithmException nsae)
		{
			throw new PKIProviderException("getPrivateKeyForCert() - SHA-1 MessageDigest not found.",nsae);
		}
		catch(CertificateEncodingException cee)
		{
			throw new PKIProviderException("getPrivateKeyForCert() - SHA-1 MessageDigest not found.",cee);
		}

		// Reached only when no key matches; null here means not found, not an error.
		return null;
	}

	/**
	 * This method obtains the list of keys in the pkcs11 provider.
	 * @return Vector - list of keys
    * @throws PKIProviderException
	**/
	public Vector getPrivateKeys()
	throws PKIProviderException
	{
		try
		{
			refreshKeyProvider();
			Vector v = new Vector();

			int size = keyProvider.size();

			for (int i=0; i < size; i++)
			{
				try
				{
					// Keys that cannot be read are skipped, so the result can be shorter than
					// keyProvider.size().
					v.addElement(keyProvider.getPrivateKeyAt(i));
				}
				catch(Exception e) {}
			}

			return v;
		}
		catch(Exception e) {
			throw new PKIProviderException("",e);
		}
	}

	/**
	 * This method returns all certificates from the pkcs11 provider as a X509Certificate array.
	 * @return The array of certificates.
	 * @throws PKCS11Exception If there is a pkcs11 exception.
	**/
	private X509Certificate[] getCertificateArray()
	throws PKCS11Exception
	{
		refreshCertProvider();
		Vector v = certProvider.getAllCertificates();
		Vector v2 = new Vector(v.size());
		Enumeration e = v.elements();

		while(e.hasMoreElements())
		{
			try
			{
				// Certificates that fail to re-encode are dropped silently, so the array may hold
				// fewer entries than the token.
				v2.addElement(new JCRYPTO_X509Certificate(((PKCS11X509Certificate) e.nextElement()).getEncoded()));
			}
			catch(Exception ce) {}
		}

		X509Certificate[] xs = new X509Certificate[v2.size()];
		v2.copyInto(xs);

		return xs;
	}

	/**
	 * This method imports a private key from the pfx.
	 * @param pfx The raw pfx.
	 * @param password The <code>Buffer</code> password.
	 * @return The associated private key.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public PrivateKey importKeyFromPKCS12(byte[] pfx, Buffer password)
	throws PKIProviderException
	{
		try
		{

			PrivateKey pk = null;

			// A wrong password or a malformed PFX throws here and is wrapped as a migration
			// exception below.
			PFX pfxBag = new PFX(password,pfx);

			SafeBag[] sb = pfxBag.getSafeBags();
			CertBag cb = null;
			SecretBag sb2 = null;

			for ( int i=0; i < sb.length; i++)
			{
				String friendlyName;
				byte[] keyID;

				// Extract FriendlyName
				friendlyName = sb[i].getFriendlyName();

				if (friendlyName != null)
					friendlyName = friendlyName.trim();
				else
					friendlyName = "No friendly name available";

				// Extract Local Key ID
				keyID = sb[i].getLocalKeyID();

				// Check for FriendlyName and LocalKeyID in Cert Bag
				if (keyID != null)
				{
					// import certificate chain into jCrypto Plus formats
					if (sb[i].getBagType().equals(OIDs.certBag))
					{
						cb = (CertBag) sb[i];

						PrivateKey bagKey = pfxBag.getPrivateKey(keyID);

						// A certificate with no matching key in the PFX is stored by name only;
						// this path does not call refreshCertProvider, so it uses the provider
						// fetched in the constructor.
						if (bagKey == null)
							certProvider.storeCertificate(cb.getCert(),
								friendlyName );
						else
						{
							//
							// Make sure this key goes where it
							// is supposed to go
							//

							JCRYPTO_X509Certificate cert = cb.getCert();

							CertificateEncoder4PKCS11 ce = new CertificateEncoder4PKCS11(cert);


							KeyPair keyPair = null;
							keyPair = new KeyPair(cert.getPublicKey(), bagKey);

							byte[] certDigest = ce.getIDForCertificate();

							// The injected key gets the bag's friendly name as label, the sign
							// capability, and the modifiable attribute removed.
							PKCS11RSAPrivateKeyTemplate t = new PKCS11RSAPrivateKeyTemplate();
							t.addLabel(friendlyName);
							t.addSign(true);
							t.removeModifiable();

							// If several certificates carry keys, only the last injected key is
							// returned.
							pk = keyProvider.injectPrivateKey(keyPair, t);

							certProvider.storeCertificate(
								cert.getEncoded(),
								certDigest,
								ce.getSubjectDN(),
								ce.getIssuerDN(),
								ce.getSerialNumber(),
								friendlyName,
								true,
								true);

						}

					}

				} else {
					// Bags without a key id are stored as plain certificates; a secret bag's value
					// is parsed as a certificate, so a value that is not one aborts the whole
					// import.
					if (sb[i] instanceof CertBag)
					{
						CertBag cb2 = (CertBag) sb[i];

						certProvider.storeCertificate(cb2.getCert(),
							friendlyName);
					}
					else if (sb[i] instanceof SecretBag)
					{
						sb2 = (SecretBag) sb[i];

						certProvider.storeCertificate(
							new JCRYPTO_X509Certificate(((ASN1OctetString) sb2.getSecret()).getValue()),
							friendlyName);

					}
				}

			}
			return pk;
		}
		catch (Exception e)
		{
			throw new PKIProviderException("Exception while migrating pkcs12", e);
		}
	}


	/**
	 * This method returns the parent <code>PKIDevice</code> object of this provider.
	 * @return The parent <code>PKIDevice</code>.
	**/
	public PKIDevice parentDevice()
	{
		return device;
	}


	/**
	 * This method removes all private keys and attached certificate chains from this provider
	**/
	public void removeAll()
	{
		try
		{
			Enumeration e;
			refreshCertProvider();
			// Certificates are deleted before keys; an exception anywhere stops the sweep and is
			// swallowed, so removal can be partial with no report.
			e = certProvider.getAllCertificates().elements();

			while(e.hasMoreElements())
				certProvider.deleteCertificate((PKCS11X509Certificate)e.nextElement());

			refreshKeyProvider();
			e = keyProvider.elements();

			while (e.hasMoreElements())
			{
				PrivateKey pkey = (PrivateKey) e.nextElement();
				// Each private key's paired public key is deleted first, then the private key.
				PublicKey ukey = keyProvider.getPublicKey(pkey);

				keyProvider.deletePublicKey(ukey);
				keyProvider.deletePrivateKey(pkey);
			}
		} catch (Exception e) {}

	}

	/**
	 * This method removes the certificate chain from the associated key.
	 * @param key The key from which to remove the certificate chain.
	 * @param certChain The certificate chain associated with the key.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public void removeCertChainFromKey(PrivateKey key, CertificateChain certChain)
	throws PKIProviderException
	{
		if ( certChain == null )
			throw new PKIProviderException("removeCertChainFromKey() - Certificate Chain is null.");

		try
		{
			Certificate cert = certChain.getCertificate ();

			// Only the chain's single certificate is matched, so other certificates in the chain
			// stay on the token.
			if(cert==null) return;

			// retreive a list of certificates from the certificate
			refreshCertProvider();

			Enumeration e = certProvider.getAllCertificates().elements();
			com.elvinex.pkcs11.provider.PKCS11X509Certificate storedCert = null;

			// figure out if its there
			while(e.hasMoreElements())
			{
				storedCert = (com.elvinex.pkcs11.provider.PKCS11X509Certificate) e.nextElement();

				// Matching is by exact encoded bytes, and every stored duplicate is deleted, not
				// just the first.
				if ( (storedCert != null) && Utils.cmpByteArrays( storedCert.getEncoded (),
										cert.getEncoded ()) )
					certProvider.deleteCertificate (storedCert);
			}
		}
		catch(Exception e)
		{
			throw new PKIProviderException("removeCertChainFromKey()", e);
		}

	}


	/**
	 * This method removes the private key from the pkcs11 device.
	 * @param pk The key to remove.
	 * @throws PKIProviderException If there is a pkcs11 exception.
	**/
	public void removePrivateKey(PrivateKey pk)
	throws PKIProviderException
	{
		try
		{
			refreshKeyProvider();
			keyProvider.deletePrivateKey(pk);
		}
		catch(PKCS11Exception pe)
		{
			throw new PKIProviderException("PKCS#11 Exception:",pe);
		}
		catch(InvalidKeyException ike)
		{
			throw new PKIProviderException("Invalid Key Exception:",ike);
		}
	}


	/**
	 * This method returns a string containing information about the keys and certificates.
	 * @return The key and certificate information.
	**/
	public String toString()
	{
		StringBuffer retVal = new StringBuffer();

		// This assumes both providers are non-null; if the session returned null for either, this
		// throws NullPointerException.
		retVal.append("PKCS#11 KeyProvider (Keys").append(keyProvider.size()).append(") Certs (").append(certProvider.size()).append(")");

		return retVal.toString();
	}
}
