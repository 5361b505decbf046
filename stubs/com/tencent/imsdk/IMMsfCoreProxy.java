/*
 * Stand-in for the Tencent IM SDK's transport (com.tencent.imsdk.IMMsfCoreProxy): downloads an element's
 * data from its urls, to a file or to bytes. The IM cloud is in this process (com.tencent.IMLocalServer),
 * so a download copies the data kept under the first url it knows. The copy runs on a worker thread; the
 * caller hears on the main thread, and the quality report records the result.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.IMLocalServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.imsdk.util.QualityReportHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMMsfCoreProxy {
    private static final String TAG = "imsdk.IMMsfCoreProxy";
    private static final IMMsfCoreProxy sInstance = new IMMsfCoreProxy();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private IMMsfCoreProxy() {
    }

    public static IMMsfCoreProxy get() {
        return sInstance;
    }

    public void downloadToFile(final List<String> urls, final String path, final TIMCallBack cb,
                               final QualityReportHelper report) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = read(urls);
                int code = 0;
                String desc = "";
                if (data == null) {
                    code = IMLocalServer.ERR_FILE_NOT_FOUND;
                    desc = "no data at " + urls;
                } else if (path == null || path.length() == 0) {
                    code = IMLocalServer.ERR_INVALID_PARAMETERS;
                    desc = "no file path";
                } else {
                    try {
                        File file = new File(path);
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        Files.write(file.toPath(), data);
                    } catch (IOException e) {
                        code = IMLocalServer.ERR_IO;
                        desc = String.valueOf(e);
                    }
                }
                finish(code, desc, report);
                final int fCode = code;
                final String fDesc = desc;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) {
                            return;
                        }
                        if (fCode == 0) {
                            cb.onSuccess();
                        } else {
                            cb.onError(fCode, fDesc);
                        }
                    }
                });
            }
        });
    }

    public void downloadToBuff(final List<String> urls, final TIMValueCallBack<byte[]> cb,
                               final QualityReportHelper report) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = read(urls);
                final String desc = data == null ? "no data at " + urls : "";
                finish(data == null ? IMLocalServer.ERR_FILE_NOT_FOUND : 0, desc, report);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) {
                            return;
                        }
                        if (data != null) {
                            cb.onSuccess(data);
                        } else {
                            cb.onError(IMLocalServer.ERR_FILE_NOT_FOUND, desc);
                        }
                    }
                });
            }
        });
    }

    private static byte[] read(List<String> urls) {
        if (urls == null) {
            return null;
        }
        for (String url : urls) {
            byte[] data = IMLocalServer.readData(url);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    private static void finish(int code, String desc, QualityReportHelper report) {
        QLog.d(TAG, 1, "download " + (code == 0 ? "succ" : "failed|code: " + code + " desc: " + desc));
        if (report != null) {
            report.init(code, desc);
            report.report();
        }
    }
}
