package com.elvinex.jpkiplus;

import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertificateGenerator;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/** Key pairs and self-signed certificates for the tests. */
public class Identities
{
   /** An RSA key pair of the first provider that has RSA (JCRYPTO once JCryptoInit.init() ran). */
   public static KeyPair rsaKeys(int bits) throws Exception
   {
      // Without a named provider this takes the first provider that offers RSA, so the result
      // depends on JCryptoInit.init() having run.
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(bits);
      return generator.generateKeyPair();
   }

   /**
    * A certificate for the key pair, valid for a day, with the name as subject and issuer, made with
    * the project's own request and certificate generator.
    */
   public static JCRYPTO_X509Certificate selfSigned(KeyPair keys, String name, Extension... extensions)
      throws Exception
   {
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(new Name(name), keys.getPublic());
      // The request is signed with the pair's own private key before it is issued.
      request.sign(keys.getPrivate());
      JCRYPTO_X509Extensions all = new JCRYPTO_X509Extensions();
      for (Extension extension : extensions)
         all.addExtension(extension);
      // The issuer is the request's own name and the signer the same private key, which makes the
      // certificate self-signed.
      return new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), request.getName())
         .sign(request, new Validity(1), all);
   }
}
