/*
 * Steps an integer state as state * a + b, with a and b starting at the seed modulo 4 and 20, and
 * uses the state to index a fixed byte pad. setSeed must run before nextByte, since it creates the
 * seen set.
 */
package crypto.stream;

import java.util.HashSet;
import java.util.Set;

public class SeededKeyStream extends KeyStream {

	public byte[] pad = "hello world !! This is going to be hell...".getBytes();
	public int padLength = pad.length;
	public int seed;
	public Set<Integer> seen;
	public int mod20Phase;
	public int mod4Phase;
	
	@Override
	public int getSeed() {
		return seed;
	}
	
	@Override
	public void setSeed(int seed) {
		seen = new HashSet<Integer>();
		this.seed = seed;
		mod4Phase = (this.seed % 4); 
		mod20Phase = (this.seed % 20); 
		seen.add(this.seed);
	}
	
	@Override
	public byte nextByte() {
		// Example: seed 7 gives a 3 and b 7, so the next state is 7 * 3 + 7 = 28.
		seed = (seed * mod4Phase) + mod20Phase; 
		// the sequence has cycled: shift it onto a new track
		if(seen.contains(seed)) {
			seen.clear();
			seed++;
			mod4Phase++;
			mod20Phase++;
		}
		seen.add(seed);
		if(seed > 1000000) {
			seed = seed % 1000000;
		}
		// floorMod keeps the index in range even when the state is negative.
		return pad[Math.floorMod(seed, padLength)];
	}
	
	
}
