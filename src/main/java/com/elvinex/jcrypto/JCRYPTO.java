/*
 * Reports the library's name, version and build label from fixed constants. main prints the
 * release string, then either the build label (only when the sole argument is "-build" in any
 * letter case) or a usage hint, and exits with status 0.
 */
package com.elvinex.jcrypto;

public class JCRYPTO
{
   public static String getBuildLabel() { return BUILD_LABEL; }

   public static String getName()       { return NAME; }

   public static String getRelease()
   {
      return new StringBuffer(NAME).append(" v").append(getVersion()).toString();
   }

   public static String getVersion()    { return VERSION; }

   public static void main(String[] args)
   {
      System.out.println(getRelease());
      if(args.length == 1 && "-build".equalsIgnoreCase(args[0]))
         System.out.println(new StringBuffer("Build ID: ").append(getBuildLabel()).toString());
      else
         System.out.println("Use -build to get build version info");
      System.exit(0);
   }

   private static final String BUILD_LABEL =
      "@KEYTOOLS_J_P_REL_05.02.02.03.01.BETA";
   private static final String NAME    = "KeyTools Crypto";
   private static final String VERSION = "5.2.2.3";
}
