/*
 * Abstract seeded source of key bytes; implClass picks the subclass created reflectively.
 */
package crypto.stream;

public abstract class KeyStream {
	
	public static Class<?> implClass;
	
	public abstract byte nextByte();
	
	public abstract void setSeed(int seed); 
	
	public abstract int getSeed(); 

}
