/*
 * Static device and app helpers for Android. They cover native library loading, keyguard and wake
 * lock state, installing APKs, reading package and APK signatures, and building a persistent
 * device UUID. Several methods fall back to E.sAppContext when no context is passed, and return a
 * neutral value such as false, null or -1 when it is absent. Hardware facts come from /proc and
 * /sys or from Shell, and the CPU serial number, core count and total memory are cached in static
 * fields after the first successful read. Most failures are logged and turned into a default
 * return value rather than thrown.
 */
package android.assist;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.framework.C;
import android.framework.E;
import android.framework.PersistenceUtils;
import android.framework.Setting;
import android.log.Log;
import android.math.MD5;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.reflect.ClazzLoader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public final class Utility {

    private static final String TAG = "Utils";

    /**
     * Fallback directory tried by loadLibrary when the normal library lookup fails.
     */
    private static final String LIB_PATH_SYSTEM = "/system/lib/";

    // cpu serial number
    private static String sCPUSerialNum;

    // cpu core number
    private static int sCPUCoreNum;

    // the total size of memory
    private static long sTotalMemoryNum;

    public static final String DEFAULT_SERIAL_NUM = "0000000000000000";

    /**
     * A single backslash. escapeSqlWilecard doubles it in the regex replacement string so that one
     * literal backslash comes out.
     */
    public static final String SQL_ESCAPE = "\\";

    /**
     * keywords that need escape in the sql statement.
     */
    public static final String[] SQL_WILDCARD = {"_", "%"};

    /**
     * Loads a native library, retrying from the system lib path because of {@link UnsatisfiedLinkError}.
     */
    public static boolean loadLibrary(final String libName) {
        // For libName "foo", the fallback loads /system/lib/libfoo.so. Only UnsatisfiedLinkError
        // triggers the fallback; other errors from the first load propagate. The method returns
        // false only when both loads fail.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError unsatisfiedE) {
            StringBuilder temp = new StringBuilder(LIB_PATH_SYSTEM);
            temp.append("lib").append(libName).append(".so");
            try {
                System.load(temp.toString());
            } catch (final Throwable ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * 是否允许锁屏与按键输入
     */
    public static boolean isScreenLocked(final Context context) {
        boolean result = false;
        // A null context returns false instead of throwing.
        if (context != null) {
            KeyguardManager km = (KeyguardManager) context.
                    getSystemService(Context.KEYGUARD_SERVICE);
            result = km.inKeyguardRestrictedInputMode();
        }
        return result;
    }

    /**
     *
     * 是否允许锁屏与按键输入
     */
    public static boolean isScreenLocked() {
        boolean result = false;
        // Same check as the Context overload, but uses the application context held in
        // E.sAppContext.
        if (E.sAppContext != null) {
            KeyguardManager km = (KeyguardManager) E.sAppContext
                    .getSystemService(Context.KEYGUARD_SERVICE);
            result = km.inKeyguardRestrictedInputMode();
        }
        return result;
    }

    /**
     *
     * 保持CPU唤醒，并获取Wake Lock
     */
    public static PowerManager.WakeLock acquireWakeLock() {
        PowerManager.WakeLock wakeLock = null;
        // A partial lock keeps the CPU running with the screen allowed off. The caller owns the
        // returned lock and must hand it to releaseWakeLock. Without an application context the
        // method returns null.
        if (E.sAppContext != null) {
            PowerManager powerManager = (PowerManager) E.sAppContext
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "PostLocationService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
        return wakeLock;
    }

    /**
     *
     * 释放Wake Lock
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     *
     * 启动apk更新包
     */
    public static void installApk(final Context context,
                                  final String apkFile) {
        if (context != null && Assert.notEmpty(apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag is needed because the given context may not be an Activity. The
            // package-archive MIME type routes the file to the system installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(apkFile)),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * checkAppInstall
     *
     */
    public static boolean checkAppInstall(
            final String packageName) {
        boolean result = false;
        // GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept. An unknown
        // package throws, is logged at debug level, and leaves the result false.
        if (Assert.notEmpty(packageName) && E.sAppContext != null) {
            try {
                android.content.pm.ApplicationInfo appinfo = E
                        .sAppContext
                        .getPackageManager()
                        .getApplicationInfo(
                                packageName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                if (appinfo != null
                        && packageName.equals(appinfo.packageName)) {
                    result = true;
                }
            } catch (Exception e) {
                Log.d(TAG, e);
            }
        }
        return result;
    }

    /**
     *
     * 获得某包名的应用程序签名
     */
    public static byte[] getAppSignToByteArray(final Context context,
                                               final String packageName) {
        Signature signature = getAppSignature(context, packageName);
        return signature != null ? signature.toByteArray() : null;
    }

    public static String getAppSignToCharsString(final Context context,
                                                 final String packageName) {
        // Returns an empty string, not null, when no signature is found, unlike
        // getAppSignToByteArray.
        Signature signature = getAppSignature(context, packageName);
        return signature != null ? signature.toCharsString() : "";
    }

    public static Signature getAppSignature(final Context context, final String packageName) {
        Signature result = null;
        if (context != null && Assert.notEmpty(packageName)) {
            // Scans every installed package with signatures loaded. It takes the first signature
            // of the first package whose name matches, and returns null if none matches.
            List<PackageInfo> packageInfos = context.getPackageManager().
                    getInstalledPackages(PackageManager.GET_SIGNATURES);
            if (Assert.notEmpty(packageInfos)) {
                for (PackageInfo tempInfo : packageInfos) {
                    if (tempInfo != null && Assert.notEmpty(tempInfo.signatures) &&
                            packageName.equals(tempInfo.packageName)) {
                        result = tempInfo.signatures[0];
                        break;
                    }
                }

            }
        }
        return result;
    }

    /**
     *
     * parse signature
     */
    public static X509Certificate parseSignature(final byte[] signature) {
        X509Certificate x509Cert = null;
        // Expects the raw certificate bytes, such as those from getAppSignToByteArray. Returns
        // null for empty input or on a parse failure, which is logged.
        if (Assert.notEmpty(signature)) {
            try {
                CertificateFactory certFactory = CertificateFactory
                        .getInstance("X.509");
                x509Cert = (X509Certificate) certFactory
                        .generateCertificate(new ByteArrayInputStream(signature));
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
        return x509Cert;
    }

    /**
     *
     * 获得Apk文件的签名信息
     */
    public static String getAPKSignatures(final String apkFilePath) {
        String signaturesMd5Hex = null;
        if (Assert.notEmpty(apkFilePath)) {
            // PackageParser is reached by reflection through ClazzLoader, starting with a
            // constructor that takes the APK path. parsePackage must succeed before
            // collectCertificates, which fills mSignatures on the parsed package.
            Object pkgParser = ClazzLoader
                    .newInstance("android.content.pm.PackageParser", apkFilePath);
            if (pkgParser != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                Object pkgParserPkg = ClazzLoader.invoke(pkgParser, "parsePackage",
                        new File(apkFilePath), apkFilePath, metrics, 64);
                if (pkgParserPkg != null) {
                    ClazzLoader.invoke(pkgParser, "collectCertificates",
                            pkgParserPkg, 64);
                    Signature[] info = (Signature[]) ClazzLoader
                            .getFieldValue(pkgParserPkg, "mSignatures");
                    if (Assert.notEmpty(info) && info.length >= 1
                            && info[0] != null) {
                        Log.d(TAG, "size:" + info.length);
                        Log.d(TAG, info[0].toCharsString());
                        // Returns the character-string form of the first signature, so the result
                        // can be compared with getAppSignToCharsString. It is null on any failed
                        // step.
                        signaturesMd5Hex = info[0].toCharsString();
                    }
                }
            }
        }
        return signaturesMd5Hex;
    }

    @SuppressLint("DefaultLocale")
    public static String toLowerMD5(final String srcString) {
        // The input is lowercased with the default locale, which is the reason for the lint
        // suppression, and then passed to MD5.encrypt. Empty or null input gives an empty string.
        return Assert.notEmpty(srcString) ? MD5.encrypt(srcString.toLowerCase()) : "";
    }

    /**
     * 转义sql中的通配符
     *
     */
    public static String escapeSqlWilecard(final String param) {
        String strEscape = param;
        if (!TextUtils.isEmpty(strEscape)) {
            // Each wildcard is used as a regex and replaced with the string
            // backslash-backslash-wildcard, which produces one literal backslash. For example,
            // a_b%c becomes a\_b\%c, which matches literally when the SQL uses ESCAPE '\'. Empty
            // or null input is returned unchanged.
            for (String wilecard : SQL_WILDCARD) {
                strEscape = strEscape.replaceAll(wilecard,
                        SQL_ESCAPE + SQL_ESCAPE + wilecard);
            }
        }
        return strEscape;
    }

    /**
     * Obtains the device UUID, kept in {@link Setting} under "uuid".
     */
    public static String obtainUUID(final Context context) {
        String strUUID = null;
        if (context != null) {
            boolean needToSave = false;
            Setting setting = Setting.create();
            // The UUID is looked up in this order: the in-memory copy from PersistenceUtils, then
            // the stored setting, then one derived from the device ids, then a random one. Only a
            // newly made value sets needToSave.
            strUUID = PersistenceUtils.getUUID();
            if (Assert.isEmpty(strUUID)) {
                try {
                    strUUID = setting.get("uuid", "");
                    if (Assert.notEmpty(strUUID)) {
                        PersistenceUtils.setUUID(strUUID);
                    } else {
                        String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        TelephonyManager telephonyManager = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = telephonyManager.getDeviceId();
                        @SuppressLint("HardwareIds")
                        String simId = telephonyManager.getSimSerialNumber();
                        // The Android id, device id and SIM serial are joined with "-". The result
                        // is turned into a name-based UUID from its UTF-8 bytes, so the same ids
                        // give the same UUID. An exception here, such as a missing telephony
                        // permission, is logged and leads to the random fallback below.
                        strUUID = TextLinker.create("-").append(androidId)
                                .append(deviceId).append(simId).toString();
                        if (Assert.notEmpty(strUUID)) {
                            UUID uuid = UUID
                                    .nameUUIDFromBytes(strUUID.getBytes("utf-8"));
                            if (uuid != null) {
                                strUUID = uuid.toString();
                            }
                            needToSave = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
            if (Assert.isEmpty(strUUID)) {
                UUID uuid = UUID.randomUUID();
                if (uuid != null) {
                    strUUID = uuid.toString();
                }
                needToSave = true;
            }
            if (needToSave) {
                // Writes the new value to both the settings store and PersistenceUtils, so later
                // calls return at the first lookup.
                setting.edit().put("uuid", strUUID).commit();
                PersistenceUtils.setUUID(strUUID);
            }
        }
        return strUUID;
    }

    /**
     * 获得设备的硬件序列号
     */
    public static String getCPUSerialNumber() {
        if (Assert.isEmpty(sCPUSerialNum)) {
            // Runs through sh without root and keeps the output text, since the serial number is
            // parsed from stdout.
            Shell.CommandResult commandResult = Shell.execute("cat /proc/cpuinfo | grep Serial", false, true);
            if (commandResult != null && commandResult.result == Shell.CommandResult.SUCCESS &&
                    Assert.notEmpty(commandResult.successMsg)) {
                String [] temp = commandResult.successMsg.split(C.value.line_separator);
                if (Assert.notEmpty(temp)) {
                    for (String str : temp) {
                        if (Assert.notEmpty(str) && str.indexOf("Serial") > -1) {
                            // Takes the text after the first colon of the first line containing
                            // Serial, trimmed. For example, "Serial   : 12ab" gives "12ab". If no
                            // such line exists, the cache stays empty and the method may return
                            // null.
                            sCPUSerialNum = str.substring(
                                    str.indexOf(":") + 1, str.length()).trim();
                            break;
                        }
                    }
                }
            }
        }
        return sCPUSerialNum;
    }

    /**
     * 获得设备CPU内核数
     */
    public static int getNumCores() {
        // Counts entries named cpu plus digits. An empty listing leaves 0, so the next call
        // scans again. An exception fixes the count at 1.
        if (sCPUCoreNum == 0) {
            try {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        String path = pathname.getName();
                        // The pattern matches the per-core directories cpu0, cpu1 and so on, but
                        // not cpufreq or cpuidle. Eight directories from cpu0 to cpu7 give 8.
                        return Pattern.matches("cpu[0-9]+", path);
                    }
                });
                if (Assert.notEmpty(files)) {
                    sCPUCoreNum = files.length;
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                sCPUCoreNum = 1;
            }
        }
        return sCPUCoreNum;
    }

    /**
     * get the available memory.
     */
    public static long getFreeMemory() {
        long result = -1;
        if (E.sAppContext != null) {
            ActivityManager actMgr = (ActivityManager) E.sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            actMgr.getMemoryInfo(memoryInfo);
            // availMem is in bytes, so the result is in kilobytes. For example, 2097152 bytes
            // gives 2048. Returns -1 without an application context.
            result = memoryInfo.availMem / 1024;
        }
        return result;
    }

    public static long getTotalMemory() {
        if (sTotalMemoryNum == 0) {
            long initialMemory = -1;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
                String notInStr = reader.readLine();
                if (notInStr != null) {
                    // Splits the first line of /proc/meminfo on whitespace and takes the second
                    // token. For example, "MemTotal:   3805284 kB" gives 3805284, in kilobytes.
                    String[] dataStr = notInStr.split("\\s+");
                    if (Assert.notEmpty(dataStr)) {
                        initialMemory = Integer.valueOf(dataStr[1]);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, e);
                    }
                }
            }
            sTotalMemoryNum = initialMemory;
        }
        return sTotalMemoryNum;
    }

    /**
     * Any other exception, such as the IllegalArgumentException thrown for a negative time, is
     * swallowed, and the method returns at once.
     */
    public static void sleepThread(long time) {
        try {
            // An interrupt ends the sleep early, and the interrupt flag is set again.
            Thread.sleep(time);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
