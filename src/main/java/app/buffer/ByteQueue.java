/*
 * Holds bytes in a fixed array between start and end, where size() is end minus start and
 * available() is the room left after end. Appends and puts write at end, byteAt and indexOf read
 * relative to start, and putShortAt writes at an absolute array index. compact() and reset()
 * return the window to offset 100, so the first 100 bytes of the array stay free ahead of the
 * data.
 */
package app.buffer;

public class ByteQueue {

	public byte[] data;
	public int start;
	public int end;

	public ByteQueue(int capacity) {
		// The requested capacity is capped at 160*1024 bytes.
		data = new byte[ capacity > 160*1024 ? 160*1024 : capacity ];
		start = 100;
		end = 100;
	}

	public ByteQueue(byte[] data,int start,int len) {
		this.data = data;
		this.start = start;
		this.end = start + len;
	}

	public int byteAt(int index) {
		// Positions outside the window return -1, which can never equal a byte value in 0..255, so
		// indexOf treats them as mismatches.
		if(index < 0 || index >= size()) return -1;
		return (int)(data[start + index]) & 0xff;
	}

	/**
	 * index is an absolute array position, not relative to start.
	 */
	public void putShortAt(int index,int val) {
		// big-endian
		data[index  ] = (byte)((val >> 8) & 0xff);
		data[index+1] = (byte)((val     ) & 0xff);
	}

	/**
	 * Moves the live bytes down to offset 100 so space before start can be reused at the end.
	 */
	public void compact() {
		if(start > 100) {
			int skip = start - 100;
			for(int i=0;i<size();i++)
				data[i+100] = data[start + i];
			start = 100;
			end -= skip;
		}
	}

	public boolean append(ByteQueue q) {
		return append(q.data,q.start,q.size());
	}

	public boolean append(byte[] data) {
		return append(data,0,data.length);
	}

	public boolean append(byte[] data,int offset,int len) {
		// All or nothing: if fewer than len bytes fit after end, nothing is copied and false is
		// returned.
		if(available() < len) return false;
		for(int i=0;i<len;i++)
			this.data[this.end++] = data[offset + i];
		return true;
	}

	public boolean advance(int count) {
		if(end + count <= data.length)
			end += count;
		else
			return false;
		return true;
	}

	public boolean put(byte d) {
		if(end >= data.length) return false;
		data[end++] = d;
		return true;
	}

	public int size() { return end - start; }

	public int available() { return data.length - end; }

	public void reset() { start = 100; end = 100; }

	public int indexOf(byte[] bytes) {
		// Tries every offset where the pattern fits. For example, size 5 and pattern length 2
		// gives offsets 0 to 3. The result is relative to start.
		for(int i=0;i<(1+size()-bytes.length);i++) {
			boolean match = true;
			for(int j=0;j<bytes.length;j++)
				if(byteAt(i+j) != (bytes[j] & 0xff))
					match = false;
			if(match) return i;
		}
		return -1;
	}

    public void appendShort(int len) {
        put((byte)((len >> 8) & 0xff));
        put((byte)((len     ) & 0xff));
    }

    @Override
    public String toString() {
    	return new String(data,start,size());
    }
}
