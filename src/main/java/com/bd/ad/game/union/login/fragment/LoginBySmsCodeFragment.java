/*
 * Collects a phone number and checks it against an 11-digit mobile pattern. It then asks the
 * account API to send an SMS code and, on success, opens SmsCodeFragment with the mobile,
 * countdown, send time and action type. A text watcher keeps the clear and enter buttons in step
 * with the input and clears the error state after a rejected number. Send failures with codes
 * 1201–1206 appear under the field, and other codes go to a toast. A slider-verification result
 * calls onError, which sends the code again for the current input.
 */
package com.bd.ad.game.union.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.ViewUtils;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.FragmentLauncher;
import com.bd.ad.game.union.login.views.LGFormattedEditText;
import com.bytedance.bdturing.b_2;
import com.bytedance.common.utility.g;
import com.bytedance.common.utility.l;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginBySmsCodeFragment extends BaseSendCodeFragment
        implements BackPressHelper.BackHandler {
    private LinearLayout loginLayout;
    private LinearLayout codeFrame;
    private LGFormattedEditText phoneInput;
    private TextView enterButton;
    private TextView phoneErrorView;
    private ImageView clearButton;
    /**
     * Set when submitPhone rejects the number. The next text change resets it and restores the
     * normal input background.
     */
    private boolean inputError;
    /**
     * Stays 1 until getActionTypeCode() overwrites it in onCreate.
     */
    private int actionTypeCode = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.bd.ad.game.union.R.layout.lg_fragment_login_by_sms_captcha, container, false);
        phoneInput = view.findViewById(R.id.tt_sms_login_phone_input);
        loginLayout = view.findViewById(R.id.ll_login);
        codeFrame = view.findViewById(R.id.code_frame);
        clearButton = view.findViewById(R.id.lg_slice_iv);
        enterButton = view.findViewById(R.id.tt_sms_login_enter_btn);
        phoneErrorView = view.findViewById(R.id.lg_phone_format_error);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to the login action when the key is absent. When there are no arguments,
            // actionType keeps the value it already holds.
            actionType = bundle.getString("action_type", "action_type_login");
        }
        actionTypeCode = getActionTypeCode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is the global-layout listener, and onDestroyView removes it. Keep the two paired so
        // the listener does not outlive the view.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                }
                return false;
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // State changes only at the edges. The first character typed while the clear
                // button is hidden and enter is disabled shows clear and enables enter. Deleting
                // the last character while clear is visible hides it and disables enter.
                if (editable.length() > 0 && clearButton.getVisibility() == View.GONE && !enterButton.isEnabled()) {
                    clearButton.setVisibility(View.VISIBLE);
                    enterButton.setEnabled(true);
                } else if (editable.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    enterButton.setEnabled(false);
                }
                // The first edit after a rejected submit restores the normal background and hides
                // the tip, once per error.
                if (inputError) {
                    inputError = false;
                    if (codeFrame != null) {
                        codeFrame.setBackground(getResources().getDrawable(com.bd.ad.game.union.R.drawable.login_input_bg));
                    }
                    hideErrorTip();
                }
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPhone();
            }
        });
        // Sets the starting state for text that is already present, because the watcher reacts
        // only to later changes.
        if (!TextUtils.isEmpty(phoneInput.getRealText())) {
            enterButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput != null) {
                    // setText fires afterTextChanged. With the clear button visible, that hides
                    // the button and disables enter.
                    phoneInput.setText("");
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        showKeyboard();
    }


    /**
     * Focus comes first so the soft keyboard attaches to phoneInput. The method returns quietly
     * when no input method service is available.
     */
    private void showKeyboard() {
        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) phoneInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(phoneInput, 0);
    }

    /**
     * Acts only while the tip is visible. It empties the tip and moves the enter button's top
     * margin back to 18dp, the reverse of showErrorTip's 8dp, so a second call does nothing.
     */
    private void hideErrorTip() {
        if (phoneErrorView != null && phoneErrorView.getVisibility() == View.VISIBLE) {
            phoneErrorView.setVisibility(View.GONE);
            phoneErrorView.setText("");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) enterButton.getLayoutParams();
            params.setMargins(0, ViewUtils.dp2px(getActivity(), 18.0f), 0, 0);
            enterButton.setLayoutParams(params);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Puts the cursor after any restored text.
        phoneInput.setSelection(phoneInput.getText().length());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput != null) {
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    /**
     * The old tip is hidden first because showErrorTip acts only when the tip is hidden. Without
     * this, a second error would keep the earlier text.
     */
    private void submitPhone() {
        hideErrorTip();

        if (phoneInput != null) {
            String mobile = phoneInput.getRealText();
            // For example, an 11-digit number starting 13 passes, while one starting 12 or one
            // with only ten digits fails and shows the format error.
            if (!isValidPhone(mobile)) {
                inputError = true;
                if (codeFrame != null) {
                    codeFrame.setBackground(getResources().getDrawable(com.bd.ad.game.union.R.drawable.lg_login_input_phone_err));
                }
                showErrorTip("手机号格式错误，重新输入");
            } else {
                // Every sendCode callback dismisses the dialog opened here.
                showProgressDialog();
                phoneInput.clearFocus();
                sendCode(mobile);
            }
        }
    }

    void sendCode(final String mobile) {
        if (g.a()) {
            Log.e("LoginBySmsCodeFragment", "sendCode: mobile--->" + mobile);
        }
        if (accountApi != null) {
            // The request uses a null second argument and type 24. a(response) handles success,
            // a(response, errorCode) handles failure, and b(response) opens the turing dialog.
            accountApi.a(mobile, null, 24, new com.bytedance.sdk.account.e.b.a.b() {
                @Override
                public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response) {
                    dismissProgressDialog();
                    // Falls back to a 30-second countdown when the response carries no h.
                    int retryTime = 30;
                    if (response != null && response.h != null) {
                        retryTime = response.h.s; // s: 重新发送验证码的倒计时
                    }
                    // SmsCodeFragment.onCreate reads these arguments back. The send time travels
                    // with the countdown so the next screen's timer starts from this moment.
                    showFragment(FragmentLauncher.builder(com.bd.ad.game.union.login.fragment.SmsCodeFragment.class)
                            .putString("mobile", mobile)
                            .putInt("retry_time", retryTime)
                            .putLong("current_time", System.currentTimeMillis())
                            .putInt("index", 3)
                            .putString("action_type", actionType)
                            .putInt("login_from_type", loginFromType)
                            .build());
                }

                @Override
                public void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response, int errorCode) {
                    dismissProgressDialog();
                    // A failure without response.h only dismisses the dialog.
                    if (response != null && response.h != null) {
                        String errorMsg = response.h.b;
                        int responseErrorCode = response.h.a;

                        // Codes 1201–1206 are shown under the phone field. All other codes go to
                        // the generic showToast.
                        if (isCaptchaErrorCode(responseErrorCode))
                        {
                            String errorTip = getErrorMessage(responseErrorCode, errorMsg);
                            showErrorTip(errorTip);
                        } else {
                            showToast(responseErrorCode, errorMsg);
                        }
                    }
                }

                @Override
                public void b(final com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response) {
                    dismissProgressDialog();
                    getActionTypeCode();
                    // When the manager could not be built, this callback only closes the progress
                    // dialog.
                    if (turingManager != null) {
                        turingManager.a(getActivity(), 2, new b_2() {
                            @Override
                            public void a(int errorCode) {
                                g.a("showSliderVerification() dialogOnError error:" + errorCode);
                            }

                            @Override
                            public void a(int code, String ticket, String extra) {
                                g.a("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + extra);
                                // A dialog result calls onError, which in this class sends the
                                // code again for the text currently in phoneInput.
                                onError(null, response.h.k);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Accepts exactly a 1, then a digit from 3 to 9, then nine more digits. A null phone makes
     * Pattern.matcher throw, and the catch returns false.
     */
    private boolean isValidPhone(String phone) {
        boolean valid = false;
        try {
            Pattern pattern = Pattern.compile("^[1]([3-9])[0-9]{9}$"); // 验证手机号
            Matcher matcher = pattern.matcher(phone);
            valid = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Acts only while the tip is hidden, so a call while it is visible keeps the earlier text.
     * When l.a(errorTip) is true, the empty text left by hideErrorTip stays. The enter button's
     * top margin shrinks to 8dp to make room for the tip.
     */
    private void showErrorTip(String errorTip) {
        if (phoneErrorView != null && phoneErrorView.getVisibility() == View.GONE) {
            phoneErrorView.setVisibility(View.VISIBLE);
            if (!l.a(errorTip)) {
                phoneErrorView.setText(errorTip);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) enterButton.getLayoutParams();
            params.setMargins(0, ViewUtils.dp2px(getActivity(), 8f), 0, 0);
            enterButton.setLayoutParams(params);
        }
    }

    @Override
    protected void onError(String text, int error_code) {
        // Resends for the current input, not for the number used in the failed request.
        if (phoneInput != null) {
            sendCode(phoneInput.getRealText());
        }
    }

    @Override
    protected ViewGroup getKeyboardTargetView() {
        // Hands loginLayout to the base class as the keyboard target view.
        return loginLayout;
    }


    @Override
    protected boolean goBack() {
        return super.goBack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
