/*
 * Exposes the keys and certificates on a PKCS#11 token as a Java KeyStore. engineLoad takes the
 * key and certificate providers from the current session of the "JCRYPTO_PKCS11" provider and
 * fills two in-memory maps keyed by alias. After that, every lookup reads only those maps, and
 * only engineDeleteEntry goes back to the token. Adding entries always throws, and engineStore
 * writes nothing.
 */
package com.elvinex.pkcs11.provider.keystore;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11X509Certificate;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.dataprovider.CertificateProvider;
import com.elvinex.pkcs11.provider.dataprovider.KeyProvider;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PKCS11KeyStoreImpl extends KeyStoreSpi {

    /**
     * Alias-to-key map. An alias is a token label or the hex string of a token ID, so one key can
     * appear under two aliases.
     */
    private Map keys = new HashMap();
    /**
     * Alias-to-certificate map. Its values are cast to PKCS11X509Certificate wherever they are
     * read.
     */
    private Map certificates = new HashMap();

    /**
     * Both providers are assigned only in engineLoad, so engineDeleteEntry needs a prior load.
     */
    private KeyProvider keyProvider = null;
    private CertificateProvider certProvider = null;

    public PKCS11KeyStoreImpl() {
    }

    @Override
    public Enumeration engineAliases() {
        // A set is used so that an alias present in both maps is listed only once.
        Set aliases = new HashSet();
        aliases.addAll(certificates.keySet());
        aliases.addAll(keys.keySet());
        Iterator it = aliases.iterator();
        Vector v = new Vector(aliases.size());
        while (it.hasNext()) {
            v.addElement(it.next());
        }
        return v.elements();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return keys.containsKey(alias) || certificates.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        // Each map entry is removed before the token call, so if the token deletion fails, the
        // alias is already gone from this store. A key failure also throws before any certificate
        // under the same alias is handled. Only the given alias is removed, so another alias for
        // the same object stays.
        Object o = keys.get(alias);
        keys.remove(alias);
        // Only RSA private key holders are deleted from the token; any other key object is just
        // dropped from the map.
        if (o != null && o instanceof PKCS11_RSA_PrivateKeyHolder) {
            PKCS11_RSA_PrivateKeyHolder pkh = (PKCS11_RSA_PrivateKeyHolder) o;
            try {
                keyProvider.deletePrivateKey(pkh);
            } catch (PKCS11Exception e) {
                throw new KeyStoreException(e.getMessage());
            } catch (InvalidKeyException e) {
                throw new KeyStoreException(e.getMessage());
            }
        }

        o = certificates.get(alias);
        certificates.remove(alias);
        if (o != null && o instanceof PKCS11X509Certificate) {
            PKCS11X509Certificate cert = (PKCS11X509Certificate) o;
            try {
                certProvider.deleteCertificate(cert);
            } catch (PKCS11Exception e) {
                throw new KeyStoreException(e.getMessage());
            }
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Object o = certificates.get(alias);
        if (o == null) {
            return null;
        }
        try {
            // A new certificate object is built from the encoded bytes, and a parse error gives
            // null, the same result as an unknown alias.
            return new JCRYPTO_X509Certificate(certificateBytes(o));
        } catch (ASN1Exception asn1) {
        } catch (CoderException ce) {
        }
        return null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        // Matches by comparing the full encoding against each stored certificate in turn.
        byte[] encoded = new byte[0];
        try {
            encoded = cert.getEncoded();
        } catch (CertificateEncodingException cee) {
            return null;
        }

        // HashMap order is unspecified, so when the same certificate is stored under both a label
        // and an ID, either alias may be returned.
        Iterator it = certificates.entrySet().iterator();
        Map.Entry e;
        while (it.hasNext()) {
            e = (Map.Entry) it.next();
            if (Utils.cmpByteArrays(encoded, ((PKCS11X509Certificate) e.getValue()).getEncoded())) {
                return (String) e.getKey();
            }
        }
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        // Only the certificate stored under the alias is returned, as a one-element chain. An
        // unknown alias or a certificate that fails to parse gives null.
        Certificate cert = engineGetCertificate(alias);
        if (cert == null) {
            return null;
        }
        return new Certificate[] { cert };
    }

    /**
     * Get the creation date of a keystore entry.
     * A null value is returned for all aliases.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // The password is ignored, and an unknown alias gives null.
        return (Key)keys.get(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return certificates.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return keys.containsKey(alias);
    }

    @Override
    public void engineLoad(InputStream iStream, char[] password) throws IOException
            , NoSuchAlgorithmException, CertificateException {
        // Both maps are cleared first so that a reload drops aliases that are no longer on the
        // token. The stream and the password are not used.
        keys.clear();
        certificates.clear();
        // Security.getProvider returns null when no provider of that name is registered, which
        // makes this line throw a NullPointerException.
        pkcs11Session s = ((JCRYPTO_PKCS11) Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession();
        keyProvider = s.getKeyProvider();
        certProvider = s.getCertProvider();
        String[] labels = keyProvider.getPrivateKeyLabels();
        byte[][] ids = keyProvider.getPrivateKeyIDs();

        int i;
        String label;
        byte[] id;
        for (i = 0; i < labels.length; i++) {
            label = labels[i];
            keys.put(label, keyProvider.getKey(label));
        }
        // ID entries are added after label entries, so an ID whose hex string equals a label
        // replaces that label's entry. A two-byte ID becomes a four-character alias.
        for (i = 0; i < ids.length; i++) {
            id = ids[i];
            keys.put(Utils.toHexString(id), keyProvider.getKey(id));
        }

        labels = certProvider.getLabels();
        for (i = 0; i < labels.length; i++) {
            label = labels[i];
            certificates.put(label, certProvider.getCertForLabel(label));
        }
        // Certificates follow the same order as keys: labels first, then hex IDs that can
        // overwrite them.
        ids = certProvider.getIDs();
        for (i = 0; i < ids.length; i++) {
            id = ids[i];
            certificates.put(Utils.toHexString(id), certProvider.getCertForID(id));
        }
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // None of the three setters adds anything, so engineLoad is the only way entries get into
        // this store.
        throw new KeyStoreException("Not implemented");
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Not implemented");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Not implemented");
    }

    @Override
    public int engineSize() {
        Set aliases = new HashSet();
        aliases.addAll(certificates.keySet());
        aliases.addAll(keys.keySet());
        // Counts the same alias union as engineAliases, so an alias that is both a key and a
        // certificate counts once.
        return aliases.size();
    }

    @Override
    public void engineStore(OutputStream oStream, char[] password) throws IOException
            , NoSuchAlgorithmException , CertificateException {
    }

    /**
     * Callers must pass a value taken from the certificates map; any other type fails the cast
     * with a ClassCastException.
     */
    private static byte[] certificateBytes(Object o) {
        return ((PKCS11X509Certificate) o).getEncoded();
    }
}
