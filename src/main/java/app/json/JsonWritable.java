/*
 * Lets an object stream its own JSON, used by Json.writeJson.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;

public interface JsonWritable {
    void writeJson(Writer out) throws IOException;
}
