/*
 * Shifts each Base64 character's 6-bit value into an int accumulator and writes a byte whenever
 * eight bits are pending, stopping at '='.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/** Base64 decoding of vCard photos; characters outside the alphabet are skipped. */
public final class Base64Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=')
				break;
			int value = ALPHABET.indexOf(c);
			if (value == -1)
				continue;
			bits = (bits << 6) | value;
			count += 6;
			if (count >= 8) {
				count -= 8;
				// Example: "TW" gives bits 19<<6|22 = 1238, count 12 then 4, and the byte 1238>>4
				// = 77.
				out.write((bits >> count) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
