/*
 * Runs NativeCryptoki in client mode against a CryptokiServant on the loopback address. The
 * servant loads the SoftHSM module and carries out each call. The first test walks a whole session
 * through the servant: initialise, take the first slot, open an RW session, log in, then sign and
 * verify with a new RSA pair, encrypt and decrypt with a new DES3 key, create and read data
 * objects and draw random bytes. The second test checks that a module the servant cannot load
 * makes the NativeCryptoki constructor throw a ckException.
 */
package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckData;
import com.elvinex.jcryptoki.Objects.ckKeyPair;
import com.elvinex.jcryptoki.Objects.ckSecretKey;
import com.elvinex.jcryptoki.Parameter.ckByteArrayParam;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import org.junit.jupiter.api.Test;
import servant.CryptokiServant;

import static org.junit.jupiter.api.Assertions.*;

/** Client mode: NativeCryptoki talking to the servant stand-in on 127.0.0.1. */
class NativeCryptokiRemoteTest
{
	@Test
	void runsSessionOperationsThroughTheServant() throws Exception
	{
		// Initialises the shared token first, so the servant finds it labelled and with the user
		// PIN set.
		SoftHSM.slot();
		// The servant gets port 0, and the client connects to the port that getPort reports;
		// try-with-resources closes the servant.
		try (CryptokiServant servant = new CryptokiServant(0))
		{
			NativeCryptoki remote = new NativeCryptoki("127.0.0.1", servant.getPort(), SoftHSM.MODULE);
			remote.Initialize(true);
			// The slot is bound to the remote NativeCryptoki, so every later call on it goes
			// through the servant.
			ckSlot slot = new ckSlot(remote.GetSlotList(true)[0], remote);
			assertEquals(SoftHSM.LABEL, slot.getToken().getTokenInfo().getLabel());
			ckSession session = slot.getToken().openSession(new ckSessionFlags(SoftHSM.RW_SERIAL));
			session.login(ckSession.CKU_USER, SoftHSM.USER_PIN);

			ckRSAPublicKeyTemplate pub = new ckRSAPublicKeyTemplate(true);
			pub.addModulusBits(1024);
			pub.addPublicExponent(new byte[] {1, 0, 1});
			pub.addVerify(true);
			ckRSAPrivateKeyTemplate priv = new ckRSAPrivateKeyTemplate(true);
			priv.addSign(true);
			// The pair is generated with a 1024-bit modulus and public exponent 65537 (bytes 1, 0,
			// 1).
			ckKeyPair pair = session.getKeyGenerator().generateKeyPair(new ckMechanism(0, null), pub, priv);
			byte[] data = {1, 2, 3};
			byte[] signature = pair.privateKey.sign(new ckMechanism(1, null), data);
			assertTrue(pair.publicKey.verify(new ckMechanism(1, null), data, signature));

			ckSecretKey key = session.getKeyGenerator().generate(new ckMechanism(0x131, null), new ckDESKeyTemplate(true));
			ckMechanism cbcPad = new ckMechanism(0x136, new ckByteArrayParam(new byte[8]));
			byte[] cipherText = key.encrypt(cbcPad, data);
			// Three bytes are padded to one 8-byte block.
			assertEquals(8, cipherText.length);
			assertArrayEquals(data, key.decrypt(cbcPad, cipherText));

			ckDataTemplate t = new ckDataTemplate(true);
			t.addValue(data);
			ckData object = session.getDataGenerator().create(t);
			ckDataTemplate read = new ckDataTemplate(false);
			// The null value is a placeholder that getAttributes fills from the object.
			read.addValue(null);
			object.getAttributes(read);
			assertArrayEquals(data, read.getValue());
			// A template changed after it was sent goes again as it is now.
			t.addValue(signature);
			// The second object is created from the template after its value was changed; reading
			// it back shows the signature bytes were sent, not the data of the first create.
			session.getDataGenerator().create(t).getAttributes(read);
			assertArrayEquals(signature, read.getValue());
			assertEquals(16, session.generateRandom(16).length);

			session.logout();
			session.close();
		}
	}

	@Test
	void aModuleTheServantCannotLoadIsReported() throws Exception
	{
		try (CryptokiServant servant = new CryptokiServant(0))
		{
			ckException e = assertThrows(ckException.class,
					() -> new NativeCryptoki("127.0.0.1", servant.getPort(), "/nonexistent/libpkcs11.so"));
			// The servant's load failure reaches the client as a ckException with the same message
			// as a local load failure.
			assertTrue(e.getMessage().contains("Unable to load Cryptoki DLL"));
		}
	}
}
