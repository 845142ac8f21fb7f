package com.caltadex.web.core.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class RSATest {

	/** The browser encrypts md5(pwd) and pwd with pubKey; RsaMd5PasswordSafeValidator decrypts both with privateKey(). */
	@Test
	public void decryptsWhatThePublicKeyEncrypted() throws Exception {
		// This uses the same transformation as RSA.decrypt, so ciphertext made with the public key
		// decrypts with privateKey().
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(RSA.publicKey()))));
		String pwd = "secret,1700000000000";
		// The MD5 text and the raw password are encrypted separately. Each must fit in one block,
		// at most 117 bytes for a 1024-bit key.
		String md5 = Base64.encodeBase64String(cipher.doFinal(MD5.getMD5Str(pwd).getBytes(StandardCharsets.UTF_8)));
		String raw = Base64.encodeBase64String(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)));
		assertEquals(pwd, RSA.decrypt(raw, RSA.privateKey()));
		assertEquals(MD5.getMD5Str(pwd), RSA.decrypt(md5, RSA.privateKey()));
	}
}
