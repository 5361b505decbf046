/*
 * Extends the Apache Commons IO file helpers with Android storage handling: picking a root
 * directory (external storage when mounted and permitted, else the app's files directory or the
 * data directory), creating directories, copying files, reading and writing text, serializing
 * objects, and streaming an InputStream to a file. Stream writes report progress by posting one
 * shared ProgressMessage to a named event bus channel, which listeners join through register and
 * leave through unregister. tryMKDirs drives dispatchDataPath and records the outcome in
 * FilePathBuilder. Most methods log failures and return false or null instead of throwing.
 */
package android.io;

import android.Manifest;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.content.Context;
import android.content.pm.PackageManager;
import android.framework.E;
import android.framework.builder.FilePathBuilder;
import android.framework.module.Validator;
import android.log.Log;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具类
 */

public final class FileUtils extends org.apache.commons.io.FileUtils {
    private final static String TAG = "FileUtils";
    /**
     * Channel key shared by register, unregister and the progress posts in write, so only
     * listeners registered through this class receive ProgressMessage events.
     */
    private final static String TAG_FILE_UTILS_EVENT_BUS = "__file_utils";

    /**
     * Marker type so only listeners of this kind can join the file progress channel; the callbacks
     * themselves come from OnEBArrivedListener.
     */
    public static interface OnProgressChangeListener extends OnEBArrivedListener {}

    /**
     * Progress record for one stream write; write changes and reposts the same instance after
     * every chunk, so a listener sees running totals rather than separate snapshots.
     */
    public static class ProgressMessage implements Validator {
        public ProgressMessage(@NonNull String filePath) {
            this.filePath = filePath;
        }
        public final String filePath;
        /**
         * Total expected bytes, set by the caller; left at zero, write posts no progress at all.
         */
        public long contentLenght;
        /**
         * Running count of bytes written, increased by write only while contentLenght is positive.
         */
        public long writedLenght;

        @Override
        public boolean check() {
            // Valid only with a non-empty path and a positive total, the same condition under
            // which write posts progress.
            return Assert.notEmpty(filePath) && contentLenght > 0;
        }
    }

    /**
     * <p>Registers a subscriber with a event bus. The subscriber will receive
     * all stream write events.
     * @param subscriber subscriber to register
     */
    public static void register(OnProgressChangeListener subscriber) {
        EventBusUtils.register(TAG_FILE_UTILS_EVENT_BUS, subscriber);
    }

    /**
     * <p>Unregister a subscriber with a the default event bus.
     * @param subscriber subscriber to unregister
     */
    public static void unregister(OnProgressChangeListener subscriber) {
        EventBusUtils.unregister(TAG_FILE_UTILS_EVENT_BUS, subscriber);
    }

