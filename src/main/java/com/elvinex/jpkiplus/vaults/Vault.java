package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceGUIDs;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;
import com.elvinex.jpkiplus.pkidevice.PKIProviderException;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.policy.KeyManagementCycle;
import com.elvinex.jpkiplus.policy.KeyProperties;
import com.elvinex.jpkiplus.policy.PKIDeviceLocator;
import com.elvinex.jpkiplus.policy.PKIDeviceRules;
import com.elvinex.jpkiplus.policy.SigningServiceUsageRule;
import com.elvinex.jpkiplus.policy.XMLPolicyException;
import com.elvinex.jpkiplus.utils.SymmetricCiphers;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.lang.reflect.InvocationTargetException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * An identity vault: the keys and certificates that an XML PKIPolicy sets up, kept on the
 * devices that the policy's PKIDeviceRules name (a primary and an optional secondary key store,
 * and a crypto device). A device is made through the static EntryFunc() of the class that its
 * GUID names and opened with initInstance; a device named twice is opened once. The crypto
 * provider is the crypto device's, else the primary key device's, else JCRYPTO.
 * The user's VaultCallback answers the devices' questions and seeds the random source.
 */
public class Vault {
    /** The device classes by the GUID that they report from deviceClassID(). */
    private static final String[][] deviceClasses = {
            {PKIDeviceGUIDs.PKCS11, "com.elvinex.jpkiplus.pkidevice.PKCS11Device"},
            {PKIDeviceGUIDs.PKCS12, "com.elvinex.jpkiplus.pkidevice.PKCS12Device"},
            {PKIDeviceGUIDs.SUNCRYPTO, "com.elvinex.jpkiplus.pkidevice.SunCryptoDevice"}};

    /** The policy key usage names, in the order of the KeyUsage bits. */
    private static final List usageNames = Arrays.asList(new String[]{"DigitalSignature", "NonRepudiation",
            "KeyEncipherment", "DataEncipherment", "KeyAgreement", "CertificateSigning", "CRLSigning"});

    /**
     * Seeded once in the constructor from firstSeedRNG. Key generation, certificate serials and
     * signing all draw from it.
     */
    protected SecureRandom random;

    private PKIPolicy policy;
    /** The callback stack; the last element is the current callback. */
    private Vector callbacks = new Vector();
    /**
     * Every device opened so far. openDevice searches it so that one class and name is opened only
     * once.
     */
    private Vector devices = new Vector();
    private PKIDevice primaryDevice;
    private PKIDevice secondaryDevice;
    private Provider cryptoProvider;

    public Vault(PKIPolicy pkipolicy, VaultCallback vaultcallback)
            throws VaultException, PKIDeviceException {
        if (pkipolicy == null)
            throw new VaultException("Vault() - No Policy", VaultException.eNullPolicyCreate);
        policy = pkipolicy;
        // Must come before any device is opened, because deviceCallback() hands the current
        // callback to initInstance. A null callback fails here in setVault.
        pushVaultCallback(vaultcallback);
        // firstSeedRNG is asked only here; later reseeding goes through subsequentSeed.
        random = new SecureRandom(vaultcallback.firstSeedRNG());
        try {
            // A policy without PKIDeviceRules leaves both key devices null, and crypto falls back
            // to JCRYPTO.
            PKIDeviceRules rules = policy.getPKIDeviceRules();
            PKIDevice cryptoDevice = null;
            if (rules != null && rules.hasPrimaryKeyDevice())
                primaryDevice = openDevice(rules.getPrimaryKeyDevice());
            if (rules != null && rules.hasSecondaryKeyDevice())
                secondaryDevice = openDevice(rules.getSecondaryKeyDevice());
            if (rules != null && rules.hasCryptoDevice())
                cryptoDevice = openDevice(rules.getCryptoDevice());
            // The secondary key device never supplies the crypto provider.
            if (cryptoDevice != null && cryptoDevice.hasCryptoProvider())
                cryptoProvider = cryptoDevice.getCryptoProvider();
            else if (primaryDevice != null && primaryDevice.hasCryptoProvider())
                cryptoProvider = primaryDevice.getCryptoProvider();
            else {
                JCryptoInit.init();
                // Security.getProvider returns null when no provider of that name is installed,
                // and cryptoProvider is then null.
                cryptoProvider = Security.getProvider("JCRYPTO");
            }
        } catch (XMLPolicyException e) {
            // Only policy read errors are wrapped here; VaultException and PKIDeviceException from
            // opening a device pass out unchanged.
            throw new VaultException("Vault() - Bad PKIDeviceRules in Policy", VaultException.PolicyBase, e);
        }
    }

