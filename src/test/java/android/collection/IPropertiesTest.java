/*
 * Checks that PropertiesBuilder parses a UTF-8 properties stream and keeps keys in file order. It
 * must skip comment lines, trim values and apply escapes and line continuations. It must also
 * write its content to a file that reads back as an equal IProperties with the same key order.
 */
package android.collection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.framework.builder.PropertiesBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IPropertiesTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void propertiesLoadAndStoreKeepOrderEscapesAndUtf8() throws Exception {
        // Lines starting with # or ! are comments. "path" holds an escaped backslash. "long"
        // continues onto the next line with its leading spaces dropped. The first unescaped =
        // splits "key with space" from "x=y".
        String text = "# comment\nserver = 127.0.0.1 \nevent_login=登录\n! also a comment\n"
                + "path=a\\\\b:c\nlong=one \\\n    two\nkey\\ with\\ space=x=y\n";
        PropertiesBuilder builder = PropertiesBuilder.create(new ByteArrayInputStream(text.getBytes("utf-8")));
        IProperties properties = builder.getProperties();
        // keySet lists keys in the order they appear in the text, not in hash order.
        assertEquals("[server, event_login, path, long, key with space]", properties.keySet().toString());
        assertEquals("127.0.0.1", builder.get("server"));
        assertEquals("登录", properties.get("event_login"));
        assertEquals("a\\b:c", properties.get("path"));
        assertEquals("one two", properties.get("long"));
        assertEquals("x=y", properties.get("key with space"));
        assertEquals("def", properties.getProperty("none", "def"));

        // The value holds a newline, so it must survive the write and reread as one value, with
        // "line" appended as the sixth key.
        builder.set("line", "a\nb");
        File file = new File(mFolder.getRoot(), "app.properties");
        builder.write(file.getPath(), "APP_SETTING");
        IProperties reread = PropertiesBuilder.create(file.getPath()).getProperties();
        assertEquals(properties, reread);
        assertEquals("[server, event_login, path, long, key with space, line]", reread.keySet().toString());
    }
}
