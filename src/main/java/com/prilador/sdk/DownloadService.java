/*
 * Runs stored download jobs in the background. A start intent with action "b" and a record id
 * queues a job on one static single-thread executor, shared with subclasses, so downloads run one
 * after another off the main thread. Each job loads the Record, downloads its URL through
 * DownLoadUtil, and on success reports the record's downsucc URLs through ReportRule before
 * stopping for its start id.
 */
package com.prilador.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.DownLoadUtil;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台下载：以 action "b" 和下载记录的 id 启动，下载完成后上报 downsucc
 */
public class DownloadService extends Service {
    /** 下载目录 */
    public static final String DL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "prilador" + File.separator;

    /** 下载依次执行，同一文件不会同时写入 */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "b".equals(intent.getStringExtra("action"))) {
            // A missing extra gives -1, for which getRecord finds no row, since AUTOINCREMENT ids
            // start at 1.
            final long id = intent.getLongExtra("id", -1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(id);
                    // stopSelf(startId) stops the service only when no newer start request has
                    // arrived, so queued jobs keep it alive.
                    stopSelf(startId);
                }
            });
        }
        // Once killed, the system does not restart the service to redeliver this intent.
        return START_NOT_STICKY;
    }

    private void download(long id) {
        Record record = DatabaseUtils.getRecord(this, id);
        if (record == null) {
            SDKLog.e("DownloadService", "no record " + id);
            return;
        }
        String url = record.getUrl();
        // The file name is the URL's last path segment: ".../files/app.apk?x=1" gives "app.apk".
        if (DownLoadUtil.downloadAd(Uri.parse(url).getLastPathSegment(), record.getApkmd5(), url)) {
            ArrayList<String> downsucc = new ArrayList<String>();
            // StringTokenizer treats each '@' as a delimiter and skips empty tokens, so "a@@b"
            // yields a and b.
            StringTokenizer tokenerAtAt = new StringTokenizer(record.getDownsucc(), "@@");
            while (tokenerAtAt.hasMoreTokens()) {
                downsucc.add(tokenerAtAt.nextToken());
            }
            // 524 only appears in ReportRule's error log text.
            new ReportRule.Builder().arrayList(downsucc).sendTypeId(524).build().sendReportTrack();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
