/*
 * Converts between raw bytes and Base64 text using a caller-supplied 64-character alphabet,
 * reading a span of one ByteQueue and appending to another. Encoding packs each 3 input bytes into
 * four 6-bit alphabet indexes, and decoding reverses this. Both return the count of bytes
 * appended, or -1 if the output queue fills or an exception is thrown, and any output already
 * appended stays in the queue.
 */
package app.codec;

import app.buffer.ByteQueue;

public class Base64Codec
{
    public final String alphabet;

    public Base64Codec(String alphabet) {
    	this.alphabet = alphabet;
    }

	public int encode(ByteQueue input,int start,int length,ByteQueue token)
	{
		try {
	        int[] b = new int[3];
	        int[] c = new int[4];
	        int i = 0, j = 0, written = 0;

	        while(length-- > 0)
	          {
	            // start counts from the input queue's start, and positions past its window read as
	            // -1.
	            b[i++] = input.byteAt(start++);

	            if(i==3)
	              {
	                c[0] = (b[0] & 0xfc)>>2;
	                c[1] = ((b[0] & 0x03)<<4) + ((b[1] & 0xf0)>>4);
	                c[2] = ((b[1] & 0x0f)<<2) + ((b[2] & 0xc0)>>6);
	                c[3] = b[2] & 0x3f;

	                for(j=0;j<4;j++) { if(!token.put( (byte)alphabet.charAt(c[j]) )) return -1; written++; }

	                i = 0;
	              }
	          }

	        // A partial group of i bytes produces i+1 characters padded to four, so 1 byte gives 2
	        // characters plus "==" and 2 bytes give 3 plus "=".
	        if(i != 0)
	          {
	            for(j=i;j<3;j++) { b[j] = 0; }
	            c[0] = (b[0] & 0xfc)>>2;
	            c[1] = ((b[0] & 0x03)<<4) + ((b[1] & 0xf0)>>4);
	            c[2] = ((b[1] & 0x0f)<<2) + ((b[2] & 0xc0)>>6);
	            c[3] = b[2] & 0x3f;

	            for(j=0;j<i+1;j++) { if(!token.put( (byte)alphabet.charAt(c[j]) )) return -1; written++; }
	            // pad the last group with '='
	            while(i++ < 3) { if(!token.put( (byte)'=')) return -1; written++; }
	          }

	        return written;
		} catch(Exception e) {
			return -1;
		}
	}

    public int decode(ByteQueue input,int start,int length,ByteQueue token) {
		try {
	        int written = 0, b[] = new int[4], t[] = new int[3], i = 0;

	        char lastToken = 0, thisToken;

	        // Stops at '=', at any character not in the alphabet, or when length runs out.
	        // Characters are kept raw until four are collected, then mapped to 6-bit values.
	        for(i=0,thisToken=(char)input.byteAt(start++);length-- > 0 && thisToken != '=' && alphabet.indexOf(thisToken) != -1;thisToken=(char)input.byteAt(start++))
	          {
	            lastToken = thisToken;

	            b[i++] = (int)lastToken;

	            if(i==4)
	              {
	                for(i=0;i<4;i++)
	                	b[i] = alphabet.indexOf( b[i] );

	                t[0] = (b[0]<<2)     + ((b[1]&0x30)>>4);
	                t[1] = ((b[1]&0xf)<<4) + ((b[2]&0x3c)>>2);
	                t[2] = ((b[2]&3)<<6) + b[3];

	                for(i=0;i<3;i++)
	                  { if(!token.put( (byte)t[i] )) return -1; written++; }

	                i = 0;
	              }
	        }

	        // Leftover characters yield one byte fewer than their count, so 2 leftovers give 1
	        // byte and 3 give 2.
	        if(i != 0)
	          {
				for(int j=i;j<4;j++)
					b[j] = 0;

				for(int j=0;j<4;j++)
					b[j] = alphabet.indexOf( b[j] );

				t[0] = (b[0]<<2)     + ((b[1]&0x30)>>4);
	            t[1] = ((b[1]&0xf)<<4) + ((b[2]&0x3c)>>2);
	            t[2] = ((b[2]&3)<<6) + b[3];

	            for(int j=0;j<i-1;j++) { if(!token.put( (byte)t[j] )) return -1; written++; }
	          }

	        return written;
		} catch(Exception ex) {
			return -1;
		}
    }
}
