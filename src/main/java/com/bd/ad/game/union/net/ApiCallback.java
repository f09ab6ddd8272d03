/*
 * The two outcomes of ApiClient.request; each request calls exactly one of them.
 */
package com.bd.ad.game.union.net;

/**
 * Called on a request thread, not the main thread.
 */
public interface ApiCallback {
    void onFailure(ApiException e);

    void onSuccess(String body);
}
