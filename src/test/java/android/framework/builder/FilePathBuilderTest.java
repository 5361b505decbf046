/*
 * Checks that paths built by FilePathBuilder and by the IRuntime builders all lie under the app's
 * files directory once storage flag 2 is set.
 */
package android.framework.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.framework.IRuntime;
import android.framework.context.SuperApplication;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class FilePathBuilderTest {

	@Test
	public void pathsStartAtTheStorageRoot() {
		Application app = RuntimeEnvironment.getApplication();
		// internal storage (under Robolectric external storage is not mounted)
		FilePathBuilder.setStorageFlag((byte) 2);
		String root = app.getFilesDir().getAbsolutePath();

		// Segments are joined with slashes under the root, while join adds the suffix straight
		// onto the last segment, giving root/temp/12.tmp.
		assertEquals(root + "/temp/12.tmp", FilePathBuilder.create().append("temp").append(12L).join(".tmp").toFilePath());
		// The assets builder starts at /android_asset rather than at the storage root.
		assertEquals("/android_asset/bundle.json", FilePathBuilder.createAssetsBuilder().append("bundle.json").toFile().getPath());

		HashSet<String> roots = new HashSet<>();
		for (FilePathBuilder b : new FilePathBuilder[] { IRuntime.createCacheFilePathBuilder(),
				IRuntime.createImageFilePathBuilder(), IRuntime.createTempFilePathBuilder(),
				IRuntime.createDownloadFilePathBuilder(), IRuntime.createBinFilePathBuilder() }) {
			String path = b.append("x").toFilePath();
			assertTrue(path, path.startsWith(root + "/") && path.endsWith("/x"));
			roots.add(path);
		}
		// Five distinct paths mean that no two of the five builders share a directory.
		assertEquals("each kind of file has its own directory", 5, roots.size());
	}
}
