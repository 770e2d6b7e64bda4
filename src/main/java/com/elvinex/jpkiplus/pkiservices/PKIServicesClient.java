package com.elvinex.jpkiplus.pkiservices;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jpkiplus.crs.PKCSReq;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.transporter.CRSTransporter;
import com.elvinex.jpkiplus.transporter.EmailTransporter;
import com.elvinex.jpkiplus.transporter.HTTPTransporter;
import com.elvinex.jpkiplus.transporter.Transporter;
import com.elvinex.jpkiplus.vaults.Vault;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;

import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * PKIServicesClient is a utility class that provides common services that allow the user to do the following:
 * <ul>
 * <li>apply for certificates for the self-signed identities held in a vault</li>
 * <li>retrieve an x.509 certificate or certificate chain</li>
 * </ul>
 * </p>
 * 
 */


public class PKIServicesClient {

	//random source for the sender nonce
	private SecureRandom secureRandom;

	/** self-signed certificate used to sign CRS requests */
	private JCRYPTO_X509Certificate signingCertificate;

	/** Private Key of signing certificate, if there is one */	
	public PrivateKey privateKey;
	
	/** Base Url part of the certificate request, if there is one */	
	public String urlBase;
	
	/** Store part of the certificate request, if there is one */
	public String storeBase;
	
	/** number of CRS certificate requests sent */
	int requestCount;
	
	/**
     * Apply for a certificate to the <code>PKI Manager</code>
     * using a <code>Transporter</code>, a <code>Vault</code>
     * and a <code>Name</code>.
	 * @param transporter The transporter being used to transport the certificate information
	 * to the <code>PKI Manager</code>.
	 * @param vault The Vault to use.  The Vault must contain or generate an identity.
	 * @param name The desired X.509 name, optional - set to null if not provided.
	 * @return A vector containing the enrollment references of the sent requests.
	 * @exception PKIServicesException 
	 * @see com.elvinex.jpkiplus.vaults.Vault
	 * @see com.elvinex.jpkiplus.x509.Name
	 * @see com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest
	 * @see com.elvinex.jpkiplus.transporter.Transporter
     */
	public Vector applyForCertificate(Transporter transporter,Vault vault,Name name) 
	throws PKIServicesException{
		// node and extension are loop counters that each get reused across two loops.
		Vector references=null;
		int node=0;
		int extension;
		JCRYPTO_X509Extensions extensions;

		try{
			KeyProvider keyProvider=null;
		
			references=new Vector();
		
			PKIPolicy policy=vault.getPolicy();
		
			//Generate an identity if the vault has none
			if (vault.hasIdentity() == false){
				vault.generateIdentity((byte[])null,name);
			}
		
			keyProvider=vault.primaryKeyProvider();
			if (keyProvider == null){
				keyProvider=vault.secondaryKeyProvider();
			}
			if (keyProvider == null){
				throw new PKIServicesException("Impossible to create a KeyProvider with that Vault.");
			}
		
			//Get all keys and certificate chains
			Vector privateKeyEntries=keyProvider.getPrivateKeys();
		
			// The key list is copied before the loop so the iteration runs over a separate Vector
			// from the one the provider returned.
			Vector privateKeys=new Vector();
			for(node=0;node<privateKeyEntries.size();node++)
				privateKeys.addElement(privateKeyEntries.elementAt(node));
		
			for(node=0;node<privateKeys.size();node++)
			{
				//	Get private key
				privateKey=(PrivateKey)privateKeys.elementAt(node);
			
				//Get cert chains
				Vector certChains=keyProvider.getCertChains(privateKey);
				Vector ccs=new Vector();
				for(extension=0;extension<certChains.size();extension++)
					ccs.addElement(certChains.elementAt(extension));
		
				for(extension=0;extension<ccs.size();extension++)
				{
					CertificateChain cc=(CertificateChain)ccs.elementAt(extension);
					signingCertificate=new JCRYPTO_X509Certificate();
					// Overwrites the object built just above; only the chain's certificate is
					// used.
					signingCertificate=cc.getCertificate();
					if (signingCertificate != null)
					{
						// Get the Subject DN from certificate.
						Name tempDN=new Name(signingCertificate.getSubjectDN());
						if(signingCertificate.isSelfSigned())
						{
							// tempDN comes from a constructor, so this check can only fail on the
							// policy side.
							if (tempDN == null && policy.getKeyManagementRules() == null){
								throw new PKIServicesException(" New XML Policy and passed Distinguished Name are null.");
							}

							// The request reuses the self-signed certificate's subject, public key
							// and signature algorithm.
							JCRYPTO_X509CertRequest cr=new JCRYPTO_X509CertRequest(tempDN,signingCertificate.getPublicKey(),
							new ASN1ObjectIdentifier(signingCertificate.getSigAlgOID()));

							//copy all extensions of the old cert to the cert request
							extensions=signingCertificate.getASNTBSCertificate().getExtensions();
							// Every extension is copied in order; a certificate with zero
							// extensions gives a request with none.
							for(int index=0;index<extensions.getNumberExtensions();index++)
								cr.addExtension(extensions.getExtension(index));
			
							//Sign the Certificate Request.
							privateKey=(PrivateKey)privateKeys.elementAt(node);
							cr.sign(privateKey);
			
							//Process Request
							references.addElement(sendRequest2(transporter,cr));

							//If the transporter is EmailTransporter, then stop after first certificate
							if (transporter instanceof EmailTransporter)
								return references;
						}
					}
				}
			}
			// Empty when no key has a self-signed certificate; every failure is wrapped in
			// PKIServicesException.
			return references;
		}catch(Exception e){
			throw new PKIServicesException("PKIServicesClient::applyForCertificate - ",e);		
		}
    }

