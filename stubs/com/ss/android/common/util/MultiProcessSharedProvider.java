// Stand-in for the outside SDK's multi-process preferences com.ss.android.common.util.MultiProcessSharedProvider
// (the real one is a ContentProvider); this one reads and writes multi-process SharedPreferences.
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MultiProcessSharedProvider {
    private static final String PREFS = "multi_process_config";

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /** An editor; nothing is saved before b(). */
    public static a a(Context context) {
        return new a(prefs(context).edit());
    }

    /** A reader. */
    public static b b(Context context) {
        return new b(prefs(context));
    }

    public static class a {
        private final SharedPreferences.Editor editor;

        a(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public a a(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public a a(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public a a(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        public a a(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public a a(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /** Commits the edits. */
        public void b() {
            editor.commit();
        }
    }

    public static class b {
        private final SharedPreferences prefs;

        b(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int a(String key, int defValue) {
            try {
                return prefs.getInt(key, defValue);
            } catch (ClassCastException e) {
                return defValue;
            }
        }

        public String a(String key, String defValue) {
            try {
                return prefs.getString(key, defValue);
            } catch (ClassCastException e) {
                return defValue;
            }
        }
    }
}
