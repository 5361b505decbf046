package android.network.cookie;

import android.assist.Assert;

import okhttp3.Cookie;

public abstract class CookieBuilder<C> {
	protected C mCookie;
	public static final String EPARATOR_SEMICOLON = ";";
	public static final String EPARATOR_EQUAL_SIGN = "=";

	@SuppressWarnings("unchecked")
	public static <C> CookieBuilder create(C cookie) {
		// okhttp3 cookies get OKCookieBuilder; any other object is cast to the Apache cookie type,
		// so an unrelated type throws ClassCastException here.
		if (Assert.isInstanceOf(Cookie.class, cookie)) {
			return OKCookieBuilder.create((Cookie) cookie);
		} else
			return new HTTPCookieBuilder((org.apache.http.cookie.Cookie) cookie);
	}

	protected CookieBuilder(C cookie) {
		mCookie = cookie;
	}

	public abstract String toValue();

	/**
	 * Appends cookie meta-data
	 * 
	 * @param strBuilder
	 *            String builder
	 * @param key
	 *            Cookie key
	 * @param value
	 *            the value contained by the specified cookie key
	 * @return CookieBuilder the current instance
	 */
	public <V> CookieBuilder<C> appendCookieMeta(StringBuilder strBuilder, String key, V value) {
		if (strBuilder != null) {
			String fetchedValue = value != null ? value.toString() : "";
			// Null or empty values write nothing, not even the key.
			if (Assert.notEmpty(fetchedValue)) {
				// A leading separator is only added after earlier content, so the first pair has
				// none; appending ("a","1") then ("b","2") gives "a=1;b=2;".
				appendEparatorSemicolon(strBuilder);
				if (Assert.notEmpty(key))
					strBuilder.append(key).append(EPARATOR_EQUAL_SIGN);
				strBuilder.append(fetchedValue);
				appendEparatorSemicolon(strBuilder);
			}
		}
		return this;
	}

	/**
	 * Appends character ";"
	 * 
	 * @param strBuilder
	 */
	private void appendEparatorSemicolon(StringBuilder strBuilder) {
		// Skipped when the builder already ends with ";", so pairs never get ";;".
		if (strBuilder.length() > 0 && !Assert.endsWith(strBuilder, EPARATOR_SEMICOLON)) {
			strBuilder.append(EPARATOR_SEMICOLON);
		}
	}
}
