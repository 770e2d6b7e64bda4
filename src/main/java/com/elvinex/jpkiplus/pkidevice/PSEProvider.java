package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pse.KeyCertPair;
import com.elvinex.jpkiplus.pse.MiscData;
import com.elvinex.jpkiplus.pse.PSEFactory;
import com.elvinex.jpkiplus.pse.PSEInnerContent;
import com.elvinex.jpkiplus.pse.TrustPoint;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

class PSEProvider implements KeyProvider, DataProvider
{
    //the parent device object...
    private PKIDevice device = null;

    //the Name of the file used to load and store this object
    private String fileName = null;

    //the InnerContent object of this PSE
    private PSEInnerContent pseContent = null;

    /**
     * Creates a new PSEProvider passing it a parent PKIDevice
     * @param device the parent PKIDevice for this provider.
     */
    public PSEProvider(PKIDevice device)
    {
        // The constructor always starts with an empty inner content, so a provider is usable
        // before any file is opened.
        this.device = device;
        this.pseContent = PSEFactory.createNewPSE();
    }

    /**
     * Associates a CertificateChain with a key.
     * @param key the private key
     * @param chain the CertificateChain
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *         if there is a provider specific problem.
     * @see com.elvinex.jpkiplus.pkcs7.CertificateChain
     * @see #removeCertChainFromKey
     */
    public void addCertChainToKey(PrivateKey key, CertificateChain chain)
    throws   PKIProviderException
    {

        //get the list of KeyPair Objects
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        // Both the key and the chain are required; a null in either throws.
        if( key != null && chain != null)
        {
            if (pseContent == null)
            {
                //Create a Application content as PSEInnerContent
                pseContent = PSEFactory.createNewPSE();
            }
            // Pairs are matched by PrivateKey.equals, and only the first matching pair receives
            // the chain.
            for(int j=0;j<keyPairs.length;j++)
            {
                //check the key is Exists in KeyPair
                if(keyPairs[j].getPrivateKey().equals(key))
                {
                    //associate the CertificateChain with the keypair
                    keyPairs[j].setCertificateChain(chain);
                    // The array is stored back so the content holds the updated pair.
                    pseContent.setKeyPairs(keyPairs);
                    return;
                }
            }
            // This is reached only when no stored pair holds the given key.
            throw new PKIProviderException
            ("PSEProvider::addCertChainToKey()"+"Key is not Exist");
        }
        else
            throw new
            PKIProviderException("PSEProvider::addPrivateKey()"+"NullPointerException");
    }

    /**
     * Associates a private key with the provider.
     * @param key the private key.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *         if there is a provider specific problem. */
    public void addPrivateKey(PrivateKey key)
    throws PKIProviderException
    {
        if (key == null)
            throw new PKIProviderException("PSEProvider::addPrivateKey()"+"NullPointerException");
        if (pseContent == null)
        {
            //Create a Application content as PSEInnerContent
            pseContent = PSEFactory.createNewPSE();
        }
        // This delegates to the three-argument form with no friendly name and no key id; that form
        // does the duplicate check and the append.
        addPrivateKey(key,null,null);

    }

    /** Associates a private key with the provider along with a friendly
     * name. The friendly name can be used to retrieve the key.
     * @param key the private key
     * @param friendlyName String friendlyName of the private key
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *         if there is a provider specific problem.
     * @see #getFriendlyNames
     * @see #getPrivateKey(String) */
    public void addPrivateKey(PrivateKey key, String friendlyName)
    throws PKIProviderException
    {
        int i;
        if(friendlyName == null || key == null)
            throw new PKIProviderException
            ("PSEProvider::addPrivateKey()"+"NullPointerException");
        if(pseContent == null)
        {
            //create a Application Content
            pseContent = PSEFactory.createNewPSE();
        }
        // This delegates with a friendly name and no key id.
        addPrivateKey(key,friendlyName,null);
    }

    /**
     * Associates a private key with the provider along with a byte array key 
     * identifier. The identifier can be used to retrieve the key.
     * @param key the private key
     * @param keyId the byte array key identifier for this key. Must be the same
     * key identifier used in the matching certificate.
     * @exception throws a PKIProviderException if
     *        if there is a provider specific problem.
     * @see #getPrivateKey(byte[]) */
    public void addPrivateKey(PrivateKey key, byte[] keyId)
    throws PKIProviderException
    {
        if(key == null || keyId == null)
            throw new PKIProviderException
            ("PSEProvider::addPrivateKey()"+"NullPointerException");
        if(pseContent == null)
        {
            //create a PSEInnerContent.
            pseContent = PSEFactory.createNewPSE();
        }
        // This delegates with a key id and no friendly name.
        addPrivateKey(key,null,keyId);
    }

    /**
     * Associates a private key with the provider along with a friendly name and
     * a keyIdentifier. Both the friendly name and key ID will be used in
     * matching a certificate.
     * @param the private key
     * @param friendlyName
     * @param keyId
     * @exception throws a PKIProviderException if there is a provider specific
     * problem.
     * @see #getFriendlyNames
     * @see #getPrivateKey(String) *
     * @see #getPrivateKey(byte[]) *
     * @see #getCertificate *
     */
    public void addPrivateKey(PrivateKey key, String friendlyName, byte[] keyId)
    throws PKIProviderException
    {
        // A missing inner content is created lazily here too, so this method works on a fresh
        // provider.
        if(pseContent == null)
            pseContent = PSEFactory.createNewPSE();
        int i;
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        // The new array is one slot longer than the old one. For example, 3 existing pairs give an
        // array of 4, and index 3 receives the new pair.
        KeyCertPair[] tempPairs = new KeyCertPair[keyPairs.length+1];
        for( i = 0;i<keyPairs.length;i++)
        {
            // Each existing pair is checked before it is copied into the larger array. The first
            // match aborts the whole add, so the stored pairs stay unchanged.
            if(keyPairs[i].getPrivateKey().equals(key) || (friendlyName != null && friendlyName.equals(keyPairs[i].getFriendlyName())) || (keyId != null && Arrays.equals(keyId, keyPairs[i].getKeyID())))
                throw new PKIProviderException("PSEProvider::addPrivateKey()"+"Same PrivateKey or Same Friendly Name or Same KeyId are allready exists");
            else
                tempPairs[i] = keyPairs[i];
        }
        // After the loop i equals keyPairs.length, so the new pair lands in the last free slot.
        tempPairs[i] = PSEFactory.createNewKeyCertpair();
        tempPairs[i].setPrivateKey(key);
        tempPairs[i].setFriendlyName(friendlyName);
        tempPairs[i].setKeyID(keyId);
        // The stored pairs are replaced only once the whole list has been built and checked.
        pseContent.setKeyPairs(tempPairs);
    }

