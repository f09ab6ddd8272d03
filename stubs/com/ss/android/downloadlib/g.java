// Stand-in for the downloader SDK's entry point (com.ss.android.downloadlib.g): the one-time configuration
// (a() returns the configurer, here the same object) and the bind / unbind / action calls of the download
// buttons. Downloads really run: one thread per url, through the HTTP service registered with
// socialbase.downloader.downloader.g, into the app's external files dir, resuming with a Range header
// from the bytes already on disk. Listeners hear about everything on the main thread. Its small requests (the
// event reports) go through the app's registered network factory.
package com.ss.android.downloadlib;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ss.android.d.a.a.k;
import com.ss.android.d.a.b.a_2;
import com.ss.android.d.a.b.c;
import com.ss.android.d.a.b.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {
    private static final int IDLE = 0, RUNNING = 1, STOPPING = 2, PAUSED = 3, FAILED = 4;

    private static g instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** By url; touched on the main thread only. */
    private final Map<String, Task> tasks = new HashMap<>();

    private com.ss.android.d.a.a.g permissionChecker;
    private com.ss.android.d.a.a.e eventLogger;
    private b_2 monitor;
    private String fileProviderAuthority;
    private com.ss.android.socialbase.downloader.h.f httpService;
    private com.ss.android.d.a.a.f network;

    private static class Task extends com.ss.android.socialbase.downloader.f.c {
        final Map<Integer, d> listeners = new HashMap<>();
        c model;
        Context bindContext;
        com.ss.android.d.a.b.e eventConfig;
        volatile int status = IDLE;
        volatile com.ss.android.socialbase.downloader.h.e connection;

        File file() {
            return new File(savePath);
        }

        File partFile() {
            return new File(savePath + ".part");
        }

        com.ss.android.d.a.c.e info() {
            return new com.ss.android.d.a.c.e(model.b(), savePath);
        }
    }

    private g(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String packageName = intent.getData().getSchemeSpecificPart();
                for (Task task : tasks.values()) {
                    if (packageName.equals(task.model.c())) {
                        for (d listener : task.listeners.values()) {
                            listener.b(task.info());
                        }
                    }
                }
            }
        }, filter);
    }

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext());
        }
        return instance;
    }

    // ---- configuration ----

    public g a() {
        return this;
    }

    public g a(com.ss.android.d.a.a.g permissionChecker) {
        this.permissionChecker = permissionChecker;
        return this;
    }

    public g a(com.ss.android.d.a.a.e eventLogger) {
        this.eventLogger = eventLogger;
        return this;
    }

    public g a(b_2 monitor) {
        this.monitor = monitor;
        return this;
    }

    public g a(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public g a(com.ss.android.socialbase.downloader.downloader.g downloaderConfig) {
        this.httpService = downloaderConfig.a();
        return this;
    }

    /** Carries the stand-in's small requests (its event reports). */
    public g a(com.ss.android.d.a.a.f network) {
        this.network = network;
        return this;
    }

    // Hooks the stand-in has no use for: it shows no toasts or dialogs, opens no apps, reads no
    // settings and clears no space.

    public g a(com.ss.android.d.a.a.i toastAndDialogs) {
        return this;
    }

    public g a(com.ss.android.d.a.a.b clicks) {
        return this;
    }

    public g a(com.ss.android.d.a.a.h settings) {
        return this;
    }

    public g a(com.ss.android.d.a.a.a hook) {
        return this;
    }

    public g a(com.ss.android.d.a.a.c hook) {
        return this;
    }

    public g a(com.ss.android.d.a.a.d clearSpace) {
        return this;
    }

    // ---- downloads ----

    /** Binds a listener under an id to the model's url and tells it the current state. */
    public void a(Context bindContext, int id, d listener, c model) {
        Task task = tasks.get(model.a());
        if (task == null) {
            task = new Task();
            task.url = model.a();
            task.savePath = new File(downloadDir(), Integer.toHexString(model.a().hashCode()) + ".apk").getPath();
            if (task.partFile().exists()) {
                task.status = PAUSED; // interrupted in an earlier run
            }
            tasks.put(model.a(), task);
        }
        task.id = id;
        task.model = model;
        task.bindContext = bindContext;
        task.listeners.put(id, listener);

        if (isInstalled(model.c())) {
            listener.b(task.info());
        } else if (task.status == RUNNING || task.status == STOPPING) {
            listener.a(task.info(), task.percent());
        } else if (task.status == PAUSED) {
            listener.b(task.info(), task.percent());
        } else if (task.status == FAILED) {
            listener.a(task.info());
        } else if (task.file().exists()) {
            listener.c(task.info());
        } else {
            listener.a();
        }
    }

    /** Unbinds the listener with this id; a running download goes on. */
    public void a(String url, int id) {
        Task task = tasks.get(url);
        if (task != null) {
            task.listeners.remove(id);
            if (task.listeners.isEmpty()) {
                task.bindContext = null;
            }
        }
    }

    /**
     * The download button was tapped (the app passes action type 2, a button click): starts or resumes
     * the download, pauses a running one, installs a finished one.
     */
    public void a(String url, int actionType, com.ss.android.d.a.b.e eventConfig, a_2 controller) {
        Task task = tasks.get(url);
        if (task == null || task.status == STOPPING) {
            return;
        }
        task.eventConfig = eventConfig;
        if (task.status == RUNNING) {
            task.status = STOPPING;
            logEvent(task, eventConfig.pause);
            com.ss.android.socialbase.downloader.h.e connection = task.connection;
            if (connection != null) {
                connection.c();
            }
        } else if (task.file().exists()) {
            logEvent(task, eventConfig.install);
            install(task.file());
        } else {
            logEvent(task, task.status == PAUSED ? eventConfig.resume : eventConfig.start);
            start(task, controller);
        }
    }

    private void start(final Task task, final a_2 controller) {
        // Like the SDK, asks for storage through the app's checker where that permission still applies
        // to the app (it targets Android 9 or lower).
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.P && task.bindContext instanceof Activity
                && !permissionChecker.a(context, permission)) {
            permissionChecker.a((Activity) task.bindContext, new String[]{permission}, new k() {
                @Override
                public void a() {
                    run(task, controller);
                }

                @Override
                public void a(String denied) {
                    failed(task, 0, new IOException("permission denied: " + denied));
                }
            });
            return;
        }
        run(task, controller);
    }

    private void run(final Task task, a_2 controller) {
        task.status = RUNNING;
        for (d listener : task.listeners.values()) {
            listener.a(task.model, controller);
        }
        new Thread(() -> transfer(task), "download-" + task.id).start();
    }

    /** Worker thread. */
    private void transfer(final Task task) {
        com.ss.android.socialbase.downloader.h.e connection = null;
        int code = 0;
        try {
            File part = task.partFile();
            long have = part.length();
            List<com.ss.android.socialbase.downloader.f.e> headers = new ArrayList<>();
            if (have > 0) {
                headers.add(new com.ss.android.socialbase.downloader.f.e("Range", "bytes=" + have + "-"));
            }
            connection = httpService.a(task.id, task.url, headers);
            if (connection == null) {
                throw new IOException("no response body");
            }
            task.connection = connection;
            code = connection.b();
            if (code == 200) {
                have = 0; // the whole file again
            } else if (code != 206) {
                throw new IOException("HTTP " + code);
            }
            String length = connection.a("Content-Length");
            task.totalBytes = length == null ? -1 : have + Long.parseLong(length);
            task.curBytes = have;

            InputStream in = connection.a();
            byte[] buffer = new byte[8192];
            int reported = -1;
            int n = 0;
            try (OutputStream out = new FileOutputStream(part, have > 0)) {
                while (task.status == RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    task.curBytes += n;
                    final int percent = task.percent();
                    if (percent != reported) {
                        reported = percent;
                        mainHandler.post(() -> {
                            for (d listener : task.listeners.values()) {
                                listener.a(task.info(), percent);
                            }
                        });
                    }
                }
            }
            // Left before the end of the body: a tap paused it.
            if (n != -1) {
                mainHandler.post(() -> paused(task));
            } else if (!part.renameTo(task.file())) {
                throw new IOException("cannot rename " + part);
            } else {
                mainHandler.post(() -> finished(task));
            }
        } catch (IOException | RuntimeException e) {
            final int status = code;
            mainHandler.post(() -> {
                if (task.status == STOPPING) {
                    paused(task);
                } else {
                    failed(task, status, e);
                }
            });
        } finally {
            task.connection = null;
            if (connection != null) {
                connection.d();
            }
        }
    }

    private void paused(Task task) {
        task.status = PAUSED;
        for (d listener : task.listeners.values()) {
            listener.b(task.info(), task.percent());
        }
    }

    private void failed(Task task, int httpStatus, Exception error) {
        task.status = FAILED;
        for (d listener : task.listeners.values()) {
            listener.a(task.info());
        }
        logEvent(task, task.eventConfig.failed);
        monitor.a(task, new com.ss.android.socialbase.downloader.d.a(error), httpStatus);
    }

    private void finished(Task task) {
        task.status = IDLE;
        for (d listener : task.listeners.values()) {
            listener.c(task.info());
        }
        logEvent(task, "download_finish");
        install(task.file());
    }

    private void logEvent(Task task, String label) {
        eventLogger.b(new com.ss.android.d.a.c.d(label, task.model.b()));
        report(task, label);
    }

    /** Reports the event to the download's host (POST /download/event) through the app's network factory. */
    private void report(Task task, String label) {
        if (network == null) {
            return;
        }
        Uri download = Uri.parse(task.url);
        String url = download.getScheme() + "://" + download.getEncodedAuthority() + "/download/event";
        Map<String, Object> params = new HashMap<>();
        params.put("event", label);
        params.put("id", String.valueOf(task.model.b()));
        params.put("package_name", task.model.c());
        new Thread(() -> network.a("POST", url, params, new com.ss.android.d.a.a.j() {
            @Override
            public void a(String body) {
                Log.d("DownloadReport", label + ": " + body);
            }

            @Override
            public void a(Throwable error) {
                Log.w("DownloadReport", label + " not reported", error);
            }
        }), "download-report").start();
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, fileProviderAuthority, apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private boolean isInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private File downloadDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }
}
