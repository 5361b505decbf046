/*
 * Static helpers for the app's own version and for updating it. Version code and name come from
 * the package manager. An update package is downloaded on a pool thread into a temp file named
 * from verCode, then installed from the same path.
 */
package android.framework.module;

import android.assist.ThreadPoolManager;
import android.assist.Utility;
import android.content.pm.PackageInfo;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.entity.VersionEntity;
import android.log.Log;
import android.network.http.HTTPUtils;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 版本: 当前应用的版本号, 新版本安装包的下载与安装
 */
public final class VersionUtils {

    private static final String TAG = "VersionUtils";

    /** 下载完成监听 */
    public interface OnAPKDownloadListener {
        void onFinished(VersionEntity meta);
    }

    private VersionUtils() {
    }

    /** 当前应用的 versionCode, 取不到时为 0 */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // Without app context or package info the code is 0, so any positive remote verCode counts
        // as newer.
        return info != null ? info.versionCode : 0;
    }

    /** 当前应用的 versionName, 取不到时为 "" */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo() {
        try {
            // E.sAppContext must be set first. Until then, and on any lookup failure (which is
            // logged), the result is null.
            if (E.sAppContext != null) {
                return E.sAppContext.getPackageManager().getPackageInfo(E.sAppContext.getPackageName(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return null;
    }

    /** 是否需要更新 */
    public static boolean needToUpdate(VersionEntity meta) {
        return meta != null && meta.needToUpdate();
    }

    /** 安装包保存路径: 临时目录下的 "版本号.apk" */
    private static String getApkFilePath(VersionEntity meta) {
        // Download and install both derive the path from verCode, so they must see the same value.
        return IRuntime.createTempFilePathBuilder().append(meta.verCode).join(".apk").toFilePath();
    }

    /** 后台下载安装包, 成功后在主线程回调 */
    public static void downloadApk(final VersionEntity meta, final OnAPKDownloadListener listener) {
        if (meta == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread because the download blocks.
                boolean done = HTTPUtils.download(
                        HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, meta.url), getApkFilePath(meta));
                Log.d(TAG, "download apk %s: %s", meta.url, done);
                // The listener hears only about success, on the main thread; a failed download is
                // only logged.
                if (done && listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(meta);
                        }
                    });
                }
            }
        });
    }

    /** 安装已下载的安装包 */
    public static void installApk(VersionEntity meta) {
        if (meta != null) {
            String apkFilePath = getApkFilePath(meta);
            // Nothing is installed unless the file from downloadApk exists; a missing file is
            // logged.
            if (new File(apkFilePath).exists()) {
                Utility.installApk(E.sAppContext, apkFilePath);
            } else {
                Log.i(TAG, "NN: apk not found: %s", apkFilePath);
            }
        }
    }
}