    /** Returns a Vector containing a list of all the data types
     * supported by the provider. The data types are represented
     * as an ASN1ObjectIdentifier.
     * @see com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier */
    public Vector availableDataTypes()
    {
        Vector ASN1OBJ = new Vector();
        ASN1OBJ.addElement(DataProviderTypes.Anonymous);
        ASN1OBJ.addElement(DataProviderTypes.MisTrustPoint);
        ASN1OBJ.addElement(DataProviderTypes.TrustPoint);
        return ASN1OBJ;
    }

    /**
     * Called when the PSEProvider should close its PSE file.
     * @param password the password for the file.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIDeviceException if there is an
     *  internal problem.
     * @throws java.io.IOException if there is a problem writing to the file.
     */
    public void closeFile(String password)
    throws PKIDeviceException, IOException
    {
        // Nothing is written unless openFile has recorded a file name and content exists;
        // otherwise the call returns quietly.
        try
        {
            //Check PSE exits or not
            if(pseContent != null && fileName != null)
            {
                //Saving the pse as bytes
                byte[] pseBytes = PSEFactory.savePSE(pseContent,password);
                // A null result from savePSE is reported as a device error instead of being
                // written as an empty file.
                if(pseBytes == null)
                {
                    throw new PKIDeviceException("PSEProvider::cloeFile()"+"pseBytes are Null");
                }
                //Saving pse file in harddisk
                Utils.saveMessage(pseBytes,fileName);
            }
            return;
        }
        //Catch IOException
        catch(IOException e)
        {
            // I/O failures keep their type so callers can tell disk errors from encoding errors.
            IOException ie = new IOException("PSEProvider::closeFile()"+e.getMessage());
            throw ie;
        }
        //catch Exception
        catch(Exception e)
        {
            // Any other failure, including the null-bytes case above, is wrapped as a
            // PKIDeviceException.
            throw new PKIDeviceException("PSEProvider::closeFile()",e);
        }
    }

    /**
     * Called in order for persistent PSE files to be closed. The provider
     * MUST perform any specific tasks required. For non-persistent files this
     * operation can be ignored.
     * @param savePSE if set to <b>TRUE</b>, the current application data must
     * be written to the PSE file. if <b>FALSE</b>, no new data should be written.
     * @param password the password for the file.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIDeviceException if there is an
     * internal problem.
     * @throws java.io.IOException if there is a problem writing to the file.   */
    public void closeFile(boolean savePSE, String password)
    throws PKIDeviceException, IOException
    {
        // Content is written only when savePSE is set and a file name and content exist.
        if(savePSE)
            closeFile(password);
    }

    /**
     * Returns the encoded version of a private key. The key and
     * any optional certificate chains are wrapped in an encrypted
     * PKCS12 structure. The privateKey Must exist on this
     * provider.
     * @param keyToExport the private key to export.
     * @param secret the password for the PKCS12 structure.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @return A byte[] containing the encoded version of the key.
     * @see #importKeyFromPKCS12
     */
    public byte[] exportKeyToPKCS12(PrivateKey keyToExport, Buffer secret)
    throws PKIProviderException
    {
        // PKCS12 export is not offered by this provider; every call throws.
        throw new PKIProviderException("Not Supported");
    }

    /**
     * Returns a String array containing a list of all the unique identifiers
     * for the objects of the specified type.
     * @param objectType the type of object being searched for. Object types
     * are represented by ASN1ObjectIdentifiers.
     * @return a String array containing the unique identifiers for the objects
     * found, or <code>null</code> if the provider holds no objects of that
     * kind.
     * @see com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier
     * @see #storeObject
     * @see #objectExists
     */
    public String[] findObjects(ASN1ObjectIdentifier objectType)
    {
        int i;
        Vector storeObject = new Vector();
        // Trust points are listed by name whatever their contents. Every other type is filtered by
        // the OID stored in each misc data entry.
        if(DataProviderTypes.TrustPoint.equals(objectType))
        {
            TrustPoint tp[] = pseContent.getTrustPoints();
            //check TrustPoint object have any Objects are not
            if(tp.length == 0)
                return null;
            //Based on the object type the names are stored in a Vector
            for(i = 0;i<tp.length;i++)
                storeObject.addElement(tp[i].getName());
        }
        else
        {
            MiscData md[] = pseContent.getMiscDatas();
            // If there are no misc data entries at all, the result is null. If entries exist but
            // none has the requested OID, the result is an empty array.
            if(md.length == 0)
                return null;
            for(i = 0;i<md.length;i++)
                if(md[i].getOID().equals(objectType))
                    storeObject.addElement(md[i].getName());
        }
        // The array has exactly as many slots as there are names collected.
        String[] stringObjects = new String[storeObject.size()];
        storeObject.copyInto(stringObjects);
        return stringObjects;
        
    }

