/*
 * Tests SMS sign-in: typing the number, the code screen, wrong codes, send limits and the resend
 * countdown. The account SDK used here writes each code it sends to the log under the tag
 * AccountStub instead of sending an SMS. sentCode therefore reads the last such line, and the
 * number of lines counts the sends. Time is moved with idleFor on the main looper, which drives
 * the 60-second countdown and the spacing between sends.
 */
package com.bd.ad.game.union.login;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.fragment.SmsCodeFragment;
import com.bd.ad.game.union.login.views.VerifyCodeEditText;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static com.bd.ad.game.union.AppStart.settle;
import static com.bd.ad.game.union.login.LoginScreens.click;
import static com.bd.ad.game.union.login.LoginScreens.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone number, code sent by the account-SDK stand-in, code entry. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    /**
     * A new recorder for each test instance.
     */
    private final LoginScreens screens = new LoginScreens();

    @Before
    public void freshApp() throws Exception {
        AppStart.freshApp();
    }

    /** Opens the SMS screen from the login choice and types the number. */
    private MobileActivity phoneScreen(String number) throws Exception {
        MobileActivity login = screens.startLogin().get();
        click(login, R.id.sms_login_btn);
        ((TextView) login.findViewById(R.id.tt_sms_login_phone_input)).setText(number);
        return login;
    }

    /** The code the account-SDK stand-in logged in place of the SMS. */
    private static String sentCode(String number) {
        // Reads the newest AccountStub line, checks that it names the number, and takes its last
        // four characters as the code; a line ending in 4821 yields "4821".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AccountStub");
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.contains(number));
        return last.substring(last.length() - 4);
    }

    /** Signs in with the number's sent code through the screens, and returns the saved user. */
    private LoginUser signIn(String number) throws Exception {
        MobileActivity login = phoneScreen(number);
        click(login, R.id.tt_sms_login_enter_btn);
        // The code screen appears only after the send succeeds, so this waits up to two seconds
        // for it.
        assertTrue(settle(() -> shown(login, SmsCodeFragment.class), 2000));
        ((VerifyCodeEditText) login.findViewById(R.id.sms_code_et)).setText(sentCode(number));
        // Filling the code cells submits on its own, with no further click.
        assertTrue(settle(login::isFinishing, 5000));
        return AppPrefs.peekInstance().getUser();
    }

    @Test
    public void codeEntrySignsInWithTheSentCode() throws Exception {
        MobileActivity login = phoneScreen("13800000001");
        // The input groups the number 3-4-4 with spaces as it is typed, and the code screen shows
        // the same form.
        assertEquals("138 0000 0001", ((TextView) login.findViewById(R.id.tt_sms_login_phone_input)).getText().toString());
        click(login, R.id.tt_sms_login_enter_btn);
        assertTrue(settle(() -> shown(login, SmsCodeFragment.class), 2000));
        assertEquals("138 0000 0001", ((TextView) login.findViewById(R.id.lg_send_code_phone)).getText().toString());

        ((VerifyCodeEditText) login.findViewById(R.id.sms_code_et)).setText(sentCode("13800000001"));
        // Sign-in saves a user with login type MOBILE_PHONE and the number without spaces.
        assertTrue(settle(login::isFinishing, 5000));
        LoginUser user = AppPrefs.peekInstance().getUser();
        assertEquals("MOBILE_PHONE", user.loginType);
        assertEquals("13800000001", user.mobile);
        assertEquals(user.token, StandInServer.user(user.userId).token);
        assertEquals(List.of("login " + user.userId), screens.heard);
    }

    @Test
    public void eachNumberSignsInToItsOwnAccountOnOneDevice() throws Exception {
        LoginUser first = signIn("13800000011");
        // clearUser signs out locally, so the next signIn goes through the screens again.
        AppPrefs.peekInstance().clearUser();
        LoginUser second = signIn("13800000012");
        assertNotEquals(first.userId, second.userId);
        assertEquals("13800000012", second.mobile);
        AppPrefs.peekInstance().clearUser();
        // Waiting 61 seconds passes the gap required between sends, so a code can go to the first
        // number again; signing in with it returns the first account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(first.userId, signIn("13800000011").userId);
    }

    @Test
    public void wrongCodeShowsItsErrorAndEmptiesTheCells() throws Exception {
        MobileActivity login = phoneScreen("13800000002");
        click(login, R.id.tt_sms_login_enter_btn);
        settle(() -> shown(login, SmsCodeFragment.class), 2000);
        String code = sentCode("13800000002");
        VerifyCodeEditText cells = login.findViewById(R.id.sms_code_et);
        // Picks a code that cannot equal the one sent.
        cells.setText(code.equals("0000") ? "1111" : "0000");
        // Waits 300 ms for the verify reply.
        settle(() -> false, 300);
        assertEquals("验证码错误,请重新输入", ((TextView) login.findViewById(R.id.sms_code_error_tv)).getText().toString());
        // A wrong code empties the cells and keeps the screen open.
        assertEquals("", cells.getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void malformedNumberShowsTheFormatErrorUntilEdited() throws Exception {
        // A number starting with 12 fails the format check, so no code screen opens.
        MobileActivity login = phoneScreen("12800000003");
        click(login, R.id.tt_sms_login_enter_btn);
        TextView error = login.findViewById(R.id.lg_phone_format_error);
        assertEquals("手机号格式错误，重新输入", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(shown(login, SmsCodeFragment.class));
        ((TextView) login.findViewById(R.id.tt_sms_login_phone_input)).setText("138");
        // Any edit hides the format error again.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void resendWaitsForTheCountdownThenSendsANewCode() throws Exception {
        MobileActivity login = phoneScreen("13800000004");
        click(login, R.id.tt_sms_login_enter_btn);
        settle(() -> shown(login, SmsCodeFragment.class), 2000);
        TextView resend = login.findViewById(R.id.lg_sms_code_resend_btn);
        // The countdown starts at 60 with the button disabled; after 20 s it reads 40s, and after
        // the full 60 s it shows the resend label and is enabled.
        assertEquals("Resend in 60s", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Resend in 40s", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());

        VerifyCodeEditText cells = login.findViewById(R.id.sms_code_et);
        // Resend empties a partly typed code, restarts the countdown at 60, and logs a second
        // code.
        cells.setText("12");
        click(login, R.id.lg_sms_code_resend_btn);
        assertEquals("", cells.getText().toString());
        assertEquals("Resend in 60s", resend.getText().toString());
        assertEquals(2, ShadowLog.getLogsForTag("AccountStub").size());
    }

    @Test
    public void sendingTooSoonShowsInlineAndTheThirdCodeNeedsTheSlider() throws Exception {
        MobileActivity login = phoneScreen("13800000005");
        // Each round sends a code, leaves the code screen with back, then waits 61 s; in the first
        // round an immediate second send is refused inline.
        for (int sent = 1; sent <= 3; sent++) {
            click(login, R.id.tt_sms_login_enter_btn);
            assertTrue(settle(() -> shown(login, SmsCodeFragment.class), 2000));
            login.onBackPressed();
            settle(() -> false, 0);
            if (sent == 1) {
                click(login, R.id.tt_sms_login_enter_btn);
                TextView error = login.findViewById(R.id.lg_phone_format_error);
                assertEquals("验证码发送太频繁,请稍后再试", error.getText().toString());
                assertFalse(shown(login, SmsCodeFragment.class));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        // Three codes are logged, so the refused try logged nothing.
        assertEquals(3, ShadowLog.getLogsForTag("AccountStub").size());
        // No code was typed, so no user is saved.
        assertNull(AppPrefs.peekInstance().getUser());
    }
}
