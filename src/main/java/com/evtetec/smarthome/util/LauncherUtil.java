package com.evtetec.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.framework.E;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.evtetec.smarthome.shell.UnlockEmptyActivity;

/**
 * 桌面快捷方式: the launcher shortcut of one-key unlock. It starts UnlockEmptyActivity with the
 * extra app_id, which the unlock service requires.
 */
public class LauncherUtil {

    /**
     * 快捷方式是否已存在: whether a pinned shortcut with this title exists. Launchers before
     * Android 8 tell no app which shortcuts they hold: false there.
     */
    public static boolean isShortCutExist(Context context, String title) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager != null) {
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if (title.equals(String.valueOf(info.getShortLabel()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 创建快捷方式: asks the launcher to pin a shortcut titled title with the icon iconResId; before
     * Android 8 with the launcher's install-shortcut broadcast.
     */
    public static void createShortcut(Context context, String title, int iconResId) {
        Intent intent = new Intent(context, UnlockEmptyActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("app_id", E.sAppId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, title)
                .setShortLabel(title)
                .setIcon(Icon.createWithResource(context, iconResId))
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(info, null);
    }
}
