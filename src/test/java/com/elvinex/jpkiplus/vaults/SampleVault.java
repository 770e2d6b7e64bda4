package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.policies.PKIPolicy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

/** Vaults over a PKCS#12 device, set up by the sample policy with its file in a test's directory. */
public class SampleVault
{
   /** The sample policy with vault.p12 in dir, edited by (from, to) pairs. */
   public static PKIPolicy policy(File dir, String... edits) throws Exception
   {
      try (InputStream in = PKIPolicy.class.getResourceAsStream("SamplePolicy.xml"))
      {
         // Every "vault.p12" in the policy becomes the path inside dir before the edits run, so an
         // edit that matches on the file name sees the full path.
         String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
            .replace("vault.p12", new File(dir, "vault.p12").getPath());
         // Edits come as (from, to) pairs and are applied in order, each to every match. An odd
         // count fails on edits[i + 1].
         for (int i = 0; i < edits.length; i += 2)
            xml = xml.replace(edits[i], edits[i + 1]);
         return new PKIPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      }
   }

   /** A Vault over policy(dir, edits) whose device password is "vault-pass". */
   public static Vault open(File dir, String... edits) throws Exception
   {
      DefaultVaultCallback callback = new DefaultVaultCallback();
      callback.usepassword("vault-pass");
      return new Vault(policy(dir, edits), callback);
   }

   /** The certificate chain stored with the vault's first key. */
   public static CertificateChain storedChain(Vault vault) throws Exception
   {
      KeyProvider keys = vault.primaryKeyProvider();
      // Takes the first key and its first chain, so the vault must already hold an identity.
      return (CertificateChain) keys.getCertChains((PrivateKey) keys.getPrivateKeys().elementAt(0)).elementAt(0);
   }
}
