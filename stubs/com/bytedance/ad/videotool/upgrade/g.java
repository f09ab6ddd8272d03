// Stand-in for the outside update service com.bytedance.ad.videotool.upgrade.g. A check asks the update server
// at the union.server setting for the latest release, sending the config's version code and ids, and reports an
// update only when that release's version code is newer; the dialog shows the release's text. Without the
// setting, or when the server can't be reached, it answers "no update".
package com.bytedance.ad.videotool.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class g {
    /** Decides whether an available update is offered. */
    public interface b {
        boolean a();
    }

    private static final g INSTANCE = new g();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private h config;
    private volatile String update;

    public static g a() {
        return INSTANCE;
    }

    public void a(h config, Context context) {
        this.config = config;
    }

    /** Checks on the config's executor and reports on the main thread. */
    public void a(final d.a callback, final b condition) {
        Runnable check = new Runnable() {
            @Override
            public void run() {
                update = newerRelease();
                final boolean available = update != null && (condition == null || condition.a());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (available) callback.b();
                        else callback.a();
                    }
                });
            }
        };
        if (config != null && config.h != null) config.h.a(check);
        else check.run();
    }

    /** The latest release's text when its version code is newer than the config's, else null. */
    private String newerRelease() {
        String server = System.getProperty("union.server");
        if (server == null || config == null) return null;
        HttpUrl url = HttpUrl.get(server + "/upgrade/check_version").newBuilder()
                .addQueryParameter("version_code", config.e)
                .addQueryParameter("aid", config.b)
                .addQueryParameter("channel", config.f)
                .addQueryParameter("device_id", config.a())
                .addQueryParameter("iid", config.b())
                .build();
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
            if (data != null && data.optInt("version_code") > Integer.parseInt(config.e)) {
                return data.optString("description");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Shows the update dialog, if there is an update. */
    public void a(FragmentManager fragmentManager) {
        if (update == null || fragmentManager == null) return;
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString("message", update);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "upgrade_dialog");
    }

    public static class UpdateDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
