/*
 * Covers the launcher's login screen and holds helpers that the other test classes import. logIn
 * fills and submits the login form, prefs reads the default shared preferences where a successful
 * login is kept, and nextToast runs an action and waits until a new toast appears. The tests check
 * the screen's widgets and that a stored login skips to the home list. They also check that a good
 * login stores username, password and user id, that a wrong password only shows a toast, and that
 * browsing without an account stores nothing.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.host.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen, logging in, browsing without an account. */
public class LoginActivityTest extends AppTestBase {

    /** Opens the launcher screen, types the login and presses the login button. */
    static LoginActivity logIn(String username, String password) throws Exception {
        // logIn returns the activity rather than a result, so callers can read the intent it
        // started with nextStarted or wait for its toast.
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        ((EditText) login.findViewById(R.id.usernameTextInput)).setText(username);
        ((EditText) login.findViewById(R.id.passwordTextInput)).setText(password);
        // The click only sends the request, and the answer's toast appears once the main looper
        // runs, as nextToast does.
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Shows a toast (after a click) and waits for it. */
    public static String nextToast(Runnable click) {
        // The count is taken before the click so that only a toast shown after it ends the wait;
        // reading the latest text alone would accept an older toast with the same message.
        int shown = ShadowToast.shownToastCount();
        click.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Only the latest toast's text is returned, so if several appear during the wait, the last
        // one counts.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsTheLoginScreenAndGoesOnWithAStoredLogin() throws Exception {
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        assertNotNull(login.findViewById(R.id.usernameTextInput));
        assertNotNull(login.findViewById(R.id.passwordTextInput));
        assertEquals("تسجيل الدخول", ((Button) login.findViewById(R.id.loginBtn)).getText().toString());
        assertEquals("إنشاء حساب جديد", ((Button) login.findViewById(R.id.registerBtn)).getText().toString());
        assertEquals("تصفح بدون تسجيل", ((Button) login.findViewById(R.id.byPassLogin)).getText().toString());
        // On start the Google sign-in fragment sits in the fragment container.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GPlusFragment);
        // With nothing stored, the login screen stays put and starts no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // With a login stored, a second launch goes to the home list without any typing.
        storeLogin("ahmed", "ahmed123", "103");
        LoginActivity again = (LoginActivity) AndroidHost.launch();
        assertEquals(GlobalListActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void logInStoresTheLoginAndOpensTheHomeList() throws Exception {
        LoginActivity login = logIn("ahmed", "ahmed123");
        // the push token LoginActivity stored goes with the login (a null one would fail the request)
        assertNotNull(login.getSharedPreferences("TOKEN_PREF", 0).getString("ntoken", null));
        Intent next = nextStarted(login);
        assertEquals(GlobalListActivity.class.getName(), next.getComponent().getClassName());
        // The user id comes from the server's answer for that seeded account and reaches the home
        // list as an extra.
        assertEquals("103", next.getStringExtra("userId"));
        assertNull(next.getStringExtra("password"));   // the password is not handed on between screens
        assertEquals("ahmed", prefs().getString("username", null));
        assertEquals("ahmed123", prefs().getString("password", null));
        assertEquals("103", prefs().getString("userId", null));
    }

    @Test
    public void aWrongPasswordShowsItsToastAndStoresNothing() throws Exception {
        final LoginActivity login = (LoginActivity) AndroidHost.launch();
        ((EditText) login.findViewById(R.id.usernameTextInput)).setText("ahmed");
        ((EditText) login.findViewById(R.id.passwordTextInput)).setText("wrong");
        assertEquals("كلمة المرور غير صحيحة", nextToast(() -> login.findViewById(R.id.loginBtn).performClick()));
        // A failed login neither leaves the screen nor stores a username.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void theBypassButtonOpensTheHomeList() throws Exception {
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        login.findViewById(R.id.byPassLogin).performClick();
        Intent next = nextStarted(login);
        assertEquals(GlobalListActivity.class.getName(), next.getComponent().getClassName());
        // The home list is actually built from the started intent so its title can be checked,
        // which shows it opens with no stored login.
        GlobalListActivity home = Robolectric.buildActivity(GlobalListActivity.class, next).setup().get();
        assertEquals("ألصفحة الرئيسية", home.getTitle().toString());
        assertNull(prefs().getString("username", null));
    }
}