    /**
     * Returns the CertificateChain object for the X509Certificate *
     * on the provider which matches the key.
     * @param key the private key.
     * @param theCert the certificate to match.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem.
     * @return The corresponding CertificateChain for the key and x509 certificate
     * @see com.elvinex.jpkiplus.pkcs7.CertificateChain
     * @see #addCertChainToKey
     */
    public CertificateChain getCertChainForCert(PrivateKey key,
    X509Certificate theCert)
    throws PKIProviderException
    {
        int i = 0;
        // The cast means any certificate that is not a JCRYPTO_X509Certificate fails with
        // ClassCastException before the null check runs.
        JCRYPTO_X509Certificate theCert1 =(JCRYPTO_X509Certificate)theCert;
        //If key or Cerificate are null
        if(key == null || theCert == null)
        {
            throw new PKIProviderException("PSEProvider::getCertChainForCert()"+
            "NullPointerException");
        }
        //If PSE not exist
        if(pseContent == null)
        {
            //Create a Application content as PSEInnerContent..
            pseContent = PSEFactory.createNewPSE();
        }
        
        //get the list of KeyPair Objects
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        try
        {
            //Check the key and certificate are Identical
            //if there return CertificateChain
            while(i<keyPairs.length)
            {
                // A pair matches only if both the key and the first certificate of its chain are
                // equal to the inputs.
                if(keyPairs[i].getPrivateKey().equals(key) &&
                keyPairs[i].getCertificateChain().getCertificate().equals(theCert1))
                    return keyPairs[i].getCertificateChain();
                i++;
            }
            throw new PKIProviderException("PSEProvider::getCertChainForCert()"+
            "No Such Key and CertChain exists in a keypair");
        }
        //check Exceptions
        catch(Exception e)
        {
            // Every failure, including the not-found exception thrown just above, comes out as a
            // PKIProviderException carrying only the message.
            throw new PKIProviderException(e.getMessage());
        }
        
    }

    /**
     * Returns a Vector containing all the certificates of the CertificateChain
     * objects for the private key provided.
     * @param key Private key that is used to find certificate chain.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem.
     * @return the certificates of the CertificateChains
     * @see com.elvinex.jpkiplus.pkcs7.CertificateChain
     */
    public Vector getCertChains(PrivateKey key)
    throws PKIProviderException
    {
        Vector certChain = new Vector();
        JCRYPTO_X509Certificate Certificates[] = null;
        //get the list of KeyPair Objects
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        
          //If PSE file doesnot exit
        if(keyPairs.length == 0)
          return  new Vector();
        // Every pair holding the key contributes its certificates, so several matching pairs yield
        // one combined list.
        for(int j =0;j<keyPairs.length;j++)
        {
       	  if(keyPairs[j].getPrivateKey().equals(key) && keyPairs[j].getCertificateChain() != null)
       	  {
       	  	// This array is replaced on the next line; only the chain's own array is kept.
       	  	Certificates = new JCRYPTO_X509Certificate[keyPairs[j].getCertificateChain().getCertificates().length];
       	  	 //get the CertificateChain Objects
       	  	Certificates = keyPairs[j].getCertificateChain().getCertificates();
       	  	// add the CertificateChain Objects into a vector
       	  	for(int i =0;i<Certificates.length;i++)
       		    certChain.addElement(Certificates[i]);
        		
       	  	    
       	  }
                
        }
        // The result is empty, not null, when no pair matches the key.
        return certChain;
        
        
    }

    /**
     * Returns the X509Certificate object with an associated private key that matches the *
     * certificate selection criteria.
     * A KeyProviderCallback is used most of the time, as multiple certificates/keys have
     * matching attributes. If only one matching Certificate is found, 
     * the callback will never be called.
     * @param field the KeyUsage object used to match the Certificate
     * @param callback an instance of  a class that implements
     * KeyProviderCallback. All certificate selection must be handled in
     * this method and no dialogs may be displayed.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem. A <b>null</b> is returned if
     * no certificate is found (or the user cancels the selection).
     * @see com.elvinex.jpkiplus.x509.extensions.KeyUsage
     */
    public X509Certificate getCertificate(KeyUsage field,
    KeyProviderCallback callback)
    throws PKIProviderException
    {

        // Certificates from every pair's chain are pooled before filtering by key usage.
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        JCRYPTO_X509Certificate[] Certificates;
        Vector findCertificates = new Vector();
        
        // check the PSEInnerContent
        if(pseContent == null)
        {
            throw new PKIProviderException
            ("PSEProvider::getCertificate()"+
            " - PSEInnerContent is null.");
        }

        try
        {
            // find the Certificates attached with the keypairs
            for(int i=0;i<keyPairs.length;i++)
            {
                if(keyPairs[i].getCertificateChain() == null)
                    continue;
                // get The JCRYPTO_X509Certificate Objects from the keypairs
                Certificates = keyPairs[i].getCertificateChain().getCertificates();
                //add the JCRYPTO_X509Certificate Objects in to vector
                for(int j=0;j<Certificates.length;j++)
                    findCertificates.addElement(Certificates[j]);
            }
            // The pooled certificates are copied into an array sized exactly to the count for
            // getSelectedCerts.
            Certificates = new JCRYPTO_X509Certificate[findCertificates.size()];
            findCertificates.copyInto(Certificates);
            // get the available Certificates that match the KeyUsage
            Vector availCerts = PKIDeviceUtils.getSelectedCerts(Certificates,
            field,
            this);

            // if No Matching Certs are found. return null
            if(availCerts.size() == 0)
                return null;
            // if only one matching Certificate is Return it, else
            //  we need to call the method in the callback
            else if(availCerts.size() == 1)
                return (JCRYPTO_X509Certificate)((KeyProviderCallback.CertKeyPair)
                availCerts.elementAt(0)).cert;
            else
            {
                // Test the callback object. Return null if there is no such
                //  object, else call the callback method.
                if(callback == null)
                    return null;
                // With several matches, the choice is left to the callback; a null callback gives
                // null rather than an arbitrary pick.
                return (JCRYPTO_X509Certificate)
                callback.chooseCertificate(availCerts);
            }
        }

        //catch Utility method specific exceptions
        catch(Exception e)
        {
            // Any failure while collecting or selecting is wrapped with the original as its cause.
            throw new PKIProviderException("PSEProvider::getCertificate()", e);
        }
    }

