/*
 * The constructor sets the title, the formatted coin message and two buttons. onCreate then
 * rewires the positive button so that a click calls exchange. exchange builds a Notice from the
 * logged-in and bound users and launches the tool task with this dialog's handler. a handles the
 * Message that carries the Notice answer: it either notifies the listener and dismisses, or shows
 * a toast and leaves the dialog open for another try.
 */
package com.bd.ad.game.union.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.model.RewardInfo;
import com.bd.ad.game.union.model2.Notice;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bytedance.common.utility.b.d;

/**
 * Asks to exchange coins for a tool. Confirming sends the exchange for the bound game account;
 * the dialog stays open until the server answers, then closes on success or toasts the error.
 * Shown only after MainTabFragment.checkLogin has passed, so a user and a bound profile exist.
 */
public class ExchangeDialog extends AlertDialog implements d.a {
    private final RewardInfo item;
    private final d handler = new d(this);
    private OnSuccessListener onSuccessListener;

    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * index is the tool's row in the grid.
     */
    public ExchangeDialog(Context context, RewardInfo item, int index) {
        super(context);
        this.item = item;
        setTitle(item.name);
        setMessage(context.getString(R.string.u_coin, item.coin));
        // Null listeners still create both buttons. The dialog's default handling closes it on
        // either click until onCreate replaces the positive one.
        setButton(BUTTON_POSITIVE, context.getString(R.string.u_porp_exchange), (OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        onSuccessListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default click, which would close the dialog before the answer.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> exchange());
    }

    private void exchange() {
        LoginUser user = AppPrefs.peekInstance().getUser();
        Notice notice = new Notice();
        // Needs a bound user to exist. The uid comes from the bound account, while userId and
        // token come from the saved login.
        notice.uid = LoginManager.getInstance().getBindUser().uid;
        notice.toolId = item.id;
        notice.userId = user.userId;
        notice.token = user.token;
        // Nothing disables the button, so each click sends another request.
        new RewardApiClient(getContext()).launchToolTask(handler, notice);
    }

    @Override
    public void a(Message msg) {
        // Expects every message to carry a Notice in obj.
        Notice notice = (Notice) msg.obj;
        // Success needs both what equal to 10 and a notice code of 0. Any other combination falls
        // through to the toast.
        if (msg.what == 10 && notice.code == 0) {
            if (onSuccessListener != null) {
                onSuccessListener.onSuccess();
            }
            dismiss();
        } else {
            // A network failure has no server message, only a code.
            ToastHelper.makeText(getContext(), TextUtils.isEmpty(notice.message)
                    ? getContext().getString(AppUtils.getErrorMessageRes(notice.code)) : notice.message, Toast.LENGTH_LONG).show();
        }
    }
}
