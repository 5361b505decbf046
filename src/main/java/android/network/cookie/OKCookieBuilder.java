/*
 * Renders an OkHttp cookie as an attribute string or as name=value, in the same way as the Apache
 * variant. CookieBuilder.create returns this builder for okhttp3.Cookie instances.
 */
package android.network.cookie;

import okhttp3.Cookie;

public class OKCookieBuilder extends CookieBuilder<Cookie> {
	private static final String TAG = "OKCookieBuilder";

	protected OKCookieBuilder(Cookie cookie) {
		super(cookie);
	}

	public static OKCookieBuilder create(Cookie cookie) {
		return new OKCookieBuilder(cookie);
	}
	
	/**
	 * Gets cookie using certain format.
	 * <p>
	 * Example: CookieName=CookieValue;Domain=...;Expires=...;Path=...;
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		if (null != mCookie) {
			// CookieName=CookieValue
			appendCookieMeta(result, mCookie.name(), mCookie.value());

			appendCookieMeta(result, "Domain", mCookie.domain());
			// An empty value is always skipped, so no Comment entry is ever written.
			appendCookieMeta(result, "Comment", "");
			// expiresAt() is a long of epoch milliseconds, written as plain digits such as
			// "Expires=1000;". It appears for every cookie, since a long never turns into an empty
			// string.
			appendCookieMeta(result, "Expires", mCookie.expiresAt());
			appendCookieMeta(result, "Path", mCookie.path());
			appendCookieMeta(result, "", mCookie.secure() ? "SECURE" : "");
		}

		return result.toString();
	}

	/**
	 * Gets cookie value
	 * <p>
	 * Example: CookieName=CookieValue
	 */
	@Override
	public String toValue() {
		StringBuilder result = new StringBuilder();

		if (null != mCookie) {
			// CookieName=CookieValue
			appendCookieMeta(result, mCookie.name(), mCookie.value());
		}

		return result.toString();
	}
}