    /**
     * Returns the X509Certificate object that corresponds to the key provided.
     * @param key - the private key which has a corresponding certificate
     * @param callback - an instance of  a class that implements
     * KeyProviderCallback. All certificate selection must be handled in
     * this method and no dialogs may be displayed.
     * @return a X509Certificate containing containing the public certificate
     * that corresponds to the key.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     */
    public X509Certificate getCertificateForKey(PrivateKey key,
    KeyProviderCallback callback)
    throws PKIProviderException
    {
        int j=0;
        // get the List of KeyPair Objects from The PSE file
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();

        //Check the keys are identical..If identical returns X509Certificate
        //else throw a exception
        while(j<keyPairs.length)
        {
            // The first pair whose key is equal wins; its chain's first certificate is returned,
            // or null when the key has no chain or an empty one.
            if(keyPairs[j].getPrivateKey().equals(key))
            {
                CertificateChain chain = keyPairs[j].getCertificateChain();
                return (chain == null || chain.getNumberOfCerts() == 0) ? null : chain.getCertificate();
            }
            j++;
        }
        // An unknown key throws rather than returning null.
        throw new PKIProviderException("PSEPRovider::getCertificateForKey()"+"No Such Key");

    }

    /**
     * Returns the encoded version of the provider. This method is
     * typically called after all the internal data/keys have been
     * possibly modified.
     * @param encoded - the buffer into which the encoded data will be placed.
     * @param forceSave - Many of the device objects have a <b>session</b> attribute.
     * Because some clients will automatically delete the file on exit, the
     * SessionFlag should be checked. TRUE indicates the file should be 
     * saved despite the sessionflag setting. FALSE indicates the flag should
     * be tested before saving the file if the flag is set.
     * @param secret - Alias for the password if password is required to encode 
     * the object. If "" then no secret is required. If there is a problem in 
     * using the secret or the secret does not exist, a PKIDeviceException will 
     * be thrown.
     * @throws PKIDeviceException if there is an internal problem.
     * @see #closeFile
     */
    public void getEncoded(ByteArray encoded, boolean forceSave, String secret)
    throws PKIDeviceException
    {
        // Encoding needs content; the forceSave flag is not consulted here.
        if (pseContent == null)
            throw new PKIDeviceException("No inner content to encode");
        // The buffer's contents are replaced by the saved PSE bytes, encrypted with secret.
        encoded.replace(PSEFactory.savePSE(pseContent,secret));
    }

    /**
     * Returns a String array of all the Friendly Names for keys on this
     * provider.
     * @return a String array containing the names for the keys
     * @see #addPrivateKey(PrivateKey,String)
     */
    public String[] getFriendlyNames()
    {
        // Names are returned in stored pair order, and null entries are kept for pairs added
        // without a friendly name.
        int i;
        // get the list of keypairs from the PSE file
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        //Create Array for store Friendly Names of Keys
        String[] friendlyName = new String[keyPairs.length];

        // Test the PSE file Object
        if(keyPairs.length == 0)
            return null;
        //Map the FriendlyNames into friendlyName Array
        for(i = 0;i<keyPairs.length;i++)
            friendlyName[i] = keyPairs[i].getFriendlyName();
        //Test the friendlyName array
        if(friendlyName.length == 0)
            return null;
        //return the friendlyName Array
        return friendlyName;
    }

    /**
     * Returns the number of keys on this provider
     * @return number of keys
     */
    public int getNumberOfKeys()
    {
        // A null pair array counts as zero keys.
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        //Check KeyPairs available or not
        if(keyPairs == null)
            return 0;
        //Return the length of KeyPair
        return keyPairs.length;
    }

    /**
     * Returns a private key which matches the certificate selection criteria.
     * If multiple keys match the selection criteria, the user will
     * be prompted for certificate selection by means of this
     * callback. A KeyProviderCallback is used most of the time, as
     * multiple certificates/keys have matching attributes.
     * If only one matching Key is found, the callback will never be called.
     *
     * @param field - field The field that should be set.
     * @param callback - an instance of  a class that implements
     * KeyProviderCallback. Certificate selection associated with the private key,
     * must be handled here and no dialogs may be displayed.
     * @return a PrivateKey object that most closely matches the selection
     * criteria or null if no such key can be found. A <b>null</b> is returned 
     * if the user cancels the selection.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *         if there is a provider specific problem.
     * @see #getPrivateKey(KeyUsage,KeyProviderCallback)
     * @see com.elvinex.jpkiplus.x509.extensions.KeyUsage
     */
    public PrivateKey getPrivateKey(int field, KeyProviderCallback callback)
    throws PKIProviderException
    {
        
        // create a KeyUsage object tobe used with KeyUsage method
        KeyUsage newUsage = new KeyUsage();
        //set the Fields of KeyUsage object
        newUsage.setField(field, true);
        //call the overloaded method getPrivateKey
        return getPrivateKey(newUsage,callback);
    }

