/*
 * Static helpers: a SecureRandom-backed generator of alphanumeric byte strings, big-endian readers
 * for 24-bit and 16-bit unsigned values, and a formatter for single hex digits. Both readers
 * return -1 when the array is null, the index is negative, or too few bytes remain.
 */
package app.codec;

import java.security.SecureRandom;
import java.util.Random;

public class ByteUtil {

	public static final Random random = new SecureRandom();
	/**
	 * Filled once by the static block with digits, then lowercase, then uppercase letters, 62
	 * characters in all.
	 */
	public static final char[] alphabet;

	/* alphabet for the random alphanumeric generator */
	static {
		StringBuilder sb = new StringBuilder();
		for(char c='0';c<='9';c++) sb.append( c );
		for(char c='a';c<='z';c++) sb.append( c );
		for(char c='A';c<='Z';c++) sb.append( c );
		alphabet = sb.toString().toCharArray();
	}

	public static byte[] randomAlphanumeric(int length) {
		String nonce = null;
		// A length below 1 yields null rather than an empty array.
		if(length < 1)
			return null;
		else {
			nonce = "";

			for(int i = 0;i < length; i++) {
				int randomIndex = random.nextInt( alphabet.length );
				nonce = new StringBuilder(nonce).append(alphabet[ randomIndex ]).toString();
			}
		}
		return nonce.getBytes();
	}

	public static int readInt24(byte[] bytes,int index) {
		if(bytes == null || index < 0 || bytes.length < index + 3) { return -1; }

		// The bytes at index, index+1 and index+2 become the high, middle and low bytes, so 0x01
		// 0x02 0x03 reads as 0x010203, which is 66051.
		int value = (bytes[index] & 0xff);
		value <<= 8;
		value |= ( bytes[index+1] & 0xff );
		value <<= 8;
		value |= ( bytes[index+2] & 0xff );

		return value;
	}

	public static int readUnsignedShort(byte[] bytes,int index) {
		if(bytes == null || index < 0 || bytes.length < index + 2) { return -1; }

		int value = (bytes[index] & 0xff);
		value <<= 8;
		value |= ( bytes[index+1] & 0xff );

		return value;
	}

	/**
	 * Digits 10 to 15 map to uppercase A to F, and any value outside 0..15 matches no case and
	 * returns the char 0.
	 */
	public static char hexDigit(int digit) {
		char hexDigit = 0;
		switch(digit) {
			case 0: hexDigit = '0'; break;
			case 1: hexDigit = '1'; break;
			case 2: hexDigit = '2'; break;
			case 3: hexDigit = '3'; break;
			case 4: hexDigit = '4'; break;
			case 5: hexDigit = '5'; break;
			case 6: hexDigit = '6'; break;
			case 7: hexDigit = '7'; break;
			case 8: hexDigit = '8'; break;
			case 9: hexDigit = '9'; break;
			case 10: hexDigit = 'A'; break;
			case 11: hexDigit = 'B'; break;
			case 12: hexDigit = 'C'; break;
			case 13: hexDigit = 'D'; break;
			case 14: hexDigit = 'E'; break;
			case 15: hexDigit = 'F'; break;
		}
		return hexDigit;
	}
}
