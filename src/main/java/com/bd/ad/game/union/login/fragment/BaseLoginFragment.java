/*
 * Base for the login screens. It reads the "index" and "login_from_type" arguments, wires a back
 * button, moves a view's bottom margin with the keyboard, and manages progress and loading dialogs
 * and error toasts. After a login, onLoginSuccess saves the user and starts a profile request and
 * an account-list request, both given messageHandler, whose messages arrive in a(Message). Each
 * counted response, success or failure, calls onLoginFinished, which acts only on the second: it
 * reports the login, shows a toast, notifies and clears the LoginManager state listener, and
 * finishes the activity.
 */
package com.bd.ad.game.union.login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.api2.ScreenUtils;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.FragmentLauncher;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.listener.BaseLoginListener;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.login.request.LoginRequester;
import com.bd.ad.game.union.login.request.model.LoginParams.LoginType;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bd.ad.game.union.model2.Account;
import com.bd.ad.game.union.model2.Result;
import com.bd.ad.game.union.view.LoadingDialog;
import com.bd.ad.game.union.view.ToastHelper;
import com.bytedance.common.utility.l;
import com.bytedance.common.utility.m;

public abstract class BaseLoginFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        com.bytedance.common.utility.b.d.a {
    /**
     * Assigned in onActivityCreated; showLoadingDialog, dismissLoadingDialog, onLoginFinished and
     * finishActivity dereference it, so they must not run before then.
     */
    protected Activity activity;

    protected View backButton;
    protected LoginRequester loginRequester;
    protected RewardApiClient rewardApiClient;

    protected String actionType;
    protected boolean loginInProgress;
    /**
     * Created in onCreate with this fragment as its callback, and passed to each reward task
     * started here.
     */
    protected com.bytedance.common.utility.b.d messageHandler;
    protected int loginFromType;

    String phoneNumber;

    private boolean handled = false;
    /**
     * Counts responses reaching onLoginFinished; it goes back to 0 once two have arrived, and at
     * each new login.
     */
    private int responseCount;

    /**
     * The last height difference applied by adjustBottomMargin, kept so the margin is rewritten
     * only when the difference changes.
     */
    int keyboardHeight;
    private ProgressDialog progressDialog;

