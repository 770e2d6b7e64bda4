package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIProviderException;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.CertAndKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.Vector;

/**
 * A Vault callback that selects certificates and their private keys from the Vault,
 * either by serial number or by Distinguished Name.
 * You can inherit this class and override some methods instead of implementing
 * all methods from the interface.
 */
public class DefaultOCSPVaultCallback extends DefaultVaultCallback
{
	/** 
	 * The target Vault to be used.
	 */
	protected Vault targetVault = null;
	
	/**
	* The serial number of the certificate with the associated private key to be retieved.
	* This variable is used to retrieve a certificate corresponding to serial number but not
	* to  generate OCSPRequests.
	*/
	protected BigInteger serialNumber = new BigInteger( "0" );

	/**
	* The Distinguished Name of the certificate with the associated private key to be retieved.
	*/
	protected String nameString = null;

	/**
	* A boolean value telling whether or not all certificates should be retrieved.
	*/
	protected boolean all = false;
	
	private VaultCallback currentCallback = null;
	
	/**
	* Constructs a default DefaultOCSPVaultCallback.
	* The Target Vault in this case is <CODE>null</CODE>.
	*/
	public DefaultOCSPVaultCallback()
	{
		super();
	}

	/**
	* Constructs a default DefaultOCSPVaultCallback, by specifying a target Vault.
	* 
	* @param vault the target Vault.
	* @see #DefaultOCSPVaultCallback()
	*/
	public DefaultOCSPVaultCallback( Vault vault )
	{
		super();
		targetVault = vault;
	}
	
	/**
	 * Checks that the VaultCallback that will be used by the Vault extends
	 * the DefaultOCSPVaultCallback class. 
	 * 
	 * <BR>THIS METHOD SHOULD ONLY BE USED BY THE VAULT.
	 * @param vault is the Vault that this callback will be used with.
	 * @throws VaultException is the callback does not extend DefaultOCSPVaultCallback.
	 */
	public void checkVaultCallBack( Vault vault )
	throws VaultException
	{
		boolean result = false;
		boolean done   = false;
		String comp = new String( "com.elvinex.jpkiplus.vaults.DefaultOCSPVaultCallback" );
		currentCallback = vault.getCurrentCallback();
		// A null current callback fails here with a NullPointerException rather than a
		// VaultException.
		Class currentClass = currentCallback.getClass();
		String currentClassName = new String( currentClass.getName() );
		// walk up the class hierarchy until DefaultOCSPVaultCallback or Object is reached
		while ( ( ( currentClassName.compareTo( "java.lang.Object" ) != 0 ) && ( done == false ) ) )
		{
			// Names are compared exactly, so a class with the same simple name in another package
			// does not count as a match.
			if ( currentClassName.compareTo( comp ) == 0 )
			{
				result = true;
				done = true;
			}
			else
			{
			// Only superclasses are followed; implementing VaultCallback alone never satisfies the
			// check.
			currentClass = currentClass.getSuperclass();
			currentClassName = currentClass.getName();
			}
		}
		if ( ! result )
		throw ( new VaultException ( "The associated VaultCallBack class is not or does not extend DefaultOCSPVaultCallback." ) );
	}

	/**
	* Returns the boolean value signifying if the  all certificates have to be retrieved ( <CODE>true</CODE> ) or not ( <CODE>false</CODE> ).
	*
	* @return the boolean value signifying if the  all certificates have to be retrieved ( <CODE>true</CODE> ) or not ( <CODE>false</CODE> ).
	*/
	public boolean getAll()
	{
		return all;
	}

