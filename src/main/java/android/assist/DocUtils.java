/*
 * Parses an XML stream into a DOM Document, returning null for a null stream.
 */
package android.assist;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML文档工具
 */
public final class DocUtils {

    private DocUtils() {
    }

    /**
     * 解析XML: null for a null stream; a malformed document throws.
     */
    public static Document parse(InputStream in) throws Exception {
        Document document = null;
        if (in != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                document = factory.newDocumentBuilder().parse(in);
            } finally {
                // The stream is closed whether parsing succeeds or throws, so the caller cannot
                // reuse it.
                in.close();
            }
        }
        return document;
    }

}
