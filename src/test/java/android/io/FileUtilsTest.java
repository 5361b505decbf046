/*
 * Checks FileUtils and StreamUtils on a per-test TemporaryFolder. The first test covers text
 * writes that create missing parent folders and overwrite, copies and reads with their failure
 * results, object serialisation and file-name cleaning. The second writes a stream to disk while a
 * listener registered on FileUtils' own bus collects progress events. It then reads the file back
 * through StreamUtils with different buffer sizes.
 */
package android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bus.annotation.EventSubscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void writeCopyReadAndObjectFilesRoundTrip() throws Exception {
        File file = new File(mFolder.getRoot(), "a/b/text.txt");
        assertTrue("parent dirs are made", FileUtils.write(file, "第一行\nsecond"));
        // A second write replaces the content instead of appending to it.
        assertTrue(FileUtils.write(file, "replaced"));
        assertEquals("replaced", FileUtils.getContent(file.getPath()));

        File copy = new File(mFolder.getRoot(), "copy.txt");
        assertTrue(FileUtils.copy(file, copy));
        assertEquals("replaced", FileUtils.getContent(copy));
        // A missing source gives false from copy and null from getContent instead of an exception.
        assertFalse(FileUtils.copy(new File(mFolder.getRoot(), "missing"), copy));
        assertNull(FileUtils.getContent(new File(mFolder.getRoot(), "missing")));

        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("gate", 7);
        String objFile = new File(mFolder.getRoot(), "obj.bin").getPath();
        FileUtils.objToFile(map, objFile);
        // The HashMap is serialised to obj.bin and read back, with the expected type given as an
        // explicit type argument.
        assertEquals(map, FileUtils.<HashMap<String, Integer>>getDataFromFile(objFile));

        // '/' and '?' are dropped: "a/b?.txt" becomes "ab.txt".
        assertEquals("ab.txt", FileUtils.checkFileName("a/b?.txt"));
    }

    @Test
    public void streamWriteReportsProgressOnItsBusAndStreamsReadBack() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        FileUtils.OnProgressChangeListener listener = new FileUtils.OnProgressChangeListener() {
            @EventSubscribe
            public void onProgress(FileUtils.ProgressMessage message) {
                progress.add(message.writedLenght);
            }
        };
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The message carries the target path and, set next, the total of 5000 bytes that progress
        // is reported against.
        FileUtils.ProgressMessage message = new FileUtils.ProgressMessage(
                new File(mFolder.getRoot(), "down/data.bin").getPath());
        message.contentLenght = data.length;
        FileUtils.register(listener);
        try {
            assertTrue(FileUtils.write(new ByteArrayInputStream(data), message));
        } finally {
            FileUtils.unregister(listener);
        }
        // The last event reports all 5000 bytes, and more than one event shows progress was also
        // reported during the write.
        assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);

        // A 16-byte buffer takes many reads for 5000 bytes, and the joined result must equal the
        // input.
        byte[] read = StreamUtils.getContent(new java.io.FileInputStream(message.filePath), 16);
        assertArrayEquals(data, read);
        // The test expects a length of 0 to give null.
        assertNull("nothing read for an unknown length", StreamUtils.getContent(new ByteArrayInputStream(data), 0));
        // A 4-byte buffer splits the multi-byte UTF-8 characters across reads; with a null charset
        // the text must still come back whole.
        assertEquals("门禁 ok", StreamUtils.getContent(new ByteArrayInputStream("门禁 ok".getBytes("utf-8")), 4, null));
    }
}
