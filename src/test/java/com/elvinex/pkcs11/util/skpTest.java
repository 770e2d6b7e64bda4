package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import static org.junit.jupiter.api.Assertions.*;

/** The signature copy that KeyperVault makes of a SureWare key on the token. */
@ExtendWith(PKCS11Token.class)
class skpTest
{
	@Test
	void copiesATokenKeyIntoASessionKeyThatSigns() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();

		ckRSAPrivateKey copy = skp.createSignatureCopy(PKCS11Token.session(),
			(PKCS11_RSA_PrivateKeyHolder) pair.getPrivate(), new SecureRandom());
		ckRSAPrivateKeyTemplate t = new ckRSAPrivateKeyTemplate(false);
		t.addToken(true);
		t.addSign(false);
		t.addID(new byte[0]);
		copy.getAttributes(t);
		assertFalse(t.getToken());
		assertTrue(t.getSign());
		assertArrayEquals(pair.getPrivate().getEncoded(), t.getID());
	}
}