    /**
     * file is exists
     * @param file
     * @return
     */
    public static boolean exists(File file) {
        return null != file && file.exists();
    }
    /**
     * A null path makes the File constructor throw NullPointerException rather than returning
     * false.
     */
    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return exists(file);
    }


    /**
     * 尝试生成存储目录, try external storage (flag 1), once failure, try internal storage (flag 2), set flag 3 on both failure
     * @see #dispatchDataPath
     */
    public static boolean tryMKDirs() {
        boolean ret = false;
        // Tries flag 1 and then, after the shift, flag 2; the next shift gives 4 and ends the
        // loop, so at most two attempts are made.
        byte flag = 1;
        while(flag<3) {
            ret = tryMKDirs(flag);
            if(ret) {
                // The first flag that yields a usable directory is recorded and the search stops.
                FilePathBuilder.setStorageFlag(flag);
                break;
            }
            flag <<= 1;
        }
        if(!ret) {
            // 3 marks that neither location could be created.
            FilePathBuilder.setStorageFlag((byte) 3);
        }
        return ret;
    }

    /**
     * try generat storage directly
     * @param flag 1: external storage, 2: internal storage
     * @return
     */
    public static boolean tryMKDirs(byte flag) {
        boolean ret = false;
        // The path comes from dispatchDataPath, which can fall back to a root other than the one
        // the flag names, so success here does not prove the requested storage was used.
        File file = new File(dispatchDataPath(flag));
        if(exists(file)) {
            ret = true;
        } else if (null!=file) {
            // mkdirs also creates missing parents and returns false when the directory could not
            // be created.
            ret = file.mkdirs();
        }
        return ret;
    }

    /**
     * 决定数据存储位置
     * @param storageStrategy 存储策略 1: external, 2: internal; 如果二者有效，则选择 external
     * @return 存储路径
     */
    public static String dispatchDataPath(byte storageStrategy) {
        File rootFile = null;
        if(Assert.as(storageStrategy, 1)) {// External -----------------------------
            // External storage counts only when it is mounted and, on API 23 and up, both storage
            // permissions are granted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && checkStoragePermissions()) { //"mounted"
                // Gets the Android external storage directory.
                rootFile = Environment.getExternalStorageDirectory();
            }
        }

        //External不可用或未声明时
        if(Assert.as(storageStrategy, 2)
                && (!exists(rootFile) || !rootFile.canRead() || !rootFile.canWrite())) {  // Internal --------------------------
            // Reached only when the external step left nothing usable: a null, missing, unreadable
            // or unwritable root.
            if (E.sAppContext != null) {
                rootFile = E.sAppContext.getFilesDir();
            } else {
                rootFile = Environment.getDataDirectory();
            }
        }

        // Use the Android internal storage directory: the app's own, as /data is not the app's to write.
        if(!exists(rootFile)) {
            // Final guard: exists(null) is false, so a strategy that set no root, or one that set
            // a missing directory, still ends with a path, and getAbsolutePath below never sees
            // null.
            rootFile = E.sAppContext != null ? E.sAppContext.getFilesDir() : Environment.getDataDirectory();
        }
        return rootFile.getAbsolutePath();
    }

    /**
     * 文件名不能存在非法字符，一旦存在则替之以空
     * @param fileName
     * @return
     */
    public static String checkFileName(String fileName) {
        String tmpName = fileName;
        if(!TextUtils.isEmpty(fileName)) {
            // Strips backslash, slash, colon, star, question mark, double quote, angle brackets
            // and pipe, e.g. "a:b?.txt" becomes "ab.txt"; null or empty input is returned
            // unchanged.
            tmpName = tmpName.replaceAll("[\\\\/:\\*?\"<>|]", "") ;
        }
        return tmpName;
    }

    /**
     * 验证读写SD卡的权限
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
     * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
     */
    public static boolean checkStoragePermissions() {
        // Below API 23 permissions are granted at install time, so the check simply passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0才用动态权限
            int permission = ActivityCompat.checkSelfPermission(E.sAppContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int r_permission = ActivityCompat.checkSelfPermission(E.sAppContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // Read and write must both be granted; either one missing makes external storage
            // unusable for dispatchDataPath.
            if (permission != PackageManager.PERMISSION_GRANTED || r_permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Storage Permissions variables
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * make dir under the storage root of {@link FilePathBuilder}, only when external storage is mounted
     * @param args paths appended to the {@link FilePathBuilder} root
     */
    public static void mkdirs(String... args) {
        // Works only while external storage is mounted; otherwise nothing is created and no error
        // is reported.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && Assert.notEmpty(args)) {
            String absPath;
            for(String path: args){
                // Each path gets a fresh builder, so the paths become siblings under the builder
                // root rather than nesting inside one another.
                absPath = FilePathBuilder.create().append(path).toFilePath();
                if(Assert.notEmpty(absPath)) {
                    File mkfile = new File(absPath);
                    // Existing entries, files or directories, are left untouched, and a failed
                    // mkdirs is ignored.
                    if (!mkfile.exists() && !mkfile.isFile() && !mkfile.mkdirs()) {
                    }
                }
            }
        }
    }

    /**
     * 文件拷贝
     * @param src
     * @param des
     * @return true:拷贝成功  false:拷贝失败
     */
    public static boolean copy(File src, File des) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = false;

        // A missing source or a null argument returns false without touching des.
        if (null!=src && src.exists() && null!=des) {
            try {
                bis = new BufferedInputStream(new FileInputStream(src));
                // FileOutputStream truncates an existing des, so its old contents are replaced.
                bos = new BufferedOutputStream(new FileOutputStream(des));

                int bufSize = 2048;
                byte[] buffer = new byte[bufSize];
                int len = 0;
                // Copies in 2048-byte chunks; only the len bytes actually read are written, so a
                // short final chunk adds no stale buffer data.
                while((len = bis.read(buffer, 0, bufSize)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                result = true;
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if(bos!=null) {
                        // The output is closed before the input; a close failure is logged at
                        // verbose level and does not change result.
                        bos.close();
                    }
                    if(bis!=null) {
                        bis.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }

            }
        }
        return result;
    }

    /**
     * save string data to file
     * @param file
     * @param text
     * @return true：保存成功
     */
    public static boolean write(File file, String text) {
        boolean flag = false;

        if (null!=file) {
            try {
                if (!file.exists()) {
                    // Missing parent directories are created first, and createNewFile then makes
                    // the empty file; on an existing file both steps are harmless and the write
                    // below replaces its content.
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                writeStringToFile(file, text, "utf-8");//通过FileUtils中的该方法，可以实现如果原内容不为空，则会先删除后添加
                flag = true;
            } catch (Exception e) {
                Log.d(TAG, e);
            }
        }
        return flag;
    }

    /**
     * save stream data to file
     * @param in
     * @param filePath
     * @return
     */
    public static boolean write(@NonNull InputStream in, @NonNull String filePath) {
        // A fresh ProgressMessage has contentLenght zero, so this overload writes without posting
        // any progress.
        return write(in, new ProgressMessage(filePath));
    }

    /**
     * save stream data to file
     * @param in
     * @param progressMessage
     * @return
     */
    public static boolean write(InputStream in, @NonNull ProgressMessage progressMessage) {
        boolean flag = false;
        BufferedInputStream bin = null;
        BufferedOutputStream out = null;

        if (null!=in & null!= progressMessage) {
            try {
                bin = new BufferedInputStream(in);
                File file = new File(progressMessage.filePath);
                // Parent directories are created so a path in a new folder can be written.
                file.getParentFile().mkdirs();
                // An existing file is truncated and overwritten.
                out = new BufferedOutputStream(new FileOutputStream(file));

                int bufSize = 2048, tempLen = 0;
                byte[] buffer = new byte[bufSize];
                while((tempLen = bin.read(buffer, 0, bufSize)) != -1) {
                    out.write(buffer, 0, tempLen);
                    // post progress only when the total length is known
                    if(progressMessage.contentLenght>0) {
                        // Example: with contentLenght 5000 and reads of 2048, 2048 and 904 bytes,
                        // the same message is posted with writedLenght 2048, 4096 and 5000. A
                        // reused message keeps its earlier count, since it is only added to here.
                        progressMessage.writedLenght += tempLen;
                        EventBusUtils.post(TAG_FILE_UTILS_EVENT_BUS, progressMessage);
                    }
                }
                out.flush();
                flag = true;
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if(out!=null) {
                        // Each stream closes in its own try, so a failure closing the output still
                        // lets the input be closed.
                        out.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
                try {
                    if(bin!=null) {
                        bin.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
        return flag;
    }

    /**
     * Writes obj with Java object serialization, replacing the file's contents; obj must implement
     * Serializable or the exception is only logged. A null obj writes nothing.
     */
    public static void objToFile(Object obj, String fileName) {
        if (null!=obj) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(fileName);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if(oos != null) {
                        oos.close();
                    }
                    if(fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
    }

    /**
     * Reads back one object stored by objToFile. The cast to O is unchecked, so a type mismatch
     * shows up as ClassCastException where the caller uses the result, not here; read failures
     * return null.
     */
    public static <O> O getDataFromFile(String fileName) {
        O obj = null;
        if (Assert.notEmpty(fileName)) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(fileName);
                ois = new ObjectInputStream(fis);
                obj = (O) ois.readObject();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
        return obj;
    }
    /**
     * delete file
     * @param fileName
     * @param ctx
     */
    public static void deleteFile(String fileName, Context ctx) {
        // getFileStreamPath resolves the name inside the app's private files directory, so only
        // files there can be deleted; the result of delete is not reported.
        File f = ctx.getFileStreamPath(fileName);
        if(f.exists()) {
            f.delete();
        }
    }

    /**
     * 获取文本内容
     * @param absFilePath 文件绝对路径
     * @return
     */
    public static String getContent(String absFilePath) {
        String entity = null;
        if (!TextUtils.isEmpty(absFilePath)) {
            // A null or empty path returns null without touching the file system.
            entity = getContent(new File(absFilePath));
        }
        return entity;
    }

    /**
     * 获取文本内容
     * @param absFile
     */
    public static String getContent(File absFile) {
        BufferedReader br = null;
        String data = null;
        if (null != absFile && absFile.exists()) {
            try {
                // FileReader decodes with the platform default charset.
                br = new BufferedReader(new FileReader(absFile));

                int len_char = 2048;
                char[] buffer = new char[len_char];
                int temp_length = 0;
                StringBuilder tmpBuilder = new StringBuilder();
                while((temp_length = br.read(buffer, 0, len_char)) != -1) {
                    tmpBuilder.append(buffer, 0, temp_length) ;
                }
                // An empty file gives an empty string; a missing file or a read error gives null.
                data = tmpBuilder.toString();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                try {
                    if(br!=null) {
                        br.close();
                    }
                } catch (Exception e) {
                    Log.v(TAG, e);
                }
            }
        }
        return data;
    }

}
