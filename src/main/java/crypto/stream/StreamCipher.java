/*
 * Factory for byte ciphers: create instantiates implClass, defaulting to XorCipher, seeds its key
 * stream, and returns null if construction fails.
 */
package crypto.stream;

import app.buffer.ByteQueue;

public abstract class StreamCipher {

	public static Class<?> implClass;
	
	public abstract byte[] crypt(byte[] payload);
	
	public abstract ByteQueue crypt(final ByteQueue input);

	public static StreamCipher create(int seed) {
		try {
			if(implClass == null) {
				implClass = XorCipher.class;
			}
			StreamCipher cipher = (StreamCipher) implClass.newInstance();
			((XorCipher) cipher).keyStream.setSeed(seed);
			return cipher;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	
	
}
