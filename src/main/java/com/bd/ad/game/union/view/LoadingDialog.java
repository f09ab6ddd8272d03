/*
 * Shows a blocking loading dialog with an optional message. The content view is built in the
 * constructor, so setMessage works before show, and the dialog can only be closed by calling
 * dismiss.
 */
package com.bd.ad.game.union.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bd.ad.game.union.R;

/**
 * description:Loading弹窗
 */
public class LoadingDialog extends Dialog {

    private TextView msgView;

    public LoadingDialog(Context context) {
        super(context, R.style.U_Theme_Loading_Dialog);
        setup();
    }

    private void setup() {
        setContentView(R.layout.u_loading_dialog);
        msgView = findViewById(R.id.msg_tv);
        setCanceledOnTouchOutside(false);
        // Together with the line above, this makes both the back key and taps outside the dialog
        // do nothing.
        setCancelable(false);
    }

    /**
     * resId is a string resource id.
     */
    public void setMessage(int resId) {
        msgView.setText(resId);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
