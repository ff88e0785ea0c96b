/*
 * Downloads an update package from the URL passed in the start intent, then opens the system
 * installer for it, all on a background thread per start request. Each start runs download, then
 * install if the download returned a file, then stopSelf with that start's id. Every run writes
 * the same file, update.apk, in the app's external files directory.
 */
package com.ralreno.putuohospitaluserstate.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（intent的"url"）并打开安装界面，完成后自行停止
 */
public class DownloadServiceNew extends Service {

    private static final String TAG = "DownloadServiceNew";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only works when started with
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            // stopSelf(startId) stops the service only if no later start has arrived, so a missing
            // URL does not cancel a download from another start.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Network I/O on the main thread throws NetworkOnMainThreadException, so the work runs on
        // its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apkFile = download(url);
                if (apkFile != null) {
                    install(apkFile);
                }
                // Runs whether or not the download succeeded, so a failed start still releases the
                // service.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到应用的外部文件目录，失败返回null
     */
    private File download(String url) {
        File apkFile = new File(getExternalFilesDir(null), "update.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as failure, including other 2xx codes such as 206.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "下载失败：" + connection.getResponseCode() + " " + url);
                return null;
            }
            // Try-with-resources closes both streams even when a read fails; the IOException then
            // reaches the catch below and the method returns null.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return apkFile;
        } catch (IOException e) {
            Log.e(TAG, "下载失败：" + url, e);
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 打开安装界面（API 24及以上通过FileProvider授权读取）
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            // Gives the installer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A Service is not an Activity, so starting an activity from it without NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
