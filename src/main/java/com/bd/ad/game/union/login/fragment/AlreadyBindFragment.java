/*
 * Shows a screen with the message from the "err_msg" argument and three actions, and ignores every
 * message that reaches its handler. Switch account hands the host activity to LoginManager to open
 * the switch-account page. The close button and the back key share one path: it clears the stored
 * user, sends a logout notice and finishes the activity. Tapping the underlined help text copies
 * that text to the clipboard and shows a toast, using the activity kept in onActivityCreated.
 */
package com.bd.ad.game.union.login.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.config.LoginEventCenter;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.view.ToastHelper;

public class AlreadyBindFragment extends BaseLoginFragment implements BackPressHelper.BackHandler  {
    public static final String TAG = "c";

    private TextView errorMessageText;
    private Activity hostActivity;
    private ImageView closeButton;
    private String errorMessage;
    private TextView helpQqText;
    private TextView switchAccountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments errorMessage stays null, and onCreateView puts that into the message
        // view as is.
        Bundle bundle = getArguments();
        if (null != bundle) {
            errorMessage = bundle.getString("err_msg");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before bindListeners, which attaches listeners to three of them.
        View rootView = inflater.inflate(R.layout.lg_tt_ss_already_bind_game_layout, container, false);
        errorMessageText = rootView.findViewById(R.id.err_msg);
        switchAccountText = rootView.findViewById(R.id.switch_account_tv);
        closeButton = rootView.findViewById(R.id.btn_close);
        helpQqText = rootView.findViewById(R.id.help_qq_tv);
        setupLinkStyle(helpQqText);
        bindListeners();
        errorMessageText.setText(errorMessage);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // copyQqToClipboard passes hostActivity to AppUtils and ToastHelper, so it relies on this
        // assignment.
        hostActivity = getActivity();

        if (hostActivity == null) {
            return;
        }
    }

    private void bindListeners() {
        switchAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The cast assumes the host is a MobileActivity; any other host throws
               // ClassCastException when this is tapped.
               LoginManager.getInstance().openSwitchAccountPage((MobileActivity) getActivity());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        helpQqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQqToClipboard();
            }
        });
    }

    private void setupLinkStyle(TextView view) {
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on after it.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }

    private void copyQqToClipboard() {
        AppUtils.copyToClipboard(hostActivity, "U_Label", helpQqText.getText());
        ToastHelper.makeText(hostActivity, R.string.u_game_copy_2_clip_suc, Toast.LENGTH_LONG).show();
    }

    private void onCloseClicked() {
        // The close button and the back key both end here, so they leave the screen in the same
        // way: stored user cleared, logout announced, activity finished last.
        AppPrefs.peekInstance().clearUser();
        LoginEventCenter.getInstance().notifyLogout();
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true after closing reports the back press as handled by this fragment.
        onCloseClicked();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void a(Message msg) {
        if (getActivity() == null) {
            return;
        }
    }
}
