/*
 * A HashMap that renders itself as a JSON object, plus static helpers that format any Map into a
 * String or onto a Writer. Each key is turned into text with String.valueOf and escaped, and each
 * value is formatted through Json, so nested structures recurse. Entries appear in the map's own
 * iteration order, which for a HashMap is not insertion order.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Represents JSON object,a name/value mapping.</p>
 *
 * <p>It extends {@link HashMap},intended to be used as a Map implementation.</p>
 * 
 */
public class JsonObject extends HashMap implements Map,JsonConvertible,JsonWritable {

	/**
	 * Returns the JSON string representation of a Java map.
	 *
	 * @param map the Java map object
	 * @return the JSON string representation
	 */
	public static String toJsonString(Map map) {
		if (map == null) return "null";

		StringBuffer sb = new StringBuffer();
		boolean first = true;

		Set entries = map.entrySet();
		Iterator iter = entries.iterator();

		sb.append('{');

		while (iter.hasNext()) {

			if (first) first = false;
			else sb.append(',');

			Map.Entry entry = (Map.Entry) iter.next();
			// Non-string keys are converted, so an Integer key 1 becomes "1" and a null key
			// becomes "null".
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();

			sb.append('\"');
			Json.escape(key, sb);
			sb.append('\"');
			sb.append(':');

			sb.append( Json.toJson(value) );
			sb.toString();
		}
		sb.append('}');

		return sb.toString();
	}

	@Override
	public String toString() { return toJsonString(this); }

	public static void writeJson(Map map,Writer out) throws IOException {
		// A null map is written as the literal null rather than {}.
		if(map == null) { out.write("null"); return; }

		Set entries = map.entrySet(); boolean first = true;
		Iterator iter = entries.iterator();

		out.write('{');

		while(iter.hasNext()) {

            if(first) first = false; else out.write(',');

			Map.Entry entry = (Map.Entry)iter.next();

			Object key = entry.getKey(), value = entry.getValue();

			out.write('\"');
			out.write(Json.escape(String.valueOf(key)));
			out.write('\"' );
			out.write(':');

			// Map, List and JsonWritable values are streamed straight to out without building an
			// intermediate string.
			Json.writeJson(value,out);
		}

		out.write('}');
	}

	@Override
	public String toJson() { return toJsonString(this); }
	@Override
	public void writeJson(Writer out) throws IOException { JsonObject.writeJson(this,out); }
}
