/*
 * Holds the login steps that other modules' tests reuse. login types the credentials, taps login
 * and waits for a started screen or a toast. It returns the started intent, or null when only a
 * toast came. loginToHome builds the home screen from that intent, and openEntry taps a home entry
 * by its label. The tests check the session values stored on MainActivity, server error toasts,
 * and the password show/hide toggle. They also check the saved credentials on a later start, the
 * redirect when the login flag is absent, and the terms and privacy pages.
 */
package com.valmefen.cloudpower.app.module.common;

import android.content.Intent;
import android.text.InputType;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.personset.activity.AboutOAActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // The server is only needed for the logins, so its handle is not kept.
        Host.start();
    }

    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user and password into the login screen, taps login, and waits for the next screen or a toast. */
    public static Intent login(LoginActivity activity, String user, String pwd) {
        ((EditText) activity.findViewById(R.id.et_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_pw)).setText(pwd);
        // Clears old toasts, so a toast from an earlier attempt cannot end the wait below.
        ShadowToast.reset();
        // Drains intents started earlier, so the one returned comes from this tap alone.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before this login are not looked at again
        }
        activity.findViewById(R.id.btn_login).performClick();
        // Peeks in the wait condition, so the intent is still there to be returned.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in from the launcher and opens the home screen as the login screen starts it. */
    public static MainActivity loginToHome(String user, String pwd) {
        Intent home = login(launch(), user, pwd);
        // Adds the latest toast to the failure message, so a refused login shows the server's
        // reason.
        assertNotNull("no home screen: " + ShadowToast.getTextOfLatestToast(), home);
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /** Taps the home screen's entry with this label and gives the screen it starts. */
    public static Intent openEntry(MainActivity home, String label) {
        ViewGroup entries = home.findViewById(R.id.ll_main_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Each entry is a TextView matched on its exact text; the first match is tapped.
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(label)) {
                entries.getChildAt(i).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void loginOpensHomeWithThatUsersSession() {
        MainActivity home = loginToHome("13800000001", "a1234567");
        assertFalse(home.isFinishing());
        // Session values are static fields on MainActivity. The second login below overwrites
        // them, which shows they follow the latest login.
        assertEquals("100", MainActivity.clld);
        assertEquals("1", MainActivity.clFrCompanyid);
        assertEquals("张伟", MainActivity.useUserName);
        assertEquals("1", MainActivity.userInfo.clRol);
        assertEquals("09:00", MainActivity.signConfig.inTime);
        assertEquals("示例科技有限公司", MainActivity.loginResponseValue.company.companyName);
        assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_main_user)).getText().toString());

        loginToHome("13800000002", "b1234567");
        assertEquals("101", MainActivity.clld);
        assertEquals("李娜", MainActivity.useUserName);
        assertEquals("11", MainActivity.userInfo.depId);
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsServerMessageAndStays() {
        LoginActivity activity = launch();
        // The same screen is reused for both failures and stays open after each.
        assertNull(login(activity, "13800000001", "wrong123"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        assertNull(login(activity, "13900000000", "a1234567"));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showHideFlipsInputTypeAndIcon() {
        LoginActivity activity = launch();
        EditText pwd = activity.findViewById(R.id.et_pw);
        ImageView eye = activity.findViewById(R.id.img_show_hide);
        // The first tap shows the password as visible text with the open-eye icon; the second
        // hides it again.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        assertEquals(R.drawable.xianshimima, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        assertEquals(R.drawable.yincangmima, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextStartFillsInSavedUserAndPassword() {
        // A successful login saves the mobile and password, and a new login screen fills both
        // fields from them.
        loginToHome("13800000002", "b1234567");
        LoginActivity again = launch();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_user)).getText().toString());
        assertEquals("b1234567", ((EditText) again.findViewById(R.id.et_pw)).getText().toString());
    }

    @Test
    public void homeWithoutLoginFlagGoesToLogin() {
        // Without the login flag in shared preferences, the home screen finishes at once and
        // starts the login screen.
        SPUtils.remove(RuntimeEnvironment.getApplication(), "isLoginlalala");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Checks both the service-terms link and the privacy link.
        for (int id : new int[]{R.id.tv_service, R.id.tv_secret}) {
            register.findViewById(id).performClick();
            Intent page = shadowOf(register).getNextStartedActivity();
            AboutOAActivity about = Robolectric.buildActivity(AboutOAActivity.class, page).setup().get();
            String url = shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl();
            // The page must come from the server given in the appserver.url system property.
            assertTrue(url, url.startsWith(System.getProperty("appserver.url")));
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The page is fetched over a real connection and must contain the screen's title
                // with its book-title brackets removed.
                assertTrue(html, html.contains(page.getStringExtra("title").replaceAll("[《》]", "")));
            }
        }
    }
}
