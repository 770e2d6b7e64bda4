package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DERInterface;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.extensions.CRLNumber;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ReasonCode;
import com.elvinex.jpkiplus.x509.utils.TBSCertList;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
This class implements an X509 Certificate Revocation List (CRL)
* 
*/
public class JCRYPTO_X509CRL extends X509CRL
		implements ASN1Interface, DERInterface
{                	
    //--- attributes of CRL
    	
	/**
	* The 'TBS' part of the CRL
    */			
	private TBSCertList tbsCertList=null;	
	
	/**
	* The algorithm used to generate the signature
	*/
	private AlgorithmIdentifier signatureAlgorithm;
	        
	/**
	* The signature
	*/
	private byte[] signature=null;
	
	//--- Performance enhancers
	
	/**
	*	'To be signed' bytes
	*/
	private byte[] tbsBytes=null;
	
	/**
	* 'Encoded' bytes
	*/
	private byte[] encodedBytes=null;
    
	
	//------ Constructors
	/**
	* Creates an empty CRL; sign picks the signature algorithm for its key
	*/
	public JCRYPTO_X509CRL ()
	{                   			
			
		// Must exist before the default algorithm is set into it below.
		this.tbsCertList=new TBSCertList ();
		
		//--- Default signature algorithm of the TBS list, until sign sets the one for its key
		tbsCertList.setSignatureAlgorithm (new AlgorithmIdentifier (OIDs.sha_1WithRSAEncryption,
													    new ASN1Null ()));

	}

	/**
	* Constructor used when all variables are known
	*/
	public JCRYPTO_X509CRL (TBSCertList tbsCertList, AlgorithmIdentifier signatureAlgorithm,
		byte[] signature)
	{
	
		this ();
		
		// The TBS list must be installed before setSignatureAlgorithm, which also writes into
		// tbsCertList; in the other order the algorithm would land in the default list built by
		// this().
		setTbsCertList (tbsCertList);
		setSignatureAlgorithm (signatureAlgorithm);
		setSignature (signature);
		// A null argument encodes tbsCertList now and caches the result; an encoding failure is
		// swallowed and leaves tbsBytes null.
		setTbsBytes (null);
		
	}
	    
/**
* Constructor that takes the 'to be signed' part, and then signs it with 
* the private key.  Sign the CRL like this if you want control over the 
* dates contained in the TBSCertList.  
*/
	public JCRYPTO_X509CRL (TBSCertList tbsCertList, PrivateKey key)
	throws CRLException
	{
		
		this ();		

		setTbsCertList (tbsCertList);
		// Copies the algorithm out of the supplied TBS list, so the inner and outer algorithm
		// check in sign passes.
		setSignatureAlgorithm (tbsCertList.getSignatureAlgorithm ());

		// No validity is given here, so thisUpdate is set to now only when the TBS list has none.
		sign (key);
			
	}

/**
* Constructor that takes the 'name of the CRL issuer' as a String, the 'date this CRL was issued' 
* and the 'date the next CRL is expected to be issued'.
* @param issuerName The distinguished name of the CRL issuer
* @param thisUpdate The date this CRL was created
* @param nextUpdate The date the next CRL will be created
*/
    public JCRYPTO_X509CRL (String issuerName, Date thisUpdate,
    						Date nextUpdate)
    throws CertificateException
    {
	
    		this ();
    		
    		setIssuerDN (new Name (issuerName));
    		setThisUpdate (thisUpdate);
    		setNextUpdate (nextUpdate);
    		
    }
			
/**
* Constructor that takes the name of the CRL issuer and the dates
* when the CRL was last and is expected next to be updated.
* @param issuerPrincipal The distinguished name of the CRL issuer
* @param thisUpdate The date this CRL was created
* @param nextUpdate The date the next CRL will be created
*/
    public JCRYPTO_X509CRL (Principal issuerPrincipal, Date thisUpdate, 
    						Date nextUpdate)
    throws CertificateException
    {
	
    		this ();
    		
    		setIssuerDN (issuerPrincipal);
    		setThisUpdate (thisUpdate);
    		setNextUpdate (nextUpdate);
    		    		
    }
    
    /**
    * Constructor that takes the certificate of the CRL issuer.
    */
    public JCRYPTO_X509CRL (X509Certificate cert)
    throws NoSuchAlgorithmException, CertificateException
    {
    
    		this ();
    		
    		setIssuerDN (cert.getSubjectDN ());
    		// The signature algorithm is derived from the issuer certificate's public key, not
    		// taken from that certificate's own signature algorithm.
    		setSignatureAlgorithm (AlgorithmIdentifier.getSignatureAlgorithmIdentifier (cert.getPublicKey ()));

    } // X509CRL (X509Certificate)

  /**
    * Casts supplied X509CRL to a JCRYPTO_X509CRL.
    * If the supplied X509CRL is not a JCRYPTO_X509CRL, it is regenerated.
    */  
  public static JCRYPTO_X509CRL cast (X509CRL anX509CRL)
  throws CRLException
  {    
    // An instance of this class is returned as is. Any other X509CRL is rebuilt from its DER
    // encoding, and decode errors are turned into CRLException.
    if (anX509CRL instanceof JCRYPTO_X509CRL)
      return (JCRYPTO_X509CRL)anX509CRL;
    else
      try
      {
        return new JCRYPTO_X509CRL (anX509CRL.getEncoded ());
      }
      catch (final CoderException ce)
      {
        throw new CRLException (ce.getMessage ());
      }
      catch (final ASN1Exception ae)
      {
        throw new CRLException (ae.getMessage ());
      }      
  } // cast method

/**
* Constructor that takes the DER encoded bytes
*/
    public JCRYPTO_X509CRL (byte[] der)
    throws CoderException, ASN1Exception
    {
    		this ();
    		fromDER (der);				  

    } // JCRYPTO_X509CRL (der)
    
    
/**
* Method inherited from ASN1Interface.
* Decodes the ASN1 contents of the supplied object into this object.
*/
    public void fromASN1Object (ASN1Object object)
    throws ASN1Exception
    {
    		// Keeps the received encoding so getEncoded returns it instead of re-encoding.
    		// tbsBytes is not set here and is encoded later from the parsed list.
    		this.encodedBytes=object.getBERBytes ();
    	
    		
    		// A non-sequence input fails here with ClassCastException, before the wrapping below.
    		ASN1Sequence sequence=(ASN1Sequence)object;


    	
    		//--- Next is the 'to be signed' part
    		try
    		{
    		
    			//--- Set the tbs CRL
    			setTbsCertList (new TBSCertList (sequence.getComponent (0)));
    		
    		} // 'to be signed' part
    		catch (Exception anException)
    		{
    			// Wraps any TBS parse failure so callers only see ASN1Exception.
    			throw new ASN1Exception (anException);
    		}

						
    		//--- Next is the alg used to sign the certificate
    		setSignatureAlgorithm (new AlgorithmIdentifier (sequence.getComponent (1)));

    		//--- Now the signature itself
    		if (sequence.getNumberOfComponents () > 2)
    			setSignature (((ASN1BitString)sequence.getComponent (2)).getValue ());    							    		    		    

    	} // fromASN1Object
    	
/////////////////////////////////////////////////////////////////////////////////          
// Method inherited from DERInterface
    public void fromDER (byte[] aBuffer)
    throws ASN1Exception, CoderException
    {
    	byte[] buff;
    	// The raw bytes of the first component are kept as tbsBytes, so verify checks the exact
    	// encoding that was received rather than a re-encoding of the parsed TBSCertList.
    	buff=DERCoder.getComponent (aBuffer,0);

    		// 'Tbs
    	tbsBytes=buff;
		try
		{
			tbsCertList=new TBSCertList (buff);
		} 
		catch (Exception ex)
		{
			throw new ASN1Exception(ex);
		}

    	try
    	{				
    			//--- Next is the alg used to sign the certificate			
    		buff = DERCoder.getComponent(aBuffer, 1);
    		// setSignatureAlgorithm also writes the outer algorithm into tbsCertList, so this call
    		// has to come after tbsCertList is parsed at 270, or the parse would replace it.
    		setSignatureAlgorithm (new AlgorithmIdentifier(DERCoder.decode(buff)));

    		//--- Now the signature itself
    		buff = DERCoder.getComponent(aBuffer, 2);
    		// The third component must be a BIT STRING. Anything else raises ClassCastException,
    		// which is wrapped as CoderException below.
    		ASN1Object aSequence = DERCoder.decode (buff);
    		byte[] signature = 
    			  ((ASN1BitString) aSequence).getValue();

    		setSignature (signature);

    	}
    	catch ( Exception ex )
    	{
    		throw new CoderException ( ex );
    	}

    		// 'Set 'encoded' bytes
    	encodedBytes=aBuffer;
    					                 
    } // fromDER
    

    	
    // ---Encoded Bytes
	/**
	* 'Encoded' bytes
	*/
	private byte[] getEncodedBytes()
	{		
		// Lazily DER-encodes the whole CRL. If that encoding fails the exception is swallowed, so
		// this can return null rather than throw.
		if (encodedBytes==null)
			setEncodedBytes (null);
		
		return encodedBytes;
		
	} // getEncodedBytes

	
	
/**
* Gets the extensions included in the entry for the certificate revoked (if any)
* This is not part of the java.security.cert.X509CRL 
* @return extensions to this CRL
*/
    public JCRYPTO_X509Extensions getCRLEntryExtensions(JCRYPTO_X509Certificate aCertificate)
    throws CRLException
    {
    	JCRYPTO_X509Extensions extensionSet=null;
    	X509CRLEntryImpl revokeEntry;
    	
    	//--- First check if this CRL belongs to the certificate
    	if (!getIssuerDN ().equals (aCertificate.getIssuerDN ()))
    		throw new CRLException ("JCRYPTO_X%)(CRL::getCRLEntryExtensions - this certificate- "+aCertificate+" does not "+
    								"belong to this CRL.");
    		
    	// Entries in the revoked map are expected to be X509CRLEntryImpl; any other entry type
    	// fails this cast.
    	revokeEntry=(X509CRLEntryImpl)getRevokedCertificate (aCertificate.getSerialNumber ());
    	
    	// A serial number that is not on this CRL yields null rather than an empty set.
    	if (revokeEntry==null)
    		return null;
    	
    	extensionSet=(revokeEntry).getEntryExtensions ();    	
    	
    	return extensionSet;
    	
    } // getCRLEntryExtensions


/**
* Gets the extensions included in the CRL (if any)
* @return extensions to this CRL
*/
    public JCRYPTO_X509Extensions getCRLExtensions()
    {
    	return tbsCertList.getCRLExtensions ();
    	
    } // getCRLExtensions
    
    /**
    * This method gets the value of the cRLNumber extension for this CRL.  This is a
    * common extension and will be used thus the separate method
    */
    public mpa_num getCRLNumber ()
    {
    	 JCRYPTO_X509Extensions extensionSet=tbsCertList.getCRLExtensions ();
    	 CRLNumber crlNumberExt;
    	 
    	if (extensionSet==null)
    		return null;
    	 
    	// Returns null when the CRL has no cRLNumber extension.
    	crlNumberExt=(CRLNumber)extensionSet.getExtension (OIDs.cRLNumber);
    	
    	if (crlNumberExt!=null)
    		return crlNumberExt.getCRLNumber ();
    		
    	return null;
    	
    } // getCRLNumber
/**
* Gets the OIDs of the critical extensions of this CRL
* @return Set object with extension OID lists (not parsed)
*/
    public Set getCriticalExtensionOIDs()
    {
		JCRYPTO_X509Extensions extensionSet=tbsCertList.getCRLExtensions ();
		Set retset=new HashSet ();
		Vector extensionOid;
		
    	// Without CRL extensions an empty set is returned, never null.
    	if (extensionSet!=null)
		{					
			extensionOid=extensionSet.getCriticalExtensionOIDs ();
			for (int i=0; i<extensionOid.size (); i++)
			{
				retset.add (extensionOid.elementAt (i));
			}
		
			return retset;			
		}	
		return retset;	
		
    } // getCriticalExtensionOIDs
    

/**
* Get the CRL in DER (distinguished encoding rules)
* @return byte An array of bytes of the CRL
*/
    public byte[] getEncoded()
    throws CRLException
    {
    
    	try
    	{
    		return getEncodedBytes ();
    		    					    		
    	} // CRL in DER
    	catch (Exception anException)
    	{    
    	
    		throw new CRLException (anException.getMessage ());

        } // catch
            
	} // getEncoded
	
	  /**	
    	* Gets the DER-encoded OCTET STRING for the extension value(extnValue) identified by 
    	* the passed in OID Strings.  The return value is the entire Object returned as an octet
    	* string , and does not include the the critical flag or OID
    	* @param aOid identifier value interms of an object identifier string
    	*/
    	public byte[] getExtensionValue(String aOid)
    	{		
    		JCRYPTO_X509Extensions extensionSet=tbsCertList.getCRLExtensions ();
    		
    		// Null both when the CRL has no extensions and when the lookup throws.
    		if (extensionSet==null)
    			return null;
    		    				
    		try
    		{
    			return extensionSet.getExtensionValue (aOid);
    		}
    		catch (Exception anException)
    		{    		
    			return null;
    			
    		} // catch
    			
    	}	// getExtensionValue
    	

 /**
    * Gets the issuer Principal.  
    */
    public Principal getIssuerDN()
    {
    	return tbsCertList.getIssuerDN ();
 
    } // getIssuer

	/**
    * Gets the date for when the next CRL is expected to be available
    * @return Date the date for when the next CRL is expected to be avaiable or null if this option is not included
    */
    public Date getNextUpdate()
    {
    	return tbsCertList.getNextUpdate ();
    	    		
    } // getNextUpdate ()

		/**
* Gets the OIDs of the non-critical extensions of this CRL
* @return Set object with extensions
*/
    public Set getNonCriticalExtensionOIDs()
    {    	
		JCRYPTO_X509Extensions extensionSet=tbsCertList.getCRLExtensions ();
		Set retset=new HashSet ();
		Vector extensionOid;
		
    	// Same rule as the critical set: with no CRL extensions the result is an empty set.
    	if (extensionSet!=null)
		{					
			extensionOid=extensionSet.getNonCriticalExtensionOIDs ();
			
			for (int i=0; i<extensionOid.size (); i++)
			{
				retset.add (extensionOid.elementAt (i));				
			}
		
			return retset;			
		}	
		
		return retset;	
    	
	}	// getNonCriticalExtensionOIDs
	
	
	public ReasonCode getReasonCode(JCRYPTO_X509Certificate aCertificate)
		throws CRLException
	{
		Extension theExtension;
		JCRYPTO_X509Extensions theExtensions=getCRLEntryExtensions(aCertificate);
		
		//--- No entry extensions (e.g. the certificate is not revoked)
		if (theExtensions==null)
			return null;
		
		// Null when the entry exists but carries no reasonCode extension.
		if ((theExtension=theExtensions.getExtension(OIDs.reasonCode))!=null)
			return(ReasonCode)theExtension;
		else
			return null;
			
	}
    	

	/**
	* Gets the date a particular certificate was revoked.
	* This is not part of java.security.cert.X509CRL
	* @return Date when the certificate was revoked or null if the certificate is not revoked or this date is not contained
	* by this CRL or there was no CRL Entry extensions.
	*/    
    public Date getRevocationDate(JCRYPTO_X509Certificate aCertificate)
    throws CRLException
    {
    	Date retdate=null;
    	X509CRLEntry tempentry;
		
    	if (!getIssuerDN ().equals (aCertificate.getIssuerDN ()))
    		throw new CRLException ("JCRYPTO_X%)(CRL::getRevocationDate - this certificate- "+aCertificate+" does not "+
									"belong to this CRL.");
		
		// Null when the serial number is absent. The issuer check above throws first on an issuer
		// mismatch.
		tempentry=getRevokedCertificate (aCertificate.getSerialNumber ());
		
		if (tempentry==null)
			return null;			
		
		retdate=tempentry.getRevocationDate ();
		
		return retdate;
		
    } // getRevocationDate
    
	 /**
    * Gets the Revoked Certificate information by Serial Number.
    * @param serialNumber BigInteger
    * @return X509CRLEntry object
    */
    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) 
    {
	
    	// The map is keyed by serial number, so lookup uses BigInteger equality. An absent serial
    	// gives null.
    	return (X509CRLEntry)tbsCertList.getRevokedCertificates ().get (serialNumber);
    	
    } // getRevokedCertificate (serialNumber)

	/**
	* Gets the revoked certificate objects that are in this CRL
    * @return Set Objects representing each revoked certificates and its entries
    */
    public Set getRevokedCertificates()
    {
    	// Returns a new set of the map's entries, so adding to or removing from it does not change
    	// this CRL. The set is empty when nothing is revoked.
    	return new HashSet (tbsCertList.getRevokedCertificates ().values ());
       
    } // getRevokedCertificates ()
        
    
    /**
    * Returns the name of the algorithm used to sign the CRL
    */
	public String getSigAlgName()
	{
		ASN1ObjectIdentifier algoid=signatureAlgorithm.getAlgorithm ();
		String retstring=OIDs.getStringFromOID (algoid);
		
		// Unknown OIDs still produce a name, of the form "unknown[<oid>]", rather than null.
		if (retstring==null)
			retstring="unknown["+algoid+"]";
			
		return retstring;
		
	} // getSigAlgName
	
	/**
    * Gets the algorithm identifier to be used to sign the CRL 
    */	
    public String getSigAlgOID()
    {    	
    	return signatureAlgorithm.getAlgorithm ().toString ();
    	    
    } // getSigAlgOID

	public byte[] getSigAlgParams () 
	{
		try 
		{
			//--- DER encode the algorithm parameters
			return DERCoder.encode (signatureAlgorithm.getParameters ());
		
		} // getSigAlgParams
		catch (Exception anException) 
		{
			// Null when the parameters cannot be DER-encoded.
			return null;
		} // catch
		
	} // getSigAlgParams    

    /**
	 * Gets the signature bytes
	 * @return byte[] An array of bytes
	 */
    public byte[] getSignature()
    {
    	// Returns the stored array itself, or null when the CRL is unsigned.
    	return signature;
    }
    
  /**
	 * Get the tbsCertList. This is the part of the CRL that is signed
	 */
	public byte[]  getTBSCertList() {
		return getTbsBytes ();		
	}

