/*
 * Downloads a file in the background into the app's external Downloads directory, then asks
 * another app to open it. A client binds to get a DownloadBinder and calls startDownload. Starting
 * the service puts it in the foreground, and each download rewrites the text of that same
 * notification. OkHttp runs the request off the main thread and the response is streamed to disk.
 * The failure toast and the open intent are both posted to the main looper through the shared
 * handler, and a failed or non-2xx download deletes the partial file.
 */
package com.example.ylc_gys.ui.main.h5.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.example.ylc_gys.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：在后台下载到应用的下载目录，完成后打开
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download";
    /**
     * One fixed id, so every showForeground call replaces the same notification instead of adding
     * a new one.
     */
    private static final int NOTIFICATION_ID = 1;
    private final DownloadBinder binder = new DownloadBinder();
    /**
     * A single client serves all downloads of this service instance.
     */
    private final OkHttpClient client = new OkHttpClient();
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler runs on the main looper because OkHttp callbacks arrive on its worker
        // threads, and toasts and startActivity are issued from here.
        handler = new Handler(getMainLooper());
        // Notification channels exist only from Android O on; older versions build the
        // notification without one and ignore CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "文件下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground soon after the start.
        showForeground("文件下载");
        // The system will not recreate the service after killing it, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showForeground(String text) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("文件下载")
                .setContentText(text)
                .build());
    }

    public class DownloadBinder extends Binder {
        /**
         * @param url         文件地址
         * @param fileName    保存的文件名，如 "/a.pdf"
         * @param displayName 通知中显示的名称
         */
        public void startDownload(String url, final String fileName, String displayName) {
            // The notification is updated before the request is queued, so it shows the file name
            // while the transfer runs.
            showForeground("正在下载 " + displayName);
            // enqueue returns at once, and exactly one of onFailure or onResponse later runs on an
            // OkHttp thread.
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    toast("下载失败");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The file is resolved under the app-specific Downloads directory; a leading
                    // slash in fileName, as in "/a.pdf", still places it inside that directory.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    // The output file is opened and created before the status check, which is why
                    // every failure path below deletes it. The try-with-resources closes both
                    // streams on success and on error.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        // A non-2xx reply is turned into an IOException so that an error page is
                        // never kept or opened as the requested file.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        byte[] buffer = new byte[8192];
                        // The body is copied in 8 KB chunks until read returns -1; n is the count
                        // of bytes actually read, so a short last chunk is written without stale
                        // buffer bytes.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        // This removes a half-written or error-body file, so a later download with
                        // the same name never finds a truncated copy.
                        file.delete();
                        toast("下载失败");
                        return;
                    }
                    // The file is opened only after the try block has closed the output stream, so
                    // the viewer sees the complete file.
                    open(file);
                }
            });
        }
    }

    private void open(final File file) {
        // startActivity and Toast are posted to the main looper because this runs from the OkHttp
        // callback thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(DownloadService.this, getPackageName() + ".fileprovider", file),
                        Util.getMimeType(file.getName()));
                // NEW_TASK is required to start an activity from a Service context, and the read
                // grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(DownloadService.this, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownloadService.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
