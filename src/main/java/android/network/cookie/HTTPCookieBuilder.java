/*
 * Renders an Apache HttpClient cookie either as a full attribute string for the WebView store
 * (toString) or as a bare name=value pair (toValue). Both rely on appendCookieMeta, which skips
 * null or empty values and ends each written entry with ";".
 */
package android.network.cookie;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.DateUtils;

public class HTTPCookieBuilder extends CookieBuilder<Cookie> {
	private static final String TAG = "CookieBuilder";

	public HTTPCookieBuilder(Cookie cookie) {
		super(cookie);
	}

	/**
	 * Gets cookie using certain format.
	 * <p>
	 * Example: CookieName=CookieValue;Domain=...;Path=...;
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		if (null != mCookie) {
			// CookieName=CookieValue
			appendCookieMeta(result, mCookie.getName(), mCookie.getValue());

			appendCookieMeta(result, "Comment", mCookie.getComment());
			appendCookieMeta(result, "Domain", mCookie.getDomain());

			Date expiryDate = mCookie.getExpiryDate();
			if (null != expiryDate) {
				// Written as an HTTP date in GMT, for example "Expires=Thu, 01 Jan 1970 00:00:01 GMT".
				appendCookieMeta(result, "Expires", DateUtils.formatDate(expiryDate));
			}

			appendCookieMeta(result, "Path", mCookie.getPath());
			// An empty key writes only the value, giving a bare "SECURE;" flag; for non-secure
			// cookies the empty string is dropped.
			appendCookieMeta(result, "", mCookie.isSecure() ? "SECURE" : "");
			// getVersion returns an int, so this entry is never skipped. For example, name sid,
			// value 42, path "/" and version 0 give "sid=42;Path=/;Version=0;".
			appendCookieMeta(result, "Version", mCookie.getVersion());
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
			appendCookieMeta(result, mCookie.getName(), mCookie.getValue());
		}

		return result.toString();
	}

}