    /**
     * Returns a PrivateKey Objects which match the certificate selection criteria.
     * @param newUsage - The KeyUsage which matching the certificate selection criteria.
     * @param callback - an instance of  a class that implements
     * KeyProviderCallback. All certificate selection must be handled in
     * this method and no dialogs may be displayed.
     * If multiple certificates with associated key exist, the user will
     * be prompted for certificate selection by means of this
     * callback. A KeyProviderCallback is used most of the time, as
     * multiple certificates/keys have matching attributes.
     * If only one matching Key is found, the callback will never be called.
     * @return The private key or a null if no such key exists or the user
     * cancels the selection.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @see #getPrivateKey(int,KeyProviderCallback)
     * @see com.elvinex.jpkiplus.x509.extensions.KeyUsage
     */
    public PrivateKey getPrivateKey(KeyUsage newUsage, KeyProviderCallback
    callback)
    throws
    PKIProviderException
    {
        int i;
        // get the list of keypairs from the PSE file
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        Vector findCertificates = new Vector();
        JCRYPTO_X509Certificate[] Certificates = null;
        // Certificates of all pairs are gathered into one pool. Certificates keeps only the last
        // pair's array, which is what the emptiness check below looks at.
        for(i=0;i<keyPairs.length;i++)
        {
            if(keyPairs[i].getCertificateChain() == null)
                continue;
            //Map the certificates of KeyPairs to a certificate array
            Certificates = new JCRYPTO_X509Certificate[keyPairs[i].getCertificateChain().getCertificates().length];
            // get the certificates associated with the keypairs
            Certificates = keyPairs[i].getCertificateChain().getCertificates();
            //store those certificates into a vector
            for(int j =0;j<Certificates.length;j++)
                findCertificates.addElement(Certificates[j]);
        }
        //if certificates are not available return null
        if(Certificates == null || Certificates.length == 0)
        {
            // Null is returned when there are no pairs at all, or when the last pair's chain holds
            // no certificates.
            return null;
        }
        // store the all certificates into array
        Certificates = new JCRYPTO_X509Certificate[findCertificates.size()];
        // The whole pool, not just the last pair, is passed on for key-usage selection.
        findCertificates.copyInto(Certificates);
        // get the available Certificates that match the KeyUsage
        Vector availCerts = PKIDeviceUtils.getSelectedCerts(Certificates,
        newUsage,
        this);
        // if No Matching Certs are found. return null
        if(availCerts.size() == 0)
            return null;
        // if only one matching Certificate is found return its key
        else if(availCerts.size() == 1)
            return ((KeyProviderCallback.CertKeyPair)
            availCerts.elementAt(0)).key;
        
        // we need to call the method in the callback
        else
        {
            // Test the callback object. Return null if there is no such
            //  object, else call the callback method.
            if(callback == null)
                return null;
            // The callback picks among several matching certificate/key pairs; without a callback
            // the result is null.
            return callback.
            choosePrivateKey(availCerts);
        }
    }

    /**
     * Returns a PrivateKey that corresponds to a friendly name.
     * @param friendlyName The friendly name containing the private key
     * @return The private key.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if no such
     * key exists or there is a provider specific problem.
     * @see #addPrivateKey(PrivateKey,String)
     */
    public PrivateKey getPrivateKey(String friendlyName)
    throws PKIProviderException
    {
        int j=0;
        // get the list of keypairs from the PSE file
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();

        //match the FriendlyName of KeyPair with Given Frendlyname
        // If getfriendlyName Match with friendlyName
        // return Private Key
        while(j<keyPairs.length)
        {

            // Lookup by friendly name throws when nothing matches. The key id and certificate
            // lookups below return null instead.
            if(friendlyName != null && friendlyName.equals(keyPairs[j].getFriendlyName()))


                return keyPairs[j].getPrivateKey();
            j++;
        }
        throw new PKIProviderException("PSEProvider::getPrivateKey()"+"No Such Element");

    }

    /**
     * Returns a private key that corresponds to the byte array key ID.
     * @param keyID The key ID of the private key
     * @return The private key or null if no such key exists.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @see #addPrivateKey(PrivateKey,byte[])
     */
    public PrivateKey getPrivateKey(byte[] keyID)
    throws PKIProviderException
    {
        int j=0;
        // get the list of keypairs from the PSE file
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        
        //match the getKeyID of KeyPair with Given keyID
        // If getKeyID equal keyID
        // return Private Key
        while(j<keyPairs.length)
        {
            // Arrays are compared by content here.
            if(keyID != null && Arrays.equals(keyID, keyPairs[j].getKeyID()))
                return keyPairs[j].getPrivateKey();
            j++;
        }
        // An unknown key id gives null, not an exception.
        return null;
    }

    /**
     * Returns the PrivateKey object that corresponds to the Cert.
     * @param theCert The certificate object that needs to match an associated key
     * @return The private key or null if no such key exists.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem.
     * @see #getPrivateKey
     * @see #addPrivateKey
     * @see #removePrivateKey
     * @see #removeAll
     */
    public PrivateKey getPrivateKeyForCert(X509Certificate theCert)
    throws PKIProviderException
    {
        // get the list of keypairs from the PSE file
        int j=0;
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        //Conver the X509Certificate into JCRYPTO_X509Certificate
        JCRYPTO_X509Certificate cert = (JCRYPTO_X509Certificate)theCert;
        try
        {
            //check the certificates are matched or not
            //if match then poivatekey of keypair will be returned
            //else null is returned
            while(j<keyPairs.length)
            {
                // The certificate is matched against the first certificate of each pair's chain.
                if(keyPairs[j].getCertificateChain() != null && keyPairs[j].getCertificateChain().getCertificates().length > 0
                    && keyPairs[j].getCertificateChain().getCertificate().equals(cert))
                {
                    return keyPairs[j].getPrivateKey();
                }
                j++;
            }
            return null;
        }
        //catch Utility method specific exceptions
        catch(Exception e)
        {
            // Failures are rethrown with only their message kept.
            throw new PKIProviderException(e.getMessage());
        }
    }

    /**
     * Returns a Vector containing all the private keys on this provider.
     * @return Full list of private keys.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem.
     */
    public Vector getPrivateKeys()
    throws PKIProviderException
    {

        //Create a vector for store the privatekeys
        Vector privateKey = new Vector();
        //get The KeyPair list from the PSEFile
        KeyCertPair[] keyPairs = pseContent.getKeyPairs();
        //Check KeyPairs are available or not
        if(keyPairs.length == 0)
            return  new Vector();
        // Keys come back in stored pair order.
        for(int j =0;j<keyPairs.length;j++)
        {
            //get the list of PrivateKEys from the KeyPairs
            privateKey.addElement(keyPairs[j].getPrivateKey());
        }
        //return the  Vector of PrivateKeys       
        return privateKey;
    }

