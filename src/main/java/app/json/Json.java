package app.json;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

    public static LinkedHashMap<String,JsonSerializer> serializers = new LinkedHashMap();

    public static String toJson(Object value) {
        if(value == null) return "null";
        if(value instanceof String) return "\"" + escape((String)value) + "\"";
        if(value instanceof CharSequence) return "\"" + escape(value.toString()) + "\"";
        if(value instanceof Double) return (((Double)value).isInfinite() || ((Double)value).isNaN()) ? "null" : ((Double)value).toString();
        if(value instanceof Float) return ((Float)value).isInfinite() || ((Float)value).isNaN() ? "null" : ((Float)value).toString();
        if(value instanceof Number) return ((Number)value).toString();
        if(value instanceof Boolean) return ((Boolean)value).toString();
        if(value instanceof JsonConvertible) return ((JsonConvertible)value).toJson();
        if(value instanceof Map) return JsonObject.toJsonString((Map)value);
        if(value instanceof List) return JsonArray.toJsonString((List)value);

        /* try the registered serializers first */
        for(JsonSerializer serializer: serializers.values()) {
            String text = serializer.serialize(value);

            if(text != null)
                return "\"" + escape(text) + "\"";
        }

        /* otherwise fall back to the quoted toString() */
        return "\"" + escape(value.toString()) + "\"";
    }

    public static String escape(String s) {
        if (s == null)return null;
        StringBuffer sb = new StringBuffer(); escape(s,sb); return sb.toString();
    }

    public static void writeJson(Object value,Writer out) throws IOException {
        if(value == null) {
            out.write("null");
            return;
        }
        if(value instanceof String) {
            out.write('"');
            out.write(escape((String)value));
            out.write('"');
            return;
        }
        if(value instanceof CharSequence) {
            out.write('"');
            out.write(escape(value.toString()));
            out.write('"');
            return;
        }
        if(value instanceof Double) {
            if(((Double)value).isInfinite() || ((Double)value).isNaN()) out.write("null");
            else out.write(((Double)value).toString());
            return;
        }
        if(value instanceof Float) {
            if(((Float)value).isInfinite() || ((Float)value).isNaN()) out.write("null");
            else out.write(((Float)value).toString());
            return;
        }
        if(value instanceof Number) {
            out.write(((Number)value).toString());
            return;
        }
        if(value instanceof Boolean) {
            out.write(((Boolean)value).toString());
            return;
        }
        if(value instanceof JsonWritable) {
            ((JsonWritable)value).writeJson(out);
            return;
        }
        if(value instanceof JsonConvertible) {
            out.write(((JsonConvertible)value).toJson());
            return;
        }
        if(value instanceof Map) {
            JsonObject.writeJson((Map)value,out);
            return;
        }
        if(value instanceof List) {
            JsonArray.writeJson((List)value,out);
            return;
        }

        /* try the registered serializers first */
        for(JsonSerializer serializer: serializers.values()) {
            String text = serializer.serialize(value);

            if(text != null) {
                out.write('"');
                out.write(escape(text));
                out.write('"');
                return;
            }
        }

        /* otherwise fall back to the quoted toString() */
        out.write('"');
        out.write(escape(value.toString()));
        out.write('"');
    }

    /**
     * Escapes the characters in a <code>String</code> using JSON string rules and
     * appends the result to the given buffer. Control characters and the ranges
     * U+007F..U+009F and U+2000..U+20FF are written as <code>\\uXXXX</code>.
     *
     * @param  str  The <code>String</code> to escape.
     * @param  sb   The buffer the escaped characters are appended to.
     */
    public static void escape(String str,StringBuffer sb) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            String escapeAs = "";
            switch (c) {
                case '"' : escapeAs = "\\\"";break;
                case '\\' : escapeAs = "\\\\";break;
                case '/' : escapeAs = "\\/";break;
                case '\b' : escapeAs = "\\b";break;
                case '\f' : escapeAs = "\\f";break;
                case '\n' : escapeAs = "\\n";break;
                case '\r' : escapeAs = "\\r";break;
                case '\t' : escapeAs = "\\t";break;
                default : {
                    if (((c >= '\u0000') && (c <= '\u001F'))
                            || ((c >= '\u007F') && (c <= '\u009F'))
                            || ((c >= '\u2000') && (c <= '\u20FF'))) {
                        String hexLiteral = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = 0; j < (4-hexLiteral.length()); j++)
                            sb.append('0');
                        escapeAs = hexLiteral.toUpperCase();
                    } else {
                        sb.append(c);
                        continue;
                    }
                }
            }
            sb.append(escapeAs);
        }
    }

    public interface JsonSerializer {
        String serialize(Object type);
    }

}
