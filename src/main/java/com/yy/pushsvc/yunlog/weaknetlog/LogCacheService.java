/*
 * Keeps failed log lines in a file under app storage and periodically starts LogUploadService to
 * resend them. A dedicated HandlerThread receives two kinds of message: one appends a line to
 * aliyunfaillog.txt, and the other restarts the upload cycle. startUpload is first called from the
 * constructor. It launches the service at once and schedules the next upload message 30 minutes
 * ahead, so the cycle repeats while the thread lives. Appends hold the static mLock, which
 * LogUploadService also takes while it moves the file aside.
 */
package com.yy.pushsvc.yunlog.weaknetlog;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileWriter;

public class LogCacheService {
    private HandlerThread thread = null;
    private Handler mLogHandler = null;
    private Looper mLooper = null;
    private static String TAG = "LogCacheService";
    /**
     * Resolved once when the class loads, so the root does not change if a Context becomes
     * available later.
     */
    private static String LOG_CACHE_FILE_ROOT = getCacheRoot() + "/pushsdk/";
    private static String LOG_CACHE_FILE_PATH = LOG_CACHE_FILE_ROOT + "CacheLog/";
    public static String LOG_FILE_NAME = LOG_CACHE_FILE_PATH + "aliyunfaillog.txt";
    public static String LOG_FILE_COPY_NAME = LOG_CACHE_FILE_PATH + "aliyunfaillog_copy.txt";
    private static int MESSAGE_TYPE_YUNLOG = 1;
    private static int MESSAGE_TYPE_UPLOAD = 2;

    /**
     * Shared with LogUploadService so that an append and the rename of the cache file never
     * overlap.
     */
    public static Object mLock = new Object();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms between uploads.
     */
    private static final long UPLOAD_INTERVAL = 30 * 60 * 1000;
    public LogCacheService() {
        init();
    }

    /**
     * Prefers the internal files directory of the Context from getInstace(). If that Context or
     * its directory is null, or the lookup throws, it falls back to the external storage path.
     */
    private static String getCacheRoot() {
        try {
            Context context = YYPush.getInstace().getContext();
            if (context != null && context.getFilesDir() != null) {
                return context.getFilesDir().getPath();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "  getCacheRoot error");
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The handler must exist before startUpload runs, because startUpload posts to it.
     */
    private void init() {
        thread = new HandlerThread("LogCacheService");
        thread.start();
        mLooper = thread.getLooper();
        mLogHandler = new LogCacheHandler(mLooper);

        startUpload();
    }

    /**
     * Only prepares the two directory levels, with one mkdir each, and returns early once the log
     * file exists. The file itself is created by the appending FileWriter in writeToFile.
     */
    private void createLogFile() {
        try {
            File file = new File(LOG_FILE_NAME);
            if (file.exists()) {
                return ;
            }

            File root = new File(LOG_CACHE_FILE_ROOT);
            if (!root.exists()) {
                root.mkdir();
            }

            File rootPath = new File(LOG_CACHE_FILE_PATH);
            if (!rootPath.exists()) {
                rootPath.mkdir();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "  " + e.toString());
        }

    }

    private final class LogCacheHandler extends Handler {
        LogCacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TYPE_YUNLOG) {
                //写入文件
                try {
                    writeToFile((String) msg.obj);
                } catch (Throwable e) {
                    PushLog.inst().log(TAG + "  handlerMessage error");
                }
            } else if(msg.what == MESSAGE_TYPE_UPLOAD) {
                // 启动异步线程上报日志
                startUpload();
            }
        }

    }

    /**
     * Only enqueues the line; the disk write runs later on the handler thread, not on the caller's
     * pool thread.
     */
    public void sendMessage(String data) {
        if (null != mLogHandler) {
            Message msg = Message.obtain();
            if (msg != null) {
                msg.what = MESSAGE_TYPE_YUNLOG;
                msg.obj = data;
                mLogHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 写日志
     */
    private void writeToFile(String log) {
        synchronized (mLock) {
            FileWriter fw = null;
            try {
                createLogFile();
                // Opens in append mode, and each entry ends with CRLF, so the reader in
                // LogUploadService sees one entry per line.
                fw = new FileWriter(LOG_FILE_NAME, true);
                fw.write(log);
                fw.write("\r\n");
                fw.flush();
            } catch (Throwable e) {
                PushLog.inst().log(TAG + "  writeToFile = null");
            } finally {
                if (null != fw) {
                    try {
                        fw.close();
                    } catch (Throwable e) {
                        PushLog.inst().log(TAG + "  writeToFile error");
                    }
                }
            }
        }
    }

    /**
     * 立即上报，并定时下次上报
     */
    public void startUpload() {
        // 开启异步线程上报日志
        mLogHandler.removeMessages(MESSAGE_TYPE_UPLOAD);
        sendIntent();
        // Removing pending upload messages first keeps only one timer queued, so calls from init
        // and from the handler do not stack up.
        mLogHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_UPLOAD, UPLOAD_INTERVAL);
    }

    /**
     * 发送意图，启动上报
     */
    private void sendIntent() {
        try {
            Context context = YYPush.getInstace().getContext();
            Intent intent = new Intent(context, LogUploadService.class);
            // Any failure here, such as a null Context, is logged, and the next upload is still
            // scheduled afterwards.
            context.startService(intent);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "  sendIntent failed");
        }
    }
}
