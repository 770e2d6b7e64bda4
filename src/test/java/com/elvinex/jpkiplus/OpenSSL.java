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
      // The result holds the exit code as an Integer at index 0 and the output as a String at
      // index 1.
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
      // On failure, the message gives the command line and openssl's combined output.
      assertEquals(0, r[0], program + " " + Arrays.toString(args) + ": " + r[1]);
      return (String) r[1];
   }

   private static Object[] exec(File dir, String program, String... args) throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = program;
      System.arraycopy(args, 0, cmd, 1, args.length);
      // Stderr is merged into stdout so that the failure message carries openssl's errors.
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      // The output is read to the end before waitFor, so a full pipe cannot stall the process.
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return new Object[] { p.waitFor(), out };
   }

   /**
    * openssl makes a key (newkey as its -newkey takes it: rsa:2048, dsa:params) and a certificate
    * for it, valid for 30 days, whose subject and issuer are the subject: name.key and name.pem.
    */
   public static void selfSigned(File dir, String name, String newkey, String subject, String... more)
      throws Exception
   {
      // -nodes leaves the key unencrypted, so openssl asks for no passphrase. The extra arguments
      // go after the fixed ones.
      ok(dir, concat(new String[] { "req", "-x509", "-newkey", newkey, "-nodes", "-keyout", name + ".key",
         "-out", name + ".pem", "-subj", subject, "-days", "30" }, more));
   }

   /**
    * openssl makes a key and a request for the subject (name.key, name.csr), and the CA of ca.pem
    * and ca.key issues it with the serial, valid for 10 days: name.pem.
    */
   public static void issued(File dir, String name, String newkey, String subject, String ca, String serial,
      String... more) throws Exception
   {
      // The extra arguments go only to the issuing step, not to this request.
      ok(dir, "req", "-newkey", newkey, "-nodes", "-keyout", name + ".key", "-out", name + ".csr", "-subj", subject);
      ok(dir, concat(new String[] { "x509", "-req", "-in", name + ".csr", "-CA", ca + ".pem", "-CAkey", ca + ".key",
         "-set_serial", serial, "-days", "10", "-out", name + ".pem" }, more));
   }

   private static String[] concat(String[] args, String[] more)
   {
      // copyOf leaves room after args, which the copy of more then fills.
      String[] all = Arrays.copyOf(args, args.length + more.length);
      System.arraycopy(more, 0, all, args.length, more.length);
      return all;
   }

   /** The certificate of a PEM file in dir, made DER by openssl and read by the project's class. */
   public static JCRYPTO_X509Certificate certificate(File dir, String pem) throws Exception
   {
      // The DER form is written next to the PEM as pem + ".der".
      ok(dir, "x509", "-in", pem, "-outform", "DER", "-out", pem + ".der");
      return new JCRYPTO_X509Certificate(Files.readAllBytes(new File(dir, pem + ".der").toPath()));
   }

   /** The private key of a PEM key file in dir, made PKCS #8 by openssl and read by the JDK. */
   public static PrivateKey privateKey(File dir, String pem, String algorithm) throws Exception
   {
      // -nocrypt writes an unencrypted PKCS #8 key, which PKCS8EncodedKeySpec can read.
      ok(dir, "pkcs8", "-topk8", "-nocrypt", "-in", pem, "-outform", "DER", "-out", pem + ".p8");
      return KeyFactory.getInstance(algorithm)
         .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, pem + ".p8").toPath())));
   }
}
