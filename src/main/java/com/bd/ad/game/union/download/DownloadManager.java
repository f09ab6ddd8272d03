/*
 * Wraps a download library behind a singleton keyed by numeric download ids. The constructor runs
 * initDownloader once, which wires permission checks, event forwarding, dialog creation, HTTP
 * requests, a JSON config and an OkHttp-based fetcher into the library. bind must come before
 * download or unbind. It builds a model and stores it in downloadModels, stores a BindingInfo in
 * bindings under the same id, then registers with the service. rebindAll replays each stored
 * binding. Events from the library reach the OnHandleEventListener that addEventListener stored
 * under a matching key.
 */
package com.bd.ad.game.union.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.permission.PermissionRequest;
import com.bd.ad.game.union.permission.fragment.CheckPermissionFragment;
import com.bd.ad.game.union.view.ToastHelper;
import com.bytedance.common.utility.g;
import com.ss.android.d.a.a.h;
import com.ss.android.d.a.a.i;
import com.ss.android.d.a.a.j;
import com.ss.android.d.a.a.k;
import com.ss.android.d.a.b.a_2;
import com.ss.android.d.a.b.c;
import com.ss.android.d.a.b.d;
import com.ss.android.d.a.b.e;
import com.ss.android.d.a.b.f;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    /**
     * Keeps what bind received so that rebindAll can repeat the same registration later. The
     * context is whatever bind was given, not necessarily the application context.
     */
    public class BindingInfo {
        public d listener;
        public Context context;
        public c model;

        BindingInfo(Context context, c model, d listener) {
            this.context = context;
            this.model = model;
            this.listener = listener;
        }
    }

    public static String TAG = "DownloadManager";
    private Context context;
    private static DownloadManager instance;
    /**
     * Filled by bind and read by download and unbind; no method here removes entries.
     */
    private Map<Long, c> downloadModels = new HashMap<>();
    /**
     * Entries are removed by unbind, and rebindAll iterates whatever remains.
     */
    private Map<Long, BindingInfo> bindings = new HashMap<>();
    /**
     * Filled only by addEventListener and read by the event callback in initDownloader; nothing
     * removes entries.
     */
    private Map<Long, OnHandleEventListener> eventListeners = new HashMap<>();

    private DownloadManager(Context context) {
        this.context = context;
        initDownloader();
    }

    /**
     * Returns null until getInstance has run once, and never creates the instance itself.
     */
    public static DownloadManager peekInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads racing on first use still get one instance. Only the first
     * caller's context is used, converted to its application context, and later arguments are
     * ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null)
            instance = new DownloadManager(context.getApplicationContext());
        return instance;
    }

    private c buildDownloadModel(
            long downloadId,
            String downloadUrl,
            String packageName,
            String appName,
            String logExtra) {
        // Every model gets the same constant through b(long); only the id, URL, package name, app
        // name and log extra vary per call.
        return new f.a()
                .a(downloadId)
                .d(logExtra)
                .a(downloadUrl)
                .c(packageName)
                .b(appName)
                .b(100001L)
                .a();
    }

    public void bind(Context bindingContext, long downloadId,
                     String downloadUrl, String packageName,
                     String appName, String logExtra, d listener) {
        g.b(TAG, "bind downloadID:" + downloadId + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appName);
        // Calling bind again with the same id replaces both stored entries, so the newest model
        // and listener win.
        c model = buildDownloadModel(downloadId, downloadUrl, packageName,
                appName, logExtra);
        downloadModels.put(downloadId, model);
        bindings.put(downloadId, new BindingInfo(bindingContext, model, listener));
        // The service receives the id cast to int, so an id beyond the int range keeps only its
        // low 32 bits; for example, 4294967297 becomes 1.
        getDownloadService().a(bindingContext, (int) downloadId, listener,
                model);
    }

    /**
     * Only one listener is kept per id, so a second call with the same id replaces the first.
     */
    public void addEventListener(long downloadId, OnHandleEventListener listener) {
        eventListeners.put(downloadId, listener);
    }

    public void rebindAll() {
        if (bindings.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, BindingInfo> binding : bindings.entrySet()) {
            BindingInfo bindingInfo = binding.getValue();
            // Repeats bind's registration call with the saved context, listener and model. A
            // binding already removed by unbind is not replayed.
            getDownloadService().a(bindingInfo.context,
                    (int) bindingInfo.model.b(),
                    bindingInfo.listener, bindingInfo.model);
        }
    }


    public void unbind(long downloadId) {
        try {
            // Only the binding is dropped. The model stays in downloadModels, so download still
            // works for this id after unbind.
            bindings.remove(downloadId);
            c model = downloadModels.get(downloadId);
            // An id that was never bound has no model, so the service call is skipped.
            if (model == null) {
                return;
            }
            getDownloadService().a(model.a(), (int) downloadId);
        } catch (Exception ex) {
            // Exceptions are logged here and not rethrown.
            g.e(TAG, "unBind Exception:" + Log.getStackTraceString(ex));
        }
    }


    public boolean download(long downloadId) {
        g.b(TAG, "download()");
        try {
            e eventConfig = buildEventConfig();
            c model = downloadModels.get(downloadId);
            // Returns false only when bind never stored a model for this id.
            if (model == null) {
                return false;
            }
            getDownloadService().a(model.a(), 2, eventConfig, null);
        } catch (Exception ex) {
            g.e(TAG, "download:Exception:" + Log.getStackTraceString(ex));
        }
        return true;
    }

    private com.ss.android.downloadlib.g getDownloadService() {
        // Looked up on every call rather than cached, always with the application context.
        return com.ss.android.downloadlib.g.a(context.getApplicationContext());
    }

    private e buildEventConfig() {
        // Built anew for each download call, so a change here affects the next download without
        // any rebinding.
        return new e.a()
                .a("click_button")
                .b("click_start")//设置点击开始下载事件
                .c("click_pause")//设置点击暂停下载事件
                .d("click_continue")//设置点击继续下载事件
                .e("click_install")//设置点击安装事件
                .f("click_open")//设置点击打开事件
                .g("download_failed")
                .a(true)
                .c(true)
                .b(true)
                .a();
    }

    private void initDownloader() {
        // Runs once, from the constructor, against the manager's context. Each setter in the chain
        // hands one hook or value to the library.
        com.ss.android.downloadlib.g.a(context).a()
                .a(buildPermissionHandler())
                .a(new com.ss.android.d.a.a.e() {
                    @Override
                    public void a(com.ss.android.d.a.c.d event) {
                        g.b(TAG, "onV3Event :" + event.a());
                    }

                    @Override
                    public void b(com.ss.android.d.a.c.d event) {
                        g.b(TAG,
                                "onEvent:" + event.a());
                        g.b(TAG,
                                "onEvent:" + event.toString());

                        // Dispatch keys on event.b(), so only a listener added under a matching
                        // key receives the event. The listener's boolean result is ignored.
                        if (eventListeners.get(event.b()) != null) {
                            eventListeners.get(event.b()).onHandleEvent(event);
                        }
                    }

                }).a(new i() {
            @Override
            public void a(Context context, String text, Drawable icon, int duration) {

            }

            @Override
            public Dialog a(com.ss.android.d.a.c.c dialogModel) {
                // Delegates to createDialog, which returns null for a null model.
                return createDialog(dialogModel);
            }
        }).a(new com.ss.android.d.a.a.f() {
            @Override
            public void a(String method, String url, Map<String, Object> params, j callback) {
                // HttpHelper runs requests synchronously, so this callback blocks whichever thread
                // the library calls it on until the response arrives.
                try {
                    // Methods other than GET and POST, and exceptions (a null method included),
                    // reach the callback as an error.
                    switch (method) {
                        case "GET":  // 获取数据
                            HttpHelper.sendGet(url, callback);
                            break;
                        case "POST": // 发送数据
                            HttpHelper.sendPost(url, params, callback);
                            break;
                        default:
                            callback.a(new UnsupportedOperationException(method));
                            break;
                    }
                } catch (Exception e) {
                    g.e(TAG, "Exception:" + e.getMessage());
                    callback.a(e);
                }

            }
        }).a(new com.ss.android.d.a.a.b() {
            @Override
            public void a(Context context, c downloadModel, a_2 adModel, com.ss.android.d.a.b.b eventModel) {
                g.b(TAG, "onItemClick");
            }

            @Override
            public void a(Context context, c downloadModel, a_2 adModel, com.ss.android.d.a.b.b eventModel, String type) {
                g.b(TAG, "onOpenApp");
            }
        }).a(new com.ss.android.downloadlib.b_2() {
            @Override
            public void a(com.ss.android.socialbase.downloader.f.c downloadTask,
                          com.ss.android.socialbase.downloader.d.a resumeInfo, int errType) {
                super.a(downloadTask, resumeInfo, errType);
            }
        }).a(new h() {
            @Override
            public JSONObject a() {
                // A new config object is built each time the library asks for one.
                return buildDownloadConfig();
            }
        }).a(new com.ss.android.d.a.a.a() {
            @Override
            public boolean a() {
                return false;
            }
        }).a(new com.ss.android.d.a.a.c() {
            @Override
            public boolean a(boolean hasInit) {
                return false;
            }
        }).a(context.getPackageName() + ".TTSSFileProvider")
                .a(new com.ss.android.d.a.a.d() {
                    @Override
                    public void a() {
                        g.b(TAG, "clearStorageSpace 开始清理空间");
                    }
                })
                .a(new com.ss.android.socialbase.downloader.downloader.g(context)
                        .a(new OkHttpFetcher()));
    }

    /**
     * Bridges the library's permission hooks to the app. Checks use AppUtils.hasPermission, and
     * requests go through PermissionRequest, whose outcome is turned into calls on the library's k
     * callback.
     */
    private com.ss.android.d.a.a.g buildPermissionHandler() {
        return new com.ss.android.d.a.a.g() {
            @Override
            public void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public boolean a(Context context, String permission) {
                return AppUtils.hasPermission(context, permission);
            }

            @Override
            public void a(Activity activity, String[] permissions, final k callback) {
                new PermissionRequest(activity).request(permissions, new CheckPermissionFragment.OnPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        if (callback != null) {
                            callback.a();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // 外部存储权限被禁
                        ToastHelper.makeText(context, R.string.u_game_no_external_permission, Toast.LENGTH_LONG).show();
                        // The toast above is shown even when callback is null. Only the first
                        // denied permission is reported, and a null or empty list reports an empty
                        // string.
                        if (callback != null) {
                            if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                                callback.a(deniedPermissions.get(0));
                            } else {
                                callback.a("");
                            }

                        }
                    }

                });
            }
        };
    }

    private static Dialog createDialog(com.ss.android.d.a.c.c dialogModel) {
        // A null model yields no dialog, so the library gets null back.
        if (dialogModel == null) {
            return null;
        }
        // When the model carries i, it becomes the whole content of the dialog. That dialog cannot
        // be cancelled, is shown at once, and gets no buttons or callbacks from this method.
        if (dialogModel.i != null) {
            AlertDialog dialog = new AlertDialog.Builder(dialogModel.a_4).create();
            dialog.setView(dialogModel.i);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }

        int themeStyle;
        // API 21 and above get the newer theme, and older releases fall back to the old one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            themeStyle = R.style.U_Theme_Dialog_TTDownload;
        } else {
            themeStyle = R.style.U_Theme_Dialog_TTDownloadOld;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogModel.a_4, themeStyle)
                .setTitle(dialogModel.b)
                .setMessage(dialogModel.c_3)
                .setPositiveButton(dialogModel.d, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialogModel.h != null) {
                            dialogModel.h.a(dialogInterface);
                        }
                    }
                }).setNegativeButton(dialogModel.e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialogModel.h != null) {
                            dialogModel.h.b(dialogInterface);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (dialogModel.h != null) {
                            dialogModel.h.c(dialogInterface);
                        }
                    }
                });

        if (dialogModel.g != null) {
            builder.setIcon(dialogModel.g);
        }
        // show() both creates and displays the dialog, so the outside-touch setting is applied to
        // a dialog that is already visible.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(dialogModel.f);
        return dialog;
    }

    private JSONObject buildDownloadConfig() {
        JSONObject config = new JSONObject();
        try {
            // This value is a JSON string, not a nested object, so whatever reads it must parse it
            // again.
            config.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");//恢复下载时显示通知的相关配置
            config.put("hook", 1);
            config.put("check_hijack", 1);//设置1开启劫持监测
            config.put("need_backup", 1);//备份下载
            config.put("is_enable_start_install_again", 0);
            config.put("next_install_min_interval", 10000);
            // The value is the comma-joined list built by buildResetModelList.
            config.put("need_clear_task_reset_list", this.buildResetModelList());
        } catch (JSONException exception) {
            g.e(TAG, "JSONException:" + exception.getMessage());
        }
        return config;

    }


    /**
     * Joins the fixed model names with commas and skips empty ones. HashSet iteration order is not
     * fixed, so the order in the string may vary. appended counts the names added so far, so a
     * comma goes before every name but the first.
     */
    private String buildResetModelList() {
        // With these five non-empty names, the result holds five names and four commas, of the
        // form "A,B,C,D,E" in set order.
        Set<String> models = new HashSet<>();
        models.add("SM-C9000");
        models.add("SM-A9100");
        models.add("SM-A9200");
        models.add("SM-G8850");
        models.add("X20A");
        int appended = 0;

        StringBuilder stringBuilder = new StringBuilder();
        if (models.size() > 0) {
            for (String model : models) {
                try {
                    if (TextUtils.isEmpty(model)) {
                        continue;
                    }
                    if (appended > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(model);
                    ++appended;
                } catch (Throwable ignored) {
                }
            }
        }
        return stringBuilder.toString();

    }


    public interface OnHandleEventListener {
        /**
         * The boolean returned here is not read by the dispatcher in initDownloader.
         */
        boolean onHandleEvent(com.ss.android.d.a.c.d event);
    }
}
