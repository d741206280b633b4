/*
 * Runs on an IntentService worker thread and resends cached log lines that are less than a day
 * old. Each run moves aliyunfaillog.txt to the copy file under LogCacheService.mLock and reads the
 * copy line by line. Lines that look like JSON objects with a recent time field go to the IYunLog
 * implementation, and then the copy is deleted.
 */
package com.yy.pushsvc.yunlog.weaknetlog;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.yunlog.IYunLog;
import com.yy.pushsvc.yunlog.KLogW;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class LogUploadService extends IntentService {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static long ONE_DAY_MILLS = 24 * 3600* 1000;
    /**
     * Parses the time field of each entry; it is used only from the worker thread that runs
     * onHandleIntent.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static String TAG = "FileUploadService";
    private IYunLog mLogImpl = null;

    public LogUploadService() {
        super("FileUploadService");
        // Fetched once per service instance; onDestroy clears it.
        mLogImpl = KLogW.getYunLogImpl();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        //开始处理数据
        uploadLogs();
    }

    private void uploadLogs() {
        FileReader fileReader = null;
        BufferedReader bfReader = null;
        try {
            // The lock keeps writeToFile from appending to the original while it is being renamed.
            // Reading the copy afterwards needs no lock, since new entries go to a fresh original.
            synchronized (LogCacheService.mLock) {
                copyFile();
            }
            File copyFile = new File(LogCacheService.LOG_FILE_COPY_NAME);
            if (copyFile.exists()) {
                fileReader = new FileReader(LogCacheService.LOG_FILE_COPY_NAME);
                bfReader = new BufferedReader(fileReader);
                String line = null;
                while (true) {
                    line = bfReader.readLine();
                    // Reading stops at end of file (null) or at the first empty line.
                    if (TextUtils.isEmpty(line)) {
                        break;
                    }

                    upload(line);
                }

                //删除文件
                deleteCopyFile();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG+"  upload file error");
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bfReader != null) {
                    bfReader.close();
                }
            } catch(Throwable e) {
                PushLog.inst().log(TAG+"  close bfread error");
            }
        }
    }

    /**
     * 复制文件，然后原始文件删除
     */
    private boolean copyFile() {
        File orignFile =  new File(LogCacheService.LOG_FILE_NAME);
        File copyFile = new File(LogCacheService.LOG_FILE_COPY_NAME);
        // An existing copy, left by an earlier run that did not reach deleteCopyFile, is uploaded
        // first, and the original waits for a later run.
        if (copyFile.exists()) {
            return true;
        }

        if (!copyFile.exists() && orignFile.exists()) {
            orignFile.renameTo(copyFile);
            orignFile.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除复制文件
     */
    private void deleteCopyFile() {
        try {
            File copyFile =  new File(LogCacheService.LOG_FILE_COPY_NAME);
            if (copyFile.exists()) {
                copyFile.delete();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + " delete File error");

        }
    }

    private void upload(String msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                // Only lines ending in '}' are parsed as JSON; all other lines are skipped.
                if(msg.endsWith("}")) {
                    JSONObject jsonObject = new JSONObject(msg);
                    String date = jsonObject.optString("time");
                    // For example, an entry stamped 23 hours ago gives a difference below
                    // 86,400,000 and is resent, while one stamped 25 hours ago is dropped. A time
                    // that cannot be parsed yields 0, so the difference is the whole current epoch
                    // time and the entry is dropped.
                    if (System.currentTimeMillis() - getTimeMillis(date) < ONE_DAY_MILLS) {
                        reportCommonLog(msg);
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + " upload failed");
        }
    }

    /**
     * Returns 0 when parsing fails, which includes an entry with no time key.
     */
    private long getTimeMillis(String time) {
        long timeMillis = 0;
        try {
            timeMillis = mSdf.parse(time).getTime();
        } catch (Throwable e) {
            PushLog.inst().log(TAG + " getTimeMills error");
        }
        return timeMillis;
    }

    /**
     * 请求上报日志
     */
    private void reportCommonLog(String data) {
        // After onDestroy, or if getYunLogImpl returned null, lines are skipped without any log.
        if (null == mLogImpl) {
            return;
        }

        mLogImpl.reportCommonLog("http://reporting.example/normal/index.php", data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogImpl = null;
    }
}
