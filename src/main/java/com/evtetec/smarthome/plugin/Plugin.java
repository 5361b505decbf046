/*
 * Reads plugin metadata from the bundle.json manifest and sets Fragment transaction animations by
 * resource name. getBundleFile prefers a manifest in the app's files directory and otherwise
 * points at the assets copy. getVersion parses that file's $version entry into a P-prefixed
 * version string. The animation helpers resolve names through Host.getAnimId.
 */
package com.evtetec.smarthome.plugin;

import android.assist.Assert;
import android.framework.E;
import android.framework.builder.FilePathBuilder;
import android.io.FileUtils;
import android.json.JSONUtils;
import android.log.Log;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import java.io.File;

import org.json.JSONObject;

/**
 * 应用插件
 */
public final class Plugin {

    private static final String TAG = "Plugin";

    /**
     * 插件版本 JSON PATH
     */
    public static final String JPATH_VERSION_KEY = "$version";

    /**
     * 原始宿主插件包的包名
     */
    public static final String JPATH_HOST_PACKAGE = "$main";

    /**
     * 插件包信息
     */
    public static final String JPATH_BUNDLES_KEY = "$bundles";

    /**
     * 插件清单文件名
     */
    public static final String BUNDLE_MANIFEST_NAME = "bundle.json";

    public static String getVersion() {
        // Returned unchanged when the manifest is empty, cannot be parsed, lacks $version, or
        // holds no digit.
        String version = "P1.0.0";

        String content = FileUtils.getContent(getBundleFile());
        if(Assert.notEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                String value = JSONUtils.optString(json, JPATH_VERSION_KEY);
                if(Assert.notEmpty(value)) {
                    value = value.trim();
                    if(Assert.notEmpty(value)) {
                        // 取第一个数字起的部分作为版本号
                        int temp = -1;
                        int l = value.length();
                        // Everything from the first digit on is kept; for example, "v2.3.1"
                        // becomes "P2.3.1" and "beta" keeps the default.
                        for(int i=0; i<l; i++) {
                            char c = value.charAt(i);
                            if('0' <= c && c <= '9') {
                                temp = i;
                                break;
                            }
                        }
                        if(temp != -1) {
                            version = "P" + value.substring(temp);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is only logged, and the default version is returned.
                Log.d(TAG, e);
            }
        }
        return version;
    }

    /**
     * 获取本地插件 Bundle 清单文件
     * @return 如果存在本地插件 Bundle 文件, 则返回本文件, 否则返回主项目包内 Bundle 文件
     */
    public static File getBundleFile() {
        File file = null;
        if(E.sAppContext != null) {
            file = new File(E.sAppContext.getFilesDir(), BUNDLE_MANIFEST_NAME);
        }
        // Falls back to the assets manifest unless FileUtils.exists confirms the files-directory
        // copy.
        if(!FileUtils.exists(file)) {
            file = FilePathBuilder.createAssetsBuilder().append(BUNDLE_MANIFEST_NAME).toFile();
        }
        return file;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment 切换动画
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static FragmentTransaction setFragmentTransactionAnimations(
            @NonNull final FragmentTransaction ft) {
        // Default slide animation names for enter, exit, pop enter and pop exit.
        return setFragmentTransactionAnimations(ft, "slide_left_in", "slide_left_out", "slide_right_in", "slide_right_out");
    }

    public static FragmentTransaction setFragmentTransactionAnimations(
            @NonNull final FragmentTransaction ft, String enter, String exit, String popEnter, String popExit) {
        // Each name is resolved with a default of 0, so a missing animation resource passes 0,
        // which setCustomAnimations treats as no animation for that transition.
        return ft.setCustomAnimations(Host.getAnimId(enter), Host.getAnimId(exit), Host.getAnimId(popEnter), Host.getAnimId(popExit));
    }

}
