package com.elvinex.jpkiplus.pkcs12;

import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.KeyBag;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The KeyStore "PKCS12" of the JCRYPTO provider: a key store held in a PFX.
 * <p>
 * A private key is listed under the friendly name of its key bag, with the certificate chain
 * that PFX finds for it. A certificate that carries no local key identifier and is in no such
 * chain is listed as a certificate entry under its friendly name. A PFX protects everything with
 * one pass phrase, so a stored key is protected with the store password, whatever password it
 * was set with.
 */
public class PKCS12KeyStoreImpl extends KeyStoreSpi
{
    /**
     * The LinkedHashMap keeps aliases in the order they were loaded or set, and engineAliases and
     * engineGetCertificateAlias follow that order.
     */
    private Map entries = new LinkedHashMap();

    /** A key with its chain, or a certificate alone. */
    private static class Entry
    {
        /**
         * The creation date is the time the entry was made, so loaded entries carry the time of
         * loading.
         */
        Date date = new Date();
        PrivateKey key;
        char[] password;
        Certificate[] chain;
        Certificate certificate;
    }

    public Enumeration engineAliases()
    {
        return Collections.enumeration(entries.keySet());
    }

    public boolean engineContainsAlias(String alias)
    {
        return entries.containsKey(alias);
    }

    public void engineDeleteEntry(String alias)
        throws KeyStoreException
    {
        entries.remove(alias);
    }

    public Certificate engineGetCertificate(String alias)
    {
        Entry entry = (Entry) entries.get(alias);
        if (entry == null)
            return null;
        // Both engineLoad and engineSetKeyEntry refuse an empty chain, so chain[0] exists for a
        // key entry.
        return (entry.key != null) ? entry.chain[0] : entry.certificate;
    }

    public String engineGetCertificateAlias(Certificate cert)
    {
        for (Iterator i = entries.keySet().iterator(); i.hasNext(); )
        {
            String alias = (String) i.next();
            // When a certificate sits under several aliases, the first in insertion order is
            // returned.
            if (cert.equals(engineGetCertificate(alias)))
                return alias;
        }
        return null;
    }

    public Certificate[] engineGetCertificateChain(String alias)
    {
        Entry entry = (Entry) entries.get(alias);
        // The array is cloned so that callers cannot reorder or replace the stored chain.
        return (entry == null || entry.key == null) ? null : entry.chain.clone();
    }

    public Date engineGetCreationDate(String alias)
    {
        Entry entry = (Entry) entries.get(alias);
        // Date is mutable, so a copy is returned.
        return (entry == null) ? null : new Date(entry.date.getTime());
    }

    /**
     * Returns the private key of the alias.
     *
     * @exception UnrecoverableKeyException the password is not the one the key is protected with
     */
    public Key engineGetKey(String alias, char[] password)
        throws UnrecoverableKeyException
    {
        Entry entry = (Entry) entries.get(alias);
        if (entry == null || entry.key == null)
            return null;
        // A null password compares as the empty one, the same way it is stored. A key loaded from
        // a PFX carries the load password.
        if (!Arrays.equals(entry.password, (password == null) ? new char[0] : password))
            throw new UnrecoverableKeyException("PKCS12KeyStoreImpl::engineGetKey - wrong password for " + alias);
        return entry.key;
    }

    public boolean engineIsCertificateEntry(String alias)
    {
        Entry entry = (Entry) entries.get(alias);
        return entry != null && entry.key == null;
    }

    public boolean engineIsKeyEntry(String alias)
    {
        Entry entry = (Entry) entries.get(alias);
        return entry != null && entry.key != null;
    }

