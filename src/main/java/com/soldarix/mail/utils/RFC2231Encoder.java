package com.soldarix.mail.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * RFC 2231 extended parameter values (charset'language'percent-encoded octets), as used for
 * attachment file names in "filename*=" parameters.
 */
public class RFC2231Encoder {

	/**
	 * Decodes a value such as UTF-8''%E5%86%99%E7%9C%9F.jpg. A value without the
	 * charset'language' prefix is returned unchanged.
	 */
	public String decode(String value) throws UnsupportedEncodingException {
		int first = value.indexOf('\'');
		if (first == -1) {
			return value;
		}
		int second = value.indexOf('\'', first + 1);
		if (second == -1) {
			return value;
		}
		String charset = value.substring(0, first);
		if (charset.length() == 0) {
			charset = "US-ASCII";
		}
		String encoded = value.substring(second + 1);

		ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char c = encoded.charAt(i);
			if (c == '%' && i + 2 < encoded.length()) {
				int hi = Character.digit(encoded.charAt(i + 1), 16);
				int lo = Character.digit(encoded.charAt(i + 2), 16);
				if (hi != -1 && lo != -1) {
					out.write((hi << 4) | lo);
					i += 2;
					continue;
				}
			}
			out.write((byte) c);
		}
		return new String(out.toByteArray(), MimeUtility.javaCharset(charset));
	}
}

