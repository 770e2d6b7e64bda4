package com.elvinex.jcrypto.utils;

/**
 * Checks used by the comparison methods: a failed condition ends the comparison with an
 * exception.
 */
public class Assert {

    /**
     * Throws if the condition does not hold.
     * @param condition the condition that must be true.
     * @exception JCRYPTOException if condition is false.
     */
    public static void condition(boolean condition) throws JCRYPTOException {
        // This is an ordinary check that throws a checked exception, so it runs whether or not
        // Java assertions are enabled.
        if (!condition) {
            throw new JCRYPTOException("Assert::condition - assertion failed");
        }
    }
}
