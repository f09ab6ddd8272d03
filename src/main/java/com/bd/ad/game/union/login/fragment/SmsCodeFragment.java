/*
 * Second login step. It shows the mobile passed in the arguments and takes a four-digit SMS code.
 * When entry is complete, the code is verified through the account API, and on success a
 * login-info request goes through ApiClient. That result is posted to messageHandler and handled
 * in a(Message), which for the login action parses the data object and calls onLoginSuccess. A
 * countdown built from the passed send time and retry seconds controls the resend button, and each
 * successful resend restarts it with the server's value.
 */
package com.bd.ad.game.union.login.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.CountdownTimer;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.views.LGFormattedEditText;
import com.bd.ad.game.union.login.views.VerifyCodeEditText;
import com.bd.ad.game.union.net.ApiCallback;
import com.bd.ad.game.union.net.ApiClient;
import com.bd.ad.game.union.net.ApiException;
import com.bytedance.bdturing.b_2;
import com.bytedance.common.utility.g;
import com.bytedance.common.utility.l;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeFragment extends BaseSendCodeFragment implements BackPressHelper.BackHandler {
    private LGFormattedEditText phoneText;
    private TextView resendButton;
    private TextView errorText;
    private VerifyCodeEditText codeInput;
    private CountdownTimer countDownTimer;

    private LinearLayout codeLayout;
    /**
     * Set to -1 when the argument is missing.
     */
    private int retryTime;
    /**
     * Set to 0 when the argument is missing.
     */
    private long currentTime;
    int actionTypeCode = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lg_fragment_sms_captcha, container, false);
        phoneText = view.findViewById(R.id.lg_send_code_phone);
        resendButton = view.findViewById(R.id.lg_sms_code_resend_btn);
        errorText = view.findViewById(R.id.sms_code_error_tv);
        codeInput = view.findViewById(R.id.sms_code_et);
        codeLayout = view.findViewById(R.id.ll_sms_code);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty string when no mobile was passed.
            phoneNumber = bundle.getString("mobile", "");
            retryTime = bundle.getInt("retry_time", -1);
            currentTime = bundle.getLong("current_time", 0L);
            actionType = bundle.getString("action_type", "action_type_login");
        }
        actionTypeCode = getActionTypeCode();
    }

    @Override
    protected boolean goBack() {
        return super.goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!l.a(phoneNumber)) {
            phoneText.setText(phoneNumber);
        }
        codeInput.setConfig(new VerifyCodeEditText.Config()
                .cursorVisible(true)
                .underlineVisible(true)
                .cursorColor(getResources().getColor(R.color.blue_line))
                .textSize(30)
                .backgroundColor(getResources().getColor(R.color.black_transparent_0))
                .underlineColor(getResources().getColor(R.color.gravy_light))
                .focusedUnderlineColor(getResources().getColor(R.color.blue_line))
                .spacing(16)
                .codeLength(4)
                .inputType(0)
                .underlineHeight(2)
                .errorUnderlineColor(getResources().getColor(R.color.tips_red)));
        codeInput.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {

            @Override
            public void onTextFinish(String code) {
                // Verification starts as soon as the input reports it is finished. The keyboard is
                // hidden after the request has been made.
                verifyCode(code);
                com.bd.ad.game.union.login.views.KeyboardUtils.hideKeyboard(getActivity(), codeInput);
            }
        });
        codeInput.setOnTextEditorStartListener(new VerifyCodeEditText.OnTextEditorStartListener() {
            @Override
            public void onTextEditorStart() {
                // Starting a new entry wipes the message left by a failed check.
                if (errorText != null) {
                    errorText.setText("");
                }
            }
        });
        codeInput.focusInput();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
        // Receives the send time and countdown from the arguments. onResume starts it and onPause stops it.
        countDownTimer = new CountdownTimer(currentTime, retryTime, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long remainingSeconds) {
                // Above zero, the button is disabled, greyed and shows the seconds left. At zero
                // or below, it becomes enabled with blue resend text and no background.
                if (remainingSeconds > 0) {
                    resendButton.setText(getString(R.string.lg_resend_info_time, remainingSeconds));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(getResources().getColor(R.color.gray_transparent));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(getResources().getColor(R.color.blue_text));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    private void verifyCode(String code) {
        showProgressDialog();
        // On success the progress dialog stays open. a(Message) dismisses it once the
        // login-info result arrives.
        accountApi.a(phoneNumber, code, null, new com.bytedance.sdk.account.e.b.a.a() {

            @Override
            public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response) {
                requestLoginInfo();
            }

            @Override
            public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response, int errorCode) {
                // Closes the dialog on failure. Codes 1201–1206 empty the cells, show the error
                // underline and put the message under the input. Other codes go to showToast.
                dismissProgressDialog();
                if (isCaptchaErrorCode(errorCode)) {
                    if (codeInput != null) {
                        codeInput.clearCode();
                        codeInput.showErrorState();
                    }
                    if (errorText != null) {
                        errorText.setText(getCaptchaErrorMessage(response, errorCode));
                    }

                } else {
                    showToast(errorCode, response.d);
                }
                g.a("sms login, get ticket fail, errorCode:" + errorCode + ",msg:" + response.d);
            }
        });
    }

    private void requestLoginInfo() {
        // For action_type_bind, open_id and token are added only when not empty, followed by type
        // BIND. Any other action sends an empty parameter list.
        try {
            List<com.ss.android.e.a.a.c> params = new ArrayList<>();
            LoginUser currentUser = AppPrefs.peekInstance().getUser();
            if ("action_type_bind".equals(actionType)) {
                if (!TextUtils.isEmpty(currentUser.userId)) {
                    params.add(new com.ss.android.e.a.a.c("open_id", currentUser.userId));
                }
                if (!TextUtils.isEmpty(currentUser.token)) {
                    params.add(new com.ss.android.e.a.a.c("token", currentUser.token));
                }
                params.add(new com.ss.android.e.a.a.c("type", "BIND"));
            }
            ApiClient.getInstance().request(UrlConfig.appCloudMobileLoginUrl, params, new ApiCallback() {
                @Override
                public void onFailure(ApiException ex) {
                    // Both outcomes reach a(Message) through messageHandler. -1001 carries the
                    // ApiException and 1001 carries the response body.
                    Message msg = Message.obtain();
                    msg.what = -1001;
                    msg.obj = ex;
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String result) {
                    Message msg = Message.obtain();
                    msg.what = 1001;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // Anything thrown while building or sending the request is printed and swallowed here.
            e.printStackTrace();
        }
    }

    /**
     * Sends first, then clears any part-entered code. The countdown restarts only when the send
     * succeeds.
     */
    private void resendCode() {
        sendCode(phoneNumber);
        if (codeInput != null) {
            codeInput.clearCode();
        }
    }

    void sendCode(final String mobile) {
        if (accountApi != null) {
            accountApi.a(mobile, null, 24, new com.bytedance.sdk.account.e.b.a.b() {
                @Override
                public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response) {
                    // Restarts the countdown from now, using response.h.s as the new number of
                    // seconds.
                    countDownTimer.restart(System.currentTimeMillis(), response.h.s);
                }

                @Override
                public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response, int errorCode) {
                    // A failure toasts only when response.h is present. The countdown is left as
                    // it was.
                    if (response != null && response.h != null) {
                        showToast(response.h.a, response.h.b);
                    }
                }

                // Slider verification. On a result, onError sends the code again to phoneNumber; a
                // dialog error is only logged.
                @Override
                public void b(final com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response) {
                    getActionTypeCode();
                    if (turingManager != null) {
                        turingManager.a(getActivity(), 2, new b_2() {
                            @Override
                            public void a(int errorCode) {
                                g.a("showSliderVerification() dialogOnError error:" + errorCode);
                            }

                            @Override
                            public void a(int code, String ticket, String extra) {
                                g.a("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + extra);
                                onError(null, response.h.k);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onActivityCreated has built the timer.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while paused. onResume starts them again.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onError(String text, int error_code) {
        // Reached from the slider result. It resends to the number from the arguments.
        sendCode(phoneNumber);
    }

    @Override
    public void a(Message msg) {
        super.a(msg);
        // When getActivity() is null the message is dropped and the progress dialog is left as it is.
        if (getActivity() == null) {
            return;
        }
        // Closing the dialog before the switch makes both outcomes close the dialog opened in
        // verifyCode.
        dismissProgressDialog();
        switch (msg.what) {
            // login info request succeeded
            case 1001:
                String body = (String) msg.obj;
                LoginUser loginUser = null;
                // An empty body or bad JSON leaves loginUser null, and that null is still passed
                // to onLoginSuccess for the login action.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        loginUser = LoginUser.fromJson(jsonObject.optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For any other action type, such as bind, a successful response only closes the
                // dialog.
                if ("action_type_login".equals(actionType)) {
                    onLoginSuccess(loginUser);
                }
                break;
            // login info request failed
            case -1001:
                // msg.obj holds the ApiException that onFailure put there.
                ApiException e = (ApiException) msg.obj;
                showToast(e.getCode(), e.getMessage());
                break;
        }
    }

    @Override
    protected void finishActivity() {
        // Returns early when the activity is already finishing, so repeated calls finish it only
        // once.
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }


    @Override
    protected ViewGroup getKeyboardTargetView() {
        // Hands codeLayout to the base class as the keyboard target view.
        return codeLayout;
    }

    @Override
    public boolean onBackPressed() {
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        return false;
    }

}