/**
* 'Get 'tbs' bytes 
*/
private byte[] getTbsBytes()
{
	// Encodes only when nothing is cached; later calls return the same array without re-encoding.
	if (tbsBytes==null)
		setTbsBytes (null);
		
	return tbsBytes;
	
} // getTbsBytes


/**
* Gets the date for when this CRL was issued
* @return Date the date for when this CRL was created
*/
    public Date getThisUpdate()
    {
    	return tbsCertList.getThisUpdate ();    	
    			
    } // getThisUpdate ()    	
   
	/** 
 	 * returns the version of this CRL
	 */
	public int getVersion() 
	{
  
		return tbsCertList.getVersion ();

    } // getVersion ()   
  /**
    * Checks that the Critical Extensions sections contains extension(s) not recognised by this application
    */
    public boolean hasUnsupportedCriticalExtension()
    {
    	JCRYPTO_X509Extensions extensionSet=tbsCertList.getCRLExtensions ();
    	
    	if (extensionSet!=null)
    		return extensionSet.hasUnsupportedCriticalExtension ();
    		
		return false;
    	
    } // hasUnsupportedCriticalExtension ()

	/** 
	 * Check if this CRL contains the serial number of the supplied certificate
	 * @param serialNumber The serial number of the certificate
	 * @return True if the serial number of the certificate is in the CRL
	 */
	public boolean isRevoked(BigInteger serialNumber)
	{		
		return tbsCertList.isRevoked(serialNumber);		
		
	} // isRevoked		

	/**
	* Check if this CRL contains the serial number of the supplied certificate and that
	* the certificate belongs to the same issuer as the CRL
	* @param cert The certificate to check against the CRL
	* @return True if the certificate is on the CRL
	*/
	public boolean isRevoked(Certificate cert)
	{
		
		// A Certificate that is not an X509Certificate fails here with ClassCastException.
		X509Certificate theCert = (X509Certificate) cert;
		// Revoked only when both the issuer matches and the serial is listed; a matching serial
		// from another issuer gives false.
		if ((theCert.getIssuerDN ().equals (getIssuerDN ())) && (tbsCertList.isRevoked (theCert.getSerialNumber ())))
			return true;
		
		return false;
		
	} // isRevoked (certificate)

		 
	 /**
     * Method that checks if this CRL has been signed or not.
     * This methods does not verify that it is the signature, only that there is
     * a signature
     * @return boolean True if a signature exists
     */
    public boolean isSigned()
    {
    		// Presence only; nothing is verified.
    		if (signature==null)    			
    			return false;
    			
    		return true;
    		
	} // isSigned        
	

