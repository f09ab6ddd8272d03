// Stand-in for the outside update service com.bytedance.ad.videotool.upgrade.g. No network: it answers
// "no update" unless an update was handed to it with a(String).
package com.bytedance.ad.videotool.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class g {
    /** Decides whether an available update is offered. */
    public interface b {
        boolean a();
    }

    private static final g INSTANCE = new g();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private h config;
    private volatile String update;

    public static g a() {
        return INSTANCE;
    }

    public void a(h config, Context context) {
        this.config = config;
    }

    /** Sets (or clears with null) the update description the next check reports. */
    public void a(String updateInfo) {
        update = updateInfo;
    }

    /** Checks on the config's executor and reports on the main thread. */
    public void a(final d.a callback, final b condition) {
        Runnable check = new Runnable() {
            @Override
            public void run() {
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
