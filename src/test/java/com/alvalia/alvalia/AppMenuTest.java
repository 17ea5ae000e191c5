/*
 * Opens the home list as the launcher does and drives its navigation drawer. home() passes the
 * login screen with the stored login or the bypass button, then builds the home list from the
 * intent it starts. started() fires one drawer item and reads which activity it launched.
 * nextStarted consumes each started intent, so every started() call sees only its own item's
 * launch.
 */
package com.alvalia.alvalia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.LoginAndRegister.LoginActivity;
import com.alvalia.alvalia.ShopsPage.ShopsPageActivity;
import com.alvalia.host.AndroidHost;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home list's drawer: its entries, the shops entry among them. */
public class AppMenuTest extends AppTestBase {

    /** The home list as the launcher screen opens it: with the stored login, or by the bypass button. */
    private static GlobalListActivity home() throws Exception {
        // The host's launch returns the launcher activity, which is cast here to the login screen.
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        // With a stored username the login screen is expected to move on by itself. Without one,
        // the bypass button is what starts the home list.
        if (!PreferenceManager.getDefaultSharedPreferences(login).contains("username")) {
            login.findViewById(R.id.byPassLogin).performClick();
        }
        return Robolectric.buildActivity(GlobalListActivity.class, nextStarted(login)).setup().get();
    }

    private static Menu drawer(GlobalListActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Returns the class name of whatever the item launched, waiting at most the base's 20-second
     * limit.
     */
    private static String started(GlobalListActivity home, int item) {
        drawer(home).performIdentifierAction(item, 0);
        return nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void logOutRemovesTheLoginAndReturnsToTheLoginScreen() throws Exception {
        storeLogin("ahmed", "ahmed123", "103");
        // A current Facebook token is set as well, so the test can show that log-out clears it
        // together with the three stored preferences.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-salem", FacebookSdk.getApplicationId(), "10200300400",
                Collections.singleton("email"), null, null, null, null, null));
        GlobalListActivity home = home();
        // With a login stored, the logOut item carries the log-out title. The visitor test below
        // checks the other title on the same item.
        assertEquals("تسجيل الخروج", drawer(home).findItem(R.id.logOut).getTitle().toString());
        assertEquals(LoginActivity.class.getName(), started(home, R.id.logOut));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertNull(prefs.getString("username", null));
        assertNull(prefs.getString("password", null));
        assertNull(prefs.getString("userId", null));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loggedOutTheGatedItemsSendToTheLoginScreen() throws Exception {
        GlobalListActivity home = home();
        assertEquals("تسجيل الدخول", drawer(home).findItem(R.id.logOut).getTitle().toString());
        // Each of the five gated items must both redirect to the login screen and show the same
        // please-log-in toast.
        for (int item : new int[]{R.id.myListings, R.id.myProfile, R.id.myMessages, R.id.addCar, R.id.favListings}) {
            assertEquals(LoginActivity.class.getName(), started(home, item));
            assertEquals("الرجاء تسجيل الدخول", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareOpensAChooserAndShopsOpensTheShopsPage() throws Exception {
        GlobalListActivity home = home();
        drawer(home).performIdentifierAction(R.id.share, 0);
        // Share opens a chooser. Its wrapped EXTRA_INTENT is the SEND intent that carries the
        // recommendation text and the store link.
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("انا انصح بتنزيل هذا التطبيق"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.alvalia.alvalia"));

        assertEquals(ShopsPageActivity.class.getName(), started(home, R.id.shops));
    }
}
