/*
 * Holds app-wide statics and forwards resource lookups to ResourceUtils. Each accessor gets its
 * Resources and package name from sAppContext at call time, so what it returns depends on the
 * context being set first. What ResourceUtils returns for a null context is decided there. Lookups
 * by name also pass the package name so the name can be resolved within the app's package.
 */
package android.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.extend.ResourceUtils;
import android.framework.entity.PullEntity;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

/**
 * 应用环境: 应用上下文, 应用标识, 以及按ID或名称读取资源
 * <p>sAppContext 由 IRuntime.onInit 设置, 之前读取资源的方法返回 null / 0</p>
 */
public class E {

	/** 应用上下文 */
	public static Context sAppContext;
	/** 应用ID(应用配置 app_id) */
	public static String sAppId;
	/** 渠道ID(应用配置 channel_id) */
	public static String sChannelId;
	/** CAS 密钥(应用配置 cas_secret) */
	public static String sCASSecret;
	/** 主界面 */
	public static Activity sMainActivity;

	/**
	 * Protected: subclasses can extend it, and code outside the package cannot make plain
	 * instances.
	 */
	protected E() {
	}

	public static Resources getResources() {
		// Read on every call, so a context set later is used without any caching.
		return sAppContext != null ? sAppContext.getResources() : null;
	}

	private static String getPackageName() {
		return sAppContext != null ? sAppContext.getPackageName() : null;
	}

	public static String getString(int id) {
		return ResourceUtils.getString(getResources(), id);
	}

	public static String getString(int id, Object... args) {
		return ResourceUtils.getString(getResources(), id, args);
	}

	/**
	 * 按名称读取字符串, 不存在时为 null
	 */
	public static String getString(String resName) {
		return ResourceUtils.getMapping(getPackageName(), getResources(), resName);
	}

	public static int getColor(int id) {
		return ResourceUtils.getColor(getResources(), id);
	}

	public static ColorStateList getColorStateList(int id) {
		return ResourceUtils.getColorStateList(getResources(), id);
	}

	public static float getDimension(int id) {
		return ResourceUtils.getDimension(getResources(), id);
	}

	public static float getDensity() {
		Resources resources = getResources();
		// The context's scale factor, such as 2.0 when a dp is two pixels; 0 when no context is
		// set, so callers scaling by it get 0.
		return resources != null ? resources.getDisplayMetrics().density : 0f;
	}

	public static Drawable getDrawable(int id) {
		return ResourceUtils.getDrawable(getResources(), id);
	}

	/**
	 * 按名称读取图片, 不存在时为 null
	 */
	public static Drawable getDrawable(String resName) {
		return ResourceUtils.getDrawable(getPackageName(), getResources(), resName);
	}

	public static int getDrawableResourceId(String resName) {
		return ResourceUtils.getDrawableResourceId(getPackageName(), getResources(), resName);
	}

	public static int getIdentifier(String resName, String defType) {
		return ResourceUtils.getIdentifier(getPackageName(), getResources(), resName, defType);
	}

	/**
	 * 由 raw 资源(JSON)创建实体
	 */
	public static <V extends PullEntity> V getEntity(Class<V> clazz, int rawId) {
		return ResourceUtils.getEntity(getResources(), clazz, rawId);
	}

	/**
	 * assets 中的文件, 不存在时为 null; 调用者负责关闭
	 */
	public static InputStream getInputStreamFromAssets(String fileName) {
		return ResourceUtils.getInputStreamFromAssets(getResources(), fileName);
	}

	/**
	 * raw 资源; 调用者负责关闭
	 */
	public static InputStream getInputStreamFromRaw(int rawId) {
		return ResourceUtils.getInputStreamFromRaw(getResources(), rawId);
	}

	/**
	 * 以应用上下文填充布局, 不加入父容器
	 */
	public static View inflate(int layoutId) {
		// No parent is passed, so the caller must attach the returned view.
		return ResourceUtils.inflate(sAppContext, getResources(), layoutId, null, false);
	}
}