	/**
	* Returns the list of CertificateAndKey objects retrieved from the Vault.
	* Each matching certificate is followed by its issuer certificate, which carries no key.
	* 
	* <BR>THIS METHOD SHOULD ONLY BE USED BY THE VAULT.
	* @return an array containing all retrieved CertificateAndKey.
	* @throws VaultException is no certificate satisfying the specified criterions can be found in the Vault., or if the Vault bears no identity.
	* @throws PKIProviderException if the KeyProvider fails.
	* @throws CertificateException if a certificate cannot be read.
	* @see Vault#primaryKeyProvider()
	* @see Vault#secondaryKeyProvider()
	* @see CertAndKey
	*/
	public CertAndKey[] getCertificateAndKeyArray()
	throws CertificateException, PKIProviderException, VaultException
	{
		Vector    certificates = new Vector();
		Vector    keys         = new Vector();

		// targetVault must be set, either by a constructor or a setter, before the Vault calls
		// this; a null Vault throws NullPointerException here.
		if 	( !( targetVault.hasIdentity() ) )
		throw ( new VaultException ( "The Vault does not have an identity" ) );

		KeyProvider vkp = targetVault.primaryKeyProvider();
		if ( vkp == null )
			vkp = targetVault.secondaryKeyProvider();

		if ( vkp == null )
			throw ( new VaultException ( "Impossible to create a KeyProvider with that Vault." ) );

		// Keys are copied into a separate Vector before the loop, so the loop works on its own
		// list rather than iterating the provider's Vector directly.
		Vector keyList    = vkp.getPrivateKeys();
		Vector privateKeys = new Vector();
		for ( int f = 0; f < keyList.size(); f++ )
		privateKeys.addElement( keyList.elementAt( f ) );
		for ( int f = 0; f < privateKeys.size(); f++ )
		{
			PrivateKey key      = (PrivateKey) privateKeys.elementAt( f );
			Vector     certList = vkp.getCertChains( key );
			Vector     certChains   = new Vector();
			for ( int g = 0; g < certList.size(); g++ )
			certChains.addElement( certList.elementAt( g) );
			for ( int g = 0; g < certChains.size(); g++ )
			{
				CertificateChain cp = (CertificateChain) certChains.elementAt( g );
				int nbCerts = cp.getNumberOfCerts();
				JCRYPTO_X509Certificate certs[] = cp.getCertificates();
				
				
				// target and name further down are never read; only child and parent carry
				// results.
				int target  = 0;
				JCRYPTO_X509Certificate child = null;
				JCRYPTO_X509Certificate parent = null;
				
				// intValue keeps only the low 32 bits, so a serial such as 2^32 reads as zero here
				// and falls through to the name search.
				if ( serialNumber.intValue() != 0 )
				{
					for ( int h = 0; h < nbCerts; h++ )
					{
						BigInteger serialNum = certs[ h ].getSerialNumber();
						if ( serialNumber.compareTo( serialNum ) == 0 )
						{
							child = certs[ h ];
							// Setting h to nbCerts ends the loop at the first matching certificate
							// in the chain.
							h = nbCerts;
						}
					}
				}
				else if ( nameString != null )
				{
					Name nameCert = new Name ( nameString );
					for ( int h = 0; h < nbCerts; h++ )
					{
						Name targetName = new Name ( certs[ h ].getSubjectDN().getName() );
						// Names are compared as parsed Name objects rather than raw strings.
						if ( targetName.equals( nameCert ) )
						{
							child = certs[h];
							h = nbCerts;
						}
					}
				}
				
				if( child != null )
				{
					parent = new JCRYPTO_X509Certificate();
					JCRYPTO_X509Certificate issuer;
					{
						boolean found = false;
						if ( ! child.isSelfSigned() )
						{
							// If no subject in the chain equals the issuer name, parent stays as
							// this empty certificate.
							issuer = new JCRYPTO_X509Certificate();
							Name certIssuer = new Name ( child.getIssuerDN().getName() );
							Name name = null;
							for ( int h = 0; ( ( h < nbCerts ) && ( found == false ) ); h++ )
							{
								Name targetName = new Name ( certs[h].getSubjectDN().getName() );
								if ( targetName.equals( certIssuer ) )
								{
									found = true;
									issuer = certs[h];
									h = nbCerts;
								}
							}
							parent = issuer;
						}
						else
						{
							// A self-signed certificate is its own issuer, so it appears twice in
							// the pair.
							parent = child;
						}
						
						// Outside all mode, the first match across all keys and chains wins and is
						// returned at once, as two entries.
						if ( ! all )
						{
							CertAndKey[] result =
								new CertAndKey[ 2 ];
							result[ 0 ] = new CertAndKey( child, key );
							result[ 1 ] = new CertAndKey();
							result[ 1 ].setCertificate( parent );
							return result;
						}
						else
						{
							// Each match adds two entries in the same positions of both Vectors:
							// the certificate with its key, then the issuer with a null key, so
							// both sizes stay even.
							certificates.addElement( child );
							keys.addElement        ( key   );
							certificates.addElement( parent );
							keys.addElement        ( null  );
						}
					}
				}
			}
		}
		if ( certificates.isEmpty() )
		throw ( new VaultException ( "No certificate found in the Vault corresponding to the associated CallBack." ) );
		else
		{
			CertAndKey[] tab = new CertAndKey[ certificates.size() ];
			// The loop steps by two and relies on the paired layout above. It reuses the inherited
			// field i as its counter, so that field changes after each call.
			for ( i = 0; i < certificates.size(); i+=2 )
			{
				tab[i] = new CertAndKey( (JCRYPTO_X509Certificate) certificates.elementAt( i ), (PrivateKey) keys.elementAt( i ) );
				tab[i+1] = new CertAndKey();
				tab[i+1].setCertificate( (JCRYPTO_X509Certificate) certificates.elementAt( i+1 ));
			}
			return tab;
		}
	}

