/*
 * Plain JUnit base class whose constructors and setUp only delegate to TestCase, adding a shared
 * TAG.
 */
package android.itest;

import junit.framework.TestCase;

public class SuperTestCase extends TestCase {

	public static String TAG = SuperTestCase.class.getSimpleName();

	public SuperTestCase() {
		super();
	}

	public SuperTestCase(String pattern) {
		super(pattern);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
}