    /**
     * Read from the "index" argument, default 0; goBack navigates only when it is above 0.
     */
    private int tabIndex;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            tabIndex = bundle.getInt("index", 0);
            // Defaults to 0 when the key is absent; later passed to StatsReporter.reportLogin.
            loginFromType = bundle.getInt("login_from_type");
        }
        messageHandler = new com.bytedance.common.utility.b.d(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            backButton = view.findViewById(R.id.lg_rl_back);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        activity = getActivity();

        // Both clients are built after activity is assigned, since each takes it.
        loginRequester = new LoginRequester(activity);
        rewardApiClient = new RewardApiClient(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Dropping the dialog reference makes showProgressDialog build a new one for the next
        // view.
        loginInProgress = false;
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean goBack() {
        try {
            hideKeyboard(backButton);
            // Example: with tabIndex 2, the class MobileActivity maps to 2 is shown with back
            // stack and true is returned, even when that class is null. With tabIndex 0 the result
            // is false, and BrowserFragment then finishes the activity.
            if (tabIndex > 0 ) {
                Class cls = MobileActivity.getFragmentClass(tabIndex);
                if (null != cls) {
                    navigateTo(FragmentLauncher.builder(cls).build());
                }
                return true;
            }
        } catch (Exception e) {
            // An exception during navigation is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    protected void navigateTo(androidx.fragment.app.Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            // The progress dialog is closed first so it does not remain over the new fragment.
            // Nothing happens unless getActivity() is a MobileActivity.
            dismissProgressDialog();
            ((MobileActivity) getActivity()).showFragmentWithBackStack(fragment, true);
        }
    }

    protected void hideKeyboard(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showFragment(androidx.fragment.app.Fragment fragment) {
        if (getActivity() == null || !(getActivity() instanceof MobileActivity)) {
            return;
        }

        ((MobileActivity) getActivity()).showFragment(fragment);
    }

    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }

        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
        // Example: a root view 1920 tall with the visible frame ending at 1200 passes 720 to
        // adjustBottomMargin.
        int heightDifference = screenHeight - rect.bottom;
        adjustBottomMargin(heightDifference, getKeyboardTargetView());
    }

    protected void adjustBottomMargin(int heightDifference, ViewGroup viewGroup) {
        try {
            if (viewGroup == null) {
                return;
            }
            // Only the bottom margin changes, to ScreenUtils.scaleValue of the new difference.
            // Layout params that are not margin params make the cast throw, and the catch swallows
            // it.
            if (keyboardHeight != heightDifference) {
                keyboardHeight = heightDifference;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
                params.setMargins(params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        ScreenUtils.scaleValue(getActivity(), keyboardHeight));
                viewGroup.setLayoutParams(params);
            }
        } catch (Exception ignored) {

        }
    }

    protected ViewGroup getKeyboardTargetView() {
        // Returning null makes onGlobalLayout a no-op; overriding this with a view turns the
        // margin adjustment on.
        return null;
    }

    String getErrorMessage(int errorCode, String errorMessage) {
        String out = errorMessage;
        // A known code replaces the message only when l.a(out) is true. Otherwise, and for codes
        // outside 1201–1206, the given message is returned unchanged.
        if (l.a(out)) {
            switch (errorCode) {
                case 1201:
                    out = "验证码为空，请重试";
                    break;
                case 1202:
                    out = "验证码错误,请重新输入";
                    break;
                case 1204:
                    out = "确认验证码发送场景的正确性，联系值周人员";
                    break;
                case 1205:
                    out = "验证码发送失败,请稍后重试";
                    break;
                case 1206:
                    out = "验证码发送太频繁,请稍后再试";
                    break;
                case 1203:
                    out = "确认验证码正确性，请稍后重试";
                    break;
            }
        }
        return out;
    }

    protected ProgressDialog showProgressDialog() {
        try {
            // Built once and reused while the view lives; setContentView runs after show(), once
            // the dialog has set up its own content, so the custom layout replaces it.
            if (progressDialog == null) {
                progressDialog = AppUtils.createProgressDialog(getActivity(), false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.lg_progress_dialog_layout);
            }

            return progressDialog;
        } catch (Throwable ignored) {

        }

        // Any Throwable is swallowed, and the field, possibly null, is returned.
        return progressDialog;
    }

    protected void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable ignored) {

        }
    }

    protected void showLoadingDialog(int textId) {
        // Built once against activity and reused. The message is updated on every call, but the
        // dialog is not shown while the activity is finishing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setMessage(textId);
        if (!activity.isFinishing()) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    protected void dismissLoadingDialog() {
        if (!activity.isFinishing() && (loadingDialog != null && loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    protected void onLoginSuccess(LoginUser user) {
        if (user == null) {
            return;
        }

        // The user is saved before both requests start; each response is later counted by
        // onLoginFinished, from 0 for this login.
        responseCount = 0;
        AppPrefs.peekInstance().saveUser(user);
        requestUserProfile(user);
        requestBindAccount(user);
    }

    protected void requestUserProfile(LoginUser loginUser) {
        if (loginUser == null) {
            return;
        }

        // Account carries the LoginUser itself, so handleLoginResult updates and saves that same
        // object.
        Account account = new Account();
        account.token = loginUser.token;
        account.userId = loginUser.userId;
        account.user = loginUser;
        rewardApiClient.launchUserProfileTask(messageHandler, account);
    }

    protected void requestBindAccount(LoginUser user) {
        if (user == null) {
            return;
        }

        // Result carries only token and user id; handleBindResult later counts the user read back
        // from AppPrefs.
        Result result = new Result();
        result.token = user.token;
        result.userId = user.userId;
        rewardApiClient.launchAccountListTask(messageHandler, result);
    }

    protected void openWebPage(String url, String title,int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        // "index" reaches BrowserFragment's arguments, so its inherited goBack returns to the same
        // tab.
        bundle.putInt("index", tabIndex);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    protected void onError(String message, int errorCode) {
    }

    int getActionTypeCode() {
        // Example: "action_type_bind" gives 3 and "action_type_switch" gives 2.
        // "action_type_login", an unknown value, or any actionType for which l.a is true gives 1.
        int type = 1;
        if (!l.a(actionType)) {
            switch(actionType) {
                case "action_type_login": type = 1; break;
                case "action_type_bind": type = 3; break;
                case "action_type_switch": type = 2; break;
            }
        }

        return type;
    }

    @Override
    public void a(Message msg) {
        // Responses that arrive while the view is inactive or getActivity() is null are dropped, and a
        // dropped response is never counted toward completion.
        if (!isViewActive() || null == msg.obj || getActivity() == null) {
            return;
        }
        // A what of 10 handles the response with saveAll true and 11 with false; any other what,
        // or an object of another type, is ignored and not counted.
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof Account) {
                    handleLoginResult(true, (Account) msg.obj);
                } else if (msg.obj instanceof Result) {
                    handleBindResult(true, (Result) msg.obj);
                }
                break;
            case 11:
                if (msg.obj instanceof Account) {
                    handleLoginResult(false, (Account) msg.obj);
                } else if (msg.obj instanceof Result) {
                    handleBindResult(false, (Result) msg.obj);
                }
                break;
        }
    }

    public void showToast(int errorCode, String errorMessage) {
        showToast(getActivity(), errorCode, errorMessage);
    }

    public static void showToast(Activity activity, int errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            if (errorCode != 0) {
                // Example: "timeout" with code 5 shows "timeout(5)", and with code 0 just
                // "timeout". An empty message with code 5 shows the string from
                // AppUtils.getErrorMessageRes(5) followed by "(5)".
                errorMessage = errorMessage + "(" + errorCode + ")";
            }
            m.a(activity, errorMessage);
        } else {
            String content = activity.getResources().getString(AppUtils.getErrorMessageRes(errorCode));
            m.a(activity, content + "(" + errorCode +")");
        }
    }

    private void handleLoginResult(boolean saveAll, Account account) {
        // Only on success are a non-empty avatar and nickname copied onto the LoginUser and the
        // coin and user saved; a failure leaves the store alone but is still counted.
        if (saveAll) {
            if (!TextUtils.isEmpty(account.avatar)) {
                account.user.avatar = account.avatar;
            }
            if (!TextUtils.isEmpty(account.nickname)) {
                account.user.nickname = account.nickname;
            }
            AppPrefs.peekInstance().saveCoin(account.coin);
            AppPrefs.peekInstance().saveUser(account.user);
        }

        onLoginFinished(account.user);
    }

    private void handleBindResult(boolean saveAll, Result result) {
        // For code 4013 the error page opens and the loading dialog closes without calling
        // onLoginFinished, so this response is not counted.
        if (result.code == 4013) {
            openErrorPage(result);
            dismissLoadingDialog();
        } else {
            if (saveAll) {
                // Only the first entry is stored, as its JSON text; an empty list leaves the saved
                // bind account as it was.
                if (!result.entries.isEmpty()) {
                    UserProfile userProfile = result.entries.get(0);
                    if (userProfile != null) {
                        AppPrefs.peekInstance().saveBindAccount(userProfile.json.toString());
                    }
                }
            }
            // Counts with the user from AppPrefs, which onLoginSuccess saved and a profile
            // response may have replaced.
            onLoginFinished(AppPrefs.peekInstance().getUser());
        }
    }

    private void openErrorPage(Result result) {
        // The listener is an empty subclass and overrides nothing.
        LoginManager.getInstance().openErrorPage((MobileActivity) getActivity(), result.message, new BaseLoginListener() {
        });
    }

    // Completes only after both the login and the bind responses have arrived.
    private void onLoginFinished(LoginUser loginUser) {
        // Example: the profile response makes the count 1 and returns; the account-list response
        // makes it 2, resets it to 0 and completes. The arrival order does not matter.
        ++responseCount;

        if (responseCount < 2) {
            return;
        }

        responseCount = 0;
        if (loginUser != null) {
            UserProfile userProfile = LoginManager.getInstance().getBindUser();
            // openId stays "0" when LoginManager has no bind user. The reported flag is true only
            // when loginType equals the wire name of LOGIN_TYPE_DY.
            String openId = "0";
            if (userProfile != null) {
                openId = userProfile.uid;
            }
            StatsReporter.reportLogin(loginFromType, loginUser.loginType.equals(LoginType.LOGIN_TYPE_DY.getWireName()), openId);
        }

        // The toast, dismissal and callback run even when loginUser is null; only the stats report
        // is skipped.
        ToastHelper.makeText(activity, R.string.u_my_login_suc, Toast.LENGTH_LONG).show();

        dismissLoadingDialog();

        LoginResultCallback stateListener = LoginManager.getInstance().getStateListener();
        if (stateListener != null) {
            stateListener.onLoginSuccess(loginUser);
        }

        // Cleared right after the call, so one login notifies that listener at most once.
        LoginManager.getInstance().clearStateListener();

        finishActivity();
    }


    protected void finishActivity() {
        // Skipped once the activity is finishing, so a later close or completion does not call
        // finish again.
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }
}
