/*
 * Looks up string and drawable resources by name through ResourceUtils against the application's
 * resources. Unknown names and a null package must give 0 or null, and getDrawable must fall back
 * to the default id it is given.
 */
package android.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.evtetec.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceUtilsTest {

	@Test
	public void looksResourcesUpByName() {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		assertEquals(R.string.app_name, ResourceUtils.getStringResourceId(pkg, res, "app_name"));
		assertEquals(context.getString(R.string.app_name), ResourceUtils.getMapping(pkg, res, "app_name"));
		assertEquals(0, ResourceUtils.getIdentifier(pkg, res, "no_such_name", "string"));
		assertNull(ResourceUtils.getMapping(pkg, res, "no_such_name"));
		// A null package name yields 0 even for a name that exists.
		assertEquals(0, ResourceUtils.getIdentifier(null, res, "app_name", "string"));

		int lock = ResourceUtils.getDrawableResourceId(pkg, res, "ic_lock");
		assertEquals(R.drawable.ic_lock, lock);
		// Only the drawable classes are compared, because separate getDrawable calls need not
		// return the same instance.
		assertSame("an unknown name falls back to the default drawable",
				res.getDrawable(lock).getClass(), ResourceUtils.getDrawable(pkg, res, "no_such_drawable", lock).getClass());
		// With a default id of 0 there is nothing to fall back on, so the result is null.
		assertNull(ResourceUtils.getDrawable(pkg, res, "no_such_drawable", 0));
	}
}
