/*
 * Holds an IvParameterSpec for the JCA AlgorithmParameters service. The encoded form is just the
 * raw IV bytes, so engineInit(byte[]) and engineGetEncoded are inverses, and the format strings
 * are ignored. One of the engineInit methods must run before the getters, since ivspec is only set
 * there.
 */
package com.elvinex.jcrypto.provider.crypto.parameters;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * This class implements support for parameters used to initialise the IV  
 * or nonce used by the different JCRYPTO classes.
 *
 *
 */
public class IvParameters extends AlgorithmParametersSpi {

    private IvParameterSpec ivspec;
    
    /**
     * Before any engineInit, ivspec is still null, so this call cannot return an IV.
     */
    protected byte[] engineGetEncoded() throws IOException {
        return ivspec.getIV();
    }
    
    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) 
        throws InvalidParameterSpecException {
        // The class name must match exactly, so a subclass of IvParameterSpec is refused.
        if (! paramSpec.getName().equals("javax.crypto.spec.IvParameterSpec"))
            throw new InvalidParameterSpecException("The AlgorithmParameterSpec class " + paramSpec.getName() + " is not supported.");
        return ivspec;
    }
    
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (! (paramSpec instanceof IvParameterSpec) )
            throw new InvalidParameterSpecException("The AlgorithmParameterSpec parameter is not an instance of IvParameterSpec.");
        ivspec = (IvParameterSpec)paramSpec;
    }
    
    protected void engineInit(byte[] iv) throws IOException {
        ivspec = new IvParameterSpec(iv);
    }
    
    protected void engineInit(byte[] iv, String format) throws IOException {
    	engineInit(iv);
    }
    
    protected String engineToString() {
        return "Initialisation vector";
    }
}
