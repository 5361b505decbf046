/*
 * Resolves resources by name at run time against the package from getPackageName, falling back to
 * caller-supplied ids or values when a lookup fails. Every lookup reaches the context through the
 * nested Small class and goes through getResourceId, which returns 0 for unknown names. The anim,
 * string and drawable helpers add the resource type and a default on top of it.
 */
package com.evtetec.smarthome.plugin;

import android.assist.Assert;
import android.content.Context;
import android.extend.ResourceUtils;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnimRes;
import android.support.annotation.AnyRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public final class Host {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 包名管理

    public static String mPackageName;

    /**
     * Sole source of the context for all lookups below; it returns E.sAppContext unchanged.
     */
    private static class Small {
        protected static Context getContext() {
            return E.sAppContext;
        }
    }

    public static String getPackageName() {
        // Cached after the first non-empty value; the context's package name is tried first, then
        // the fixed name, so the result is never empty once this runs.
        if(Assert.isEmpty(mPackageName)) {
            Context context = Small.getContext();
            if(context != null) {
                mPackageName = context.getApplicationInfo().packageName;
            }
            if(Assert.isEmpty(mPackageName)) {
                mPackageName = "com.evtetec.smarthome";
            }
        }
        return mPackageName;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 资源管理

    public static int getResourceId(String name, String defType) {
        return getResourceId(name, defType, 0);
    }

    public static int getResourceId(String name, String defType, @AnyRes int defId) {
        int id = 0;
        Context context = Small.getContext();
        if(context != null) {
            id = ResourceUtils.getIdentifier(getPackageName(), context.getResources(), name, defType);
        }
        // An id of 0 means the name was not found or there was no context; for example,
        // getResourceId("x", "anim", 5) with no context returns 5.
        return id != 0 ? id : defId;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 动画管理

    public static int getAnimId(String name) {
        return getAnimId(name, 0);
    }

    public static int getAnimId(String name, @AnimRes int defId) {
        return getResourceId(name, "anim", defId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 文本管理

    public static int getStringId(String name) {
        return getStringId(name, 0);
    }

    public static int getStringId(String name, @StringRes int defId) {
        return getResourceId(name, "string", defId);
    }

    public static String getString(String name) {
        return getString(name, "");
    }

    public static String getString(String name, String defValue) {
        String result = "";
        Context context = Small.getContext();
        if(context != null) {
            // Looks up with no default, so an unknown name leaves result empty and defValue is
            // returned.
            int id = getStringId(name);
            if(id != 0) {
                result = context.getString(id);
            }
        }
        // A string resource whose text is empty also yields defValue.
        if(Assert.isEmpty(result)) {
            result = defValue;
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Drawable 文件管理

    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public static int getDrawableId(String name, @DrawableRes int defId) {
        int result = getDrawableId(name);
        return result != 0 ? result : defId;
    }

    public static Drawable getDrawable(String fileName) {
        Drawable result = null;
        Context context = Small.getContext();
        if(context != null) {
            int id = getDrawableId(fileName);
            if(id != 0) {
                result = context.getResources().getDrawable(id);
            }
        }
        // Null when there is no context or the name is unknown.
        return result;
    }

    public static Drawable getDrawable(String fileName, @DrawableRes int defId) {
        Drawable result = getDrawable(fileName);
        // Substitutes the defId drawable whenever BitmapUtils.isRecycled reports the looked-up
        // drawable as recycled.
        if(BitmapUtils.isRecycled(result)) {
            result = E.getDrawable(defId);
        }
        return result;
    }

}
