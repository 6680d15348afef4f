/*
 * Round-trips data through the EncryptionHelper singleton. A password string is encrypted to text
 * and decrypted back, and the stored text must not contain the plain password. A byte stream
 * sealed by encrypt must come out of decrypt unchanged, while a truncated copy of it must fail.
 */
package com.soldarix.mail.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.zallanor.photoframe.tools.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EncryptionHelperTest {

	@Test
	public void storedPasswordDecryptsToTheOriginal() throws Exception {
		// as MailController.addAccount stores it and getAccountByName reads it back
		String stored = EncryptionHelper.getInstance().encryptBase64ToString("p@ss w\u00f6rd");
		assertEquals("p@ss w\u00f6rd", EncryptionHelper.getInstance().decryptBase64ToString(stored));
	}

	@Test
	public void storedPasswordIsNotThePlainText() {
		String stored = EncryptionHelper.getInstance().encryptBase64ToString("secret");
		assertFalse(stored.contains("secret"));
	}

	@Test
	public void encryptedStreamOfTwoChunksDecryptsAndACutOneFails() throws Exception {
		// One mebibyte plus 1000 bytes. Random with seed 1 gives the same bytes on every run, so
		// any failure can be repeated.
		byte[] plain = new byte[1024 * 1024 + 1000];
		new Random(1).nextBytes(plain);
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		EncryptionHelper.getInstance().encrypt(new ByteArrayInputStream(plain), sealed);
		ByteArrayOutputStream opened = new ByteArrayOutputStream();
		EncryptionHelper.getInstance().decrypt(new ByteArrayInputStream(sealed.toByteArray()), opened);
		assertArrayEquals(plain, opened.toByteArray());

		// The last 5 bytes are dropped, so decrypt must throw an IOException. Returning normally
		// reaches fail, and the empty catch is the passing path.
		byte[] cut = Arrays.copyOf(sealed.toByteArray(), sealed.size() - 5);
		try {
			EncryptionHelper.getInstance().decrypt(new ByteArrayInputStream(cut), new ByteArrayOutputStream());
			fail("a cut stream was decrypted");
		} catch (IOException expected) {
		}
	}
}
