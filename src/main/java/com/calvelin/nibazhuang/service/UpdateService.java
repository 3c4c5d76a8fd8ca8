/*
 * Downloads an APK from the "down_url" extra into NiBaConstant.downloadDir on a background thread.
 * onStartCommand sets notificationManager and title before it starts the thread, and the notify
 * methods read both fields. A single notification id is reused: it shows progress during the
 * download, then becomes a tap-to-install notice or a failure notice. Once the download succeeds
 * or fails with an IOException, the thread calls stopSelf(startId). That call stops the service
 * only if no later start has arrived, so an earlier download cannot end a newer one.
 */
package com.calvelin.nibazhuang.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.constant.NiBaConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，完成后点击通知安装
 */
public class UpdateService extends Service {

    private static final String CHANNEL_ID = "update";
    /**
     * One fixed id makes the progress, done and failure notifications replace one another in the
     * same slot.
     */
    private static final int NOTIFY_ID = 1;

    private NotificationManager notificationManager;
    /**
     * Resolved from the string resource id in the "titleId" extra, with the app name as the
     * default when the extra is absent.
     */
    private String title;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        title = getString(intent.getIntExtra("titleId", R.string.app_name));
        final String downUrl = intent.getStringExtra("down_url");
        // The file name is fixed to the app name plus ".apk", so each download overwrites the
        // previous file.
        final File apkFile = new File(NiBaConstant.downloadDir, getString(R.string.app_name) + ".apk");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(downUrl, apkFile);
                    notifyInstall(apkFile);
                } catch (IOException e) {
                    // Deletes the partly written file so that no truncated APK is left to install;
                    // only IOException reaches this branch.
                    apkFile.delete();
                    notifyFailure();
                }
                stopSelf(startId);
            }
        }).start();
        // START_NOT_STICKY means a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void download(String downUrl, File apkFile) throws IOException {
        // The mkdirs result is ignored; if the directory cannot be created, FileOutputStream
        // throws an IOException and the failure path runs.
        apkFile.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(downUrl).openConnection();
        try {
            // Any status other than 200 throws, which sends control to the file deletion and the
            // failure notice.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown, which makes the progress bar
            // indeterminate and skips percent updates.
            long total = connection.getContentLength();
            notifyProgress(0, total <= 0);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // 进度变化时才刷新通知
                    if (total > 0 && (int) (done * 100 / total) != lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        notifyProgress(lastPercent, false);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyProgress(int percent, boolean indeterminate) {
        // setOngoing stops the user from swiping the notification away while the download runs.
        notificationManager.notify(NOTIFY_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText("正在下载 " + percent + "%")
                .setProgress(100, percent, indeterminate)
                .setOngoing(true)
                .build());
    }

    private void notifyInstall(File apkFile) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // declares a path that covers downloadDir.
        installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from a notification and not from an activity;
        // the read grant lets the installer open the content URI.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        notificationManager.notify(NOTIFY_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText("下载完成，点击安装")
                .setContentIntent(PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }

    /**
     * This notice is neither ongoing nor auto-cancel, so it replaces the ongoing progress
     * notification with one the user can dismiss.
     */
    private void notifyFailure() {
        notificationManager.notify(NOTIFY_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText("下载失败")
                .build());
    }
}
