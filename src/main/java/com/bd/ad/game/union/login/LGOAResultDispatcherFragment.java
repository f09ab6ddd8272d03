/*
 * Headless framework Fragment that starts activities for result on behalf of ActivityResultHelper
 * and hands each result to the callback registered under its request code.
 */
package com.bd.ad.game.union.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class LGOAResultDispatcherFragment extends Fragment {
    /**
     * Pending callbacks keyed by request code; a second start with the same code replaces the
     * earlier callback.
     */
    private SparseArray<ActivityResultHelper.ResultCallback> callbacks = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and with it the pending callbacks, across
        // configuration changes such as rotation.
        setRetainInstance(true);
    }

    public void startWithCallback(Intent intent, ActivityResultHelper.ResultCallback callback) {
        // An intent without the extra falls back to -1.
        int requestCode = intent.getIntExtra("requestCode", -1);
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is removed before it runs, so each one fires at most once; a result with no
        // registered callback is ignored.
        ActivityResultHelper.ResultCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}
