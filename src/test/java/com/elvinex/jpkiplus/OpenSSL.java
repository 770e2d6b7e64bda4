package com.elvinex.jpkiplus;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/** Runs the openssl command (installed by .ci/run), or another program, in a working directory. */
public class OpenSSL
{
   /** Runs openssl with the arguments and returns its exit code and output. */
   public static Object[] run(File dir, String... args) throws Exception
   {
      return exec(dir, "openssl", args);
   }

   /** Runs openssl and fails the test unless it succeeds; returns its output. */
   public static String ok(File dir, String... args) throws Exception
   {
      return succeeds(dir, "openssl", args);
   }

   /** Runs the program with the arguments and fails the test unless it succeeds; returns its output. */
   public static String succeeds(File dir, String program, String... args) throws Exception
   {
      Object[] r = exec(dir, program, args);
      assertEquals(0, r[0], program + " " + Arrays.toString(args) + ": " + r[1]);
      return (String) r[1];
   }

   private static Object[] exec(File dir, String program, String... args) throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = program;
      System.arraycopy(args, 0, cmd, 1, args.length);
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return new Object[] { p.waitFor(), out };
   }

   /** The certificate of a PEM file in dir, made DER by openssl and read by the project's class. */
   public static JCRYPTO_X509Certificate certificate(File dir, String pem) throws Exception
   {
      ok(dir, "x509", "-in", pem, "-outform", "DER", "-out", pem + ".der");
      return new JCRYPTO_X509Certificate(Files.readAllBytes(new File(dir, pem + ".der").toPath()));
   }

   /** The private key of a PEM key file in dir, made PKCS #8 by openssl and read by the JDK. */
   public static PrivateKey privateKey(File dir, String pem, String algorithm) throws Exception
   {
      ok(dir, "pkcs8", "-topk8", "-nocrypt", "-in", pem, "-outform", "DER", "-out", pem + ".p8");
      return KeyFactory.getInstance(algorithm)
         .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, pem + ".p8").toPath())));
   }
}
