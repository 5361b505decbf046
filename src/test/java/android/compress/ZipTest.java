/*
 * Writes 500 repetitive UTF-8 lines to a temporary file and gzips them with Zip.gzip. The output
 * must be smaller and must decompress through the JDK GZIPInputStream to the same text. Gzipping a
 * file that does not exist must return false and leave no output file behind.
 */
package android.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.io.FileUtils;
import android.io.StreamUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void gzipWritesWhatGunzipReadsBackAndAMissingSourceGivesFalse() throws Exception {
        File src = new File(mFolder.getRoot(), "src.txt");
        StringBuilder text = new StringBuilder();
        // Each line repeats the same words, so the compressed size check at the next step has
        // plenty of redundancy to rely on.
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i).append(" 门禁\n");
        }
        assertTrue(FileUtils.write(src, text.toString()));
        File gz = new File(mFolder.getRoot(), "src.gz");

        assertTrue(Zip.gzip(src.getPath(), gz.getPath()));
        assertTrue("compressed", gz.length() < src.length());
        GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz));
        assertEquals(text.toString(), new String(StreamUtils.getContent(in, 1024), "utf-8"));

        File none = new File(mFolder.getRoot(), "none.gz");
        // This call goes through the File overload, while the call above used the String path
        // overload.
        assertFalse(Zip.gzip(new File(mFolder.getRoot(), "missing.txt"), none));
        assertFalse(none.exists());
    }
}