    /**
     * Reads the entries of a PFX; a null stream gives an empty key store, a null password is the
     * empty one. A JKS key store (such as the JVM's trust store) is read by the SUN provider's
     * "JKS", and its certificate entries are taken.
     *
     * @exception IOException the PFX cannot be read or opened with the password
     */
    public void engineLoad(InputStream stream, char[] password)
        throws IOException, CertificateException
    {
        // The entries are cleared first, so a null stream gives an empty store.
        entries.clear();
        if (stream == null)
            return;
        try
        {
            byte[] data = stream.readAllBytes();
            // The length check guarantees four bytes for getInt. The first four bytes, read
            // big-endian, are the JKS magic.
            if (data.length > 3 && ByteBuffer.wrap(data).getInt() == 0xFEEDFEED)
            {
                KeyStore jks = KeyStore.getInstance("JKS", "SUN");
                jks.load(new ByteArrayInputStream(data), password);
                for (Enumeration e = jks.aliases(); e.hasMoreElements(); )
                {
                    String alias = (String) e.nextElement();
                    // Only certificate entries are taken from a JKS; its key entries are skipped.
                    if (jks.isCertificateEntry(alias))
                        engineSetCertificateEntry(alias, jks.getCertificate(alias));
                }
                return;
            }
            if (password == null)
                password = new char[0];
            Buffer passPhrase = new Buffer(new String(password));
            PFX pfx = new PFX(passPhrase, data);
            SafeBag[] bags = pfx.getSafeBags();
            List inChains = new ArrayList();
            for (int i = 0; i < bags.length; i++)
            {
                if (bags[i] instanceof KeyBag)
                {
                    Entry entry = new Entry();
                    entry.key = ((KeyBag) bags[i]).getKey(passPhrase);
                    // Each key entry keeps its own copy of the load password, unaffected by later
                    // changes to the caller's array.
                    entry.password = password.clone();
                    entry.chain = pfx.getCertificateChain(entry.key).getCertificates();
                    // A key with no certificate aborts the whole load.
                    if (entry.chain.length == 0)
                        throw new CertificateException("PKCS12KeyStoreImpl::engineLoad - no certificate for the key " + bags[i].getFriendlyName());
                    // The chain certificates are collected so that the second pass lists none of
                    // them as a separate entry. contains relies on certificate equals.
                    inChains.addAll(Arrays.asList(entry.chain));
                    // put replaces an earlier entry that has the same alias.
                    entries.put(alias(bags[i]), entry);
                }
            }
            // The second pass runs after all keys are read, so each certificate is checked against
            // every chain whatever the bag order.
            for (int i = 0; i < bags.length; i++)
            {
                // A certificate bag with a local key identifier is taken as belonging to a key and
                // is never listed alone.
                if (bags[i] instanceof CertBag && bags[i].getLocalKeyID() == null)
                {
                    JCRYPTO_X509Certificate cert = ((CertBag) bags[i]).getCert();
                    if (!inChains.contains(cert))
                    {
                        Entry entry = new Entry();
                        entry.certificate = cert;
                        entries.put(alias(bags[i]), entry);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (CertificateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, such as a wrong pass phrase, is reported as an IOException, as
            // KeyStore.load declares.
            throw new IOException("PKCS12KeyStoreImpl::engineLoad - " + e.getMessage(), e);
        }
    }

    public void engineSetCertificateEntry(String alias, Certificate cert)
        throws KeyStoreException
    {
        // A certificate cannot replace a key entry, but a key may replace any entry.
        if (engineIsKeyEntry(alias))
            throw new KeyStoreException("PKCS12KeyStoreImpl::engineSetCertificateEntry - " + alias + " holds a key");
        Entry entry = new Entry();
        entry.certificate = cert;
        entries.put(alias, entry);
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
        throws KeyStoreException
    {
        if (!(key instanceof PrivateKey) || chain == null || chain.length == 0)
            throw new KeyStoreException("PKCS12KeyStoreImpl::engineSetKeyEntry - a private key with its certificate chain is needed");
        Entry entry = new Entry();
        entry.key = (PrivateKey) key;
        // The password is copied, and a null one is stored as empty.
        entry.password = (password == null) ? new char[0] : password.clone();
        entry.chain = chain.clone();
        entries.put(alias, entry);
    }

    /**
     * Not supported: a PFX takes the key itself.
     */
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
        throws KeyStoreException
    {
        throw new KeyStoreException("PKCS12KeyStoreImpl::engineSetKeyEntry - protected keys are not supported");
    }

    public int engineSize()
    {
        return entries.size();
    }

    /**
     * Writes the entries as a PFX protected with the password.
     */
    public void engineStore(OutputStream stream, char[] password)
        throws IOException, CertificateException
    {
        try
        {
            // One pass phrase protects the whole PFX, so the password stored with each key is not
            // used here.
            Buffer passPhrase = new Buffer(new String((password == null) ? new char[0] : password));
            PFX pfx = new PFX(passPhrase);
            for (Iterator i = entries.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry item = (Map.Entry) i.next();
                Entry entry = (Entry) item.getValue();
                if (entry.key != null)
                {
                    CertificateChain chain = new CertificateChain();
                    for (int j = 0; j < entry.chain.length; j++)
                        chain.addCertificate((X509Certificate) entry.chain[j]);
                    pfx.addCertChainAndKey(chain, entry.key, passPhrase, (String) item.getKey());
                }
                else
                    pfx.addCert((X509Certificate) entry.certificate, (String) item.getKey(), null);
            }
            stream.write(pfx.getEncoded());
            stream.flush();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("PKCS12KeyStoreImpl::engineStore - " + e.getMessage(), e);
        }
    }

    /**
     * The friendly name of a bag, else its local key identifier in hex, else a name from the
     * number of entries.
     */
    private String alias(SafeBag bag)
    {
        if (bag.getFriendlyName() != null)
            return bag.getFriendlyName();
        if (bag.getLocalKeyID() != null)
            return Utils.toHexString(bag.getLocalKeyID());
        // The name follows the entry count at the time of the call: with two entries present, it
        // is entry2.
        return "entry" + entries.size();
    }
}
