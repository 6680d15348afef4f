package com.soldarix.mail.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RFC2231EncoderTest {

	@Test
	public void nonAsciiFileNameIsDecodedFromCharsetAndPercentOctets() throws Exception {
		// "写真.jpg" as RFC 2231 writes it: charset'language'%XX octets of the UTF-8 bytes
		assertEquals("\u5199\u771f.jpg", new RFC2231Encoder().decode("UTF-8''%E5%86%99%E7%9C%9F.jpg"));
	}

	@Test
	public void plainAsciiFileNameIsReturnedUnchanged() throws Exception {
		assertEquals("photo 01.jpg", new RFC2231Encoder().decode("photo 01.jpg"));
	}
}
