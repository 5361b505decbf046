/*
 * Process-wide cache registry reached through getInstance; its clear-all path empties the module
 * metadata that Module holds statically, so reloadAll and clearAll both drop the cached service
 * and control module lists.
 */
package com.evtetec.smarthome.module;

import java.util.HashMap;

public final class CacheManager {

    private static final String TAG = "CacheManager";

    public static String CODE_REGION = "region";

    private static CacheManager sCacheManager;

    private HashMap<String, CacheTask> mCacheTaskMap;

    private HashMap<String, OnCacheChangedListener> mCacheChangListenerMap;

    private CacheManager() {
        mCacheTaskMap = new HashMap<>();
        mCacheChangListenerMap = new HashMap<>();
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static CacheManager getInstance() {
        if (sCacheManager == null) {
            sCacheManager = new CacheManager();
        }
        return sCacheManager;
    }

    public void reload(String cacheName) {
        clear(cacheName);
    }

    public void reloadAll() {
        clearAll();
    }

    public void clear(String cacheCode) {

    }

    public void clearAll() {
        // Delegates to Module.clear and ignores its boolean result.
        Module.clear();
    }

    public static interface CacheTask extends Runnable {

    }

    public static interface OnCacheChangedListener {

        void onChanged();
    }
}