    /**Returns a new private key from an encoded PKCS12 structure.
     * The key and any optical certificate chains are de-crypted
     * from the PKCS12 structure with the secret encoded in the key.
     * @param encoded A byte[] containing the encoded version of the key and
     * possibly the certificate chain encoded as a PKCS12 structure.
     * @param secret The secret to decrypt the key.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     * if there is a provider specific problem.
     * @return The private key from the PKCS12 structure.
     * @see #exportKeyToPKCS12 */
    public PrivateKey importKeyFromPKCS12(byte[] encoded, Buffer secret)
    throws PKIProviderException
    {
        // PKCS12 import is not offered by this provider; every call throws.
        throw new PKIProviderException("Not Supported");
    }

    /**
     * Checks if an object exists on the provider.
     * @param theType An ASN1ObjectIdentifier object type
     * @param uniqueName The unique identifier for this object
     * @return TRUE if the object is known to the provider.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *         if there is a provider specific problem.
     * @see #retrieveObject
     * @see #storeObject
     */
    public boolean objectExists(ASN1ObjectIdentifier theType, String uniqueName)
    throws PKIProviderException
    {
        int i;
        if(theType != null && uniqueName != null)
        {
            //check the object is TrustPoint
            if(DataProviderTypes.TrustPoint.equals(theType))
            {
                // Get the available TrustPoint Objects
                TrustPoint tp[] = pseContent.getTrustPoints();
                // check the given name equals with trust point
                for(i=0;i<tp.length;i++)
                {
                    // A trust point counts as present only when it holds a certificate; a named
                    // but empty one reports false.
                    if(tp[i].getName().equals(uniqueName))
                        return tp[i].hasCertificate();
                }
            }
            else
            {
                // get the MiscDatas
                MiscData md[] = pseContent.getMiscDatas();
                // check the given name equals with misctrustpoint
                for(i=0;i<md.length;i++)
                {
                    // Misc data counts as present only when its content is non-null. The first
                    // name match decides.
                    if(md[i].getName().equals(uniqueName))
                        //  return the Result
                        if( md[i].getContent() != null)
                            return true;
                        else
                            return false;
                }
            }
            // An unmatched name gives false, while null arguments throw.
            return false;
        }
        throw new
        PKIProviderException("PSEProvider::objectExists()"+"NullPointer Exception");
    }

    /**
     * Opens a PSE file from file. If the file cannot be read, a new empty PSE
     * is created.
     * @param filename The name of the PSE file to open.
     * @param password The password to open the file with.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIDeviceException if there is an
     * internal problem.
     * @return TRUE for success.
     * @see #closeFile
     * @see #openFile(byte[],String)  */
    public boolean openFile(String filename, String password)
    throws PKIDeviceException
    {
        //saving the filename
        fileName = new String(filename);
        // The name is recorded before loading, so closeFile writes back to this path even when the
        // load fails.
        try
        {
            //Load the message from the File
            byte[] cipherMessage = Utils.loadMessage(filename);
            //Open the cipherMessage
            openFile(cipherMessage,password);
            return true;
        }
        //If the file cannot be read create a new PSE
        catch(IOException e)
        {
            // An unreadable or missing file starts a new empty PSE instead of failing.
            pseContent = PSEFactory.createNewPSE();
            return true;
        }
        //If File Corrupted
        catch(Exception e)
        {
            // A file that reads but fails to open, for example because of a wrong password or
            // corrupt data, is reported as a device error.
            throw new PKIDeviceException("PSEProvider:openFile()::createNewPSE()"+e.getMessage());
        }
    }

    /**
     * Opens a PSE file from bytes.
     * @param pse The bytes from an in memory PSE
     * @param password The password to open the file with.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIDeviceException if there is an
     * Internal problem.
     * @return  TRUE for success.
     * @see #closeFile
     * @see #openFile(java.lang.String,java.lang.String)
     */
    public boolean openFile(byte[] pse, String password)
    throws PKIDeviceException
    {
        try
        {
            //Open the PSEFile
            pseContent = PSEFactory.openPSE(pse,password);
            return true;
        }
        //If File Corrupted
        catch(Exception e)
        {
            throw new PKIDeviceException("PSEProvider::openFile()",e);
        }
    }

    /**
     * The PKIDevice this provider is bound to.
     * @return the parent PKIDevice
     */
    public PKIDevice parentDevice()
    {
        return device;
    }

    /**
     * Removes all internal data from the provider (resets it to an
     * 'empty' provider).
     */
    public void removeAll()
    {
        // Only key pairs are cleared. Trust points and misc data stay in the content.
        if(pseContent == null)
            pseContent = PSEFactory.createNewPSE();
        KeyCertPair[] keyPairsNew = new KeyCertPair[0];
        pseContent.setKeyPairs(keyPairsNew);
    }

    /**
     * Dissociates a certificate chain from the private key
     * @param key the private key to dissociate the certChain from
     * @param certChain the certificate chain to be removed
     * @exception com.elvinex.jpkiplus.pkidevice.PKIProviderException
     *            if there is a provider specific problem.
     * @see com.elvinex.jpkiplus.pkcs7.CertificateChain
     * @see #addCertChainToKey
     */
    public void removeCertChainFromKey(PrivateKey key, CertificateChain certChain)
    throws   PKIProviderException
    {
        int i;
        KeyCertPair keyPairs[];
        if(key == null || certChain == null)
            throw new PKIProviderException
            ("PSEProvider::removePrivateKey"+"NullPointerException");
        if(pseContent == null)
            pseContent = PSEFactory.createNewPSE();
        
        //create a vector
        Vector keyCertPairs = new Vector();
        //Get the KeyPairs
        keyPairs = pseContent.getKeyPairs();
        for( i = 0;i<keyPairs.length;i++)
            //Store the KEyPairs into the Vector
            keyCertPairs.addElement(keyPairs[i]);
        // Only the first pair holding the key loses its chain, and only the key is compared; the
        // certChain argument is not matched.
        for(i=0 ;i<keyCertPairs.size();i++)
            if(((KeyCertPair)keyCertPairs.elementAt(i)).getPrivateKey().equals(key))
            {
                //Set the CertificateChain to null
                ((KeyCertPair)keyCertPairs.elementAt(i)).setCertificateChain(null);
                //store the Vector values into Keyparis
                keyCertPairs.copyInto(keyPairs);
                // set the KeyPairs to the PSEFile
                pseContent.setKeyPairs(keyPairs);
                return;
            }
        throw new PKIProviderException("PSEProvider:removeCertChainFromKey()"+"No Such Key and Cert exists");

    }

