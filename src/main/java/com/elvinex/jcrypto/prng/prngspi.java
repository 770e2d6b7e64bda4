package com.elvinex.jcrypto.prng;

/**
 * <p>
 * Random number generators that accept initialisation parameters.
 * </p>
 *
 */
public interface prngspi {
   
	/**
	 * The layout of parameters is set by each implementation; bbs expects a length-prefixed
	 * modulus and resets its seed.
	 */
	public void initialize(byte[] parameters);
}