	/**
	 * Retrieve a certificate from <code>PKI Manager</code> based
	 * on the provided enrollment reference number (ERN).
	 * @param transporter The transporter object being used to transport the certificate information
	 * from the PKI Manager.
	 * @param vault The Vault to use. The generated public-private key pair and the <code>JCRYPTO_X509Certificate</code>
	 * is stored here.
	 * @param id The enrollment reference number retrieved from PKI Manager.
	 * @return An <code>JCRYPTO_X509Certificate</code> object
	 * @exception PKIServicesException
     */
	public JCRYPTO_X509Certificate retrieveCertificate(Transporter transporter, Vault vault, byte[] id) 
	throws PKIServicesException{
		try{
			CertificateChain certificateChain=null;
			JCRYPTO_X509Certificate x509=null;		
			
			certificateChain=PKIServicesClient.retrieveCertificateChain(transporter,vault,id);
			// Null when the chain is null, such as when an email response has not yet arrived or
			// the transporter type is not handled.
			if (certificateChain !=null) x509=certificateChain.getCertificate();		
			return x509;
		}catch(Exception e){
			throw new PKIServicesException("PKIServicesClient::retrieveCertificate - ",e);		
		}    
	}

	/**
	 * Retrieve a chain of certificates from <code>PKI Manager</code> based
	 * on the provided enrollment reference number (ERN).
	 * @param transporter The transporter object being used to transport the certificate information
	 * from the PKI Manager.
	 * @param vault The Vault to use. The generated public-private key pair and the <code>JCRYPTO_X509Certificate</code>
	 * is stored here.
	 * @param id The enrollment reference number retrieved from PKI Manager.
	 * @return An <code>CertificateChain</code> object
	 * @exception PKIServicesException
     */
	public static CertificateChain retrieveCertificateChain(Transporter transporter, Vault vault, byte[] id) 
	throws PKIServicesException{
		try{
			CertificateChain cc=null;
			if (transporter instanceof HTTPTransporter)
			{
				// A null id asks the HTTP transporter for its default certificate instead of one
				// given by reference.
				if (id==null)
					cc=((HTTPTransporter)transporter).getCert();
				else
					cc=((HTTPTransporter)transporter).getCert(id);
				vault.updateSelfSignedCert(cc);
				return cc;			
			}else if (transporter instanceof EmailTransporter){				
				// With no email response yet, null is returned and the vault is left as it is.
				if(((EmailTransporter)transporter).getResponse() == true){
					cc=((EmailTransporter)transporter).getCertificateChain();
					vault.updateSelfSignedCert(cc);
				}
				return cc;
			}else if (transporter instanceof CRSTransporter){
				CRSTransporter crsTransporter=(CRSTransporter)transporter;

				// Send the message to the server;
				byte[] result = crsTransporter.sendData(id);
				try{
					crsTransporter.parseCRSResponse(result);
				}catch(Exception pe){
					throw new PKIServicesException("Error while parsign Response from Server :" 	+ pe.getMessage());
				}

				//Check the status of the response.
				if (crsTransporter.getPKIStatus() == 0){
					
					CertificateChain cChain = crsTransporter.getCertChain();
					vault.updateSelfSignedCert(cChain);
					return cChain; //Successfull response from Server.

				//If the Status is Pending
				} else if (crsTransporter.getPKIStatus() == 1){
					throw new PKIServicesException("Request is still to be approved");

				//If the Status is Failure
				} else {
					throw new PKIServicesException("Request is Invalid");
				}
			}
			// Transporters of any other type give null instead of an error.
			return null;
		}catch(Exception e){
			throw new PKIServicesException("PKIServicesClient::retrieveCertificateChain - ",e);		
		}        
    }
	
	
	
