package com.elvinex.jpkiplus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Runs the openssl command (installed by .ci/run) in a working directory. */
public class OpenSSL
{
   /** Runs openssl with the arguments and returns its exit code and output. */
   public static Object[] run(File dir, String... args) throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = "openssl";
      System.arraycopy(args, 0, cmd, 1, args.length);
      Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      return new Object[] { p.waitFor(), out };
   }

   /** Runs openssl and fails the test unless it succeeds; returns its output. */
   public static String ok(File dir, String... args) throws Exception
   {
      Object[] r = run(dir, args);
      assertEquals(0, r[0], Arrays.toString(args) + ": " + r[1]);
      return (String) r[1];
   }
}
