package com.soldarix.mail.controller;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key taken from the SHA-256 of the pass phrase. Every
 * encryption uses a fresh random IV, which is written in front of the cipher text.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final String mPassPhrase;
	private SecretKeySpec mKey;

	public Crypto(String passPhrase) {
		mPassPhrase = passPhrase;
	}

	public byte[] encrypt(byte[] plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain);

		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return out;
	}

	public byte[] decrypt(byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(encrypted, 0, IV_LENGTH));
		return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
	}

	/**
	 * Returns the Base64 text of encrypt(plain).
	 */
	public String encryptAsBase64(byte[] plain) throws Exception {
		return new String(Base64.encodeBase64(encrypt(plain)), "US-ASCII");
	}

	/**
	 * Takes Base64 text as produced by encryptAsBase64 and returns the decrypted text.
	 */
	public String decryptAsBase64(byte[] base64) throws Exception {
		return new String(decrypt(Base64.decodeBase64(base64)));
	}

	private SecretKeySpec getKey() throws Exception {
		if (mKey == null) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mPassPhrase.getBytes("UTF-8"));
			mKey = new SecretKeySpec(digest, "AES");
		}
		return mKey;
	}
}
