/*
 * Generates key pairs and self-signed certificates from an XML policy, creates session keys, and
 * unwraps DES or triple-DES keys. Work goes to a PKCS#11 token when the JCRYPTO_PKCS11 provider is
 * in use; otherwise it goes to the Vault superclass or to software generators. generateIdentity
 * walks the private key setups of the policy's initial cycle and, for each setup, chooses RSA or
 * DSA and the X.509 key usage bits, generates the pair, and stores the private key in the primary
 * and secondary key providers before building, signing and storing a certificate.
 * generateSessionKey checks the token's mechanism list before deferring to the superclass, and
 * unwrapKey finds the matching RSA private key object on the token, unwraps into a DES key object
 * and copies its value into a software SecretKey. Two static Class fields cache reflective lookups
 * shared by all instances.
 */
package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkidevice.PKIProviderException;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.policy.GenericSecurityServiceUsageRules;
import com.elvinex.jpkiplus.policy.KeyManagementRules;
import com.elvinex.jpkiplus.policy.KeyProperties;
import com.elvinex.jpkiplus.policy.PrivateKeySetup;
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
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.capability.MechanismList;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.keygen.profile.ProfileException;
import com.elvinex.pkcs11.provider.keygen.profile.SureWareProfile;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;
import com.elvinex.pkcs11.util.skp;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.SecretKey;

/**
 * Overrides three Vault operations and reuses the superclass's policy, callback, key providers,
 * crypto provider and its random source.
 */
public class KeyperVault extends Vault {
    public KeyperVault(PKIPolicy pkipolicy, VaultCallback vaultcallback)
            throws VaultException, PKIDeviceException {
        super(pkipolicy, vaultcallback);
    }