/**
* Revoke the supplied serial number
*/
public void revokeCertificate (BigInteger serialNumber, Date revocationDate,
							   JCRYPTO_X509Extensions entryExtension)
{
	tbsCertList.addRevokedCertificate (serialNumber, revocationDate,entryExtension);
		
} // revokeCertificate (serialnumber, revocationDate, extension)


/**
* Revoke the supplied certificate
*/
	public void revokeCertificate (X509Certificate aCertificate)
	{
			
		// The revocation date is the current time and there are no entry extensions. The
		// certificate's issuer is not compared with this CRL's.
		tbsCertList.addRevokedCertificate (
										aCertificate.getSerialNumber (),
										new Date (),
										null);
		
	} // revokeCertificate (anX509Certificate)
	    	
	//------ Performance enhancement methods ------
	
	private void setEncodedBytes (byte[] bytes)
	{
		try
		{
			// A null argument means encode this whole CRL now. An encoding failure leaves
			// encodedBytes unchanged.
			if (bytes==null)
				encodedBytes=DERCoder.encode (this);
			else
				encodedBytes=bytes;		
		}
		catch (Exception anException)
		{}
		
	} // setEncodedBytes
	
	
	
	/**
    * Sets the extensions used in this CRL
    */
    public void setCRLExtensions( JCRYPTO_X509Extensions extensions)
    {
    	tbsCertList.setCRLExtensions (extensions);
    	    	  						  	
    } // setCRLExtensions

