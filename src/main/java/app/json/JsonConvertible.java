package app.json;

/**
 * Signals that a Java object can represent itself in JSON format.
 */
public interface JsonConvertible {

	/**
	 * Returns a JSON representation of this Java object.
	 * 
	 * @return the JSON representation of this object
	 */
	String toJson();

}
