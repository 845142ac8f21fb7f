package com.caltadex.web.core.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * 本应用唯一的RSA密钥对: 公钥交给浏览器加密, 私钥在服务端解密
 */
public class RSA {

	private static KeyPair keyPair;

	/**
	 * The pair is created on first use and kept while the class is loaded. synchronized makes
	 * concurrent first calls share one pair. A restart makes a new pair, so earlier public keys no
	 * longer match.
	 */
	private static synchronized KeyPair keyPair() throws NoSuchAlgorithmException {
		if (keyPair == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
		}
		return keyPair;
	}

	/** Base64 编码的公钥(X.509) */
	public static String publicKey() throws NoSuchAlgorithmException {
		return Base64.encodeBase64String(keyPair().getPublic().getEncoded());
	}

	/** Base64 编码的私钥(PKCS#8) */
	public static String privateKey() throws NoSuchAlgorithmException {
		return Base64.encodeBase64String(keyPair().getPrivate().getEncoded());
	}

	/**
	 * 用Base64编码的私钥解密Base64编码的密文
	 */
	public static String decrypt(String cipherText, String privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey))));
		// Decrypted bytes are read as UTF-8. A wrong key or bad padding throws.
		return new String(cipher.doFinal(Base64.decodeBase64(cipherText)), StandardCharsets.UTF_8);
	}
}