public void setIssuerDN (Principal issuer) 
	throws CertificateException
{		
	tbsCertList.setIssuerDN (issuer);	
	
} // setIssuer

/**
* Sets the date for when the next CRL is expected
* @param nextUpdate the date for when the next CRL is expected or null if this option is not used.
*/
    public void setNextUpdate (Date nextUpdate)
    {
    
    	tbsCertList.setNextUpdate (nextUpdate);
    	    	
    } // setNextUpdate ()
    
               
    /**
    * Sets the signature on this CRL
    */    
    private void setSignature( byte[] sig)
    {
    						  	
		signature=sig;
		    	
    } // setSignature
    
    /**
    * Sets the algorithm used to sign this CRL
    */    
    private void setSignatureAlgorithm (AlgorithmIdentifier sigAlg )
    {
    						  	
		// The same AlgorithmIdentifier object is stored both here and inside tbsCertList, keeping
		// the outer algorithm and the TBS algorithm in step.
		signatureAlgorithm=sigAlg;			
		tbsCertList.setSignatureAlgorithm (signatureAlgorithm);
		    	
    } // setSignatureAlgorithm ()
  
  
    /**
    * Sets the tbsCertList
    */  
    private void setTbsCertList (TBSCertList tbslist)
    {
    	tbsCertList=tbslist;
    	
    } // setTbsCertList

	/**
	 * A null argument means encode tbsCertList now. On failure the field keeps its previous value,
	 * which is null when called from getTbsBytes.
	 */
	private void setTbsBytes (byte[] bytes)
	{
		try
		{
			if (bytes==null)
				tbsBytes=DERCoder.encode (tbsCertList);
			else
				tbsBytes=bytes;		
				
		} // try
		catch (Exception anException)
		{}
		
	} // setTbsBytes

	     
    
	/**
    * Sets the date when this CRL was issued.  Null means now
    */
    public void setThisUpdate(Date updateDate)
    {
    	tbsCertList.setThisUpdate (updateDate);

    	
    } // setThisUpdate ()


	/** 
	 * Sign this CRL. The signature algorithm used is based on the signing
	 * key
	 * @param theKey The private key used to sign the CRL.  This key should corresponds to  
	 * to the signing algorithm inside the TBSCertList.  The method
	 * AlgorithmIdentifier.getSignatureAlgorithmIdentifier (key) can be used
	 * to determine the signing algorithm
	 */
    public void sign(PrivateKey theKey)
    throws CRLException
    {
    	sign (theKey, null, null);
    			
    } // sign (key)

	/** 
	 * Sign this CRL with a validity period. The signature algorithm used is based on the signing
	 * key
	 * @param theKey The private key used to sign the CRL
	 * @param validity theValidity period of this CRL
	 */
    public void sign(PrivateKey theKey, Validity validity)
    throws CRLException
    {
    	sign (theKey, null,validity);
    	
    } // sign (key, validity)
    	
	/** 
	 * Sign this CRL. The provider/algorithms used is based on the signing
	 * key
	 * @param theKey The private key used to sign the CRL
	 * @param aProvider The provider to be used
	 */
      public void sign(PrivateKey theKey, String aProvider)
    throws CRLException
    {    	
		sign (theKey, aProvider,  null);
					
    } // sign (key, provider)
    
	/** 
	 * Sign this CRL. The provider/algorithms used is based on the signing
	 * key
	 * @param theKey The private key used to sign the CRL
	 */
      public void sign(PrivateKey theKey, String aProvider, Validity validity)
    throws CRLException
    {
		
		
		try
		{
		
				//--- Set the signatureAlgorithm if not explicitly set
			if (signatureAlgorithm==null)
				setSignatureAlgorithm (AlgorithmIdentifier.getSignatureAlgorithmIdentifier (theKey));
			else	
			{					
					//--- Check that the signature alg is in the same family as the signing key
				String thePublicKeyDescription=theKey.getAlgorithm ().toUpperCase ();
				// Both names are upper-cased, so the match ignores case. For example, key
				// algorithm "RSA" passes when "RSA" appears anywhere in the signature algorithm
				// description.
				String signatureAlgDescription=signatureAlgorithm.getAlgorithm ().getDescription ().toUpperCase ();
			
				if (signatureAlgDescription.lastIndexOf (thePublicKeyDescription)==-1)
					throw new CRLException ("The public key algorithm referred to in the private key - "+thePublicKeyDescription+
							" - does not match the public key algorithm in the signature algorithm - "+signatureAlgDescription);
			} 
					    	
			if (tbsCertList==null &&
					tbsBytes==null)
				throw new CRLException ("JCRYPTO_X509CRL::sign(PrivateKey) - the tbsCertList has not been set.");
		
				//--- We will assume that the signature alg inside the tbsCertList needs to be the same
				//--- as this one .. don't allow for multiple.
			if (!signatureAlgorithm.getAlgorithm ().equals (tbsCertList.getSignatureAlgorithm ().getAlgorithm ()))
				throw new CRLException ("JCRYPTO_X509CRL::sign(PrivateKey) - the signature algorithm inside the TBS Cert List is not the same as the one outside it.");			
	
				//--- set the validity if needed
			if (validity!=null)
			{
				// A supplied validity replaces both dates; its not-before becomes thisUpdate and
				// its not-after becomes nextUpdate.
				tbsCertList.setThisUpdate (validity.getNotBeforeDate ());
				tbsCertList.setNextUpdate (validity.getNotAfterDate ());
			}
			else
				if (tbsCertList.getThisUpdate ()==null)
					tbsCertList.setThisUpdate (new Date ());
				
				//--- Map the algorithm OID to its name
			String theAlgorithmName=OIDs.getStringFromOID (signatureAlgorithm.getAlgorithm ());
								
			if (theAlgorithmName==null)
				throw new CRLException ("JCRYPTO_X509CRL::sign(PrivateKey) - The Signature Algorithm is not one of the available signature algorithms.");
						
			Signature theSigner=null;

			if (aProvider!=null) // has a provider been designated?
				theSigner=Signature.getInstance (theAlgorithmName,aProvider);
			else
				theSigner=Signature.getInstance (theAlgorithmName);
					
			// Encodes tbsCertList afresh so the signature covers its current contents.
			this.tbsBytes=null;
			byte[] tbsBytes = getTbsBytes();
				
			theSigner.initSign (theKey);
			theSigner.update (tbsBytes);
			setSignature (theSigner.sign ());						
			encodedBytes=null;
							
		} // try
		catch (Exception anException)
		{
			// Every failure, including an unknown provider or algorithm, becomes a CRLException
			// that carries only the original message.
			throw new CRLException (anException.getMessage ());
			
		} // catch
										
	} // sign (key, provider, validity)

