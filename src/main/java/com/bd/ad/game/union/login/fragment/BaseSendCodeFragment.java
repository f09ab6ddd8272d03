/*
 * Shared base for the phone-code screens. onCreate obtains the account API object and
 * onActivityCreated builds the slider-verification manager, and subclasses read both
 * package-private fields when sending or checking codes. It also turns captcha error codes
 * 1201–1206 into fixed display text when the response's own message is rejected by l.a.
 */
package com.bd.ad.game.union.login.fragment;

import android.os.Bundle;
import android.util.Log;

import com.bd.ad.game.union.UApplication;
import com.bytedance.bdturing.a_2;
import com.bytedance.bdturing.c_2;
import com.bytedance.common.utility.l;
import com.ss.android.common.applog.y;

public class BaseSendCodeFragment extends BaseLoginFragment {
    com.bytedance.sdk.account.a.e accountApi;
    a_2 turingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a value that is already set, so calling onCreate again does not replace
        // it.
        if (accountApi == null) {
            accountApi = com.bytedance.sdk.account.c.d.b(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If building the manager throws, the field stays null and the next onActivityCreated
        // tries again.
        if (turingManager == null) {
            initSliderVerificationCodeSDK();
        }
    }

    private void initSliderVerificationCodeSDK() {
        try {
            Log.e("LGBaseSendCodeFragment", "initSliderVerificationCodeSDK: getAppID ---" +
                    com.ss.android.common.applog.b.i());
            // The app id is made into a string by concatenation, the language comes from the
            // current resource locale, and the region is fixed to China.
            c_2 bdTuringConfig = new c_2.a()
                    .a("" + com.ss.android.common.applog.b.i())
                    .b(UApplication.getInstance().c())
                    .c(UApplication.getInstance().f())
                    .d(getResources().getConfiguration().locale.getLanguage())
                    .e(UApplication.getInstance().e())
                    .a(c_2.b.REGION_CHINA)
                    .g(y.a())
                    .f(y.c())
                    .a(getContext().getApplicationContext())
                    .a(1105);
            turingManager = a_2.a().a(bdTuringConfig);
        } catch (Exception e) {
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }


    /**
     * Starts from response.d and replaces it only when l.a(response.d) is true and the code is one
     * of 1201–1206. Any other code returns response.d unchanged.
     */
    String getCaptchaErrorMessage(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response, int errorCode) {
        String errorMsg = response.d;
        if (l.a(errorMsg)) {
            switch (errorCode) {
                case 1201:
                    errorMsg = "验证码为空，请重试";
                    break;
                case 1202:
                    errorMsg = "验证码错误,请重新输入";
                    break;
                case 1203:
                    errorMsg = "确认验证码正确性，请稍后重试";
                    break;
                case 1204:
                    errorMsg = "确认验证码发送场景的正确性，联系值周人员";
                    break;
                case 1205:
                    errorMsg = "验证码发送失败,请稍后重试";
                    break;
                case 1206:
                    errorMsg = "验证码发送太频繁,请稍后再试";
                    break;
            }
        }
        return errorMsg;
    }


    /**
     * The range is inclusive: 1201 and 1206 return true, while 1200 and 1207 return false. It
     * matches the cases in getCaptchaErrorMessage.
     */
    public boolean isCaptchaErrorCode(int errorCode) {
        return errorCode >= 1201 && errorCode <= 1206;

    }
}
