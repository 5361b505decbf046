package android.assist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShellTest {

	/** A command with more output than a pipe holds ends, and all of its text comes back. */
	@Test(timeout = 30000)
	public void aLongOutputComesBackWhole() {
		Shell.CommandResult result = Shell.execute("seq 20000; seq 20000 >&2", false);
		assertEquals(0, result.result);
		assertEquals(20000, result.successMsg.split("\n").length);
		assertEquals(20000, result.errorMsg.split("\n").length);
	}
}
