/*
 * XORs each byte in place with the next key-stream byte, so a second cipher seeded the same way,
 * run over the output, restores the input. The constructor defaults KeyStream.implClass to
 * SeededKeyStream and seeds with 0.
 */
package crypto.stream;

import app.buffer.ByteQueue;

public class XorCipher extends StreamCipher {
	
	public KeyStream keyStream;
	
	public XorCipher() {
		try {
			if(KeyStream.implClass == null) {
				KeyStream.implClass = SeededKeyStream.class;
			}
			keyStream = (KeyStream) KeyStream.implClass.newInstance();
			keyStream.setSeed(0);
		} catch (Exception e) {
			keyStream = null;
			e.printStackTrace();
		}	
	}
	
	@Override
	public byte[] crypt(byte[] payload) {
		// an unseeded stream is seeded with the payload length
		if(keyStream.getSeed() == 0) {
			keyStream.setSeed(payload.length);
		}
		for(int i = 0; i < payload.length; i++) {
			payload[i] = (byte)(payload[i] ^ keyStream.nextByte());
		}
		return payload;
	}
	
	@Override
	public ByteQueue crypt(final ByteQueue input) {
		if(keyStream.getSeed() == 0) {
			keyStream.setSeed(input.size());
		}
		for(int i = 0; i < input.size(); i++) {
			// Only the size() bytes from data[start] onward are changed, in place in the backing
			// array.
			input.data[input.start + i] = (byte)(input.data[input.start + i] ^ keyStream.nextByte());
		}
		return input;
	}

}