	/**
	 * Used for sending certificate requests over protocol.
	 * @param transporter the transporter used for the request over <code>PKI Manager</code>
	 * @param certRequest the JCRYPTO_X509CertRequest object
	 * @return byte[] the enrollment reference
	 * @exception PKIServicesException
	 */
	private byte[] sendRequest2(Transporter transporter,JCRYPTO_X509CertRequest certRequest) 
	throws PKIServicesException{	
		byte[] enrollmentReference=null;
		Attributes messageExtensions;

		try{		
			if (transporter instanceof HTTPTransporter) {
				// The transporter's own path is used unless both the URL base and the store base
				// are set.
				if (urlBase==null || storeBase==null)
					((HTTPTransporter)transporter).sendRequest(certRequest);	
				else
					((HTTPTransporter)transporter).sendRequest(urlBase,storeBase,certRequest);
				enrollmentReference=((HTTPTransporter)transporter).getID();			
			} else if (transporter instanceof EmailTransporter) {
				((EmailTransporter)transporter).sendRequest(certRequest);			
				// Email sends no reference back, so a one-byte zero stands in its place for each
				// request.
				enrollmentReference=new byte[1];
				enrollmentReference[0]=0;		
			} else if (transporter instanceof CRSTransporter){
		
				String strSubject = ((CRSTransporter)transporter).getCRSRegInfos();
		
				// Wrap the certificate request with the CRS registration info
				PKCSReq pkcsReq = new PKCSReq(certRequest, strSubject);

				// Mandatory CRS message attributes
				messageExtensions = new Attributes();		
		
				// Version Number
				ASN1Integer rfcVersion = new ASN1Integer((long)0);
				messageExtensions.addAttribute(com.elvinex.jcrypto.utils.OIDs.id_version, rfcVersion);
		
				// Message Type
				ASN1Integer messageType = new ASN1Integer((long)19);
				messageExtensions.addAttribute(com.elvinex.jcrypto.utils.OIDs.id_messageType, messageType);
		
				// pkiStatus
				ASN1Integer pkiStatus = new ASN1Integer((long)0);
					messageExtensions.addAttribute(com.elvinex.jcrypto.utils.OIDs.id_pkiStatus,pkiStatus);
	
				// Transaction ID of length 16 bytes
				Key publicKey = certRequest.getPublicKey();
				// MD5 gives 16 bytes, which matches the transaction ID length; equal public keys
				// always give the same ID.
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				byte[] keyMD5 = messageDigest.digest(publicKey.getEncoded());
				ASN1Integer transactionID = new ASN1Integer(keyMD5);
				messageExtensions.addAttribute(com.elvinex.jcrypto.utils.OIDs.id_transId,transactionID);
		
				// Sender Nonce of length 8 bytes
				//seed the RNG so it only has to be done once
				if (secureRandom==null) {
					secureRandom = SecureRandom.getInstance("BBS");
					secureRandom.setSeed(System.currentTimeMillis());
				}
				byte[] nonceBytes = new byte[8];
				secureRandom.nextBytes(nonceBytes);
	  
				ASN1OctetString nonce = new ASN1OctetString(nonceBytes);
				messageExtensions.addAttribute(com.elvinex.jcrypto.utils.OIDs.id_senderNonce,nonce);
				
				// sign the request message		
				enrollmentReference=((CRSTransporter)transporter).createRequest(pkcsReq.toDER(), messageExtensions, signingCertificate, privateKey, "SHA1");

				((CRSTransporter)transporter).sendData(enrollmentReference);

				// Cleared after each CRS send, so another CRS call needs applyForCertificate to
				// set them again first.
				signingCertificate=null;
				privateKey=null;
				requestCount++;
			}		
			return enrollmentReference;
		}catch(Exception e){
			throw new PKIServicesException("PKIServicesClient::sendRequest - ",e);		
		}        
	}

	/**
	 * Sets the random source used for the CRS request sender nonce
	 * @param secureRandom
	 */
	public void setSecureRandom(SecureRandom secureRandom) {
		this.secureRandom = secureRandom;
    }
	
	/**
	 * Set Url base part of the certificate request path
	 * @param pUrlBase Url part of the certificate request path
	 */
	public void setURLBase(String pUrlBase) {
		urlBase = pUrlBase;
    }
	
	/**
	 * Set store part of the certificate request path
	 * @param pStore store part of the certificate request path
	 */
	public void setStoreBase(String pStore) {
		storeBase = pStore;
    }


}
