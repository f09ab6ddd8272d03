/*
 * Runs API calls as queued tasks that fill a response model and report the outcome through the d
 * handler. A subclass picks GET or POST by extending GetTask or PostTask, then supplies
 * buildParams, parseResponse and, for GET, buildHeaders. On the queue thread, execute checks the
 * context and the network, calls request with the built params, reads the JSON envelope's message
 * field, and on success passes its data object to parseResponse. run then sends a message whose
 * obj is the model the caller passed in and whose what tells success from failure, so the receiver
 * reads code and message from that same object.
 */
package com.bd.ad.game.union.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.net.ErrorInfo;
import com.bd.ad.game.union.net.NetworkClient;
import com.bd.ad.game.union.net.QueueTask;
import com.bd.ad.game.union.net.SslUtils;
import com.bytedance.common.utility.b.d;
import com.bytedance.common.utility.l;
import com.bytedance.frameworks.baselib.network.b.g.g;
import com.ss.android.e.a.a.c;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpTasks {
    /**
     * Runs once on a queue thread and fills the caller's model in place, with parsed data or with
     * code and message. The context is held weakly, so a pending task does not keep it
     * alive.
     */
    abstract static class ApiTask<T extends ErrorInfo> extends QueueTask {
        private WeakReference<Context> contextRef;
        private d handler;
        private T model;
        private String url;

        ApiTask(Context context, d handler, String url, T model) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
            this.model = model;
            this.url = url;
        }

        /**
         * Any throwable escaping execute, such as malformed JSON or a parseResponse failure,
         * becomes a code through SslUtils. A JSONException is not an IOException, so it maps
         * to 18. Nothing is sent when handler is null.
         */
        @Override
        public final void run() {
            boolean succeeded;
            try {
                succeeded = execute();
            } catch (Throwable th) {
                this.model.code = SslUtils.getErrorCode(this.contextRef.get(), th);
                succeeded = false;
            }

            if (this.handler != null) {
                // what: 10 on success, 11 on failure
                Message message = this.handler.obtainMessage(succeeded ? 10 : 11);
                message.obj = this.model;
                this.handler.sendMessage(message);
            }
        }

        private boolean execute() throws Exception {
            // A collected context ends the task before any network work, with code 18 and the
            // message left as it was.
            if (this.contextRef.get() == null) {
                this.model.code = 18;
                return false;
            }

            NetworkClient.NetworkType networkType = NetworkClient.getNetworkType(this.contextRef.get());
            String errorMsg = this.contextRef.get().getString(R.string.game_sdk_network_error_tips);
            if (networkType == NetworkClient.NetworkType.NONE) {
                this.model.code = 12;
                this.model.message = errorMsg;
                return false;
            }

            // A failed request leaves response null. The code and message set in the catch block
            // stay on the model as execute goes on.
            String response = null;
            try {
                response = request(this.url, buildParams(this.model));
            } catch (Exception e) {
                this.model.code = 18;
                this.model.message = e.getMessage();
                // The timeout message is replaced with the same localized tip used when there is
                // no network.
                if (e instanceof SocketTimeoutException) {
                    this.model.message = errorMsg;
                }
            }

            if (l.a(response)) {
                this.model.code = 18;
                return false;
            }

            // Malformed JSON, or a missing message field in getString, throws out of execute. run
            // then replaces the code through SslUtils, while any message set earlier stays.
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            // There are two failure shapes: message "error" with details under data, or any other
            // message with the code at top level. Example: {"message":"denied","code":5} sets code
            // 5 and message "denied".
            if (!"success".equals(message)) {
                if ("error".equals(message)) {
                    // getJSONObject throws when data is missing. A missing error_code keeps
                    // whatever code the model already holds.
                    JSONObject data = jsonObject.getJSONObject("data");
                    this.model.code = data.optInt("error_code", this.model.code);
                    this.model.message = data.optString("error_msg");
                } else {
                    this.model.code = jsonObject.optInt("code");
                    this.model.message = jsonObject.optString("message");
                }

                com.bytedance.common.utility.g.d("AbsHttpApiThread", "request failed: " + this.url + " ->\n" + response);
                return false;
            }

            // Success needs only message "success". A missing or non-object data skips
            // parseResponse but still reports success, leaving the model's fields as the caller
            // set them.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                parseResponse(data, this.model);
            }
            return true;
        }

        /**
         * Sends the params to url and returns the raw body. execute catches what it throws and
         * turns it into code 18.
         */
        protected abstract String request(String url, Map<String, String> params) throws Exception;

        /**
         * Called on the queue thread with the same model that later receives the results, so it
         * can read request fields from that model.
         */
        protected abstract Map<String, String> buildParams(T model);

        /**
         * Must fill the model from data. A throw here becomes a failure code in run, even though
         * the envelope said success.
         */
        protected abstract void parseResponse(JSONObject data, T model) throws Exception;

        /**
         * GetTask leaves this to its subclasses, while PostTask returns null.
         */
        protected abstract List<c> buildHeaders();
    }

    public static abstract class GetTask<T extends ErrorInfo> extends ApiTask<T> {
        protected GetTask(Context context, d handler, String url, T model) {
            super(context, handler, url, model);
        }

        @Override
        protected final String request(String url, Map<String, String> map) throws Exception {
            // Entries with an empty key or value never reach the builder, and a null map passes
            // nothing to it.
            g builder = new g(url);
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        builder.a(entry.getKey(), entry.getValue());
                    }
                }
            }

            return NetworkClient.executeGet(204800, builder.toString(), true, true, buildHeaders());
        }
    }

    /**
     * Sends params as form pairs; there are no extra headers unless buildHeaders is overridden.
     */
    public static abstract class PostTask<T extends ErrorInfo> extends ApiTask<T> {
        protected PostTask(Context context, d handler, String url, T model) {
            super(context, handler, url, model);
        }

        @Override
        protected final String request(String url, Map<String, String> map) throws Exception {
            // Uses the same filter as GetTask: pairs with an empty key or value are dropped, and a
            // null map posts an empty list.
            List<c> list = new ArrayList<>();
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        list.add(new c(entry.getKey(), entry.getValue()));
                    }
                }
            }

            return NetworkClient.executePost(url, list, buildHeaders());
        }

        @Override
        protected List<c> buildHeaders() {
            return null;
        }
    }
}
