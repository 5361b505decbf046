package android.collection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 属性集: a String map, in insertion order, read and written in the .properties format. Unlike
 * {@link Properties}, a stream is read as UTF-8, the charset {@link #store} is used with.
 */
public class IProperties extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public IProperties() {
        super();
    }

    /**
     * Loads the .properties text of the stream, read as UTF-8 (\\uXXXX escapes work too).
     */
    public synchronized void load(InputStream inStream) throws IOException {
        load(new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8)));
    }

    /**
     * Loads the .properties text of the reader; entries are kept in the order they appear.
     */
    public synchronized void load(Reader reader) throws IOException {
        // Properties does the parsing; each entry it puts is copied here in order
        new Properties() {
            private static final long serialVersionUID = 1L;

            @Override
            public synchronized Object put(Object key, Object value) {
                IProperties.this.put((String) key, (String) value);
                return null;
            }
        }.load(reader);
    }

    public String getProperty(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized Object setProperty(String key, String value) {
        return put(key, value);
    }

    /**
     * Writes the comments and the date as comment lines, then one key=value line per entry, with
     * the .properties escapes; other characters are written as they are.
     */
    public synchronized void store(Writer writer, String comments) throws IOException {
        String lineSeparator = System.lineSeparator();
        if (comments != null) {
            writer.write("#" + comments.replace("\n", lineSeparator + "#") + lineSeparator);
        }
        writer.write("#" + new Date().toString() + lineSeparator);
        for (Map.Entry<String, String> entry : entrySet()) {
            writer.write(escape(entry.getKey(), true));
            writer.write('=');
            writer.write(escape(entry.getValue(), false));
            writer.write(lineSeparator);
        }
        writer.flush();
    }

    private static String escape(String text, boolean isKey) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ':
                    if (i == 0 || isKey) {
                        out.append('\\');
                    }
                    out.append(' ');
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                case '\\':
                case '=':
                case ':':
                case '#':
                case '!':
                    out.append('\\').append(c);
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

}
