/*
 * An ArrayList that renders itself as a JSON array, with static helpers that format any List
 * either into a String or straight onto a Writer. Each element goes through Json, so nested maps,
 * lists and registered serializers are formatted recursively.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p> The JSON array.</p>
 */
public class JsonArray extends ArrayList implements List,JsonConvertible,JsonWritable {

    @Override
    public String toString() { return toJsonString(this); }
    @Override
    public String toJson() { return toJsonString(this); }
    @Override
    public void writeJson(Writer out) throws IOException { JsonArray.writeJson(this,out); }

    public static void writeJson(List list,Writer out) throws IOException {
        // A null list is written as the JSON literal null rather than an empty array.
        if(list == null) { out.write("null"); return; }

        Iterator iter = list.iterator(); boolean first = true;

        out.write('[');

        while(iter.hasNext()) {
            // The first flag puts commas only between elements, so two elements give [a,b] with no
            // trailing comma.
            if(first) first = false; else out.write(',');

            Object value = iter.next();
            if (value == null) out.write("null");
            else Json.writeJson(value,out);
        }

        out.write(']');
    }

    public static String toJsonString(List list) {
    	if (list == null) return "null";
    	
        boolean first = true;
        
        StringBuffer sb = new StringBuffer();
        Iterator iter = list.iterator(); 
        sb.append('[');
        
        while (iter.hasNext()) {
        	if (first) first = false;
         	else sb.append(',');
         		
         	Object value = iter.next();
         	// Null elements are written here directly instead of going through Json.toJson.
         	if (value == null) sb.append("null");
         	else sb.append(  Json.toJson(value) );
         	}
        
      sb.append(']');
      return  sb.toString();
      }

}
