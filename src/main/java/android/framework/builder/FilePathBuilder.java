/*
 * Builds file paths by appending segments to a root string held in a StringBuilder. create starts
 * from the storage root chosen by FileUtils.dispatchDataPath with the shared storage flag, and
 * createAssetsBuilder starts from /android_asset. append inserts a separator between segments,
 * while join adds raw text. toFilePath and toFile read the current text and leave the builder
 * usable.
 */
package android.framework.builder;

import android.io.FileUtils;

import java.io.File;

/**
 * 文件路径构造器: 以应用存储根目录为起点逐级拼接
 * <pre>
 * FilePathBuilder.create().append("temp").append(123L).join(".tmp").toFilePath()
 *   => [根目录]/temp/123.tmp
 * </pre>
 */
public class FilePathBuilder {

    /** 应用包内 assets 的路径形式 */
    private static final String ASSETS_ROOT = "/android_asset";

    /** 存储策略 1: 外部存储, 2: 内部存储, 3: 均不可用(取可用者); 见 FileUtils.dispatchDataPath */
    private static byte sStorageFlag = 2;

    private final StringBuilder mPath;

    private FilePathBuilder(String root) {
        mPath = new StringBuilder(root);
    }

    /** 以存储根目录为起点 */
    public static FilePathBuilder create() {
        // The root is resolved on each create call, so setStorageFlag affects only builders
        // created after it.
        return new FilePathBuilder(FileUtils.dispatchDataPath(sStorageFlag));
    }

    /** 以 assets 为起点 */
    public static FilePathBuilder createAssetsBuilder() {
        return new FilePathBuilder(ASSETS_ROOT);
    }

    /** 设置存储策略, 由 FileUtils.tryMKDirs 决定 */
    public static void setStorageFlag(byte flag) {
        sStorageFlag = flag;
    }

    /** 追加一级目录或文件名, 空值忽略 */
    public FilePathBuilder append(Object segment) {
        if (segment != null) {
            String name = segment.toString();
            if (name.length() > 0) {
                // A separator is added only when the path is empty or does not already end with
                // one, so a root ending in / does not produce //; an empty root yields a path
                // starting with the separator.
                if (mPath.length() == 0 || mPath.charAt(mPath.length() - 1) != File.separatorChar) {
                    mPath.append(File.separatorChar);
                }
                mPath.append(name);
            }
        }
        return this;
    }

    /** 直接连接(不加分隔符), 如扩展名 ".apk" */
    public FilePathBuilder join(String suffix) {
        if (suffix != null) {
            mPath.append(suffix);
        }
        return this;
    }

    public String toFilePath() {
        return mPath.toString();
    }

    public File toFile() {
        return new File(toFilePath());
    }
}
