/*
 * Builds request URLs by collecting a trimmed root plus slash-joined path segments in mPath and an
 * ordered list of key/value pairs, then toURL encodes each pair and appends the static general
 * parameters. Builder parameters keep their insertion order and any duplicates; a general
 * parameter is skipped when a builder parameter already uses its key. The general parameters live
 * in one static map, synchronized on itself, so they apply to every builder in the process.
 */
package android.network.http;

import android.assist.Assert;
import android.framework.AppConfigure;
import android.framework.IRuntime;
import android.log.Log;
import android.support.v4.util.ArrayMap;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 服务器请求地址构造器
 * 
 * 形如：&lt;root&gt;/&lt;sp&gt;[/&lt;seg&gt;...]?method=&lt;action&gt;&amp;k=v...&amp;length=&lt;len&gt;&amp;uid=...
 * <ul>
 * <li>path: 第一段路径(如common.sp)，appendPath: 其后的路径</li>
 * <li>action: 请求动作，放在查询参数method里，HTTPUtils.getAction/getTag由此读回</li>
 * <li>append: 查询参数，值为null时不添加，值经UTF-8编码</li>
 * <li>通用参数(setGeneralMeta，如uid)添加到每个构造的地址后面</li>
 * </ul>
 */
public final class URLBuilder {

	private static final String TAG = "URLBuilder";

	/**
	 * 请求动作的参数名
	 */
	public static final String KEY_ACTION = "method";
	/**
	 * 提交内容长度的参数名
	 */
	public static final String KEY_CONTENT_LENGTH = "length";

	private static final String CHARSET = "utf-8";

	/**
	 * 通用参数，添加到每个地址
	 */
	private static final ArrayMap<String, String> sGeneralMetas = new ArrayMap<String, String>();

	private final StringBuilder mPath;
	/**
	 * Each entry is {key, value}, with the value already turned into text by toString but not yet
	 * URL-encoded.
	 */
	private final ArrayList<String[]> mParams = new ArrayList<String[]>();

	private URLBuilder(String root) {
		// A null root leaves the path empty, so the address begins with its first segment, for
		// example /common.sp.
		mPath = new StringBuilder(root != null ? root.trim() : "");
		// 去掉末尾的"/"，路径由appendPath统一添加
		while (mPath.length() > 0 && mPath.charAt(mPath.length() - 1) == '/') {
			mPath.setLength(mPath.length() - 1);
		}
	}

	/**
	 * 以应用配置的服务器地址(AppConfigure.baseUrl)为根
	 */
	public static URLBuilder create() {
		AppConfigure config = IRuntime.obtainAppConfig();
		// Without an app config the root is null and the address comes out relative.
		return create(config != null ? config.baseUrl : null);
	}

	/**
	 * 以指定地址为根，如 http://host:port
	 */
	public static URLBuilder create(String root) {
		return new URLBuilder(root);
	}

	/**
	 * 第一段路径，如common.sp
	 */
	public URLBuilder path(String sp) {
		return appendPath(sp);
	}

	/**
	 * 添加一段路径
	 */
	public URLBuilder appendPath(String seg) {
		if (Assert.notEmpty(seg)) {
			int start = 0;
			int end = seg.length();
			// Leading and trailing slashes are stripped so exactly one separates segments: "/a/b/"
			// is appended as "/a/b", inner slashes stay, and a segment made only of slashes adds
			// nothing.
			while (start < end && seg.charAt(start) == '/') {
				start++;
			}
			while (end > start && seg.charAt(end - 1) == '/') {
				end--;
			}
			if (start < end) {
				mPath.append('/').append(seg, start, end);
			}
		}
		return this;
	}

	/**
	 * 请求动作，参数method
	 */
	public URLBuilder action(String name) {
		return append(KEY_ACTION, name);
	}

	/**
	 * 添加查询参数，值为null时不添加
	 */
	public <V> URLBuilder append(String key, V value) {
		// Null values are skipped instead of being written as "null"; the same key may be added
		// more than once.
		if (Assert.notEmpty(key) && value != null) {
			mParams.add(new String[] { key, value.toString() });
		}
		return this;
	}

	/**
	 * 提交内容的长度，服务器用来校验提交的内容
	 */
	public URLBuilder appendContentLength(int len) {
		// The int is boxed and stored as its decimal text.
		return append(KEY_CONTENT_LENGTH, len);
	}

	/**
	 * 构造地址，最后添加通用参数(地址中已有同名参数的除外)
	 */
	public String toURL() {
		StringBuilder url = new StringBuilder(mPath);
		boolean first = true;
		// Keys already written, so a general parameter never overrides one set on this builder.
		ArrayList<String> keys = new ArrayList<String>();
		for (String[] param : mParams) {
			first = appendParam(url, first, param[0], param[1]);
			keys.add(param[0]);
		}
		// Holding the lock keeps the index-based loop consistent with concurrent setGeneralMeta
		// calls.
		synchronized (sGeneralMetas) {
			for (int i = 0; i < sGeneralMetas.size(); i++) {
				String key = sGeneralMetas.keyAt(i);
				if (!keys.contains(key)) {
					first = appendParam(url, first, key, sGeneralMetas.valueAt(i));
				}
			}
		}
		return url.toString();
	}

	private static boolean appendParam(StringBuilder url, boolean first, String key, String value) {
		// The first parameter opens the query with ? and later ones use &; returning false turns
		// the caller's flag off after the first write, so path /x with a=1 and general uid=7 gives
		// /x?a=1&uid=7.
		url.append(first ? '?' : '&').append(encode(key)).append('=').append(encode(value));
		return false;
	}

	private static String encode(String text) {
		String result = text;
		try {
			result = URLEncoder.encode(text, CHARSET);
		} catch (Exception e) {
			// On an encoding failure the text is used as it was, unencoded.
			Log.w(TAG, e);
		}
		return result;
	}

	/**
	 * 设置通用参数(如uid)，值为null时删除
	 */
	public static void setGeneralMeta(String key, String value) {
		if (Assert.notEmpty(key)) {
			synchronized (sGeneralMetas) {
				// A null value removes the key, so for a non-empty key this matches
				// removeGeneralMeta.
				if (value != null) {
					sGeneralMetas.put(key, value);
				} else {
					sGeneralMetas.remove(key);
				}
			}
		}
	}

	/**
	 * 删除通用参数
	 */
	public static void removeGeneralMeta(String key) {
		synchronized (sGeneralMetas) {
			sGeneralMetas.remove(key);
		}
	}

}
