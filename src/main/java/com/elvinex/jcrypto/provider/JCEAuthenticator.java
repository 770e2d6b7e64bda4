package com.elvinex.jcrypto.provider;

import java.security.CodeSource;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Called first in the constructor of every engine of this product. It authenticates the JCE
 * framework, which must be the platform's own javax.crypto, and tests the provider's integrity:
 * the engine class must come from the same code source as the provider. Failure is reported as a
 * SecurityException, so getInstance fails for an engine that does not pass.
 */
public final class JCEAuthenticator
{
    // Classes that passed once are not checked again.
    private static final Map<Class, Boolean> authenticated = new ConcurrentHashMap<Class, Boolean>();

    private JCEAuthenticator()
    {
    }

    public static void AuthenticateJCEAndTestSelfIntegrity(Class engineClass)
    {
        // The framework and code-source checks run before the put, so a class that fails is never
        // cached and fails again on every construction.
        if (authenticated.containsKey(engineClass))
            return;
        // On the platform the framework lives in java.base, beside java.lang.Object.
        if (Cipher.class.getModule() != Object.class.getModule())
            throw new SecurityException("JCEAuthenticator - the JCE framework is not the platform's own: "
                + Cipher.class.getModule());
        CodeSource own = JCRYPTO.class.getProtectionDomain().getCodeSource();
        CodeSource engine = engineClass.getProtectionDomain().getCodeSource();
        // Objects.equals compares the two code sources, so the engine must come from the same
        // location as the provider class.
        if (!Objects.equals(own, engine))
            throw new SecurityException("JCEAuthenticator - " + engineClass.getName()
                + " does not come from the code source of the JCRYPTO provider");
        // Two threads may check the same class at once; both reach the same result, so the race
        // does no harm.
        authenticated.put(engineClass, Boolean.TRUE);
    }
}
