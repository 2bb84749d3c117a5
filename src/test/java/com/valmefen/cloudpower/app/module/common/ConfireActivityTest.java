/*
 * Covers the forgotten-password flow. It asks the stub server for a code for a seeded mobile and
 * reads the code the server stored. It enters that code, sets a new password, then logs in with it
 * and checks the old one is refused. A wrong code must leave the screen where it is, with an error
 * toast.
 */
package com.valmefen.cloudpower.app.module.common;

import android.content.Intent;
import android.widget.EditText;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfireActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    /** Opens the screen and asks for a code for a seeded user's mobile. */
    private static ConfireActivity askCode() {
        ConfireActivity confire = Robolectric.buildActivity(ConfireActivity.class).setup().get();
        ((EditText) confire.findViewById(R.id.et_confire_mobile)).setText("13800000002");
        confire.findViewById(R.id.tv_confire_getVerify).performClick();
        // Any toast marks that the code request has been answered.
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return confire;
    }

    @Test
    public void forgotPasswordSetsNewOneAndOldOneFails() {
        ConfireActivity confire = askCode();
        // The code is taken from the server's store, as if read from the text message.
        String code = server.store.find("verifyCodes", "mobile", "13800000002").get("code").getAsString();
        ((EditText) confire.findViewById(R.id.et_confire_verify)).setText(code);
        confire.findViewById(R.id.btn_confire_next).performClick();
        Intent next = shadowOf(confire).getNextStartedActivity();
        // The accepted code is passed to the next screen under "CODE".
        assertEquals(code, next.getStringExtra("CODE"));

        ModifyKeyActivity modify = Robolectric.buildActivity(ModifyKeyActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.et_modify_newpwd)).setText("newpass77");
        ((EditText) modify.findViewById(R.id.et_modify_newpwd2)).setText("newpass77");
        modify.findViewById(R.id.btn_finish).performClick();
        // Peeks rather than takes, so the next line can still read the started intent.
        Host.idleUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());

        LoginActivityTest.loginToHome("13800000002", "newpass77");
        // The session now belongs to the user whose password was changed.
        assertEquals("101", MainActivity.clld);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password now gives no next screen and the server's wrong-password toast.
        assertNull(LoginActivityTest.login(login, "13800000002", "b1234567"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        ConfireActivity confire = askCode();
        ((EditText) confire.findViewById(R.id.et_confire_verify)).setText("bad");
        confire.findViewById(R.id.btn_confire_next).performClick();
        // No wait is needed: the refusal toast is already shown when the click returns.
        assertEquals("验证码输入错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confire).getNextStartedActivity());
    }
}
