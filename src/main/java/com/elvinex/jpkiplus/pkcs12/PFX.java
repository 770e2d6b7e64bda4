/*
 * Holds a PKCS#12 personal information exchange as an ordered list of AuthenticatedSafe entries,
 * each wrapping a SafeContents of SafeBags that carry certificates, private keys or secrets. The
 * add methods wrap new bags in a fresh safe and append it, while the lookup and remove methods
 * walk every safe and then every bag in order, matching on bag type, friendly name or local key
 * ID. fromASN1Object reads a version 3 PFX, checks either an HMAC keyed from the authentication
 * passphrase or a SignedData signature, and only then loads the safes. toASN1Object runs the other
 * way: it re-wraps shrouded keys from the old passphrase to the encryption passphrase, then signs
 * the safes if an authentication private key is set and otherwise adds a MAC. getEncoded caches
 * the DER result until one of the mutators that clear it is called.
 */
package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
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
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.KeyBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.PKCS8ShroudedKeyBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.SecretBag;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.CertAndKey;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**

 * A Personal Information Exchange Syntax object.
 *
 */
public class PFX
    implements ASN1Interface
{
    /**
     * AuthenticatedSafe objects in insertion order; toASN1Object writes them into the
     * authenticated safe sequence in this same order, and every lookup scans them front to back,
     * so the earliest matching bag wins.
     */
    private Vector authenticatedSafes = new Vector();
    /**
     * Keys the HMAC written by toASN1Object and checked by fromASN1Object, so it must already hold
     * the right passphrase before a MAC-protected PFX is parsed.
     */
    private Buffer authenticationPassPhrase;
    /**
     * Parsing replaces this with the algorithm read from the MAC data. Its description,
     * upper-cased, is the suffix of the javax.crypto Mac name and also the SecretKeySpec
     * algorithm.
     */
    private AlgorithmIdentifier macAlgorithm = AlgorithmIdentifier.sha1;
    /**
     * Written into the MAC data only when it differs from 1, and reset to 1 when a parsed PFX
     * leaves the field out, so the default round-trips without being stored.
     */
    private int macIterationCount = 1;
    public final static int MAC_ITERATION_COUNT_DEFAULT = 1;
    private int cipherIterationCount = 1;
    /**
     * Passed unchanged to every passphrase-encrypted AuthenticatedSafe built by addSafeContents;
     * it can only be changed through setSaltLength.
     */
    private int saltLength = -1;
    /**
     * Passphrase used to encrypt new safes and to re-shroud keys at encoding time, and the default
     * for every key lookup overload that takes no passphrase.
     */
    private Buffer encryptPassPhrase;
    //The PassPhrase used by the object at creation time.
    private Buffer oldPassPhrase;

    // Used to verify a certificate chain
    private CertificateChain authenticationCertChain = null;
    // Used to sign the DER encoded bytes.
    private PrivateKey authenticationPrivateKey = null;

    /**
     * Cached DER form returned by getEncoded; null means it must be rebuilt, which is why the
     * mutators set it back to null.
     */
    private byte [] encoded = null;

    /**
     * Leaves every passphrase and the authentication key unset, so one of them must be supplied
     * before toASN1Object can authenticate the result.
     */
    public PFX ()
    {
    }

    /**
     * Sets the authentication, encryption and old passphrases all to the same value, because
     * oldPassPhrase is still null at this point.
     */
    public PFX (Buffer passPhrase)
    {
        setPassPhrase(passPhrase);
    }

    public PFX (Buffer passPhrase, ASN1Object ASN1_object)
        throws Exception
    {
        // The passphrase has to be in place before parsing, because fromASN1Object checks the MAC
        // with the authentication passphrase.
        setPassPhrase(passPhrase);
        fromASN1Object(ASN1_object);
    }

    public PFX (Buffer passPhrase, byte [] BER)
        throws Exception
    {
        setPassPhrase(passPhrase);
        // fromBER also keeps the input bytes as the cached encoding.
        fromBER(BER);
    }

    /**
     * As a side effect this replaces the encryption passphrase, which changes how every later
     * encrypted safe and every re-shrouded key is written. The certificate bag itself goes into a
     * safe built with the single-argument AuthenticatedSafe constructor.
     */
    public void addCert (X509Certificate cert, Buffer passPhrase,
        String friendlyName)
        throws Exception
    {
        // Changes the encoded PFX
        encoded = null;

        SafeBag safeBag;

        safeBag = new CertBag(cert);

        safeBag.setFriendlyName(friendlyName);

        setEncryptionPassPhrase(passPhrase);

        addSafeContents(new SafeContents(safeBag));
    }

    /**
     * Each call adds its own SafeContents holding one certificate bag. The local key ID links this
     * certificate to the key bag that carries the same ID.
     */
    public void addCert (X509Certificate cert, String friendlyName,
        byte [] localKeyID)
        throws Exception
    {
        // Changes the encoded PFX
        encoded = null;

        SafeBag safeBag;

        safeBag = new CertBag(cert);

        safeBag.setFriendlyName(friendlyName);

        safeBag.setLocalKeyID(localKeyID);

        addSafeContents(new SafeContents(safeBag));
    }

    public void addCertAndKey (X509Certificate cert, PrivateKey key,
        Buffer passPhrase, String friendlyName)
        throws Exception
    {
        // A null key ID makes the five-argument overload derive one from the certificate.
        addCertAndKey(cert, key, passPhrase, friendlyName, null);
    }

    public void addCertAndKey (X509Certificate cert, PrivateKey key,
        Buffer passPhrase, String friendlyName, byte[] localKeyID)
        throws Exception
    {
        // Only the authentication and old passphrases are set here; the encryption passphrase is
        // left as it was, while the key below is shrouded with passPhrase directly.
        setAuthenticationPassPhrase(passPhrase);
        setOldPassPhrase(passPhrase);

        // Changes the encoded PFX
        encoded = null;

        // With no ID supplied, the SHA-1 digest of the certificate's DER (20 bytes) is used. Both
        // the certificate bag and the key bag get that same value, which is what lets
        // getCertificate(byte[]) and getPrivateKey(byte[]) pair them later.
        if (localKeyID == null)  {
          MessageDigest md = MessageDigest.getInstance("SHA1");
          // The cast means an X509Certificate that is not a JCRYPTO_X509Certificate fails here
          // with a ClassCastException.
          localKeyID = md.digest(((JCRYPTO_X509Certificate) cert).toDER());
        }

        addCert(cert, friendlyName, localKeyID);

        addPrivateKey(key, passPhrase, friendlyName, localKeyID);
    }

    public void addCertAndKey (X509Certificate cert, PrivateKey key, String
        friendlyName)
        throws Exception
    {
        // Uses whatever authentication passphrase is current, both for shrouding the key and as
        // the new authentication and old passphrase.
        addCertAndKey(cert, key, authenticationPassPhrase, friendlyName);
    }

    public void addCertChainAndKey (CertificateChain chain,
        PrivateKey key, Buffer passPhrase)
        throws Exception
    {
        addCertChainAndKey(chain, key, passPhrase, null);
    }

    public void addCertChainAndKey (CertificateChain chain,
        PrivateKey key, Buffer passPhrase, String friendlyName)
        throws Exception
    {
        addCertChainAndKey (chain, key, passPhrase, friendlyName, null);
    }

    /**
     * Adds every certificate of the chain except the leaf, then the leaf together with its key, so
     * the leaf's bags always come last.
     */
    public void addCertChainAndKey (CertificateChain chain,
        PrivateKey key, Buffer passPhrase, String friendlyName, byte[]
        localKeyID)
        throws Exception
    {
        //changes encoded layout
        encoded = null;

        // setPassPhrase swaps oldPassPhrase for the previous encryption passphrase, but the
        // addCertAndKey call at the end sets it back to passPhrase. The net effect is that the
        // old, authentication and encryption passphrases all end up equal to passPhrase.
        setOldPassPhrase(passPhrase);
        setPassPhrase(passPhrase);

        //a list of all certificates in the chain
        JCRYPTO_X509Certificate [] certs = chain.getCertificates ();
        //end of the chain certificate
        JCRYPTO_X509Certificate leafCert = chain.getCertificate();
        // When the leaf is self-signed none of the other chain certificates are stored; only the
        // leaf and key are added.
        if (!leafCert.isSelfSigned ())
        {
            for (int i = 0; i < certs.length; i++)
            {
                //if certs[i] is not the same certificate as leaf cert
                if (!leafCert.equals (certs[i]))
                {
                    // Each intermediate gets the common name of its subject as its friendly name
                    // and a null local key ID, so it is not linked to the key.
                    addCert (
                                certs[i],
                                new Name (certs[i].
                                    getSubjectDN ()).
                                    getValueString (OIDs.commonNameOID),
                                null);
                }
            }
        }
        addCertAndKey (leafCert, key, passPhrase, friendlyName,
            localKeyID);
    }

    public void addCertChainAndKey (CertAndKey key, Buffer passPhrase)
        throws Exception
    {
        //changes encoded layout
        encoded = null;
        // The friendly name comes from the CertAndKey, and the local key ID is left to be derived
        // from the leaf certificate.
        addCertChainAndKey (key.getCertChain(), key.getPrivateKey (), passPhrase,
            key.getFriendlyName());
    }

    public void addPrivateKey (PrivateKey privateKey, Buffer
        passPhrase, String friendlyName, byte [] localKeyID)
        throws Exception
    {
        // Changes the encoded PFX
        encoded = null;

        SafeBag safeBag = null;

        try
        {
            // Shrouds the key under the default password-based scheme of PKCS8ShroudedKeyBag. If
            // that fallback also throws, the exception reaches the caller.
            safeBag = new PKCS8ShroudedKeyBag(privateKey, passPhrase);
        }
        catch (Exception e1)
        {
            // Fall back to the 40 bit RC4 password based encryption.
            safeBag = new PKCS8ShroudedKeyBag(privateKey, passPhrase,
                OIDs.pbeWithSHA1And40BitRC4);
        }

        safeBag.setFriendlyName(friendlyName);

        safeBag.setLocalKeyID(localKeyID);

        // Each key gets its own SafeContents, added through the single-argument safe constructor.
        addSafeContents(new SafeContents(safeBag));
    }

    public void addPrivateKey (PrivateKey privateKey, String friendlyName,
        byte [] localKeyID)
        throws Exception
    {
        // Shrouds the key under the current encryption passphrase.
        addPrivateKey(privateKey, this.encryptPassPhrase, friendlyName,
             localKeyID);
    }

    /* Adds a set of SafeBags */
    public void addSafeContents (SafeContents contents)
        throws Exception
    {
        // Changes the encoded PFX
        encoded = null;

        // Uses the single-argument AuthenticatedSafe constructor, unlike the passphrase and
        // public-key overloads below.
        authenticatedSafes.addElement(new AuthenticatedSafe(contents));
    }

    /* Adds a set of encrypted SafeBags, by the encrypt passphrase */
    public void addSafeContents (SafeContents contents, ASN1ObjectIdentifier
        ASN1_object_ID)
    {
        // Changes the encoded PFX
        encoded = null;

        // Captures the encryption passphrase and salt length as they are at this moment. The
        // object identifier names the password-based scheme; addSecret, for example, passes 3-key
        // triple DES with SHA-1.
        AuthenticatedSafe safe = new AuthenticatedSafe(contents, encryptPassPhrase,
            ASN1_object_ID, saltLength);

        authenticatedSafes.addElement(safe);
    }

    public void addSafeContents (SafeContents contents, Buffer passPhrase,
        ASN1ObjectIdentifier ASN1_object_ID)
    {
        // Changes the encoded PFX
        encoded = null;

        // The encryption passphrase is replaced for the whole PFX, not only for this safe, so
        // later re-shrouding in toASN1Object also uses it.
        setEncryptionPassPhrase(passPhrase);

        AuthenticatedSafe safe = new AuthenticatedSafe(contents, encryptPassPhrase,
            ASN1_object_ID, saltLength);

        authenticatedSafes.addElement(safe);
    }

    public void addSafeContents (SafeContents contents, X509Certificate publicKey)
        throws Exception
    {
        // Changes the encoded PFX
        encoded = null;

        // Builds the safe from the certificate's public key instead of a passphrase.
        authenticatedSafes.addElement(new AuthenticatedSafe(contents, publicKey));
    }

    public void addSecret (ASN1ObjectIdentifier secretType, String friendlyName,
        byte [] secret)
        throws ASN1Exception
    {
        // The secret is stored as an ASN.1 OCTET STRING, which is the form getSecretData later
        // casts back.
        SecretBag safeBag = new SecretBag(secretType,
            new ASN1OctetString(secret));

        safeBag.setFriendlyName(friendlyName);

        // Secrets always go into a safe encrypted under the current encryption passphrase with
        // 3-key triple DES; addSafeContents clears the cached encoding.
        addSafeContents(new SafeContents(safeBag), OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
    }

    // re-encrypt the safe with a new Passphrase
    private AuthenticatedSafe reencryptSafe (AuthenticatedSafe as)
        throws Exception
    {
        // Builds a fresh SafeContents rather than editing the original, so the stored safe keeps
        // its old key bags. Bags that are not shrouded keys are carried over as the same objects.
        SafeContents sc = as.getSafeContents();
        // Every safe bag is taken over; shrouded keys are wrapped again.
        SafeContents item = new SafeContents();
        for (int i = 0; i < sc.getNumberOfSafeBags(); i++)
        {
            if ( sc.getSafeBag(i) instanceof PKCS8ShroudedKeyBag )
            {
                PrivateKey privateKey = null;
                String fN = null;
                byte[] keyID = null;
                PKCS8ShroudedKeyBag s = null;

                // decrypt the key with the old passphrase and wrap it again
                // with the encryption passphrase
                privateKey = ((PKCS8ShroudedKeyBag)sc.getSafeBag(i)).getKey(oldPassPhrase);
                fN = ((PKCS8ShroudedKeyBag)sc.getSafeBag(i)).getFriendlyName();
                keyID = ((PKCS8ShroudedKeyBag)sc.getSafeBag(i)).getLocalKeyID();
                try
                {
                    s = new PKCS8ShroudedKeyBag(privateKey, encryptPassPhrase);
                }
                catch (Exception e1)
                {
                    // Fall back to the 40 bit RC4 password based encryption.
                    s = new PKCS8ShroudedKeyBag(privateKey, encryptPassPhrase,
                                     OIDs.pbeWithSHA1And40BitRC4);
                }
                // The friendly name and local key ID are copied so that name- and ID-based lookups
                // still pair the new bag with its certificate.
                s.setFriendlyName(fN);
                s.setLocalKeyID(keyID);
                item.addSafeBag(s);
            }
            else
                item.addSafeBag(sc.getSafeBag(i));
        }
        // The result always goes through the single-argument constructor, whatever kind of safe it
        // came from.
        return ( new AuthenticatedSafe(item) );
    }

    /**
     * Converts an ASN1_Object to PFX object.
     * Usually operated on full PFX objects.
     */
    public void fromASN1Object (ASN1Object ASN1_object)
        throws ASN1Exception
    {
        // Clears the cache before parsing, so a failed parse leaves no stale bytes behind.
        encoded = null;

        // PFX reuse
        authenticatedSafes.removeAllElements();

        ASN1Sequence PFX;
        ASN1Sequence authenticatedSafesSequence;
        byte [] authenticatedSafesBytes;
        byte [] salt;
        ASN1Sequence digestInfo;
        ASN1Sequence digest;
        byte [] encodedMAC;
        String algName;

        try
        {
            // A non-sequence input raises ClassCastException, which the final catch wraps in an
            // ASN1Exception.
            PFX = (ASN1Sequence) ASN1_object;

            // Only version 3 is accepted; a PFX carrying version 2, for example, is rejected with
            // a message that names the version found.
            if (((ASN1Integer) PFX.getComponent(0)).getIntValue() != 3) {
                throw new ASN1Exception
                    ("PFX::fromASN1Object() - the version of this PFX - " +
                    ((ASN1Integer) PFX.getComponent(0)).getIntValue() +
                    " is not supported, only version 3 is supported.");
            }

            // The second component is a content info, and its leading object identifier selects
            // MAC integrity for data or public-key integrity for signedData. Any other type falls
            // through both branches and leaves the safes list empty, with no error.
            ASN1Sequence ci = (ASN1Sequence)PFX.getComponent(1);
            if(((ASN1ObjectIdentifier)ci.getComponent(0)).equals(OIDs.data)){
              authenticatedSafesBytes = (new Data
                (ci)).getData();

            // The third component is the MAC data, made of a digest info (algorithm plus MAC
            // value), a salt and an optional iteration count.
            digestInfo = (ASN1Sequence) PFX.getComponent(2);

            digest = (ASN1Sequence) digestInfo.getComponent(0);

            macAlgorithm = new AlgorithmIdentifier(digest.getComponent(0));

            // authentication check contains the byte value in this form
            encodedMAC = ((ASN1OctetString) digest.getComponent(1)).getValue();

            salt = ((ASN1OctetString) digestInfo.getComponent(1)).getValue();

            // With only two components the count is absent, and 1 is assumed, matching
            // toASN1Object, which omits the count when it is 1.
            if ((digestInfo.getNumberOfComponents() == 3)) {
                macIterationCount = ((ASN1Integer) digestInfo.getComponent(2)).getIntValue();
            } else {
                macIterationCount = 1;
            }

            // Must be derived the same way as in toASN1Object, or the HMAC key and Mac name will
            // differ and verification will fail.
            algName = this.macAlgorithm.getAlgorithm().getDescription().toUpperCase();
            boolean ok;

            //Try to unlock with straight passphrase
            byte[] pass = PKCS_12.getPassPhraseBytes(this.authenticationPassPhrase);

            // The MAC covers the raw octets of the data content, the same bytes toASN1Object MACs
            // before wrapping them.
            ok = verifyMac(pass,salt,macIterationCount,
              algName,authenticatedSafesBytes,encodedMAC);

            // An empty passphrase may also be encoded as two zero bytes
            if (!ok && pass.length == 0)
              ok = verifyMac(new byte[2],salt,macIterationCount,
                algName,authenticatedSafesBytes,encodedMAC);

            // Nothing is loaded unless one of the attempts matched, so a wrong passphrase leaves
            // the PFX with no safes.
            if (!ok)
                throw new ASN1Exception("PFX:fromASN1Object - the passphrase authentication on the PFX fails.");

            // The safes are decoded only after authentication, and each element becomes one
            // AuthenticatedSafe that receives this PFX as well.
            authenticatedSafesSequence = (ASN1Sequence) BERCoder.decode(authenticatedSafesBytes);

            for (int i = 0; i < authenticatedSafesSequence.getNumberOfComponents(); i++)
            {
                authenticatedSafes.addElement(new
                    AuthenticatedSafe(authenticatedSafesSequence.getComponent(i), this));
            }
          }else if ( ((ASN1ObjectIdentifier)ci.getComponent(0)).equals(OIDs.signedData)){
             // The certificate chain from the signature is kept for getAuthenticationCertChain.
             // The authentication private key is not set, so a later re-encoding uses the MAC path
             // unless a key is supplied.
             SignedData tmpSignedData = new SignedData(ci);
             authenticationCertChain = tmpSignedData.getCertificates ();
             // The signed content must be a Data object; anything else raises ClassCastException,
             // which is wrapped below.
             authenticatedSafesBytes=
                    ((Data)tmpSignedData.getContent ()).getData ();
             // If the signature does not verify, the PFX is rejected before any safe is decoded.
             if(!tmpSignedData.verify ()){
                throw new ASN1Exception("PFX:fromASN1Object - the publickey authentication on the PFX fails.");
             }
             authenticatedSafesSequence = (ASN1Sequence) BERCoder.decode(authenticatedSafesBytes);
             for (int i = 0; i < authenticatedSafesSequence.getNumberOfComponents(); i++)
             {
                  authenticatedSafes.addElement(new
                      AuthenticatedSafe(authenticatedSafesSequence.getComponent(i), this));
             }

           }
        }
        catch (ASN1Exception theException)
        {
            // An ASN1Exception is rethrown as is, so its message is not wrapped a second time.
            throw theException;
        }
        catch (Exception theException)
        {
            // Any other failure, such as a bad cast, a missing component or an unknown Mac
            // algorithm, becomes an ASN1Exception.
            throw new ASN1Exception(theException);
        }
    }

    public void fromBER (byte [] BER)
        throws CoderException, ASN1Exception
    {
        // The bytes are cached only after the parse succeeds, so getEncoded returns exactly the
        // input rather than a re-encoding, which would differ because of its fresh random salt.
        fromASN1Object(BERCoder.decode(BER));
        this.encoded = BER;
    }

    public CertificateChain getAuthenticationCertChain ()
    {
        return this.authenticationCertChain;
    }

    public PrivateKey getAuthenticationPrivateKey ()
    {
        return this.authenticationPrivateKey;
    }

    /**
     * Getting a Cert and Key Pair associated with the targetName
     */
    public CertAndKey getCertAndKey (String targetName, Buffer keyPass) throws Exception
    {
        // Both halves are found by the same friendly name, and the key is decrypted with keyPass.
        // If either is missing, or the key will not decrypt, the result is null.
        JCRYPTO_X509Certificate targetCert= null;
        PrivateKey targetKey = null;
        targetCert = this.getCertificate (targetName);
        targetKey = this.getPrivateKey (targetName, keyPass);
        if (targetCert == null || targetKey==null)
          return null;
        return new CertAndKey(targetCert, targetKey, targetName);
    }

    /**
     * Not supported; always returns <code>null</code>.
     */
    public CertAndKey [] getCertAndKeys () throws CertificateException,ASN1Exception
    {
        return null;
    }

    /** Examines the friendly name of Safe Bags for a friendly name which
     *  matches the parameter
     *
     * @param friendlyName  Match this string.
     * @return  The certificate has an attribute matches the friendly name;
     *          <code>null</code> if not found.
     */
    public JCRYPTO_X509Certificate getCertificate (String friendlyName)  throws ASN1Exception
    {
        // Returns the first certificate bag, in safe order and then bag order, whose friendly name
        // equals the argument; bags without a name are skipped.
        SafeBag certBag;

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)this.authenticatedSafes
                    .elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                certBag = safeContents.getSafeBag(j);

                if ( certBag.getBagType().
                        equals(OIDs.certBag) &&
                     certBag.getFriendlyName() != null &&
                     certBag.getFriendlyName().
                        equals(friendlyName) )
                    return ((CertBag)certBag).getCert();
            }
        }
        return null;
    }

    /**
     * Returns the corresponding certificate based on a private key
     * @param key a private key
     * @return corresponding certificate
     * @exception Exception an exception
     */
    public JCRYPTO_X509Certificate getCertificate(PrivateKey key) throws Exception
    {
        // Tries every stored certificate in order and returns the first whose public key matches
        // the key. A mismatch is thrown and swallowed together with any other failure, so the
        // result is either a match or null.
        X509Certificate[] myCerts = getCertificates ();
        for (int i =0 ; i != myCerts.length; i++)
        {
            try
            {
                if (new CertAndKey((JCRYPTO_X509Certificate)myCerts[i],key).match () == false)
                  throw new java.security.cert.CertificateException
                    ("The leaf certificate and the private key do not match");
                return (JCRYPTO_X509Certificate)myCerts[i];
            }catch (Exception e1){}
        }
        return null;
    }

    /**
     * Despite the parameter name, the value is compared with each certificate bag's local key ID,
     * as set by addCertAndKey.
     */
    public JCRYPTO_X509Certificate getCertificate (byte [] friendlyName)
        throws ASN1Exception
    {
        SafeBag certBag;

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents
                = ((AuthenticatedSafe)authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                certBag = safeContents.getSafeBag(j);

                if (certBag.getBagType().equals(OIDs.certBag) &&
                    Utils.cmpByteArrays(friendlyName, certBag.getLocalKeyID()))
                    return ((CertBag)certBag).getCert();
            }
        }

        return null;
    }

    /** Return all the certificate in the PDU
     *
     * @return  The certificate chain.
     */
    public CertificateChain getCertificateChain ()
        throws Exception
    {
        // Collects every certificate bag in storage order with no de-duplication and no ordering
        // by issuer.
        CertificateChain certChain = new CertificateChain ();

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag ;
                aSafeBag = safeContents.getSafeBag(j);
                if (aSafeBag.getBagType().equals(OIDs.certBag))
                    certChain.addCertificate (((CertBag)aSafeBag).getCert());
            }
        }

        return certChain;
    }

    /** Examines the keys and tries to find a certificate has a common public key
     *  with the private key
     *
     *  @return the certificate chain that may be required to authenticate the private
     *  key; an empty chain if a matching certificate is not found.
     */
    public CertificateChain getCertificateChain (PrivateKey key)
        throws Exception
    {
        CertificateChain certChain = new CertificateChain ();

        JCRYPTO_X509Certificate targetCert = null;
        JCRYPTO_X509Certificate currentCert = null;
        JCRYPTO_X509Certificate[] myCerts = getCertificates ();

        //a collection of certs with a unique serial number
        Vector uniqueCerts = new Vector();
        Vector serialNumbers = new Vector();
        Vector enlisted = new Vector();

        // remove dup certs if there are any
        for (int i = 0; i != myCerts.length; i++)
        {
            if (!serialNumbers.contains (myCerts[i].getSerialNumber ()))
            {
                //add just if it doesnot exist
                serialNumbers.addElement (myCerts[i].getSerialNumber ());
                uniqueCerts.addElement (myCerts[i]);
            }
        }

      for (int i = 0; i < this.authenticatedSafes.size(); i++)
      {
          SafeContents safeContents = ((AuthenticatedSafe)
                                              authenticatedSafes.elementAt(i)).getSafeContents();
          for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
          {
                    SafeBag aSafeBag = safeContents.getSafeBag(j);
                    targetCert = new JCRYPTO_X509Certificate ();
              if (aSafeBag.getBagType().equals(OIDs.certBag))
              {
                  try
                {
                  targetCert = ((CertBag)aSafeBag).getCert ();
                          // A mismatch and any other failure both skip to the next bag through the
                          // catch below.
                          if (new CertAndKey(targetCert,key).match () == false)
                            throw new java.security.cert.CertificateException
                              ("The leaf certificate and the private key do not match");
                    }
                  catch (Exception e) //cert not for the key or other failure
                {
                        continue;
                }
                  //now we have a cert that has a public key matching to the private key

                  //add the found cert.
                  if (!enlisted.contains (targetCert.getSerialNumber ()))
                  {
                    certChain.addCertificate (targetCert);
                    enlisted.addElement (targetCert.getSerialNumber ());

                    currentCert = targetCert;

                            boolean keep_searching_ = true;
                    while (keep_searching_)
                    {
                        // A self-signed certificate ends the walk; otherwise the loop looks for a
                        // stored certificate whose subject name equals the current issuer name.
                        if (!currentCert.isSelfSigned ())
                          {
                                      //add all the other certs to make it have a complete chain
                            Name issuerASN1Name =
                              new Name (currentCert.getIssuerDN ().getName ());
                            for (int t = 0; t < uniqueCerts.size (); t++)
                            {
                              if (new Name (((JCRYPTO_X509Certificate)uniqueCerts.elementAt (t)).getSubjectDN().getName ())
                                    .equals (issuerASN1Name))
                              {
                                certChain.addCertificate (
                                  (JCRYPTO_X509Certificate)uniqueCerts.elementAt (t));
                                currentCert = (JCRYPTO_X509Certificate)uniqueCerts.elementAt (t);
                                              {// break out of the for loop
                                  // Setting t to the size ends the for loop after the match, and
                                  // the check below then fails, so the while loop continues with
                                  // the issuer as the current certificate.
                                  t = uniqueCerts.size ();
                                              }
                                }
                                      // Reached with no match on the final index, meaning no
                                      // issuer was found, so the chain ends at the current
                                      // certificate.
                                      if (t == uniqueCerts.size()-1)
                                        keep_searching_ = false;

                      }//end of for
                              }
                        else
                              {//currentCert.isSelfSigned()
                              keep_searching_= false; // get out of the chainning loop if yes
                        }
                    }// end of while  keep chain going
                  }// end of if (!enlisted.contains()-- )
              }// end of if (aSafeBag.getBagType().equals(OIDs.certBag)) )
          } // end of for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
      }// end of for ( int i = 0; i < this.authenticatedSafes.size(); i++)
      return certChain;
    }//end of getCertificateChain private key

    /** Searches the PDU for all the certificates stored in it.
     *
     *  @return         An array of all the certificates.
     *
     */
    public JCRYPTO_X509Certificate [] getCertificates()
        throws Exception
    {
        Vector certVector;

        certVector = new Vector();

        for (int i=0; i< this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag ;

                aSafeBag = safeContents.getSafeBag(j);

                if (aSafeBag.getBagType().equals(OIDs.certBag))
                    certVector.addElement(((CertBag)aSafeBag).getCert());
            }
        }

        // Copies the Vector into a typed array; with no certificate bags the array is empty, never
        // null.
        JCRYPTO_X509Certificate [] certs = new JCRYPTO_X509Certificate [certVector.size()];

        for (int i=0; i<certVector.size() ; i++ )
            certs[i] = (JCRYPTO_X509Certificate)certVector.elementAt(i);

        return certs;
    }

    /** Searches the PDU for all the certificates with a specific name inside the friendly name attribute
     *
     *  @return         An array of all the certificates found; empty if none.
     *
     */
    public JCRYPTO_X509Certificate [] getCertificates(String friendlyName)
        throws Exception
    {
        Vector certVector;

        certVector = new Vector();

        for (int i=0; i< this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents
                = ((AuthenticatedSafe)authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag ;

                aSafeBag = safeContents.getSafeBag(j);

                // Bags without a friendly name are skipped, and every match is returned in storage
                // order, not just the first.
                if (aSafeBag.getBagType().equals(OIDs.certBag) &&
                    aSafeBag.getFriendlyName() != null &&
                    aSafeBag.getFriendlyName().equals(friendlyName))
                    certVector.addElement(((CertBag)aSafeBag).getCert());
            }
        }

        JCRYPTO_X509Certificate [] certs = new JCRYPTO_X509Certificate [certVector.size()];

        for (int i=0; i<certVector.size() ; i++ )
            certs[i] = (JCRYPTO_X509Certificate)certVector.elementAt(i);

        return certs;
    }

    public JCRYPTO_X509Certificate [] getCertificates
        (byte [] keyId)
        throws Exception
    {
        Vector certVector;

        certVector = new Vector();

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                this.authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Matches on local key ID, so it returns every certificate linked to one key, for
                // example both copies when a leaf was added twice.
                if (aSafeBag.getBagType().equals(OIDs.certBag) &&
                    Utils.cmpByteArrays
                    (keyId, aSafeBag.getLocalKeyID()))
                    certVector.addElement(((CertBag)aSafeBag).getCert());
            }
        }

        JCRYPTO_X509Certificate [] certs = new JCRYPTO_X509Certificate
            [certVector.size()];

        for (int i = 0; i < certVector.size(); i++)
            certs[i] = (JCRYPTO_X509Certificate)certVector.elementAt(i);

        return certs;
    }

    public byte [] getEncoded()
        throws ASN1Exception, CoderException
    {
        // Rebuilds only when a mutator has cleared the cache. Because toASN1Object draws a new
        // random salt, repeated calls without a change return the same bytes, while each rebuild
        // yields different ones.
        if (this.encoded == null)
            encoded = DERCoder.encode(this);
        return encoded;
    }

    public Buffer getEncryptPassPhrase ()
    {
        return this.encryptPassPhrase;
    }

    /** Returns an array containing the set of Strings describing the
      * FriendlyName attribute for each Safe Bag in the PKCS12. The array
      * is not guaranteed to be in any order.
      *
      *   @return the array of strings
      *
      */
    public String [] getFriendlyNames()
        throws ASN1Exception
    {
        Vector vector = new Vector();
        Vector safeBagVector = null;
        // Collects distinct non-null names across all bag types in the order first seen;
        // Vector.contains compares strings with equals.
        for (int i = 0; i < authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);
                String name = aSafeBag.getFriendlyName();
                if ((name != null)&&(!vector.contains (name)))
                    vector.addElement(name);
            }
        }
        String[] result = new String[vector.size()];
        vector.copyInto (result);
        return result;
    }


    /** Returns an array containing the set of Strings describing the
      * FriendlyName attribute for each Key Bag in the PKCS12. The array
      * is not guaranteed to be in any order.
      *
      *   @return the array of strings
      *
      */
    public String [] getKeyFriendlyNames()
        throws ASN1Exception
    {
        Vector vector = new Vector();
        Vector safeBagVector = null;
        for (int i = 0; i < authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Selects bags by their Java class rather than by bag type identifier, unlike the
                // key lookups that follow.
                if(aSafeBag instanceof KeyBag)
                {
                    KeyBag keyBag = (KeyBag)aSafeBag;

                    String friendlyName = keyBag.getFriendlyName();

                    if( friendlyName != null &&
                        !vector.contains(friendlyName) )

                        vector.addElement(friendlyName);
                }
            }
        }
        String[] result = new String[vector.size()];
        vector.copyInto (result);
        return result;
    }

    /**
     * Returns the keys that associate sets of private or public keys
     *
     * @return key to relate private and public key chain
     */
    public byte[][] getLocalKeyIDs () throws ASN1Exception
    {
        Vector vector = new Vector();
        Vector safeBagVector = null;
        for (int i = 0; i < authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j = 0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);
                byte[] keyID = aSafeBag.getLocalKeyID ();
                // Vector.contains compares arrays by reference, so two bags holding equal-content
                // IDs as separate arrays both appear in the result; only null IDs are left out.
                if (!vector.contains (keyID) && keyID != null)
                    vector.addElement(keyID);
            }
        }
        byte[][] result = new byte[vector.size()][];
        vector.copyInto (result);
        return result;
    }

    public PrivateKey getPrivateKey ()
    {
        // Uses the encryption passphrase, which is the passphrase given to the constructor or to
        // setPassPhrase.
        return getPrivateKey (this.encryptPassPhrase);
    }

    public PrivateKey getPrivateKey (Buffer keyPassPhrase)
    {
        // Take one of the private keys.
        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                .elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Both plain and shrouded key bags are tried. A bag that fails to decrypt with
                // this passphrase is skipped silently, so the first one that decrypts is returned.
                if ( aSafeBag.getBagType().equals(OIDs.keyBag) ||
                     aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag) )
                    try
                    {
                        return ((KeyBag)aSafeBag).getKey(keyPassPhrase);
                    }
                    catch (Exception e)
                    {
                    }
            }
        }

        return null;
    }

    public PrivateKey getPrivateKey (String friendlyName)
        throws Exception
    {
        return getPrivateKey(friendlyName, this.encryptPassPhrase);
    }

    public PrivateKey getPrivateKey (String friendlyName, Buffer keyPassPhrase)
        throws Exception
    {
        SafeBag aSafeBag;

        // Take one of the private keys.
        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                .elementAt(i)).getSafeContents();

            for (int j=0; j < safeContents.getNumberOfSafeBags(); j++)
            {
                aSafeBag = safeContents.getSafeBag(j);

                // The comparison is called on friendlyName, so a null argument raises
                // NullPointerException instead of returning null.
                if ( ( aSafeBag.getBagType().equals(OIDs.keyBag)||
                       aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag) )
                       && friendlyName.equals(aSafeBag.getFriendlyName()))
                try
                {
                    return ((KeyBag)aSafeBag).getKey(keyPassPhrase);
                }
                catch (Exception e)
                {
                }
            }
        }

        return null;
    }

    public PrivateKey getPrivateKey (X509Certificate cert)
    {
        return getPrivateKey(cert, this.encryptPassPhrase);
    }

    public PrivateKey getPrivateKey (X509Certificate cert, Buffer keyPassPhrase)
    {
        // Decrypts every key it can, then returns the first that matches the certificate. The cast
        // sits inside the try, so a certificate of another X509Certificate class simply yields
        // null.
        PrivateKey[] keys = getPrivateKeys(keyPassPhrase);
        for (int i=0; i!= keys.length;i++)
        {
            try
            {
                if (new CertAndKey((JCRYPTO_X509Certificate)cert,keys[i]).match () == false)
                  throw new CertificateException
                    ("The leaf certificate and the private key do not match");
                return keys[i];
            }catch (Exception e1) {}
        }
        return null;
    }

    public PrivateKey getPrivateKey (byte [] keyId)
        throws Exception
    {
        return getPrivateKey (keyId, this.encryptPassPhrase);
    }

    public PrivateKey getPrivateKey (byte [] keyId, Buffer keyPassPhrase)
        throws Exception
    {
        SafeBag aSafeBag = null;

        // Take one of the private keys.
        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                aSafeBag = safeContents.getSafeBag(j);

                // Returns the first key whose local key ID matches and which decrypts; later bags
                // with the same ID are tried only if earlier ones fail.
                if ( ( aSafeBag.getBagType().equals(OIDs.keyBag) ||
                       aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag)) &&
                        Utils.cmpByteArrays(keyId,
                          aSafeBag.getLocalKeyID()))
                try
                {
                    return ((KeyBag)aSafeBag).getKey(keyPassPhrase);
                }
                catch (Exception e)
                {
                }
            }
        }

        return null;
    }

    public PrivateKey [] getPrivateKeys ()
    {
        return getPrivateKeys(this.encryptPassPhrase);
    }

    public PrivateKey [] getPrivateKeys (Buffer keyPassPhrase)
    {
        Vector privateKeyVector = new Vector();

        for (int i=0; i< this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                if ( aSafeBag.getBagType().equals(OIDs.keyBag) ||
                     aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag) )
                try{
                    // Keys that fail to decrypt are left out, so with a wrong passphrase the array
                    // is empty rather than an exception.
                    privateKeyVector.addElement(((KeyBag)aSafeBag).getKey(keyPassPhrase));
                }catch(Exception e){}
            }
        }

        PrivateKey privateKeys [] = new PrivateKey[privateKeyVector.size()];

        for (int i=0; i<privateKeyVector.size() ; i++ )
            privateKeys[i] = (PrivateKey)privateKeyVector.elementAt(i);

        return privateKeys;
    }

    public PrivateKey [] getPrivateKeys (String friendlyName)
        throws Exception
    {
        return getPrivateKeys(friendlyName, this.encryptPassPhrase);
    }

    public PrivateKey [] getPrivateKeys (String friendlyName, Buffer keyPassPhrase)
        throws Exception
    {
        SafeBag aSafeBag;

        Vector privateKeyVector = new Vector();

        for (int i=0; i< this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                aSafeBag = safeContents.getSafeBag(j);

                // Bags without a friendly name are skipped before the comparison; the friendlyName
                // argument itself must not be null.
                if (aSafeBag.getFriendlyName() != null && ( aSafeBag.getBagType().equals(OIDs.keyBag) ||
                    aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag) )
                    && friendlyName.equals(aSafeBag.getFriendlyName()))
                try{
                    privateKeyVector.addElement(((KeyBag)aSafeBag).getKey(keyPassPhrase));
                }catch(Exception e){}
            }
        }

        PrivateKey privateKeys [] = new PrivateKey[privateKeyVector.size()];

        for (int i=0; i<privateKeyVector.size() ; i++ )
            privateKeys[i] = (PrivateKey)privateKeyVector.elementAt(i);

        return privateKeys;
    }
    /**
     * Unlike the other key lookups, there is no overload that falls back to the encryption
     * passphrase.
     */
    public PrivateKey [] getPrivateKeys ( byte [] keyId, Buffer keyPassPhrase)
        throws Exception
    {
        Vector privateKeyVector = new Vector();
        for (int i=0; i< this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();
            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);
                if ((aSafeBag.getBagType().equals(OIDs.keyBag) ||
                    aSafeBag.getBagType().equals(OIDs.pkcs_8ShroudedKeyBag))
                    && Utils.cmpByteArrays(keyId, aSafeBag.getLocalKeyID()))
                try{
                    privateKeyVector.addElement(((KeyBag)aSafeBag)
                        .getKey(keyPassPhrase));
                }catch(Exception e){}
            }
        }
        PrivateKey privateKeys [] = new PrivateKey[privateKeyVector.size()];
        for (int i = 0; i < privateKeyVector.size(); i++)
            privateKeys[i] = (PrivateKey)privateKeyVector.elementAt(i);
        return privateKeys;
    }

    /**
     * Return the safe bag of a PKCS#12 with a given friendly name
     *
     * @param friendlyName a friendly name
     * @return the associated safe bag
     */
    public SafeBag getSafeBag (String friendlyName)
        throws ASN1Exception
    {
        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                .elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Matches any bag type; the argument must not be null because equals is called on
                // it.
                if (friendlyName.equals(aSafeBag.getFriendlyName()))
                    return aSafeBag;
            }
        }

        return null;
    }

    /**
     * Return the safe bag of a PKCS#12 with a given local key id
     *
     * @param localKeyId a local key id
     * @return the associated safe bag
     */
    public SafeBag getSafeBag (byte [] localKeyId)
        throws ASN1Exception
    {
        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                    .elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Returns the first bag of any type whose local key ID matches; with the IDs from
                // addCertAndKey, that is the certificate bag, since it is added before the key.
                if (Utils.cmpByteArrays(localKeyId,
                    aSafeBag.getLocalKeyID()))
                return aSafeBag;

            }
        }

        return null;
    }

    public SafeBag [] getSafeBags ()
    {
        Vector safeBagVector = new Vector();

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                // Bags come out flattened across all safes in storage order, which is also the
                // numbering toString uses.
                safeBagVector.addElement(aSafeBag);
            }
        }

        SafeBag safeBagArray [] = new SafeBag[safeBagVector.size()];
        for (int i=0; i < safeBagVector.size() ; i++ )
            safeBagArray[i] = (SafeBag)safeBagVector.elementAt(i);

        return safeBagArray;
    }

    /**
     * Return safebag of a PKCS#12 with a given friendly name
     *
     * @return safebag with a given friendly name
     */
    public SafeBag [] getSafeBags (String friendlyName)
        throws ASN1Exception
    {
        Vector safeBagVector = new Vector();

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                if (friendlyName.equals(aSafeBag.getFriendlyName()))
                    safeBagVector.addElement(aSafeBag);

            }
        }

        SafeBag safeBagArray [] = new SafeBag[safeBagVector.size()];
        for (int i=0; i < safeBagVector.size() ; i++ )
            safeBagArray[i] = (SafeBag)safeBagVector.elementAt(i);

        return safeBagArray;
    }

    /**
     * Return safebags of a PKCS#12 with a given localKeyID
     *
     * @return safebags with a given localKeyID
     */
    public SafeBag [] getSafeBags (byte [] localKeyId)
        throws ASN1Exception
    {
        Vector safeBagVector = new Vector();

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)
                authenticatedSafes.elementAt(i)).getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag aSafeBag = safeContents.getSafeBag(j);

                if (Utils.cmpByteArrays(localKeyId, aSafeBag.getLocalKeyID()))
                    safeBagVector.addElement(aSafeBag);

            }
        }

        SafeBag safeBagArray [] = new SafeBag[safeBagVector.size()];
        for (int i=0; i < safeBagVector.size() ; i++ )
        safeBagArray[i] = (SafeBag)safeBagVector.elementAt(i);

        return safeBagArray;
    }

    /**
     * Return the SafeContents objects
     *
     * @return the safecontents of all authenticated safes
     */
    public SafeContents [] getSafeContents ()
    {
        Vector safeContentsVector;

        SafeContents safeContentsArray [];

        safeContentsVector = new Vector();
        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            // One entry per authenticated safe, in the order the safes are held.
            safeContentsVector.addElement(
                ((AuthenticatedSafe)this.authenticatedSafes.elementAt(i)).getSafeContents());
        }

        safeContentsArray = new SafeContents[safeContentsVector.size()];
        for (int i=0; i < safeContentsVector.size() ; i++ )
            safeContentsArray[i] = (SafeContents)safeContentsVector.elementAt(i);

        return safeContentsArray;
    }

    /** Searches the PDU for a secret with a specific name and return the safe bag
     *
     * @param secretType  Match this secret type
     * @param friendlyName Match this string.
     * @return safeBag
     */

    public SecretBag getSecretBag (ASN1ObjectIdentifier secretType, String friendlyName)
        throws ASN1Exception
    {
        SafeBag aSafeBag;

        aSafeBag = null;

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                .elementAt(i)).getSafeContents();
            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                aSafeBag = safeContents.getSafeBag(j);

                // All three conditions must hold: secret bag type, equal friendly name and equal
                // secret type. The first such bag is returned.
                if (aSafeBag.getBagType().equals(OIDs.secretBag) &&
                    friendlyName.equals(aSafeBag.getFriendlyName()) &&
                    secretType.equals(((SecretBag)aSafeBag).getSecretType()))
                    return ((SecretBag)aSafeBag);
            }
        }

        return null;
    }

    /** Searches the PDU for all the secret with a specific secret type
     *
     * @param secretType  Match this secret type
     * @return Vector of safe bag
     */
    public Vector getSecretBags (ASN1ObjectIdentifier secretType)
    {
        SafeBag aSafeBag;
        Vector safeBagVector = new Vector();

        for (int i=0; i < this.authenticatedSafes.size(); i++)
        {
            SafeContents safeContents = ((AuthenticatedSafe)authenticatedSafes
                .elementAt(i)).getSafeContents();
            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                aSafeBag = safeContents.getSafeBag(j);

                // Returns a raw Vector of every secret bag with this type, whatever its friendly
                // name; it is empty when none match.
                if ( aSafeBag.getBagType().equals(OIDs.secretBag)
                    && secretType.equals(((SecretBag)aSafeBag).getSecretType()) )
                {
                    safeBagVector.addElement(aSafeBag);
                }
            }
        }
        return (safeBagVector);
    }

    /** Searches the PDU for a secret with a specific name
     *
     * @param secretType  Match this secret type
     * @param friendlyName Match this string.
     * @return         Secret Item. The secret is returned as a byte[], format is implied by secret type.
     *
     */
    public byte[] getSecretData(ASN1ObjectIdentifier secretType, String friendlyName)
        throws ASN1Exception
    {
        SecretBag secretBag;

        secretBag = getSecretBag(secretType, friendlyName);

        if (secretBag == null)
            return null;

        // The cast matches the OCTET STRING form in which addSecret and updateSecret store
        // secrets.
        return ((ASN1OctetString)secretBag.getSecret()).getValue();
    }

    /**
     * toASN1Object uses this to decide whether a mode 2 safe needs its keys re-shrouded.
     */
    private boolean hasShroudedKeyBag( AuthenticatedSafe as )
    {
        SafeContents sc = as.getSafeContents();

        for (int j=0; j< sc.getNumberOfSafeBags(); j++)
            if ( sc.getSafeBag(j) instanceof PKCS8ShroudedKeyBag )
                return true;

        return false;
    }

    public void removeCert (X509Certificate cert)
    {
        // Changes the encoded PFX
        encoded = null;

        SafeContents safeContents;

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            AuthenticatedSafe safe = (AuthenticatedSafe)
                authenticatedSafes.elementAt(i);
            safeContents = safe.getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag certBag = safeContents.getSafeBag(j);

                // Certificates are compared with equals, so the argument must equal the stored
                // certificate, not just share its name.
                if ( (certBag.getBagType()).equals(OIDs.certBag) &&
                     ((CertBag)certBag).getCert().equals(cert ) )
                {
                    safeContents.removeSafeBag(certBag);
                    // Steps j back so the bag that moves into the freed index is checked next. For
                    // example, with two matching bags at 0 and 1, removing index 0 makes j become
                    // -1 and then 0, which reaches the second bag.
                    --j;
                }
            }

            // A safe left with no bags is dropped, and i is stepped back for the same shifting
            // reason.
            if (safeContents.getNumberOfSafeBags() == 0)
            {
                authenticatedSafes.removeElement(safe);
                --i;
            }
        }
    }

    public void removePrivateKey (PrivateKey privateKey)
    {
        removePrivateKey(privateKey, this.encryptPassPhrase);
    }

    public void removePrivateKey (PrivateKey privateKey, Buffer keyPassPhrase)
    {
        // Changes the encoded PFX
        encoded = null;

        SafeContents safeContents;

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            AuthenticatedSafe safe = (AuthenticatedSafe)
                authenticatedSafes.elementAt(i);
            safeContents = safe.getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag keyBag = safeContents.getSafeBag(j);
                try
                {
                    // Each key bag is decrypted and its encoded form compared byte by byte with
                    // the argument's. Bags that fail to decrypt with this passphrase are kept, not
                    // removed.
                    if ( ( (keyBag.getBagType()).equals(OIDs.keyBag) ||
                           (keyBag.getBagType()).equals(OIDs.pkcs_8ShroudedKeyBag) ) &&
                           Utils.cmpByteArrays
                           (((KeyBag)keyBag).getKey(keyPassPhrase).getEncoded(),
                           privateKey.getEncoded()))
                    {
                        safeContents.removeSafeBag(keyBag);
                        --j;
                    }
                }
                catch (Exception e) {}
            }

            if (safeContents.getNumberOfSafeBags() == 0)
            {
                authenticatedSafes.removeElement(safe);
                --i;
            }
        }
    }

    /**  Removes a secret from the PDU.
     *
     *   @param  secretType      The type of the secret.
     *   @param  friendlyName    The name of the secret.
     *
     */
    public void removeSecret (ASN1ObjectIdentifier secretType, String friendlyName)
    {
        // Changes the encoded PFX
        encoded = null;

        SafeContents safeContents;

        for (int i = 0; i < this.authenticatedSafes.size(); i++)
        {
            AuthenticatedSafe safe = (AuthenticatedSafe)
                authenticatedSafes.elementAt(i);
            safeContents = safe.getSafeContents();

            for (int j=0; j< safeContents.getNumberOfSafeBags(); j++)
            {
                SafeBag secretBag = safeContents.getSafeBag(j);

                try
                {
                    // A null friendlyName throws inside the try and is swallowed, so nothing is
                    // removed, although the cache is still cleared and empty safes are still
                    // pruned.
                    if ( (secretBag.getBagType()).equals(OIDs.secretBag) &&
                          friendlyName.equals(secretBag.getFriendlyName()) &&
                          secretType.equals(((SecretBag)secretBag).getSecretType()) )
                    {
                        safeContents.removeSafeBag(secretBag);
                        --j;
                    }
                }
                catch (Exception e) {}
            }

            if (safeContents.getNumberOfSafeBags() == 0)
            {
                authenticatedSafes.removeElement(safe);
                --i;
            }
        }
    }

    public void setAuthenticationCertKey
        (CertificateChain certChain, PrivateKey iPrivateKey)
    {
        encoded = null;
        // With a private key set, toASN1Object signs instead of MACing, and it then needs a chain
        // whose getCertificate gives the signer certificate.
        this.authenticationCertChain = certChain;
        this.authenticationPrivateKey = iPrivateKey;
    }

    public void setAuthenticationPassPhrase (Buffer passPhrase)
    {
        // Changes the encoded PFX
        encoded = null;
        authenticationPassPhrase = passPhrase;
    }

    public void setAuthenticationPrivateKey (PrivateKey privateKey)
    {
        // Changes the encoded PFX
        encoded = null;
        this.authenticationPrivateKey = privateKey;
    }

    public void setCipherIterationCount (int i)
    {
        // Changes the encoded PFX
        encoded = null;
        // Only stores the value; clears the cached encoding like the other setters.
        this.cipherIterationCount = i;
    }

    public void setEncryptionPassPhrase (Buffer passPhrase)
    {
        // Changes the encoded PFX
        encoded = null;
        this.encryptPassPhrase = passPhrase;
    }

    public void setMACIterationCount (int i)
    {
        // Changes the encoded PFX
        encoded = null;

        // Values other than 1 are written into the MAC data and used to derive the MAC key.
        this.macIterationCount = i;
    }

    /**
     * Does not clear the cached encoding. The value is read only when toASN1Object re-shrouds
     * keys, to decrypt the existing ones.
     */
    public void setOldPassPhrase (Buffer passPhrase)
    {
        this.oldPassPhrase = passPhrase;
    }

    public void setPassPhrase (Buffer passPhrase)
    {
        // Changes the encoded PFX
        encoded = null;

        // On the first call the old passphrase becomes the new one. On later calls it becomes the
        // previous encryption passphrase, so a PFX built with p1 and then given p2 has old p1 and
        // encryption p2, and encoding decrypts stored keys with p1 and re-shrouds them with p2.
        if(oldPassPhrase == null) //Early stage of the object life cycle
          setOldPassPhrase (passPhrase);
        else
          setOldPassPhrase (this.encryptPassPhrase);

        setAuthenticationPassPhrase(passPhrase);
        setEncryptionPassPhrase(passPhrase);
    }

    public void setPrivateKey (PrivateKey privateKey)
    {
        // Unlike setAuthenticationPrivateKey, this leaves the cached encoding in place, so
        // getEncoded keeps returning the earlier bytes until another mutator clears the cache.
        this.authenticationPrivateKey = privateKey;
    }

    public void setSaltLength (int i)
    {
        // Changes the encoded PFX
        encoded = null;
        // Affects only encrypted safes added after this call, because each safe captures the value
        // when it is built.
        this.saltLength = i;
    }

    public ASN1Object toASN1Object ()
        throws ASN1Exception
    {
        try
        {
            ASN1Sequence authenticatedSafeSequence =
        new ASN1Sequence(authenticatedSafes.size());

            // For all the AuthenticatedSafe Objects fill the SequenceOf with the encoded ASN1 safes
            for (int i=0; i<authenticatedSafes.size(); i++)
            {
                AuthenticatedSafe as = (AuthenticatedSafe)this.authenticatedSafes.elementAt(i);

                // Mode 1 safes get the encryption passphrase set on the stored safe itself, and
                // every shrouded key is re-wrapped from the old passphrase to the encryption
                // passphrase before encoding.
                if (as.getMode() == 1)
                {
                    as.setPassPhrase(this.encryptPassPhrase);
                    authenticatedSafeSequence.addComponent(reencryptSafe(as).toASN1Object());
                }
                else
                  //shrouded keys need re-encryption
                    if (as.getMode() ==2)
                {
                    // Mode 2 safes get the same passphrase update, but go through reencryptSafe
                    // only when they hold a shrouded key; the rest are encoded as they stand.
                    as.setPassPhrase(this.encryptPassPhrase);
                    if (hasShroudedKeyBag( as ))
                      authenticatedSafeSequence.addComponent(reencryptSafe(as).toASN1Object());
                    else
                      authenticatedSafeSequence.addComponent(as.toASN1Object());
                }
                else
                  authenticatedSafeSequence.addComponent(as.toASN1Object());
            }

            // generate the authentication code
            byte[] authenticatedSafesSequenceBytes = DERCoder.encode(authenticatedSafeSequence);

            ASN1Sequence ASN1SequencePFX = new ASN1Sequence();
            {
                // Version v reflects the syntax and semantics of PFX version 3
                ASN1SequencePFX.addComponent(new ASN1Integer(3));

                // A set private key takes priority over any passphrase. The signer certificate is
                // the one the chain's getCertificate returns, so authenticationCertChain must be
                // set along with the key.
                if (this.authenticationPrivateKey != null)
                {
                    SignedData signedData = new SignedData();
                    Data data = new Data();
                    signedData.setContent(data);
                    data.setData(authenticatedSafesSequenceBytes);
                    signedData.setCertificates(this.authenticationCertChain);
                    signedData.setSignerInfo(new
                        SignerInfo(this.authenticationCertChain.getCertificate()));
                    signedData.sign (this.authenticationPrivateKey);
                    ASN1SequencePFX.addComponent(signedData.toASN1Object ());
                }
                else
                {
                    // With neither a key nor an authentication passphrase, the PFX cannot be
                    // authenticated, so encoding stops here.
                    if (this.authenticationPassPhrase == null)
                        throw new ASN1Exception
                            ("PFX::toASN1Object() - " +
                            "Neither a PrivateKey or an Passphrase were supplied for Authentication");

                    // password integrity mode: plain data content protected by a MAC
                    ASN1SequencePFX.addComponent((new Data(authenticatedSafesSequenceBytes)).
                        toASN1Object());

                    // Generate random salt
                    byte [] salt = new byte[16];
                    // A fresh 16-byte salt is drawn on every encoding, so two encodings of the
                    // same content differ in their MAC data.
                    prng.DefaultRandom.nextBytes(salt);

                    String algName = this.macAlgorithm.getAlgorithm().getDescription().
                        toUpperCase();

                    // Prefixes the upper-cased description, so a description such as sha1 gives
                    // the standard name HmacSHA1; an unknown name makes Mac.getInstance throw.
                    String theName = "Hmac" + algName;
                    Mac macObj;
                    macObj = Mac.getInstance(theName);

                    // Generate key according to PKCS#12
                    byte [] MACKey = new PassPhraseProtect(algName).
                        generateMaterialPKCS12
                            (PKCS_12.getPassPhraseBytes
                            (authenticationPassPhrase), salt,
                            this.macIterationCount,(byte) 3 , macObj.getMacLength(), -1, false);
                    macObj.init(new SecretKeySpec(MACKey, algName));

                    macObj.update(authenticatedSafesSequenceBytes);

                    ASN1Sequence macData = new ASN1Sequence();
                    {
                        ASN1Sequence dig = new ASN1Sequence();
                        {
                            // digest algorithm with NULL parameters
                            dig.addComponent(new AlgorithmIdentifier(this.macAlgorithm.getAlgorithm(), new ASN1Null()));
                            dig.addComponent(new ASN1OctetString(macObj.doFinal()));
                         }
                        macData.addComponent(dig);
                        macData.addComponent(new ASN1OctetString(salt));

                        // The count is left out when it is 1, which fromASN1Object reads back as
                        // 1.
                        if (this.macIterationCount != 1)
                        {
                            macData.addComponent(new ASN1Integer(this.macIterationCount));
                        }
                    }
                    ASN1SequencePFX.addComponent(macData);

              }
            }

            // Return the ASN1Sequence object
            return ASN1SequencePFX;
        }
        catch (Exception e)
        {
            // Any failure, including a missing Mac provider or a key that will not decrypt during
            // re-shrouding, is reported as an ASN1Exception.
            throw new ASN1Exception("PFX::toASN1Object()", e);
        }
    }

    /** Returns a String describing the PFX Object and its contents
    *
    *    @ returns  String
    */
    public String toString()
    {
        String theString =  "";

        // Lists the bags flattened across all safes, numbered from 0 in storage order, each
        // followed by its own toString.
        SafeBag[] safeBags = getSafeBags();

        theString += " This PFX object contains " + safeBags.length +
            " Safebag objects.\n";

        for (int i=0; i<safeBags.length; i++)
        {
            theString += "\n SafeBag[" +i+ "]\n";
            theString += " ----------\n";

            theString += safeBags[i];
        }

        return theString;
    }

    /**  Updates the value of a secret in the PDU, without changing the
     *  secrets position.
     *
     *   @param   secretType      The type of the secret.
     *   @param   friendlyName    The name of the secret.
     *   @param   secret          The updated value of the secret.
     *                            The secret is a byte[],
     *                            format is implied by secret type.
     */
    public void updateSecret(ASN1ObjectIdentifier secretType, String
        friendlyName, byte [] secret)
        throws ASN1Exception
    {
        SecretBag secretBag;

        // The secret is found by type and friendly name; if it is missing, the method throws
        // before clearing the cache, so a failed update leaves the cached encoding untouched.
        secretBag = getSecretBag(secretType, friendlyName);

        if (secretBag == null)
            throw new ASN1Exception("PFX::updateSecret() - secret not found.");

        // Changes the encoded PFX
        encoded = null;

        // Replaces the value in the found bag in place, so the secret keeps its safe and its
        // position within it.
        secretBag.setSecret(new ASN1OctetString(secret));
    }

    /**
     * Recomputes the HMAC over the data using a key derived exactly as toASN1Object derives it,
     * and reports whether the result equals the stored MAC. A wrong passphrase, salt or iteration
     * count gives false rather than an exception.
     */
    private static boolean verifyMac(
        byte[]           pass,
        byte[]           salt,
        int              iterations,
        String           algorithm,
        byte[]           data,
        byte[]           mac
    )
        throws GeneralSecurityException
    {
        String          theName = "Hmac" + algorithm;

        Mac             macObj;
        macObj = Mac.getInstance(theName);

        // Key length follows the Mac output length, so changing the algorithm changes the derived
        // key size to match.
        byte[] k = new PassPhraseProtect(algorithm)
          .generateMaterialPKCS12(pass, salt, iterations,(byte) 3 , macObj.getMacLength(), -1, false);
        macObj.init(new SecretKeySpec(k, algorithm));

        macObj.update(data);

        byte[] res = macObj.doFinal();

        return Utils.cmpByteArrays(res, mac);
    }
}