    /**
     * For each private key setup, generates one key pair and, when name is non-null, one
     * certificate with name as both issuer and subject. algorithmparameterspec may be a
     * DSAParameterSpec used for DSA setups, or a PKCS11_RSA_KeyPairGenerationSpec profile that
     * supplies the templates for hardware RSA. Every failure reaches the caller as a
     * VaultException.
     */
    public void generateIdentity(
            AlgorithmParameterSpec algorithmparameterspec,
            Name name) throws VaultException {
        PKIPolicy pkipolicy = getPolicy();
        super.getRandomData(1);
        PKIDeviceCallback pkidevicecallback = getCurrentCallback();
        KeyProvider keyprovider = primaryKeyProvider();
        java.security.Provider provider = primaryCryptoProvider();
        KeyProvider keyprovider1 = secondaryKeyProvider();
        boolean isSureWare = false;
        try {
            GenericSecurityServiceUsageRules gensecurserusagrule = pkipolicy.getSecurityServiceUsageRules();
            KeyManagementRules keymanagrule = pkipolicy.getKeyManagementRules();
            // The count is read from cycle 0, and zero setups is rejected before any key is
            // generated.
            int numSetups = keymanagrule.getInitialCycle(0).numPrivateKeySetups();
            if (numSetups == 0) throw new VaultException("Vault.generateIdentity() - No PrivateKey Setups specified in Policy");
            // Declared outside the loop, so DSA parameters resolved for one setup are reused by
            // every later DSA setup instead of being resolved again.
            AlgorithmParameterSpec dsaparamspec = null;
            for (int setupIndex = 0; setupIndex < numSetups; setupIndex++) {
                PKIDevice pkidevice = keyprovider == null ? null : keyprovider.parentDevice();
                pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, new StringBuffer("KeyProfile #").append(setupIndex).toString());
                // RSA is the default, so a setup with neither an RSA nor a DSA key value stays RSA
                // with keyBits 0.
                String algorithm = "RSA";
                int keyBits = 0;
                KeyUsage keyusage = new KeyUsage();
                PrivateKeySetup pksetup = keymanagrule.getInitialCycle(getContext()).getPrivateKeySetup(setupIndex);
                KeyProperties keypro = pksetup.getKeyProperties();
                if (keypro.hasRSAKeyValue()) {
                    algorithm = "RSA";
                    keyBits = keypro.getRSAKeyValue().getAllowedKeyBitLength();
                } else if (pksetup.getKeyProperties().hasDSAKeyValue()) {
                    algorithm = "DSA";
                    keyBits = keypro.getDSAKeyValue().getPLength();
                    // DSA parameters are resolved in order of precedence: a DSAParameterSpec
                    // passed by the caller, then the Base64 community from the policy, then
                    // freshly generated parameters.
                    if (algorithmparameterspec instanceof
                            DSAParameterSpec) {
                        dsaparamspec = algorithmparameterspec;
                        pkidevicecallback.notifyWarning(keyprovider.parentDevice(), PKIDeviceCallback.WARN_LEVEL_DEBUG, "Using DSA Community supplied.");
                    }
                    if (dsaparamspec == null && pksetup.getKeyProperties().getDSAKeyValue().hasCommunity()) {
                        try {
                            byte communityBytes[] = Base64Coder.decode(pksetup.getKeyProperties().getDSAKeyValue().getCommunity().getBytes());
                            AlgorithmParameters algparms = AlgorithmParameters.getInstance("DSA");
                            algparms.init(communityBytes);
                            // The Class is looked up once and cached in the static field, so later
                            // setups and later calls skip Class.forName.
                            dsaparamspec = algparms.getParameterSpec(dsaParameterSpecClass != null ? dsaParameterSpecClass : (dsaParameterSpecClass = loadClass("java.security.spec.DSAParameterSpec")));
                            pkidevicecallback.notifyWarning(keyprovider.parentDevice(), PKIDeviceCallback.WARN_LEVEL_DEBUG, "Using DSA Community from XML Policy");
                        } catch (Exception e) {
                            // A community that fails to decode only raises an error warning, and
                            // dsaparamspec stays null so the generation step below runs instead.
                            pkidevicecallback.notifyWarning(keyprovider.parentDevice(), PKIDeviceCallback.WARN_LEVEL_ERROR, "Failed to parse/decode DSA Community from XML Policy");
                        }
                    }
                    if (dsaparamspec == null) {
                        try {
                            AlgorithmParameterGenerator algparamgen = createAlgorithmParameterGenerator("DSA");
                            // keyBits here is the P length from the policy; for example, 1024 asks
                            // the generator for a 1024-bit prime, drawing on the shared random.
                            algparamgen.init(keyBits, random);
                            dsaparamspec = algparamgen.generateParameters().getParameterSpec(dsaParameterSpecClass != null ? dsaParameterSpecClass : (dsaParameterSpecClass = loadClass("java.security.spec.DSAParameterSpec")));
                            pkidevicecallback.notifyWarning(keyprovider.parentDevice(), PKIDeviceCallback.WARN_LEVEL_DEBUG, "Generating DSA Community");
                        } catch (InvalidParameterSpecException invalidparamspecexception) {
                            throw new VaultException("Failed to generate DSA parameters");
                        }
                    }
                }
                int numUsages = keypro.numKeyUsages();
                // Maps policy usage names to X.509 KeyUsage bit positions: digitalSignature 0,
                // nonRepudiation 1, keyEncipherment 2, dataEncipherment 3, keyAgreement 4,
                // keyCertSign 5, cRLSign 6. Unknown names are ignored, and a repeated name sets
                // the same bit again.
                for (int usageIndex = 0; usageIndex < numUsages; usageIndex++) {
                    String usageName = keypro.getKeyUsage(usageIndex).toString();
                    if (usageName.equals("DigitalSignature")) keyusage.setField(0, true);
                    if (usageName.equals("CertificateSigning")) keyusage.setField(5, true);
                    if (usageName.equals("CRLSigning")) keyusage.setField(6, true);
                    if (usageName.equals("DataEncipherment")) keyusage.setField(3, true);
                    if (usageName.equals("KeyAgreement")) keyusage.setField(4, true);
                    if (usageName.equals("KeyEncipherment")) keyusage.setField(2, true);
                    if (usageName.equals("NonRepudiation")) keyusage.setField(1, true);
                }
                pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, new StringBuffer("KeyUsage: ").append(keyusage).toString());
                KeyPair keypair = null;
                String friendlyName = null;
                try {
                    // A callback failure falls back to "Default Name". The same label is later put
                    // on both PKCS#11 templates and used when storing the key in both providers.
                    friendlyName = pkidevicecallback.getString(null, 2, "FriendlyName for Key", true);
                } catch (PKIDeviceException pkideviceexception) {
                    friendlyName = "Default Name";
                }
                PKCS11_RSA_KeyPairGenerationSpec pkcs11rsakeypairgenspec = null;
                boolean useHardware = false;
                // The hardware path is chosen only when the primary crypto provider is named
                // JCRYPTO_PKCS11, compared case-insensitively.
                if (provider.getName().equalsIgnoreCase("JCRYPTO_PKCS11")) {
                    pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_INFO, "Preparing PKCS#11 Templates for KeyGeneration");
                    // Assigning to the parameter makes the GenericProfile default stick for every
                    // later setup in the loop.
                    if (algorithmparameterspec == null) algorithmparameterspec = new GenericProfile();
                    if (algorithmparameterspec instanceof PKCS11_RSA_KeyPairGenerationSpec) {
                        if (algorithm.equalsIgnoreCase("DSA"))
                            throw new VaultException("Cannot generate DSA keys on PKCS11 Devices");
                        // isSureWare is declared outside the loop, so once a SureWare profile is
                        // seen it stays true for the remaining setups.
                        if (algorithmparameterspec instanceof SureWareProfile) isSureWare = true;
                        if (algorithmparameterspec != null) {
                            // A fresh instance of the caller's profile class is made through its
                            // no-arg constructor. It then receives templates taken from the
                            // caller's spec and is configured for the key usage.
                            pkcs11rsakeypairgenspec = (PKCS11_RSA_KeyPairGenerationSpec) algorithmparameterspec.getClass().newInstance();
                        } else pkcs11rsakeypairgenspec = new GenericProfile();
                        PKCS11RSAPrivateKeyTemplate pkcs11rsaprivkeytemplate = ((PKCS11_RSA_KeyPairGenerationSpec)
                                algorithmparameterspec).getPrivateTemplate();
                        PKCS11RSAPublicKeyTemplate pkcs11rsapubkeytemplate = ((PKCS11_RSA_KeyPairGenerationSpec)
                                algorithmparameterspec).getPublicTemplate();

                        // The policy's bit length becomes the modulus size on the public template,
                        // and both templates carry the friendly name as label.
                        pkcs11rsapubkeytemplate.addModulusBits(keyBits);
                        pkcs11rsapubkeytemplate.addLabel(friendlyName);

                        pkcs11rsaprivkeytemplate.addLabel(friendlyName);

                        // The DER-encoded name is set as subject on both templates. If encoding
                        // throws, the key is still generated without a subject.
                        if (name != null) {
                            try {
                                byte subjectBytes[] = DERCoder.encode(name);
                                pkcs11rsaprivkeytemplate.addSubject(subjectBytes);
                                pkcs11rsapubkeytemplate.addSubject(subjectBytes);
                            } catch (Exception e) {
                            }
                        }

                        pkcs11rsakeypairgenspec.setTemplates(pkcs11rsapubkeytemplate, pkcs11rsaprivkeytemplate);
                        try {
                            // A ProfileException means the device cannot give the key the
                            // requested usage bits. Its message is wrapped in a longer explanation
                            // and rethrown as VaultException, which stops all generation.
                            pkcs11rsakeypairgenspec.configureFromIntendedKeyUsage(keyusage);
                        } catch (ProfileException profileexception) {
                            String problem = profileexception.getMessage();
                            try {
                                String lineSeparator = "\r\n";
                                try {
                                    System.getProperties().getProperty("line.separator");
                                } catch (Exception e) {
                                }
                                StringBuffer stringbuffer = new StringBuffer("There was a problem generating");
                                stringbuffer.append(" a Template for PKCS11 KeyGeneration");
                                stringbuffer.append(lineSeparator);
                                stringbuffer.append("This was due to the KeyUsage in the policy conflicting" +
                                        " with the abilities of the device");
                                stringbuffer.append(lineSeparator);
                                stringbuffer.append(profileexception.getMessage());
                                problem = stringbuffer.toString();
                            } catch (Exception e) {
                            }
                            throw new VaultException(problem, profileexception);
                        }
                    }
                    useHardware = true;
                }
                KeyPairGenerator keygen = null;
                try {
                    // The KeyPairGenerator class is resolved once into the static cache, and
                    // createKeyGenerator picks the implementation for the chosen algorithm.
                    keygen = (KeyPairGenerator) createKeyGenerator(keyPairGeneratorClass != null ? keyPairGeneratorClass : (keyPairGeneratorClass = loadClass("java.security.KeyPairGenerator")), algorithm);
                    // Three cases: hardware RSA uses the prepared profile, software RSA uses only
                    // the bit length, and DSA always uses the resolved parameter spec in software.
                    if (algorithm.equalsIgnoreCase("RSA")) {
                        if (useHardware) {
                            pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Generating RSA KeyPair in Hardware");
                            keygen.initialize(pkcs11rsakeypairgenspec);
                        } else {
                            pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Generating RSA KeyPair in Software");
                            keygen.initialize(keyBits);
                        }
                    } else {
                        pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Generating DSA KeyPair in Software");
                        keygen.initialize(dsaparamspec);
                    }
                    keypair = keygen.generateKeyPair();
                } catch (InvalidAlgorithmParameterException invalidalgorithmparameterexception) {
                    throw new VaultException(invalidalgorithmparameterexception.getMessage());
                }
                if (keypair == null) throw new VaultException("Returned KeyPair was null");
                try {
                    pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Adding PrivateKey to KeyProvider(s)");
                    // The same private key object is stored in both providers under one friendly
                    // name; any failure in either provider aborts with VaultException.
                    if (keyprovider != null) keyprovider.addPrivateKey(keypair.getPrivate(), friendlyName);
                    if (keyprovider1 != null) keyprovider1.addPrivateKey(keypair.getPrivate(), friendlyName);
                } catch (Exception e) {
                    throw new VaultException("Failed to add PrivateKey to KeyProvider(s)", e);
                }
                // The return leaves the whole method, so with no name only the first setup's key
                // is generated and later setups are skipped.
                if (name == null) {
                    pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "No Distinguished Name specified, stopping after KeyGen");
                    return;
                }
                Validity validity = new Validity(1);
                AlgorithmIdentifier algid = null;
                // Only the first generic security service rule is consulted, and signingoid starts
                // as its first OID.
                SigningServiceUsageRule signsrvusgulerule = gensecurserusagrule.getGenericSecurityServiceUsageRule(0).getSigningServiceUsageRule();
                ASN1ObjectIdentifier signingoid = new ASN1ObjectIdentifier(signsrvusgulerule.getSigningAlgorithmOID(0));
                // For DSA, the first dsaWithSha1 entry in the policy's list becomes the signature
                // algorithm; if none is listed, algid stays null.
                if (algorithm.equalsIgnoreCase("DSA")) {
                    for (int oidIndex = 0; oidIndex < signsrvusgulerule.numSigningAlgorithmOIDs(); oidIndex++) {
                        signingoid = new ASN1ObjectIdentifier(signsrvusgulerule.getSigningAlgorithmOID(oidIndex));
                        if (signingoid.equals(OIDs.dsaWithSha1)) {
                            algid = new AlgorithmIdentifier(signingoid,
                                    new ASN1Null());
                            break;
                        }
                    }

                }

                // For RSA, the first OID that is either SHA-1 or MD5 with RSA wins in policy
                // order. For example, with the list [md5WithRSA, sha1WithRSA], MD5 is chosen
                // because the loop breaks at index 0.
                if (algorithm.equalsIgnoreCase("RSA")) {
                    for (int oidIndex = 0; oidIndex < signsrvusgulerule.numSigningAlgorithmOIDs(); oidIndex++) {
                        signingoid = new ASN1ObjectIdentifier(signsrvusgulerule.getSigningAlgorithmOID(oidIndex));
                        if (signingoid.equals(OIDs.sha_1WithRSAEncryption)) {
                            algid = new AlgorithmIdentifier(signingoid,
                                    new ASN1Null());
                            break;
                        }
                        if (signingoid.equals(OIDs.md5WithRSAEncryption)) {
                            algid = new AlgorithmIdentifier(signingoid,
                                    new ASN1Null());
                            break;
                        }
                    }
                }
                // Eight random bytes, which is 64 bits from the shared random, become the
                // certificate serial number.
                byte serialBytes[] = new byte[8];
                random.nextBytes(serialBytes);
                pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Preparing Certificate for Signature");
                // Passing name in both the issuer and subject positions, together with signing by
                // the new key's own private key, makes the certificate self-signed.
                TBSCertificate tbscertificate = new TBSCertificate(2,
                        new mpa_num(serialBytes), algid, name, validity, name,
                        new SubjectPublicKeyInfo(keypair.getPublic()), null,
                        null, null);
                // The only extension is the KeyUsage built from the policy above.
                JCRYPTO_X509Extensions extensions = new JCRYPTO_X509Extensions();
                extensions.addExtension(keyusage);
                tbscertificate.setExtensions(extensions);
                try {
                    JCRYPTO_X509Certificate x509cert = new
                            JCRYPTO_X509Certificate(tbscertificate, algid);
                    x509cert.setSignatureAlgorithm(algid, null);
                    pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Signing Certificate");
                    // SureWare hardware keys whose only usage is key encipherment
                    // get a signature copy before the certificate is signed
                    KeyUsage keyencipherment = new KeyUsage();
                    keyencipherment.setField(2, true);
                    // All three conditions must hold. equals needs an exact match, so
                    // keyEncipherment combined with any other bit skips the copy, as does a
                    // SureWare profile on the software path.
                    if (isSureWare && useHardware && keyencipherment.equals(keyusage)) {
                        // The copy is made through the PKCS#11 provider's current session and
                        // needs the hardware key holder, which only the hardware path produces.
                        skp.createSignatureCopy(((JCRYPTO_PKCS11) provider).getCurrentSession(), (PKCS11_RSA_PrivateKeyHolder) keypair.getPrivate(), random);
                    }
                    // The certificate is signed with the private key of the pair it certifies.
                    x509cert.sign(keypair.getPrivate());
                    pkidevicecallback.notifyWarning(pkidevice, PKIDeviceCallback.WARN_LEVEL_DEBUG, "Adding Certificate to KeyProvider(s)");
                    // Each provider gets a one-certificate chain attached to the same private key.
                    if (keyprovider != null) keyprovider.addCertChainToKey(keypair.getPrivate(), new CertificateChain(x509cert));
                    if (keyprovider1 != null) keyprovider1.addCertChainToKey(keypair.getPrivate(), new CertificateChain(x509cert));
                } catch (CertificateException certificateexception) {
                    throw new VaultException("Error creating Certificate", certificateexception);
                }
            }

            return;
        } catch (XMLPolicyException e) {
            throw new VaultException("Vault.generateIdentity() - Policy error", e);
        } catch (Exception e) {
            throw new VaultException("", e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * inside expressions need no try block.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Lazily filled by loadClass on first use and shared by all instances.
     */
    static Class keyPairGeneratorClass;
    static Class dsaParameterSpecClass;

    /**
     * Validates or defaults the algorithm OID and, on a PKCS#11 provider, checks that the token
     * can generate that key type. The key itself is always produced by Vault.generateSessionKey
     * with the same arguments.
     */
    public SecretKey generateSessionKey(int i,
                                        ASN1ObjectIdentifier asn1objectidentifier) throws VaultException, NoSuchAlgorithmException {
        getPolicy();
        super.getRandomData(1);
        getCurrentCallback();
        primaryKeyProvider();
        java.security.Provider provider = primaryCryptoProvider();
        secondaryKeyProvider();
        // null is rejected outright; an empty OID object is the way to ask for the default.
        if (asn1objectidentifier == null) {
            throw new NullPointerException("Don't use null to get the default, pass in 'new ASN1ObjectIdentifier()' instead.");
        } else if (asn1objectidentifier.toString().length() == 0) {
            // The caller's OID object is modified in place, so after the call it holds the default
            // symmetric algorithm OID.
            asn1objectidentifier.setValue(getDefaultSymmetricAlgorithmOID(true));
        }
        if (provider instanceof JCRYPTO_PKCS11) {
            MechanismList mechanismlist = ((JCRYPTO_PKCS11) provider).getCurrentSession().getTokenCapabilities().getMechanismList();
            String cipherName = SymmetricCiphers.getCipherFromOID(asn1objectidentifier.toString());
            // OIDs that SymmetricCiphers cannot map skip the mechanism check and go straight to
            // the superclass.
            if (cipherName == null) return super.generateSessionKey(i, asn1objectidentifier);
            String keyName = SymmetricCiphers.getKeyFromCipher(cipherName);
            // PKCS#11 names the triple-DES generator DES3, so both Java spellings are rewritten to
            // match it.
            if (keyName.equalsIgnoreCase("Triple-DES") || keyName.equalsIgnoreCase("DESede"))
                keyName = "DES3";
            String prefix = "CKM_";
            String suffix = "_KEY_GEN";
            // For example, a triple-DES OID gives keyName "DES3" and mechanism "CKM_DES3_KEY_GEN",
            // which must appear in the token's mechanism list.
            String mechanismName = new StringBuffer("CKM_").append(keyName).append("_KEY_GEN").toString();
            try {
                if (!mechanismlist.isSupported(mechanismName))
                    throw new NoSuchAlgorithmException(new StringBuffer("There is no mechanism ").append(mechanismName).append("available").toString());
            } catch (PKCS11Exception pkcs11exception) {
                // A failure while querying the token is reported as VaultException, while an
                // unsupported mechanism is reported as NoSuchAlgorithmException.
                throw new VaultException("Error while checking mechanisms", pkcs11exception);
            }
        }
        return super.generateSessionKey(i, asn1objectidentifier);
    }

    /**
     * Unwraps wrappedKeyData with the private key matching x509certificate. The last OID chooses
     * the DES or triple-DES key type of the result. Software keys go to the superclass; token keys
     * are unwrapped on the token and their value is copied out.
     */
    public SecretKey unwrapKey(byte wrappedKeyData[], ASN1ObjectIdentifier
            asn1objectidentifier, X509Certificate x509certificate, ASN1ObjectIdentifier
                                       asn1objectidentifier1) throws VaultException {
        // Both null and zero-length input are rejected before any provider is touched.
        if (wrappedKeyData == null || wrappedKeyData.length == 0) throw new
                VaultException("Vault.unwrapKey() - No data provided.");
        KeyProvider keyprovider = primaryKeyProvider();
        Key key = null;
        try {
            // Only the primary key provider is searched for the certificate's private key.
            key = keyprovider.getPrivateKeyForCert(x509certificate);
        } catch (PKIProviderException pkiproviderexception) {
            throw new VaultException("Vault.unwrapKey()", pkiproviderexception);
        }
        if (key == null) {
            throw new VaultException("Vault.unwrapKey() - Could not find a keyEncipherment usage PrivateKey.");
        } else if (!key.getClass().getName().equalsIgnoreCase("com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder")) {
            return super.unwrapKey(wrappedKeyData, asn1objectidentifier,
                    x509certificate, asn1objectidentifier1);
        } else {
            ckRSAPrivateKey privkey = null;
            ckObject lastObject = null;
            try {
                ckObjectTemplate refTemplate = new ckObjectTemplate();
                // The session comes from the provider registered in java.security.Security as
                // JCRYPTO_PKCS11, not from this vault's primary provider.
                ckSession session = ((JCRYPTO_PKCS11) Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession().getckSession();
                // An empty template matches every object the session can see, so every object is
                // enumerated and filtered below.
                session.findInit(refTemplate);

                while ((lastObject = session.findNext()) != null) {
                    if (lastObject instanceof ckRSAPrivateKey) {
                        ckRSAPrivateKeyTemplate refinfotemp = new ckRSAPrivateKeyTemplate(false);
                        // The empty ID and the unwrap flag are placeholders that getAttributes
                        // fills with the object's real ID and unwrap attributes.
                        refinfotemp.addID(new byte[0]);
                        refinfotemp.addUnwrap(true);
                        lastObject.getAttributes(refinfotemp);
                        byte[] idsource = key.getEncoded();

                        // A match needs the token object's ID to equal the holder's encoded bytes
                        // and the unwrap attribute set. The loop does not break, so if several
                        // objects match, the last one found is used.
                        if (Utils.cmpByteArrays(refinfotemp.getID(), idsource) &&
                                refinfotemp.getUnwrap())
                            privkey = (ckRSAPrivateKey) lastObject;
                    }
                }

                // The search is closed before the matched key is used for the unwrap below.
                session.findFinal();

                if (privkey == null) {
                    throw new InvalidKeyException("PrivateKey does not match any found on the token.");
                }

                int numKeys = 1;
                ckDESKeyTemplate desTemplate;
                // Single-DES OIDs select key type 19 with numKeys 1, and the triple-DES family
                // selects key type 21 with numKeys 3.
                if (asn1objectidentifier1.equals(OIDs.desCBC) ||
                        asn1objectidentifier1.equals(OIDs.desCBCPad) ||
                        asn1objectidentifier1.equals(OIDs.desECBPad)) {
                    desTemplate = new ckDESKeyTemplate(false);
                    desTemplate.addKeyType(19);
                } else if (asn1objectidentifier1.equals(OIDs.des3CBC) ||
                        asn1objectidentifier1.equals(OIDs.des_3ECBPad) ||
                        asn1objectidentifier1.equals(OIDs.DES_EDE3_CBC) ||
                        asn1objectidentifier1.equals(OIDs.DES_EDE3_CBC_x942) ||
                        asn1objectidentifier1.equals(OIDs.DES3_EDE3_CBC_x942)) {

                    numKeys = 3;
                    desTemplate = new ckDESKeyTemplate(false);
                    desTemplate.addKeyType(21);
                } else
                    throw new NullPointerException(new StringBuffer("The OID passed in to unWrapKey() was not a known OID.  The OID is: ").append(asn1objectidentifier1.getDescription()).append(" ").append(asn1objectidentifier1.toString()).toString());

                // The unwrapped key is requested as private and extractable, with encrypt and
                // decrypt allowed, so its value can be read back below.
                desTemplate.addClass();
                desTemplate.addPrivate(true);
                desTemplate.addEncrypt(true);
                desTemplate.addDecrypt(true);
                desTemplate.addExtractable(true);
                desTemplate.addModifiable(true);
                // The token unwraps wrappedKeyData with the found RSA private key, using mechanism
                // 1, and creates a DES key object described by desTemplate.
                ckDESKey wrappedSecretKey = (ckDESKey) privkey.unwrap(new ckMechanism(1, null), wrappedKeyData,
                        desTemplate);

                SecretKey result = null;
                ckDESKeyTemplate sktemplate = new ckDESKeyTemplate(false);
                // The empty value is a placeholder that getAttributes replaces with the key's raw
                // bytes.
                sktemplate.addValue(new byte[0]);
                byte[] keybytes;
                try {
                    wrappedSecretKey.getAttributes(sktemplate);
                } catch (ckException wtf) {
                    if (wtf.getErrorCode() == 17) {
                        // The key is marked sensitive, so its value cannot be read.
                        throw new VaultException("The SecretKey is marked Sensitive and cannot be extracted");
                    } else
                        throw new VaultException("Error while extracting SecretKey", wtf);
                }
                keybytes = sktemplate.getValue();

                String cipherName = SymmetricCiphers.getCipherFromOID(asn1objectidentifier1.toString());
                // The algorithm name of the returned key comes from the same OID mapping that
                // SymmetricCiphers uses for session keys.
                String keyName = SymmetricCiphers.getKeyFromCipher(cipherName);
                result = new javax.crypto.spec.SecretKeySpec(keybytes, keyName);

                try {
                    // The token copy is destroyed unless the system property is set to something
                    // other than "true". The returned key was already built from the extracted
                    // bytes, and a failure to destroy is ignored.
                    boolean deletekey = System.getProperties().getProperty("KeyperVault.unwrapkey.deleteHWKey", "true").equalsIgnoreCase("true");
                    if (deletekey)
                        (wrappedSecretKey).destroy();
                } catch (Exception e) {
                }
                return result;
            } catch (ckException e) {
                throw new VaultException("Vault.unwrapKey()", e);
            } catch (InvalidKeyException e) {
                throw new VaultException("Vault.unwrapKey()", e);
            } catch (NullPointerException e) {
                throw new VaultException("Vault.unwrapKey()", e);
            }
        }
    }

}