    /**
     * Makes the device of the locator's class GUID and opens it, or returns the device already
     * opened with the same class and name.
     */
    private PKIDevice openDevice(PKIDeviceLocator locator)
            throws VaultException, PKIDeviceException, XMLPolicyException {
        // A locator without a Name gets a null name, which matches only another unnamed device.
        PKIDeviceID id = new PKIDeviceID(locator.getClassID(), locator.hasName() ? locator.getName() : null);
        for (int i = 0; i < devices.size(); i++) {
            PKIDeviceID open = ((PKIDevice) devices.elementAt(i)).deviceInstanceID();
            // Class IDs match ignoring case, names exactly. Returning the open device lets one
            // device serve as primary, secondary and crypto device.
            if (open.getClassID().equalsIgnoreCase(id.getClassID())
                    && (open.getName() == null ? id.getName() == null : open.getName().equals(id.getName())))
                return (PKIDevice) devices.elementAt(i);
        }
        for (int i = 0; i < deviceClasses.length; i++) {
            if (deviceClasses[i][0].equalsIgnoreCase(id.getClassID())) {
                PKIDevice device;
                try {
                    // EntryFunc is a static no-argument factory, hence invoke(null). Any
                    // reflection failure, including an exception thrown inside EntryFunc, becomes
                    // eNoDeviceForPKIDeviceID.
                    device = (PKIDevice) Class.forName(deviceClasses[i][1]).getMethod("EntryFunc").invoke(null);
                } catch (Exception e) {
                    throw new VaultException("Vault() - Cannot create device " + deviceClasses[i][1],
                            VaultException.eNoDeviceForPKIDeviceID, e);
                }
                // Outside the try, so a PKIDeviceException from initInstance reaches the caller
                // unwrapped. The device is recorded only after it opened.
                device.initInstance(id, deviceCallback());
                devices.addElement(device);
                return device;
            }
        }
        // Reached when the class ID is not one of deviceClasses.
        throw new VaultException("Vault() - No device for " + id.getClassID(), VaultException.eNoDeviceForPKIDeviceID);
    }

    /**
     * The callback handed to the devices: the current user callback behind the Vault's own.
     */
    private InternalCryptoCallback deviceCallback() {
        // A new wrapper on every call, bound to whichever callback is current at that moment.
        return new InternalCryptoCallback(this, getCurrentCallback());
    }

    public PKIPolicy getPolicy() {
        return policy;
    }

    /**
     * @return the index of the policy's initial key management cycle that the Vault works in.
     */
    public int getContext() {
        return 0;
    }

    public VaultCallback getCurrentCallback() {
        // The stack is empty only until the constructor's push; after that it never drops below
        // one element.
        return callbacks.isEmpty() ? null : (VaultCallback) callbacks.lastElement();
    }

    /**
     * Makes the callback the current one until it is popped.
     *
     * @return the callback that was current before.
     */
    public VaultCallback pushVaultCallback(VaultCallback vaultcallback) {
        VaultCallback previous = getCurrentCallback();
        callbacks.addElement(vaultcallback);
        vaultcallback.setVault(this);
        return previous;
    }