    /**
     * Removes an object from the provider.
     * @param theType a ASN1ObjectIdentifier object type
     * @param uniqueName the unique identifier for this object
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @see #findObjects
     * @see #objectExists
     */
    public void removeObject(ASN1ObjectIdentifier theType, String uniqueName)
    throws PKIProviderException
    {
        TrustPoint TrustP = null;
        MiscData miscData = null;
        int i;
        boolean found = false;
        Vector tp = new Vector();
        Vector md = new Vector();
        if(pseContent == null)
            pseContent = PSEFactory.createNewPSE();
        //Find the list of TrustPoint objects
        TrustPoint[] trustList = pseContent.getTrustPoints();
        
        //Find the List of Miscdata Objects
        MiscData[] miscList = pseContent.getMiscDatas();
        // Every trust point with the name is removed, not just the first.
        if(DataProviderTypes.TrustPoint.equals(theType))
        {
            for(i=0;i<trustList.length;i++)
                //Add the objects to the Vector
                tp.addElement(trustList[i]);
            for(i=0;i<tp.size();i++)
                if(((TrustPoint)tp.elementAt(i)).getName().equals(uniqueName))
                {
                    //Remove The elements from the vector
                    tp.removeElementAt(i--);
                    found = true;
                }
            // A name that matches nothing throws, and the stored list is left unchanged.
            if(!found)
                throw new PKIProviderException("PSEProvider::removeObject()"+"No Such object available");
            TrustPoint[] respTP = new TrustPoint[tp.size()];
            tp.copyInto(respTP);
            //Set the Trustpoint into PSEfile
            pseContent.setTrustPoints(respTP);
        }
        else
        {
            
            for(i=0;i<miscList.length;i++)
                //Add the objects to the Vector
                md.addElement(miscList[i]);
            
            // Every misc data entry with the name is removed, whatever its OID.
            for(i=0;i<md.size();i++)
                if(((MiscData)md.elementAt(i)).getName().equals(uniqueName))
                {
                    //Remove The elements from the vector
                    md.removeElementAt(i--);
                    found = true;
                }
            if(!found)
                throw new PKIProviderException("PSEProvider::removeObject()"+"No Such object available");
            MiscData[] respMissc = new MiscData[md.size()];
            md.copyInto(respMissc);
            //Set the MiscData into PSEfile
            pseContent.setMiscDatas(respMissc);
            

        }
    }

    /**
     * Removes the specified private key from this provider. All data
     * associated with the key will be removed.
     * @param theKey The private key which needs to be removed from the provider.
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @see #getPrivateKey
     * @see #addPrivateKey
     * @see #removePrivateKey
     * @see #removeAll *
     */
    public void removePrivateKey(PrivateKey theKey)
    throws PKIProviderException
    {
        int i;
        KeyCertPair keyPairs[];
        if(theKey == null)
            throw new PKIProviderException
            ("PSEProvider::removePrivateKey"+"NullPointerException");
        if(pseContent == null)
            pseContent = PSEFactory.createNewPSE();
        
        //create a vector
        Vector keyCertPairs = new Vector();
        //Get the KeyPairs
        keyPairs = pseContent.getKeyPairs();
        for( i = 0;i<keyPairs.length;i++)
            //Store the KEyPairs into the Vector
            keyCertPairs.addElement(keyPairs[i]);
        for(i=0 ;i<keyCertPairs.size();i++)
        {
            // Pairs are matched by key equality. Removing a key that is not stored is not an
            // error.
            if(((KeyCertPair)keyCertPairs.elementAt(i)).getPrivateKey().equals(theKey))
                //Remove the Key from vector
                keyCertPairs.removeElementAt(i);
        }
        //store the Vector values into Keyparis
        keyPairs = new KeyCertPair[keyCertPairs.size()];
        keyCertPairs.copyInto(keyPairs);
        // set the KeyPairs to the PSEFile
        pseContent.setKeyPairs(keyPairs);
    }
    /**
     * Retrieves an object from the provider.
     * @param theType An ASN1ObjectIdentifier object type
     * @param uniqueName The unique identifier for this object
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem.
     * @return The ASN.1 encoded data associated with this object
     * @see #storeObject
     * @see #objectExists
     */
    public byte[] retrieveObject(ASN1ObjectIdentifier theType, String uniqueName) throws PKIProviderException
    {
        int i;
        TrustPoint TrustP = null;
        MiscData miscData = null;
        try
        {
            if(pseContent == null)
            {
                //Create a Application content as PSEInnerContent
                pseContent = PSEFactory.createNewPSE();
            }
            
            if(DataProviderTypes.TrustPoint.equals(theType))
            {
                TrustPoint[] tp = pseContent.getTrustPoints();
                for(i = 0; i<tp.length;i++)
                    //Find the argument unique name and TrustPoint name are equal
                    if(tp[i].getName().equals(uniqueName))
                        return tp[i].getCertificate().getEncoded();
            }
            else
            {
                MiscData md[] = pseContent.getMiscDatas();
                for(i = 0; i<md.length;i++)
                    //find the unique name and MiscData name are equal
                    if(md[i].getName().equals(uniqueName))
                        //return the Miscdata
                        return md[i].getContent();
            }
        }
        //catch certificate specific Exception
        catch(CertificateEncodingException e)
        {
            throw new PKIProviderException("retrieveObject",e);
        }
        // This is reached when no entry of the requested kind has the name.
        throw new PKIProviderException("PSEProvider::retrieveObject()"+"  No Such Object available");
    }

