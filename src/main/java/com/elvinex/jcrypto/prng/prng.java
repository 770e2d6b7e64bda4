/*
 * Holds two shared SecureRandom instances, looked up by algorithm name from the installed
 * providers when the class loads. The getters hand them out, and setDefaultRand replaces the
 * default for all later getDefaultPRNG callers.
 */
package com.elvinex.jcrypto.prng;

import java.security.SecureRandom;

public class prng {
    public static SecureRandom weakrand;

    public static SecureRandom DefaultRandom;

    private static boolean initialized = false;
    static{
        // If the first lookup throws, the second is skipped; the exception is printed and any
        // unassigned field stays null.
        try {
            weakrand = SecureRandom.getInstance("MD5");
            DefaultRandom = SecureRandom.getInstance("BBS");

        } catch (Exception e) {            
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        initialized = true;
    }      
         
    public static SecureRandom getDefaultPRNG(){        
        if (initialized) {
            return DefaultRandom;
        } else {
            throw new RuntimeException("Static Initializer failed #NS_INIT");
        }
    }

    public static SecureRandom getWeakPRNG(){
        if (initialized) {
            return weakrand;
        } else {
            throw new RuntimeException("Static Initializer failed #NS_INIT");
        }
    }
    public static void setDefaultRand(SecureRandom s) {
        DefaultRandom = s;
    }
}
