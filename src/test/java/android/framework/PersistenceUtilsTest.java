/*
 * Checks that values written through Setting and PersistenceUtils come back after the in-memory
 * copy is dropped, which means they are read from the file. reload clears the static sProperties
 * by reflection, so null serves as the instance argument.
 */
package android.framework;

import static org.junit.Assert.assertEquals;

import android.framework.context.SuperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PersistenceUtilsTest {

	/** 丢弃内存中的值, 下次读取时从文件重新载入 */
	private static void reload() throws Exception {
		Field field = PersistenceUtils.class.getDeclaredField("sProperties");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	public void settingsAndPersistedValuesSurviveANewInstance() throws Exception {
		reload();
		// Both a direct put and an edit followed by commit are expected to be readable through a
		// fresh Setting.
		Setting.create().put("shark_lock", 0);
		Setting.create().edit().put("uuid", "u-1").commit();
		assertEquals(0, Setting.create().get("shark_lock", 1));
		assertEquals("u-1", Setting.create().get("uuid", ""));

		PersistenceUtils.set("account", "alice");
		PersistenceUtils.set("password", "[secret]");
		PersistenceUtils.write();
		reload();
		assertEquals("alice", PersistenceUtils.get("account"));

		PersistenceUtils.remove("password");
		PersistenceUtils.write();
		reload();
		// After write and reload, a removed key reads as an empty string while the other keys
		// stay.
		assertEquals("", PersistenceUtils.get("password"));
		assertEquals("alice", PersistenceUtils.get("account"));
	}
}
