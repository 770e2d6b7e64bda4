/*
 * Caches the X.509 certificate objects on a PKCS#11 token and finds, stores and deletes them
 * through the ckSession held by itemProvider. refresh() rebuilds three views of the cache only
 * when the token's object count has changed since the last check: a list, a table by ID and a
 * table by label. getCertForID, getCertForLabel and the list getters read only those views. Every
 * search, here and in the cache check, runs as findInit, findNext, findFinal on the one session,
 * so each search must be closed before the next begins. Each store and delete calls
 * invalidateCache so that the next refresh() reloads.
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckCertificate;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckX509Cert;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckX509CertificateTemplate;
import com.elvinex.jcryptoki.ckCertGenerator;
import com.elvinex.jpkiplus.utils.CertificateEncoder4PKCS11;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11X509Certificate;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CertificateProvider extends itemProvider 
{
	public static final int CKO_DATA              = 0x00000000;
  public static final int CKO_CERTIFICATE       = 0x00000001;
  public static final int CKO_PUBLIC_KEY        = 0x00000002;
  public static final int CKO_PRIVATE_KEY       = 0x00000003;
  public static final int CKO_SECRET_KEY        = 0x00000004;
  public static final int CKO_VENDOR_DEFINED    = 0x80000000;
  public static final int CKO_UNDEFINED         = 0xFFFFFFFF;

	/**
	 * Wrapper session, used for reconnects and for the getckToken().isDataKey() check before
	 * objects are created; the searches themselves run on its ckSession in super.session.
	 */
	private pkcs11Session pkcs11Session;
	/**
	 * Keys are the byte[] ID arrays, which Hashtable matches by identity, so getCertForID scans
	 * them by content; two certificates with equal ID bytes in different arrays both get entries.
	 */
	private Hashtable certsById = new Hashtable();
	/**
	 * When two certificates share a label, the one loaded later replaces the earlier entry here,
	 * while the certificates list keeps both.
	 */
	private Hashtable certsByLabel = new Hashtable();
	/**
	 * Every certificate loaded by the last full refresh, in find order; size() counts this list
	 * rather than itemProvider.items, which this class never fills.
	 */
	private Vector certificates = new Vector();

	public CertificateProvider(pkcs11Session p11Session) {
		super(p11Session.getckSession());
		this.pkcs11Session = p11Session;
	}

	/**
	 * Finds every token object holding the same DER encoding as p11x509 and collects them all. It
	 * closes the search and only then destroys them. The cache is invalidated only after all
	 * destroys succeed.
	 */
	public void deleteCertificate(PKCS11X509Certificate p11x509) throws PKCS11Exception {
		Vector objects = new Vector();
		try {
			ckX509CertificateTemplate certTemplate = new ckX509CertificateTemplate(false);
			certTemplate.addCertificateType();
			certTemplate.addClass();
			// Matching is by the whole encoded certificate, so every object with identical bytes
			// is deleted.
			certTemplate.addValue(p11x509.getEncoded());
			super.session.findInit(certTemplate);
			ckObject certObject = super.session.findNext();
			if (certObject == null) {
				// Errors from closing the empty search are ignored so that the fallback search can
				// start on the same session.
				try { super.session.findFinal();} catch (Exception e) { };
				// no direct match: scan all key objects for an X.509 certificate with the same value
				ckKeyTemplate template = new ckKeyTemplate();
				super.session.findInit(template);
				certObject = super.session.findNext();
							
				while (certObject != null) {
					if (certObject instanceof ckX509Cert) {
	     			ckX509Cert x509Obj = (ckX509Cert) certObject;
   				  x509Obj.setSession(super.session);
     			
    		 	  byte[] value    = new byte[0];
    		 	  String label    = "";
    		 	  byte[] id       = new byte[0];
    		 	  byte[] issuer   = new byte[0];
    		 	  byte[] subject  = new byte[0];
    		 	  byte[] serial   = new byte[0];
     				
     			  ckX509CertificateTemplate attrib = new ckX509CertificateTemplate(false);
     			  attrib.addValue(value);
     			  x509Obj.getAttributes(attrib);
     			 	// Content comparison of the whole encoding; a match is only recorded here and
     			 	// destroyed after the scan has ended.
     			 	if(Utils.cmpByteArrays(p11x509.getEncoded(), attrib.getValue()))
     			 	{
     			 		objects.addElement(certObject);
     			 	}
      		}
      		certObject = super.session.findNext();
			  }
			  super.session.findFinal();
			}
	    else {
		    // All direct matches are collected; if fetching the next one fails, the search is
		    // closed before the failure is wrapped, so the session is not left mid-search.
		    while(certObject != null) {
		    	objects.addElement(certObject);
			  	try {
        		certObject = super.session.findNext();
			    } 
			    catch(Exception e) {
			    	super.session.findFinal();
			    	throw new PKCS11Exception(e);
			    }
        }
	    	super.session.findFinal();
		  }
    } 
	  catch(ckException e) {
	  	  throw PKCS11Exception.getTypedException(e);
    }
		
  	try {
  		// If a destroy fails the loop stops, objects destroyed before it stay gone, and the token
  		// error is replaced by a fixed message.
  		Enumeration elements = objects.elements();
  		while (elements.hasMoreElements())
  			((ckObject) elements.nextElement()).destroy();
     } 
     catch(ckException e) {
     	throw new PKCS11Exception("Failed to delete certificate");
     }	
		
     invalidateCache();
	}

	/**
	 * Gets a list of all certificates (unfiltered without checking for usability)
	 * @return	Vector - A Vector with all certificates
	 */
	public Vector getAllCertificates() {
		// A shallow copy: callers may add or remove entries without changing the cache, but the
		// certificate objects themselves are shared.
		return (Vector) certificates.clone();
	}

	/**
	 * Linear scan because byte[] keys only match by identity; for example a fresh array {1,2}
	 * finds the entry stored under a different {1,2} array. Returns null when no ID matches or
	 * before any refresh.
	 */
	public PKCS11X509Certificate getCertForID(byte[] id) {
		byte[] key = null;
		for (Enumeration e = certsById.keys(); e.hasMoreElements();) 
		{
			byte[] k = (byte[]) e.nextElement();
			if (Utils.cmpByteArrays(k, id)) 
			{
				key = k;
				break;
			}
		}

		if (key == null)
			return null;
		return (PKCS11X509Certificate) certsById.get(key);
	}

	/**
	 * Exact, case-sensitive Hashtable lookup; returns null if the label is absent, and a null
	 * label throws NullPointerException.
	 */
	public PKCS11X509Certificate getCertForLabel(String label) {
		return (PKCS11X509Certificate) certsByLabel.get(label);
	}

	/**
	 * Queries the token directly, not the cache, for a certificate whose ID equals the key's
	 * encoded bytes. This is the same ID the PrivateKey overload of storeCertificate writes.
	 * Returns that certificate's DER value, or null when nothing matches.
	 */
	public byte[] getCertificateForPrivateKey(PrivateKey key) throws PKCS11Exception {
		try {
			ckX509CertificateTemplate template = new ckX509CertificateTemplate(false);
			template.addCertificateType();
			template.addClass();
			template.addID(key.getEncoded());
				byte[] value = new byte[0]; 
  		  byte[] certificate = null;
  		  boolean found = false;

       	super.session.findInit(template);
        ckObject certObject = super.session.findNext();
   			
        if (certObject != null) {
  			while(!found && certObject != null)
  			{
  		  	// found is set on the first pass, so only the first matching object's value is read;
  		  	// the extra findNext just advances before findFinal closes the search.
  		  	found = true;
  					ckX509CertificateTemplate attrib = new ckX509CertificateTemplate(false);
          	attrib.addCertificateType();
          	attrib.addClass();
          	attrib.addValue(value);
  					((ckCertificate)certObject).getAttributes(attrib);
  
    	 		 	certificate = attrib.getValue();
  					certObject = super.session.findNext();
  			}
        	super.session.findFinal();
        }
        else {
        	try { super.session.findFinal();} catch (Exception e) { };
					// no direct match: scan all key objects for an X.509 certificate with the key's ID
					ckKeyTemplate keyTemplate = new ckKeyTemplate();
					super.session.findInit(keyTemplate);
					certObject = super.session.findNext();
          
					boolean matchingCertFound = false;
        	// Stops at the first X.509 object whose ID equals the encoded key; if none does,
        	// certificate stays null.
        	while (certObject != null && !matchingCertFound) {
						if (certObject instanceof ckX509Cert) {
     					ckX509Cert x509Obj = (ckX509Cert) certObject;
     		  	  x509Obj.setSession(super.session);
     			
    		 		  byte[] dummyValue    = new byte[0];
    		 		  String dummyLabel    = "";
    		 		  byte[] dummyID       = new byte[0];
    		 		  byte[] dummyIssuer   = new byte[0];
    		 		  byte[] dummySubject  = new byte[0];
    		 		  byte[] dummySerial   = new byte[0];
     				
     			  	ckX509CertificateTemplate attrib = new ckX509CertificateTemplate(false);
          		attrib.addLabel(dummyLabel);
	        		attrib.addValue(dummyValue);
  	      		attrib.addID(dummyID);
    	    		attrib.addIssuer(dummyIssuer);
     		  		attrib.addSubject(dummySubject);
     		  		attrib.addSerialNumber(dummySerial);
     			  	x509Obj.getAttributes(attrib);
     			 		if(Utils.cmpByteArrays(attrib.getID(), key.getEncoded())) {
              	certificate = attrib.getValue();
			      	  	matchingCertFound = true;
     			 		}
      			}
      			certObject = super.session.findNext();
         }
			  super.session.findFinal();
			}
			return certificate;
  	}
		catch (ckException e) {
			// The trace is printed before the token error is mapped to a typed exception.
			e.printStackTrace();
			throw PKCS11Exception.getTypedException(e);
   	}
	}

	/**
	 * Returns the stored ID arrays themselves in Hashtable enumeration order, which need not match
	 * getLabels() or the certificate list.
	 */
	public byte[][] getIDs() {
		byte[][] ids = new byte[certsById.size()][0];
		int i = 0;
		for (Enumeration e = certsById.keys(); e.hasMoreElements();) {
			ids[i++] = (byte[]) e.nextElement();
		}

		return ids;
	}

	/**
	 * Order follows Hashtable enumeration; a label shared by several certificates appears once.
	 */
	public String[] getLabels() {
		String[] aliases = new String[certsByLabel.size()];
		int i = 0;
		for (Enumeration e = certsByLabel.keys(); e.hasMoreElements();) {
			aliases[i++] = e.nextElement().toString();
		}
		return aliases;
	}

	/**
	 * Reconnects first if needed, then rebuilds all three views only when isCacheValid() reports a
	 * changed object count. For example, with a last count of 5, finding 6 objects forces a
	 * reload, while 5 again leaves the views as they are. The first call always reloads because
	 * the stored count starts at -1.
	 */
	public void refresh() throws PKCS11Exception {
		if(pkcs11Session.isReconnectRequired()) {
		  pkcs11Session.reconnect();
    }
		
		try {
			if(!isCacheValid()) 
			{
				// Fresh collections replace the old ones, so a list obtained earlier from
				// getAllCertificates is unaffected.
				certificates = new Vector();
				certsById = new Hashtable();
				certsByLabel = new Hashtable();
				// use the provider's current session if the provider is registered
				Provider p = Security.getProvider("JCRYPTO_PKCS11");
				if(p != null)
					super.session = ((JCRYPTO_PKCS11)p).getCurrentSession().getckSession();
					
				ckX509CertificateTemplate tmpl = new ckX509CertificateTemplate(false);
				tmpl.addCertificateType();
				tmpl.addClass();
		 		super.session.findInit(tmpl);
				ckObject certObject = super.session.findNext();
				
 				if (certObject == null) 
 				{
 					try { super.session.findFinal();} catch (Exception e) { };
					// no certificate found by class: scan all key objects for X.509 certificates
					ckKeyTemplate keyTemplate = new ckKeyTemplate();
					super.session.findInit(keyTemplate);
					certObject = null;
					// In the fallback scan a failing findNext is read as the end of the results
					// rather than as an error.
					try { certObject = super.session.findNext();} catch (ckException e) { };
          
        	while (certObject != null) 
 					{
						if (certObject instanceof ckX509Cert) 
						{
     					ckX509Cert x509Obj = (ckX509Cert) certObject;
     		  	  x509Obj.setSession(super.session);
     			
    		 		  byte[] dummyValue    = new byte[0];
    		 		  String dummyLabel    = "";
    		 		  byte[] dummyID       = new byte[0];
    		 		  byte[] dummyIssuer   = new byte[0];
    		 		  byte[] dummySubject  = new byte[0];
    		 		  byte[] dummySerial   = new byte[0];
     				
     			  	ckX509CertificateTemplate attrib = new ckX509CertificateTemplate(false);
          		attrib.addLabel(dummyLabel);
	        		attrib.addValue(dummyValue);
  	      		attrib.addID(dummyID);
    	    		attrib.addIssuer(dummyIssuer);
     		  		attrib.addSubject(dummySubject);
     		  		attrib.addSerialNumber(dummySerial);
     			  	x509Obj.getAttributes(attrib);
     			 	
    		 			// Every X.509 object found this way is cached without any check on its
    		 			// content; entries with an equal label replace earlier ones in
    		 			// certsByLabel.
    		 			PKCS11X509Certificate p11x509 = new PKCS11X509Certificate(attrib);
    		 			certificates.addElement(p11x509);
     					certsById.put(p11x509.getID(), p11x509);
    	 				certsByLabel.put(p11x509.getLabel(), p11x509);
      		}
      		try { certObject = super.session.findNext();} catch (ckException e) { certObject = null; };
         }
			  super.session.findFinal();
      	  return;
 				}
    		// Any failure while reading or wrapping a certificate closes the search and is wrapped
    		// as a general PKCS11Exception rather than a typed one.
    		try 
				{
        	while (certObject != null)
 					{
            byte[] dummyValue    = new byte[0];
    		 		String dummyLabel    = "";
    		 		byte[] dummyID       = new byte[0];
    		 		byte[] dummyIssuer   = new byte[0];
    		 		byte[] dummySubject  = new byte[0];
    		 		byte[] dummySerial   = new byte[0];
     				
     			  ckX509CertificateTemplate attrib = new ckX509CertificateTemplate(false);
          	attrib.addLabel(dummyLabel);
	        	attrib.addValue(dummyValue);
  	      	attrib.addID(dummyID);
    	    	attrib.addIssuer(dummyIssuer);
     		  	attrib.addSubject(dummySubject);
     		  	attrib.addSerialNumber(dummySerial);
     			  ((ckCertificate) certObject).getAttributes(attrib);
     			
            PKCS11X509Certificate p11x509 = new PKCS11X509Certificate(attrib);
    		 		certificates.addElement(p11x509);
     				certsById.put(p11x509.getID(), p11x509);
     				certsByLabel.put(p11x509.getLabel(), p11x509);
          certObject = super.session.findNext();
        }
       }
       catch(Exception e) {
          super.session.findFinal();
         	throw new PKCS11Exception(e);
       }
        super.session.findFinal();
        return;
      }
		}
		catch (ckException e) {
      // A ckException from the count check, the session switch or findInit arrives here. The
      // search is closed only if one is still open. Errors from closing are dropped so that the
      // original error is the one reported.
      if (super.session.isFindInProgress()) {
        try { super.session.findFinal();} catch (ckException ee) { }
			}
			throw PKCS11Exception.getTypedException(e);
		}
	}

	public int size() {
		return certificates.size();
	}

	/**
	 * Derives ID, subject, issuer and serial number from the certificate and stores it as a
	 * public, persistent token object; each failure type maps to a PKCS11Exception with its own
	 * message.
	 */
	public void storeCertificate(X509Certificate x509, String label) throws PKCS11Exception {
		try {				
			CertificateEncoder4PKCS11 encoder = 
				new CertificateEncoder4PKCS11(x509);
			
			storeCertificate(x509.getEncoded(), encoder.getIDForCertificate(), encoder.getSubjectDN(), encoder.getIssuerDN(), encoder.getSerialNumber(), label, true, true);
		}
		catch (ckException e) {
    	throw new PKCS11Exception("Token error", e);
    }
		catch (CertificateEncodingException e) 
		{
    	throw new PKCS11Exception("CertificateEncoding error", e);
    }
    catch (CoderException e) {
    	throw new PKCS11Exception("Decoding error", e);
    }
	}

	/**
	 * Stores the certificate with subject and issuer both set to dn and the ID set to the private
	 * key's encoded bytes, which is the ID getCertificateForPrivateKey searches for. No serial
	 * number is set. The label bytes are decoded with the platform's default charset.
	 */
	public boolean storeCertificate(byte[] certificateValue, PrivateKey privateKey, byte[] dn, byte[] label) throws ckException {
  		ckCertGenerator generator = new ckCertGenerator(super.session);
			ckX509CertificateTemplate tmpl = new ckX509CertificateTemplate(true);
			tmpl.addLabel(new String(label));
			tmpl.addValue(certificateValue);
			tmpl.addToken(true);
    	tmpl.addSubject(dn);
    	tmpl.addIssuer(dn);
    	tmpl.addID(privateKey.getEncoded());
			if(pkcs11Session.getckToken().isDataKey())
        tmpl.removeModifiable();
			generator.create(tmpl);
			
			invalidateCache();
			return true;
  }

	/**
	 * Always requests a persistent token object.
	 */
	public boolean storeCertificate(byte[] certificateValue,
		byte[] id,
		byte[] subject,
		byte[] issuer,
		byte[] serial,
		String label,
		boolean thePublicFlag) throws ckException {
		storeCertificate(certificateValue, id, subject, issuer, serial, label, thePublicFlag, true);
		return true;
	}

	/**
	 * thePublicFlag is inverted into the private attribute, so true stores a public object. If
	 * create throws, invalidateCache is not reached and the cache is kept.
	 */
	public boolean storeCertificate(byte[] certificateValue,
		byte[] id,
		byte[] subject,
		byte[] issuer,
		byte[] serial,
		String label,
		boolean thePublicFlag,
		boolean thePersistent) throws ckException {
		ckCertGenerator generator = new ckCertGenerator(super.session);
		ckX509CertificateTemplate tmpl = new ckX509CertificateTemplate(true);
		tmpl.addLabel(label);
		tmpl.addValue(certificateValue);
		tmpl.addToken(true);
		tmpl.addSubject(subject);
		tmpl.addSerialNumber(serial);
		tmpl.addIssuer(issuer);
		tmpl.addID(id);
		tmpl.addPrivate(!thePublicFlag);
		tmpl.addToken(thePersistent);
		// On tokens whose isDataKey() reports true, the modifiable attribute is removed from the
		// template before creation.
		if(pkcs11Session.getckToken().isDataKey())
    	tmpl.removeModifiable();
		generator.create(tmpl);
		invalidateCache();
		return true;
	}
}
