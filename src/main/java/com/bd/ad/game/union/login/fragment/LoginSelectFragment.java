/*
 * Shows the choice between a DY login through TikTokLogin and an SMS-code login, plus service-term
 * and agreement pages and a help text that can be copied. The DY path sends the returned code
 * through loginRequester with messageHandler, and a() receives what 10 or 11. A reply that carries
 * a user ends in onLoginSuccess; anything else shows the server message and hides the loading
 * dialog. The SMS path opens LoginBySmsCodeFragment with actionType and loginFromType. Close and
 * back first try goBack; if it fails, the state listener gets a -1000 cancel error and the
 * activity finishes.
 */
package com.bd.ad.game.union.login.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.FragmentLauncher;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.TikTokLogin;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.login.request.model.LoginParams;
import com.bd.ad.game.union.login.request.model.LoginRequestData;
import com.bd.ad.game.union.view.ToastHelper;

public class LoginSelectFragment extends BaseLoginFragment implements BackPressHelper.BackHandler {
	public static final String TAG = "i";

	private TextView dyLoginBtn;
	private TextView smsLoginBtn;
	private ImageView closeButton;
	private TextView userServiceBtn;
	private TextView userAgreementBtn;
	private TextView helpQqTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Overrides actionType only when arguments exist; a bundle without the key yields the
			// login action.
			actionType = bundle.getString("action_type",
					"action_type_login");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =
				inflater.inflate(R.layout.lg_tt_ss_login_select_layout, container,
						false);
		closeButton = view.findViewById(R.id.btn_close);
		dyLoginBtn = view.findViewById(R.id.dy_login_btn);
		smsLoginBtn = view.findViewById(R.id.sms_login_btn);
		userAgreementBtn = view.findViewById(R.id.btn_user_agreement);
		userServiceBtn = view.findViewById(R.id.btn_user_service);
		helpQqTv = view.findViewById(R.id.help_qq_tv);
		underlineText(helpQqTv);
		underlineText(userAgreementBtn);
		underlineText(userServiceBtn);

		// Initialize click listeners
		initClickListeners();

		// Reported on each view creation, with loginFromType as already set on the base class.
		StatsReporter.reportLoginSelectShow(loginFromType);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The DY login, toasts and clipboard copy all use this activity field, so those clicks
		// rely on this having run.
		activity = getActivity();
		if (activity == null) {
			// fragment is detached.
			return;
		}
	}
	private void initClickListeners() {
		closeButton.setOnClickListener(v -> closeLoginSelect());
		dyLoginBtn.setOnClickListener(v -> onDyLoginClick());
		smsLoginBtn.setOnClickListener(v -> onSmsLoginClick());
		userAgreementBtn.setOnClickListener(v -> openUserAgreement());
		userServiceBtn.setOnClickListener(v -> openUserService());
		helpQqTv.setOnClickListener(v -> copyHelpQq());
	}

	private void onDyLoginClick() {
		loginWithDy();
	}

	private void onSmsLoginClick() {
		openSmsLogin();
	}

	private void openUserService() {
		openWebPage(UrlConfig.clauseUrl,
				getString(R.string.tt_ss_user_service_term), 1);
	}

	private void openUserAgreement() {
		openWebPage(UrlConfig.dealUrl,
				getString(R.string.tt_ss_user_agreement), 1);
	}

	private void copyHelpQq() {
		AppUtils.copyToClipboard(activity, "U_Label", helpQqTv.getText());
		ToastHelper.makeText(activity, R.string.u_game_copy_2_clip_suc, Toast.LENGTH_LONG).show();
	}

	private void underlineText(TextView tv) {
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true); //抗锯齿
	}

	protected void closeLoginSelect() {


		// A false return from goBack leads to cancelling the whole login and finishing the
		// activity.
		if (!super.goBack()) {
			cancelLogin(-1000);
		}
	}

	@Override
	public boolean onBackPressed() {
		closeLoginSelect();
		return true;
	}

	// dy login
	private void loginWithDy() {
		TikTokLogin.getInstance().login(activity, new TikTokLogin.LoginCallback() {
			@Override
			public void onSuccess(String code) {
				// The code from the TikTok login goes to the requester as a DY login. The result
				// comes back as message 10 or 11.
				loginRequester.requestLogin(messageHandler, code,
						LoginParams.LoginType.LOGIN_TYPE_DY);

				showLoadingDialog(R.string.u_main_loading_login);
			}

			@Override
			public void onError(int code, String message) {
				showToast(code, message);
			}
		});
	}

	private void openSmsLogin() {
		// Opens the SMS screen at index 1 and passes along this fragment's actionType and
		// loginFromType.
		showFragment(
				FragmentLauncher.builder(LoginBySmsCodeFragment.class).putInt(
						"index", 1).putString("action_type", actionType)
						.putInt("login_from_type", loginFromType)
						.build());
	}

	private void showLoginError(LoginRequestData requestData) {
		ToastHelper.makeText(activity, requestData.message, Toast.LENGTH_LONG).show();
		dismissLoadingDialog();
	}

	@Override
	public void a(Message msg) {
		// The base class handles each message first; this switch adds handling for the login
		// replies.
		super.a(msg);

		switch (msg.what) {
			case 11:
				if (msg.obj instanceof LoginRequestData) {
					showLoginError(((LoginRequestData) msg.obj));
				}
				break;
			case 10:
				if (msg.obj instanceof LoginRequestData) {
					LoginRequestData requestData = (LoginRequestData) msg.obj;
					// A success reply without a user is shown as an error, with its message,
					// instead of completing the login.
					if (requestData.user == null) {
						showLoginError(requestData);
					} else {
						onLoginSuccess(requestData.user);
					}
				}
				break;
		}
	}

	private void cancelLogin(int errorCode) {
		LoginResultCallback stateListener =
				LoginManager.getInstance().getStateListener();
		if (stateListener != null) {
			// Sends code -1000 with a cancel message, then clears the listener before finishing,
			// so it is notified only once.
			stateListener.onLoginError(-1000, "您已取消操作");
		}
		LoginManager.getInstance().clearStateListener();
		finishActivity();
	}
}
