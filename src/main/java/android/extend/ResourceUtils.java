/*
 * Wraps Android Resources lookups with null, empty and zero-id guards, and builds Resources
 * objects for external resource paths by reflection. The three-argument getResources caches each
 * Resources in a static map keyed by path, creating it through createResources on first use, while
 * the one-argument form only reads that cache. Name-based lookups turn into numeric ids through
 * getIdentifier and then feed the id-based getters. Fragment creation and entity loading build on
 * these: a string resource supplies a class name for ClazzLoader, and a raw resource stream is
 * passed to EntityUtils.
 */
package android.extend;

import android.assist.Assert;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.framework.entity.EntityUtils;
import android.framework.entity.PullEntity;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.reflect.ClazzLoader;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ResourceUtils {

    /**
     * Shared by both getResources overloads and created lazily by the three-argument one, so the
     * one-argument form returns null until that overload has run.
     */
    private static ArrayMap<String, Resources> sResourcesMap;

    private static final String TAG = "ExtendAssetManager";

    /********************************************************************************************************
     * Resources
     ********************************************************************************************************/
    public static View inflate(Context context, Resources resources, int resource, ViewGroup root, boolean attachToRoot) {
        // Returns null when context or resources is null or when inflation throws, so the caller
        // must check the result.
        View view = null;
        if (context != null && resources != null) {
            LayoutInflater factory = LayoutInflater.from(context);
            // getLayout sits outside the try, so an unknown layout id throws to the caller instead
            // of giving null.
            XmlResourceParser parser = resources.getLayout(resource);
            try {
                view = factory.inflate(parser, root, attachToRoot);
            } catch (Throwable t) {
                Log.e("", t);
            } finally {
                // Closing in finally releases the parser whether inflation succeeds or fails.
                parser.close();
            }
        }
        return view;
    }

    /********************************************************************************************************
     * Resources
     ********************************************************************************************************/
    public static Resources getResources(String resPath) {
        // Reads only what the three-argument overload cached; a null or empty map, or an empty
        // path, gives null.
        return (Assert.notEmpty(sResourcesMap) && Assert.notEmpty(resPath) ? sResourcesMap.get(resPath) : null);
    }

    public static Resources getResources(String resPath, DisplayMetrics displayMetrics, Configuration configuration) {
        Resources res = null;
        if (sResourcesMap == null) {
            sResourcesMap = new ArrayMap<>();
        }
        if (Assert.notEmpty(resPath) && displayMetrics != null && configuration != null) {
            // A cached entry wins, so a later call for the same path with different metrics or
            // configuration gets the earlier Resources unchanged.
            if (Assert.containsKey(sResourcesMap, resPath)) {
                res = sResourcesMap.get(resPath);
            } else {
                res = createResources(resPath, displayMetrics, configuration);
            }
            // A failed creation returns null and is not stored, so the next call for that path
            // tries again.
            if (res != null) {
                sResourcesMap.put(resPath, res);
            }
        }
        return res;
    }

    public static Resources createResources(String resPath, DisplayMetrics displayMetrics, Configuration configuration) {
        Resources res = null;
        if (Assert.notEmpty(resPath) && displayMetrics != null && configuration != null) {
            try {
                Class<AssetManager> amClazz = AssetManager.class;
                // The AssetManager comes from ClazzLoader; addAssetPath is then called by
                // reflection with setAccessible so that resPath is added to it.
                AssetManager assetManager = ClazzLoader.newInstance(amClazz);
                Method methodAddAssetPath = amClazz.getDeclaredMethod("addAssetPath", String.class);
                // getDeclaredMethod throws rather than returning null when the method is absent,
                // so that case ends in the catch below.
                if (methodAddAssetPath != null) {
                    methodAddAssetPath.setAccessible(true);
                    methodAddAssetPath.invoke(assetManager, resPath);
                }
                Constructor<?> resConstructor = Resources.class.getConstructor(amClazz, DisplayMetrics.class, Configuration.class);
                res = (Resources) resConstructor.newInstance(assetManager, displayMetrics, configuration);
            } catch (Throwable t) {
                // Any reflective failure is logged and leaves res null.
                Log.e(TAG, t);
            }
        }
        return res;
    }

    public static int getId(String packageName, Resources resources, String idName) {
        return getIdentifier(packageName, resources, idName, "id");
    }

    /**
     * In this and the other id-based getters, a null Resources or an id of 0 returns a default
     * (null, 0 or 0f) without calling Resources; a nonzero id that does not exist is still passed
     * on to Resources.
     */
    public static String getString(Resources resources, int resId) {
        String s = null;
        if (resources != null && resId != 0) {
            s = resources.getString(resId);
        }
        return s;
    }

    /**
     * formatArgs fill the placeholders of the string resource, as in String.format.
     */
    public static String getString(Resources resources, int resId, Object... formatArgs) {
        String s = null;
        if (resources != null && resId != 0) {
            s = resources.getString(resId, formatArgs);
        }
        return s;
    }

    public static String[] getStringArray(Resources resources, int resId) {
        String[] ss = null;
        if (resources != null && resId != 0) {
            ss = resources.getStringArray(resId);
        }
        return ss;
    }

    public static int getColor(Resources resources, int resId) {
        // 0 is both the default here and the value of fully transparent black, so a 0 result
        // cannot tell a missing lookup from that color.
        int color = 0;
        if (resources != null && resId != 0) {
            color = resources.getColor(resId);
        }
        return color;
    }

    public static ColorStateList getColorStateList(Resources resources, int resId) {
        ColorStateList colorStateList = null;
        if (resources != null && resId != 0) {
            colorStateList = resources.getColorStateList(resId);
        }
        return colorStateList;
    }

    public static float getDimension(Resources resources, int resId) {
        float dimension = 0;
        if (resources != null && resId != 0) {
            // getDimension returns the value already scaled to pixels by the Resources' display
            // metrics.
            dimension = resources.getDimension(resId);
        }
        return dimension;
    }

    public static int getInteger(Resources resources, int resId) {
        int integer = 0;
        if (resources != null && resId != 0) {
            integer = resources.getInteger(resId);
        }
        return integer;
    }

    public static Drawable getDrawable(Resources resources, int resId) {
        Drawable drawable = null;
        if (resources != null && resId != 0) {
            drawable = resources.getDrawable(resId);
        }
        return drawable;
    }

    public static Drawable getDrawable(String packageName, Resources resources, String drawableName) {
        // A name that fails to resolve gives id 0, so the result is null.
        return getDrawable(resources, getDrawableResourceId(packageName, resources, drawableName));
    }

    public static Drawable getDrawable(String packageName, Resources resources, String drawableName, int defRseId) {
        // For example, drawableName "icon" that does not resolve leaves resId 0, so defRseId is
        // used; if that is also 0 the result is null.
        int resId = 0;
        if (!Assert.isEmpty(drawableName)) {
            resId = getDrawableResourceId(packageName, resources, drawableName);
        }
        return getDrawable(resources, (resId != 0 ? resId : defRseId));
    }

    public static int getDrawableResourceId(String packageName, Resources resources, String drawableName) {
        return getIdentifier(packageName, resources, drawableName, "drawable");
    }

    /********************************************************************************************************
     * Resources
     ********************************************************************************************************/
    public static int getStringResourceId(String packageName, Resources resources, String resName) {
        return getIdentifier(packageName, resources, resName, "string");
    }

    public static int getStringArrayResourceId(String packageName, Resources resources, String resName) {
        return getIdentifier(packageName, resources, resName, "array");
    }

    public static int getIdentifier(String packageName, Resources resources, String resName, String type) {
        // Resources.getIdentifier returns 0 when nothing matches; an empty name or package, or
        // null resources, also gives 0, and any throwable is logged at debug level and leaves 0.
        int resId = 0;
        if (Assert.notEmpty(resName) && resources != null && Assert.notEmpty(packageName)) {
            try {
                resId = resources.getIdentifier(resName, type, packageName);
            } catch (Throwable t) {
                Log.d(TAG, t);
            }
        }
        return resId;
    }

    /********************************************************************************************************
     * AssetManager
     ********************************************************************************************************/
    public static InputStream getInputStreamFromRaw(Resources resources, int resId) {
        InputStream inputStream = null;
        if (resources != null && resId != 0) {
            // The caller owns the returned stream and must close it.
            inputStream = resources.openRawResource(resId);
        }
        return inputStream;
    }

    public static InputStream getInputStreamFromAssets(Resources resources, String fileName) {
        InputStream inputStream = null;
        if (resources != null && Assert.notEmpty(fileName)) {
            try {
                // The file is opened from this Resources' own AssetManager; a missing file is
                // logged and gives null.
                inputStream = resources.getAssets().open(fileName);
            } catch (Exception e) {
                Log.d(TAG, e);
            }
        }
        return inputStream;
    }

    /********************************************************************************************************
     * string mapping
     ********************************************************************************************************/
    public static String getMapping(String packageName, Resources resources, int resId) {
        return getString(resources, resId);
    }

    public static String getMapping(String packageName, Resources resources, String resName) {
        // The name resolves as a "string" resource, and its value is returned.
        return getMapping(packageName, resources, getStringResourceId(packageName, resources, resName));
    }

    /********************************************************************************************************
     * android fragment factory
     ********************************************************************************************************/
    public static <F extends Fragment> F newFragmentInstance(String packageName, Resources resources, Class<F> clazz, Object... objs) {
        // The class's simple name is the string resource name; for example, class MyFragment looks
        // up the string "MyFragment", whose value is the class name to create. A null clazz gives
        // a null name, so the id is 0, the string is null and null is returned.
        return newFragmentInstance(resources, getMapping(packageName, resources, (clazz != null ? clazz.getSimpleName() : null)), objs);
    }

    public static <F extends Fragment> F newFragmentInstance(Resources resources, int resId, Object... objs) {
        return newFragmentInstance(resources, getString(resources, resId), objs);
    }

    public static <F extends Fragment> F newFragmentInstance(Resources resources, String className, Object... objs) {
        F f = null;
        if (Assert.notEmpty(className)) {
            // The cast is unchecked, so a loaded class that is not an F fails with
            // ClassCastException where the caller assigns the result, not here.
            f = (F) ClazzLoader.newInstance(className, objs);
        }
        return f;
    }

    /********************************************************************************************************
     * RawEntity
     ********************************************************************************************************/
    public static <V extends PullEntity> V getEntity(Resources resources, Class<V> clazz, int rawId) {
        // The stream is null when rawId is 0 or resources is null, and EntityUtils.create receives
        // it as it is.
        return EntityUtils.create(clazz, getInputStreamFromRaw(resources, rawId));
    }
}