/**
* Method inherited from ASN1Interface - encodes the contents of this object 
* in ASN1 to be used by the DER encoded methods.
* @return ASN1Object
*/
    public ASN1Object toASN1Object() 
    throws ASN1Exception
{
    
    		ASN1Sequence theSequence= new ASN1Sequence();
    		
    		
    		if (tbsCertList!=null)
    			theSequence.addComponent (tbsCertList);
    			
    		if (signatureAlgorithm!=null)
    			theSequence.addComponent(signatureAlgorithm);

    		if (signature!=null)
    			theSequence.addComponent (new ASN1BitString (signature, 0));
    			
    		//--- Set the encoded bytes 
    		theSequence.setBERBytes (encodedBytes);
    		    			    	             

        return theSequence;
        
    } // toASN1Object







    /**
     * Returns a human-readable String representation of this CRL
     */
    
    public String toString()
    {
		String theStatement = "";
		
		// Any failure is printed, and the text built so far is returned.
		try
        	{
			//------- Issuer and dates
			theStatement+="This crl was issued by: \n\n";		
		
		
			theStatement+=getIssuerDN ()+"\n\n";
		
			theStatement+="This crl was issued at: \n"+" "+Utils.dateToString(getThisUpdate())+"\n";
		
			if (getNextUpdate ()!=null)
		        		theStatement+="The next crl will be issued before:\n  "+Utils.dateToString(getNextUpdate())+"\n\n\n";
			else
		        		theStatement+="No indication of when the next CRL will be issued by.\n\n\n";
			
			Set revokedCerts=getRevokedCertificates ();
			int numberOfCerts=revokedCerts.size ();		
			
			// With no entries, a fixed sentence is printed instead of an empty list.
			if (numberOfCerts>0)
			{
				theStatement+="This CRL contains information about "+numberOfCerts+" certificates.\n";
				Iterator theIterator=revokedCerts.iterator ();		   
		   
				for (X509CRLEntry certEntry; theIterator.hasNext (); )
				{
					certEntry=(X509CRLEntry)theIterator.next ();
					theStatement+="Revoked cert:\n";
					theStatement+=" Serial Number   "+certEntry.getSerialNumber ()+"\n";
					theStatement+=" Revocation Date "+certEntry.getRevocationDate ()+"\n";
					
					if (certEntry.hasExtensions ())
					{
						theStatement+=" CRL Entry Critical Extensions:\n  "+certEntry.getCriticalExtensionOIDs ()+"\n";
						theStatement+=" CRL Entry Non-Critical Extensions:\n  "+certEntry.getNonCriticalExtensionOIDs ()+"\n";
					}
				}
			}
			else
				theStatement+="No revoked certificates in this CRL.\n";
		   
		    theStatement+="\n";
		    		    
		  	if (getCRLExtensions ()!=null)
		  		theStatement+=getCRLExtensions ();
		  	else
		    	theStatement+="This CRL has no CRL extensions.";
			
			theStatement+="\n\n";		
		
        	}
        	catch ( Exception ex )
        	{
        		ex.printStackTrace();
        	}
		
			return theStatement;		
		} // toString

  public boolean verify(JCRYPTO_X509Certificate cert)
  throws CRLException {
    // The certificate's subject must equal this CRL's issuer before its key is tried.
    if (!cert.getSubjectDN().equals(getIssuerDN()))
    {
      throw new CRLException("JCRYPTO_X509CRL::verify(JCRYPTO_X509Certificate cert)"
          + " - the subject of the certificate is not the"
          + " issuer of the CRL.");
    } // if
    try{
      verify(cert.getPublicKey());
    }
    catch (Exception e) {
      // Any failure, including a signature mismatch, becomes a CRLException. The method therefore
      // only ever returns true.
      throw new CRLException("CRL verification error: " + e);
    }
    return true;
  } // verify method




	//
	// -- verify method
	//
	
	/**
	* Verifies that this CRL was signed using the private key that corresponds to the specified
	* public key
	* @param key the PublicKey used to carry out the verification.
	*/
        public void verify(PublicKey key) 
	throws 	CRLException,
		NoSuchAlgorithmException, 
    		InvalidKeyException,
                NoSuchProviderException,
                SignatureException
	{
		verify(key, (String)null);
		
	} // verify

	/**	
	* Verifies that this CRL was signed using the private key that corresponds to
	* the specified public key
	* @param key a PublicKey used to carry out the verification
	* @param provider the name of the signature provider
	*/
    public void verify (PublicKey key, String provider)
	throws 	CRLException, 
			NoSuchAlgorithmException, 
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException
	{
    	AlgorithmIdentifier sigAlgId;
    	AlgorithmIdentifier tbsAlgId;
    	

    		//--- The algorithm inside and outside the TBS part must agree
		sigAlgId=signatureAlgorithm;
		tbsAlgId=tbsCertList.getSignatureAlgorithm ();
		
		
		// The OID inside the TBS list and the outer OID must match before any signature work is
		// done.
		if (!tbsAlgId.getAlgorithm ().equals (sigAlgId.getAlgorithm ()))
			throw new CRLException ("JCRYPTO_X509CRL::verify - The Signature Algorithm inside the CRL does not agree with the Signature Algorithm used"+
	    								" to sign the CRL");    								
		if (signature==null)
			 throw new CRLException("CRL is not signed");

		byte[] theCRLBytes;
	                 
		// After fromDER these are the bytes as received. Otherwise they are an encoding of
		// tbsCertList, made once and then cached.
		theCRLBytes = getTbsBytes();
	
	    	String algName=OIDs.getStringFromOID (sigAlgId.getAlgorithm ());		
			
	    	if (algName==null)
	    		throw new CRLException ("JCRYPTO_X509CRL::verify(PublicKey) - The Signature Algorithm is not one of the available signature algorithms.");			

		Signature sig;
			
		if (provider == null) {
			
            sig = Signature.getInstance (algName);
			
		    } else {	            
		        	    	
	            sig = Signature.getInstance (algName, provider);
	        }
	            
	        sig.initVerify (key);
	
	            sig.update (theCRLBytes);
	
	        // A mismatch throws SignatureException. Returning normally means the signature
	        // verified.
	        if (!sig.verify (signature))
	            throw new SignatureException("CRL signature check failed");	        
		
	}	// verify
	
	
        
} // class
