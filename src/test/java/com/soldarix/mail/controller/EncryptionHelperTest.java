package com.soldarix.mail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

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
}