	/**
	* Returns the Distinguished Name string of the certificate corresponding to the Agent certificate, used to sign the OCSPRequests.
	*
	* @return the Distinguished Name string of the certificate corresponding to the Agent certificate, used to sign the OCSPRequests.
	*/
	public String getNameString()
	{
		return nameString;
	}

	/**
	* Returns the serial number of the certificate corresponding to the Agent certificate, used to sign the OCSPRequests.
	*
	* @return the serial number of the certificate corresponding to the Agent certificate, used to sign the OCSPRequests.
	*/
	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}

	/**
	* Returns the Vault associated with this callback.
	*
	* @return the Vault associated with this callback.
	*/
	public Vault getVault()
	{
		return targetVault;
	}

	/**
	* Changes the boolean value signifying if the  all certificates have to be retrieved ( <CODE>true</CODE> ) or not ( <CODE>false</CODE> ).
	* This variable is used for Queries where all certificates are of interest.
	* 
	* @param value the new boolean value.
	*/
	public void setAll( boolean value )
	{
		all = value;
	}

	/**
	* Changes the Distinguished Name string of the Agent certificate.
	*
	* @param value the new Distinguished Name string.
	*/
	public void setNameString( String value )
	{
		nameString = value;
	}

	/**
	* Changes the serial number of the Agent certificate.
	* This variable is used to retrieve a certificate corresponding
	* to serial number but not to  generate OCSPRequests.
	*
	* @param value the new serial number.
	*/
	public void setSerialNumber( BigInteger value )
	{
		serialNumber = value;
	}

	/**
	* Changes the Vault associated with this callback.
	*
	* @param vault the new Vault associated with this callback.
	*/
	public void setVault( Vault vault )
	{
		targetVault = vault;
	}
	
	
	/**
	* Changes the Vault and the Distinguished Name string, and turns off the retrieval of all certificates.
	* 
	* @param vault the new Vault associated with this callback.
	* @param nameString the new Distinguished Name string.
	*/
	public void setVaultAndName( Vault vault, String nameString )
	{
		targetVault = vault;
		this.nameString = nameString;
		all = false;
	}

	/**
	* Changes the Vault and the serial number, turns off the retrieval of all certificates
	* and clears the Distinguished Name string.
	* 
	* @param vault the new Vault associated with this callback.
	* @param serialNumber the new serial number.
	*/
	public void setVaultAndSerialNumber( Vault vault, BigInteger serialNumber )
	{
		targetVault = vault;
		this.serialNumber = serialNumber;
		all = false;
		nameString = null;
	}

	/**
	* Changes the Vault, the Distinguished Name string and the boolean value signifying
	* if the  all certificates have to be retrieved ( <CODE>true</CODE> ) or not ( <CODE>false</CODE> ).
	* 
	* @param vault the new Vault associated with this callback.
	* @param nameString the new Distinguished Name string.
	* @param value the new boolean value.
	*/
	public void setVaultNameAndAll( Vault vault, String nameString, boolean value )
	{
		targetVault = vault;
		this.nameString = nameString;
		this.all = value;
	}
}
