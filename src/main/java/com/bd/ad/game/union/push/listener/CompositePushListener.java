/*
 * Fans each of the three e callbacks out to the listeners in its list, in insertion order. The
 * constructor adds one com.ss.android.partner.a, and nothing else in this class adds more.
 */
package com.bd.ad.game.union.push.listener;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.e;

import java.util.ArrayList;
import java.util.List;

public class CompositePushListener implements e {

    private List<e> listeners = new ArrayList<>();

    public CompositePushListener() {
        listeners.add(new com.ss.android.partner.a());
    }

    @Override
    public void a(Context context) {
        for (e listener : listeners) {
            listener.a(context);
        }
    }

    @Override
    public void a(Intent intent) {
        for (e listener : listeners) {
            listener.a(intent);
        }
    }

    @Override
    public void a() {
        for (e listener : listeners) {
            listener.a();
        }
    }
}