    /**
     * Removes the current callback; the callback that the Vault was made with stays.
     *
     * @return the callback removed, or null.
     */
    public VaultCallback popVaultCallback() {
        // The bottom callback is never removed, so getCurrentCallback() stays non-null. With one
        // callback this returns null and changes nothing.
        if (callbacks.size() < 2)
            return null;
        VaultCallback top = getCurrentCallback();
        callbacks.removeElementAt(callbacks.size() - 1);
        return top;
    }

    public KeyProvider primaryKeyProvider() {
        // Null when the policy names no primary key device.
        return primaryDevice == null ? null : primaryDevice.getKeyProvider();
    }

    public KeyProvider secondaryKeyProvider() {
        return secondaryDevice == null ? null : secondaryDevice.getKeyProvider();
    }

    public Provider primaryCryptoProvider() {
        return cryptoProvider;
    }

    /**
     * Reseeds the random source from the current callback and returns random bytes.
     */
    public byte[] getRandomData(int length) throws VaultException {
        // Each call asks the current callback for a new seed. SecureRandom.setSeed adds to the
        // existing seed rather than replacing it.
        random.setSeed(getCurrentCallback().subsequentSeed());
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    protected AlgorithmParameterGenerator createAlgorithmParameterGenerator(String algorithm)
            throws NoSuchAlgorithmException {
        return AlgorithmParameterGenerator.getInstance(algorithm, primaryCryptoProvider());
    }

    /**
     * @param engine a JCA engine class such as KeyPairGenerator or KeyGenerator.
     * @return engine.getInstance(algorithm, primaryCryptoProvider()).
     */
    protected Object createKeyGenerator(Class engine, String algorithm) throws NoSuchAlgorithmException {
        try {
            // getInstance is static, so it is invoked with a null target.
            return engine.getMethod("getInstance", new Class[]{String.class, Provider.class})
                    .invoke(null, new Object[]{algorithm, primaryCryptoProvider()});
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so a NoSuchAlgorithmException from getInstance
            // reaches the caller as thrown. Other failures inside getInstance keep only their
            // text.
            if (e.getTargetException() instanceof NoSuchAlgorithmException)
                throw (NoSuchAlgorithmException) e.getTargetException();
            throw new NoSuchAlgorithmException(e.getTargetException().toString());
        } catch (Exception e) {
            // Reflection failures, such as an engine class without getInstance(String, Provider).
            throw new NoSuchAlgorithmException(engine.getName() + " " + algorithm + ": " + e);
        }
    }

    /**
     * @param strong true for Triple-DES, false for single DES (both CBC).
     * @return the dotted OID of the default session key cipher.
     */
    public String getDefaultSymmetricAlgorithmOID(boolean strong) {
        return strong ? OIDs.DES_EDE3_CBC.toString() : OIDs.desCBC.toString();
    }

    /**
     * Generates a session key for a cipher.
     *
     * @param keyBits the key size.
     * @param algorithm the cipher's OID; an empty OID (new ASN1ObjectIdentifier()) is set to the
     *                  default cipher.
     */
    public SecretKey generateSessionKey(int keyBits, ASN1ObjectIdentifier algorithm)
            throws VaultException, NoSuchAlgorithmException {
        // The caller's OID object is changed in place, so after the call it names the cipher used;
        // for example, an empty OID becomes DES_EDE3_CBC.
        if (algorithm.toString().length() == 0)
            algorithm.setValue(getDefaultSymmetricAlgorithmOID(true));
        String cipherName = SymmetricCiphers.getCipherFromOID(algorithm.toString());
        String keyName = cipherName == null ? null : SymmetricCiphers.getKeyFromCipher(cipherName);
        // Either lookup can fail: an OID with no cipher, or a cipher with no key name.
        if (keyName == null)
            throw new NoSuchAlgorithmException("Vault.generateSessionKey() - No cipher for " + algorithm);
        KeyGenerator keygen = (KeyGenerator) createKeyGenerator(KeyGenerator.class, keyName);
        // keyBits is passed to the provider unchecked.
        keygen.init(keyBits, random);
        return keygen.generateKey();
    }

    /**
     * Decrypts a session key that was encrypted to the public key of one of the Vault's
     * certificates, with the private key held for that certificate.
     *
     * @param wrappedKeyData the encrypted key.
     * @param wrapAlgorithm the OID of the key encryption, such as rsaEncryption.
     * @param certificate the certificate the key was encrypted to.
     * @param keyAlgorithm the OID of the cipher the session key is for.
     */
    public SecretKey unwrapKey(byte wrappedKeyData[], ASN1ObjectIdentifier wrapAlgorithm,
                               X509Certificate certificate, ASN1ObjectIdentifier keyAlgorithm) throws VaultException {
        // An empty array is rejected as well as null.
        if (wrappedKeyData == null || wrappedKeyData.length == 0)
            throw new VaultException("Vault.unwrapKey() - No data provided.");
        try {
            // The private key is looked up in the primary key provider only.
            PrivateKey key = primaryKeyProvider().getPrivateKeyForCert(certificate);
            if (key == null)
                throw new VaultException("Vault.unwrapKey() - Could not find a keyEncipherment usage PrivateKey.");
            // The wrap OID is turned into a JCA cipher name for the lookup.
            Cipher cipher = Cipher.getInstance(OIDs.getStringFromOID(wrapAlgorithm), primaryCryptoProvider());
            cipher.init(Cipher.DECRYPT_MODE, key, random);
            // The decrypted bytes become the key as they are. The key's algorithm name comes from
            // keyAlgorithm, not from wrapAlgorithm.
            return new SecretKeySpec(cipher.doFinal(wrappedKeyData),
                    SymmetricCiphers.getKeyFromCipher(SymmetricCiphers.getCipherFromOID(keyAlgorithm.toString())));
        } catch (VaultException e) {
            // Rethrown as is, so the no-data and no-key messages are not wrapped again.
            throw e;
        } catch (Exception e) {
            throw new VaultException("Vault.unwrapKey()", e);
        }
    }

    /**
     * Seeds the random source with the seed, if one is given, then generates the identity.
     */
    public void generateIdentity(byte seed[], Name name) throws VaultException {
        // A null seed keeps the current state; SecureRandom.setSeed supplements the seed instead
        // of replacing it.
        if (seed != null)
            random.setSeed(seed);
        // The cast picks the other overload, and null means the policy's own DSA parameters are
        // used.
        generateIdentity((AlgorithmParameterSpec) null, name);
    }

    /**
     * Generates a key pair for each PrivateKeySetup of the policy and adds it to the key
     * provider(s) with a self-signed certificate for the name, which carries the setup's key
     * usages and is signed with the first of the policy's signing algorithms that suits the key.
     * With no name it stops after the keys are made.
     *
     * @param algorithmparameterspec DSA parameters to use instead of the policy's community, or
     *                               null.
     */
    public void generateIdentity(AlgorithmParameterSpec algorithmparameterspec, Name name) throws VaultException {
        // The callback current at the start answers every friendly-name question of this call.
        VaultCallback callback = getCurrentCallback();
        try {
            KeyManagementCycle cycle = policy.getKeyManagementRules().getInitialCycle(getContext());
            int numSetups = cycle.numPrivateKeySetups();
            // A cycle with no setups is an error, not a no-op.
            if (numSetups == 0)
                throw new VaultException("Vault.generateIdentity() - No PrivateKey Setups specified in Policy");
            for (int setupIndex = 0; setupIndex < numSetups; setupIndex++) {
                KeyProperties keypro = cycle.getPrivateKeySetup(setupIndex).getKeyProperties();
                // A setup with a DSAKeyValue gets DSA. Any other setup gets RSA and must then hold
                // an RSAKeyValue.
                String algorithm = keypro.hasDSAKeyValue() ? "DSA" : "RSA";
                KeyPairGenerator keygen = (KeyPairGenerator) createKeyGenerator(KeyPairGenerator.class, algorithm);
                // DSA parameters are chosen in this order: the spec passed in (only if it is a
                // DSAParameterSpec), then the policy's community parameters, then PLength as the
                // size.
                if (algorithm.equals("RSA"))
                    keygen.initialize(keypro.getRSAKeyValue().getAllowedKeyBitLength(), random);
                else if (algorithmparameterspec instanceof DSAParameterSpec)
                    keygen.initialize(algorithmparameterspec, random);
                else if (keypro.getDSAKeyValue().hasCommunity()) {
                    AlgorithmParameters community = AlgorithmParameters.getInstance("DSA", primaryCryptoProvider());
                    // The Community text is Base64 of the encoded DSA parameters, so it is decoded
                    // before init.
                    community.init(Base64Coder.decode(keypro.getDSAKeyValue().getCommunity().getBytes()));
                    keygen.initialize(community.getParameterSpec(DSAParameterSpec.class), random);
                } else
                    keygen.initialize(keypro.getDSAKeyValue().getPLength(), random);
                KeyPair keypair = keygen.generateKeyPair();
                // The index passed is the setup's position in the cycle.
                String friendlyName = callback.giveNewKeyFriendlyName(setupIndex);
                if (primaryKeyProvider() != null)
                    primaryKeyProvider().addPrivateKey(keypair.getPrivate(), friendlyName);
                if (secondaryKeyProvider() != null)
                    secondaryKeyProvider().addPrivateKey(keypair.getPrivate(), friendlyName);
                // Without a name no certificate is made, but sync() after the loop still saves the
                // keys.
                if (name == null)
                    continue;

                KeyUsage keyusage = new KeyUsage();
                for (int usageIndex = 0; usageIndex < keypro.numKeyUsages(); usageIndex++) {
                    // The bit is the name's position in usageNames; for example, KeyEncipherment
                    // sets bit 2. Names not in the list set no bit.
                    int bit = usageNames.indexOf(keypro.getKeyUsage(usageIndex).toString());
                    if (bit >= 0)
                        keyusage.setField(bit, true);
                }
                AlgorithmIdentifier algid = null;
                // Only the first generic security service usage rule is consulted.
                SigningServiceUsageRule rule = policy.getSecurityServiceUsageRules()
                        .getGenericSecurityServiceUsageRule(0).getSigningServiceUsageRule();
                // The first OID wins whose algorithm name, in upper case, ends with WITH plus the
                // key type; for example, SHA1withDSA for a DSA key. OIDs without a known name are
                // skipped.
                for (int oidIndex = 0; algid == null && oidIndex < rule.numSigningAlgorithmOIDs(); oidIndex++) {
                    ASN1ObjectIdentifier signingoid = ASN1ObjectIdentifier.getInstance(rule.getSigningAlgorithmOID(oidIndex));
                    String signatureName = OIDs.getStringFromOID(signingoid);
                    if (signatureName != null && signatureName.toUpperCase().endsWith("WITH" + algorithm))
                        algid = new AlgorithmIdentifier(signingoid, new ASN1Null());
                }
                if (algid == null)
                    throw new VaultException("Vault.generateIdentity() - No signing algorithm for " + algorithm + " in Policy");
                // Eight random bytes for the serial number, drawn from the Vault's random source.
                byte serialBytes[] = new byte[8];
                random.nextBytes(serialBytes);
                // Issuer and subject are the same name, which makes the certificate self-signed.
                // updateSelfSignedCert relies on that to find and remove it.
                TBSCertificate tbscertificate = new TBSCertificate(2, new mpa_num(serialBytes), algid, name,
                        new Validity(1), name, new SubjectPublicKeyInfo(keypair.getPublic()), null, null, null);
                JCRYPTO_X509Extensions extensions = new JCRYPTO_X509Extensions();
                extensions.addExtension(keyusage);
                tbscertificate.setExtensions(extensions);
                JCRYPTO_X509Certificate x509cert = new JCRYPTO_X509Certificate(tbscertificate, algid);
                // Signed with the new private key through the provider chosen in the constructor.
                x509cert.sign(keypair.getPrivate(), primaryCryptoProvider().getName(), random);
                // Each provider gets its own CertificateChain object around the same certificate.
                if (primaryKeyProvider() != null)
                    primaryKeyProvider().addCertChainToKey(keypair.getPrivate(), new CertificateChain(x509cert));
                if (secondaryKeyProvider() != null)
                    secondaryKeyProvider().addCertChainToKey(keypair.getPrivate(), new CertificateChain(x509cert));
            }
            // Devices are saved once, after every setup. If a setup fails part way, this call
            // saves none of the keys already added.
            sync();
        } catch (VaultException e) {
            throw e;
        } catch (Exception e) {
            throw new VaultException("Vault.generateIdentity()", e);
        }
    }

    /**
     * Saves the key devices.
     */
    private void sync() throws PKIDeviceException {
        if (primaryDevice != null)
            primaryDevice.sync(deviceCallback());
        // A device serving as both key stores is saved only once.
        if (secondaryDevice != null && secondaryDevice != primaryDevice)
            secondaryDevice.sync(deviceCallback());
    }

    /**
     * @return true if the primary (or, lacking one, the secondary) key provider holds a private
     *         key.
     */
    public boolean hasIdentity() throws VaultException, PKIProviderException {
        // The secondary provider is asked only when there is no primary device.
        KeyProvider keyprovider = primaryKeyProvider() != null ? primaryKeyProvider() : secondaryKeyProvider();
        return keyprovider != null && keyprovider.getPrivateKeys().size() > 0;
    }

    /**
     * Replaces the self-signed certificate of the key that certifies the chain's leaf with the
     * chain (as issued by a CA) in each key provider, and saves the devices.
     */
    public void updateSelfSignedCert(CertificateChain certificatechain) throws VaultException {
        try {
            KeyProvider[] keyproviders = {primaryKeyProvider(), secondaryKeyProvider()};
            boolean found = false;
            for (int i = 0; i < keyproviders.length; i++) {
                if (keyproviders[i] == null)
                    continue;
                // The key is found through the leaf certificate; a provider without that key is
                // skipped.
                PrivateKey key = keyproviders[i].getPrivateKeyForCert(certificatechain.getCertificate());
                if (key == null)
                    continue;
                Vector chains = keyproviders[i].getCertChains(key);
                for (int c = 0; c < chains.size(); c++) {
                    CertificateChain chain = (CertificateChain) chains.elementAt(c);
                    // Only self-signed chains are taken off; chains already issued by a CA stay
                    // beside the new one.
                    if (chain.getCertificate().isSelfSigned())
                        keyproviders[i].removeCertChainFromKey(key, chain);
                }
                keyproviders[i].addCertChainToKey(key, certificatechain);
                found = true;
            }
            // An error only when no provider held the key, and the devices are not saved in that
            // case.
            if (!found)
                throw new VaultException("Vault.updateSelfSignedCert() - No PrivateKey for the Certificate");
            sync();
        } catch (VaultException e) {
            throw e;
        } catch (Exception e) {
            throw new VaultException("Vault.updateSelfSignedCert()", e);
        }
    }

    /**
     * @return true if the issuer's public key verifies the certificate's signature.
     */
    public boolean verify(X509Certificate certificate, X509Certificate issuer) {
        try {
            // Any failure, including a bad signature, an unsupported algorithm or a provider
            // error, gives false rather than an exception.
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the name of the certificate's signature algorithm OID, such as md5WithRSAEncryption,
     *         or the dotted OID if it has none.
     */
    public String getSignatureAlgorithm(X509Certificate certificate) {
        ASN1ObjectIdentifier oid = OIDs.getOIDFromString(certificate.getSigAlgName());
        // Falls back to the dotted OID when the certificate's algorithm name has no OID in the
        // table.
        return oid == null ? certificate.getSigAlgOID() : oid.getDescription();
    }
}
