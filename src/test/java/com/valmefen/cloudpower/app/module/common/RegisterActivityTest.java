/*
 * Covers the two registration steps against the stub server. Step one fills in the company and
 * person fields, asks for a code and waits for the countdown. It types either the code the server
 * stored or a given wrong one, taps next, and returns the started intent or null. Step two types a
 * password on the last screen and taps register without waiting. That leaves each test to check
 * the toast and the screen started.
 */
package com.valmefen.cloudpower.app.module.common;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lingcloudpower.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Fills step 1, gets a code from the server, and types the given code (null: the one received). */
    private static Intent stepOne(String mobile, String code) {
        // Each call builds a new first screen, so one mobile can ask for a code twice.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_register_user, mobile);
        type(a, R.id.et_register_comname, "新星贸易有限公司");
        // One tap on the company-size field; the first test checks the level this leaves in the
        // intent.
        a.findViewById(R.id.tv_register_comLevel).performClick();
        type(a, R.id.et_register_com, "新星");
        type(a, R.id.et_register_realname, "赵敏");
        a.findViewById(R.id.tv_register_getVerify).performClick();
        TextView getVerify = a.findViewById(R.id.tv_register_getVerify);
        // The button's text ends with the seconds character once the countdown runs, which marks
        // the code request as answered.
        Host.idleUntil(() -> getVerify.getText().toString().endsWith("秒"));
        // The server stores the code it sent for the mobile; null for code means that stored code
        // is typed.
        String sent = server.store.find("verifyCodes", "mobile", mobile).get("code").getAsString();
        type(a, R.id.et_register_verify, code == null ? sent : code);
        a.findViewById(R.id.btn_next).performClick();
        // Null here means the code was refused and no next screen started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static RegisterLastActivity stepTwo(Intent next, String pwd) {
        RegisterLastActivity last = Robolectric.buildActivity(RegisterLastActivity.class, next).setup().get();
        ((EditText) last.findViewById(R.id.et_register_pwd)).setText(pwd);
        // Returns without waiting; the refusal toasts below are already shown when the click
        // returns.
        last.findViewById(R.id.btn_register).performClick();
        return last;
    }

    @Test
    public void registerBothStepsThenLogIn() {
        Intent next = stepOne("13700000009", null);
        assertEquals("20人以下", next.getStringExtra("Level"));
        RegisterLastActivity last = stepTwo(next, "pass1234");
        // Waits for the screen register starts after the server reply, expected to be the login
        // screen.
        Host.idleUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());

        // The new account can log in, and its session carries the registered name and company.
        LoginActivityTest.loginToHome("13700000009", "pass1234");
        assertEquals("赵敏", MainActivity.useUserName);
        assertEquals("1", MainActivity.userInfo.clRol);
        assertEquals("新星贸易有限公司", MainActivity.loginResponseValue.company.companyName);
    }

    @Test
    public void wrongCodeAndBadPasswordsAreRefused() {
        // A wrong code gives no next screen and an error toast.
        assertNull(stepOne("13700000010", "000000x"));
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());

        Intent next = stepOne("13700000010", null);
        assertNotNull(next);
        // Six characters of letters and digits are refused as too simple.
        RegisterLastActivity last = stepTwo(next, "abc123");
        assertEquals("密码过于简单", ShadowToast.getTextOfLatestToast());
        // A password containing a character other than letters and digits is refused with its own
        // message. This runs on a second screen built from the same intent.
        stepTwo(next, "abc@12345");
        assertEquals("密码只能由数字和字符组成", ShadowToast.getTextOfLatestToast());
        // The first last-step screen started nothing.
        assertNull(shadowOf(last).getNextStartedActivity());
    }
}
