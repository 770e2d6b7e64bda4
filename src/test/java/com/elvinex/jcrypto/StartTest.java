/*
 * Tests startup: the banner and build-label output of JCRYPTO's main, run as a separate java
 * process on the test class path, and how JCryptoInit registers the JCRYPTO provider.
 */
package com.elvinex.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The start: JCRYPTO's main (run in a child JVM, as it calls System.exit) and JCryptoInit. */
class StartTest
{
   private static String runMain(String... args) throws Exception
   {
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      List<String> cmd = new java.util.ArrayList<>(Arrays.asList(java, "-cp",
            System.getProperty("java.class.path"), JCRYPTO.class.getName()));
      cmd.addAll(Arrays.asList(args));
      // Output and error are merged, so the captured text holds everything main prints.
      // readAllBytes reads until the stream ends, and the child must exit with status 0.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      assertEquals(0, p.waitFor());
      return out;
   }

   @Test
   void mainPrintsBuildLabelOnlyForTheBuildFlag() throws Exception
   {
      String release = JCRYPTO.getRelease();
      assertEquals("KeyTools Crypto v5.2.2.3", release);
      // The \r characters are removed so the expected text matches on any platform. -BUILD alone
      // prints the build label, while no arguments, or -build followed by x, print the usage hint.
      assertEquals(release + "\nBuild ID: " + JCRYPTO.getBuildLabel() + "\n",
            runMain("-BUILD").replace("\r", ""));
      String hint = release + "\nUse -build to get build version info\n";
      assertEquals(hint, runMain().replace("\r", ""));
      assertEquals(hint, runMain("-build", "x").replace("\r", ""));
   }

   @Test
   void initInstallsTheProviderFirstAndOnlyOnce()
   {
      JCryptoInit.init();
      Provider[] providers = Security.getProviders();
      assertEquals("JCRYPTO", providers[0].getName());
      // A second init must add nothing: the provider count stays the same and JCRYPTO appears
      // exactly once.
      JCryptoInit.init();
      assertEquals(providers.length, Security.getProviders().length);
      assertEquals(1, Arrays.stream(Security.getProviders())
            .filter(p -> p.getName().equals("JCRYPTO")).count());
   }
}