    /** Stores an object on the provider.
     * @param theType A ASN1ObjectIdentifier object type
     * @param uniqueId The unique string identifier for the object
     * @param objectData The ASN.1 encoded data associated with this object
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem
     * @see #retrieveObject
     * @see #objectExists
     */
    public void storeObject(ASN1ObjectIdentifier theType, String uniqueId,
    byte[] objectData)
    throws PKIProviderException 
    {
        int i;
        MiscData misc[] = null;
        TrustPoint tp[] = null;
        try
        {
            if(pseContent == null)
                pseContent = PSEFactory.createNewPSE();
            // Arrays one longer than the stored ones are prepared for both kinds, because only one
            // of them is used depending on the type; the new object goes in the last slot.
            tp = new TrustPoint[pseContent.getTrustPoints().length + 1];
            System.arraycopy(pseContent.getTrustPoints(), 0, tp, 0, tp.length - 1);
            misc = new MiscData[pseContent.getMiscDatas().length + 1];
            System.arraycopy(pseContent.getMiscDatas(), 0, misc, 0, misc.length - 1);
            //object type is ASN1ObjectIdentifier
            if(DataProviderTypes.TrustPoint.equals(theType))
            {
                // A name already used by a trust point is rejected with an exception before
                // anything is built, so a trust point name is never stored twice by this method.
                for(i = 0;i<pseContent.getTrustPoints().length;i++)
                {
                    if(uniqueId.equals(pseContent.getTrustPoints()[i].getName()))
                    {
                        //Throw Exception if Uniquename already Exists
                        throw new PKIProviderException("PKIProvider::storeObject()"+"- UniqueName already exists");
                    }
                }
                //Creating a trustpoint Object
                tp[tp.length - 1]= PSEFactory.createNewTrustPoint();
                // The name is set before the certificate is parsed. If the bytes do not decode,
                // the new trust point is dropped and the stored content is not changed.
                tp[tp.length - 1].setName(uniqueId);
                //getting a jcrypto cetificate
                JCRYPTO_X509Certificate myCert = new JCRYPTO_X509Certificate(objectData);
                tp[tp.length - 1].setCertificate(myCert);
                //setting trustpoints into PSEFile
                pseContent.setTrustPoints(tp);
            }
            else
            {
                // The same uniqueness rule applies to misc data: a repeated name throws before the
                // new entry is created.
                for(i = 0;i<pseContent.getMiscDatas().length;i++)
                    if(uniqueId.equals(pseContent.getMiscDatas()[i].getName()))
                        throw new PKIProviderException("PKIProvider::storeObject()"+"UniqueName allready exists");
                misc[misc.length - 1] = PSEFactory.createNewMiscData();
                // Set the content if DERobject in MiscData Object
                misc[misc.length - 1].setContent(objectData);
                // Set the Name in MiscData Object
                misc[misc.length - 1].setName(uniqueId);
                // findObjects selects misc data by this type
                misc[misc.length - 1].setOID(theType);
                // Set MiscData Object to PSEInnerContent Object
                pseContent.setMiscDatas(misc);
            }
        }
        //catch ASN1Exceptions
        catch(ASN1Exception e)
        {
            // ASN.1 and coder failures from parsing objectData are wrapped so callers only see
            // PKIProviderException.
            throw new PKIProviderException("storeObject()",e);
        }
        //catch CoderException
        catch(CoderException e)
        {
            throw new PKIProviderException("storeObject()",e);
        }
    }

    /** Updates an object on the provider.
     * @param theType A ASN1ObjectIdentifier object type
     * @param uniqueId The unique string identifier for the object
     * @param objectData The ASN.1 encoded data associated with this object
     * @throws com.elvinex.jpkiplus.pkidevice.PKIProviderException if there is a
     * provider specific problem
     * @see #retrieveObject
     * @see #objectExists
     */
    public void updateObject(ASN1ObjectIdentifier theType, String uniqueId,
    byte[] objectData)
    throws PKIProviderException
    {
        int i;
        TrustPoint TrustP = null;
        MiscData miscData = null;
        try
        {
            if(pseContent == null)
            {
                //Create a AppContent
                pseContent = PSEFactory.createNewPSE();
            }
            //Get the available TrustPoint Objects
            TrustPoint[] tp = pseContent.getTrustPoints();
            //Get the available MiscDat Objects
            MiscData md[] = pseContent.getMiscDatas();
            
            // Compare the given object type with TrustPoint object
            if(DataProviderTypes.TrustPoint.equals(theType))
            {
                //Updating the Given TrustPoint objects objects Certificate
                for(i =0;i<tp.length;i++)
                    if(tp[i].getName().equals(uniqueId))
                    {
                        // A new certificate is parsed for every trust point with the name. An
                        // unknown name updates nothing and throws nothing.
                        JCRYPTO_X509Certificate newCert = new JCRYPTO_X509Certificate(objectData);
                        tp[i].setCertificate(newCert);
                    }
                 //Stroing TrustPoin objects into PSE file
                pseContent.setTrustPoints(tp);
            }
            else
            {
                //Updating the Given MiscData objects objects Content
                for(i =0;i<md.length;i++)
                {
                    // Every misc data entry with the name gets the new content; an unknown name is
                    // silently ignored.
                    if(md[i].getName().equals(uniqueId))
                        //Update the Miscdata Content
                        md[i].setContent(objectData);
                }
                //Stroing MisData objects into PSE file
                pseContent.setMiscDatas(md);
                

            }
        }
        //catch ASN1Exceptions
        catch(ASN1Exception e)
        {
            throw new PKIProviderException("storeObject()",e);
        }
        //catch CoderException
        catch(CoderException e)
        {
            throw new PKIProviderException("storeObject()",e);
        }
    }
}
