package com.elvinex.jcryptoki.Objects;

import java.io.Serializable;

/** The KeyPair class is a simple holder class that contains the 2 members of
	 a key pair i.e. public key and private key
*/

public class ckKeyPair implements Serializable
{
	/** constructor to set both members of the key pair
	 @param pubkey the public key
	 @param prikey the private key
	*/
	public ckKeyPair(ckPublicKey pubkey, ckPrivateKey prikey)
	{
		// Both keys are stored as given, with no null check and no test that they belong together.
		publicKey = pubkey;
		privateKey = prikey;
	}

	/** public key of key pair */
	public ckPublicKey publicKey;

	/** private key of key pair */
	public ckPrivateKey privateKey;

}
