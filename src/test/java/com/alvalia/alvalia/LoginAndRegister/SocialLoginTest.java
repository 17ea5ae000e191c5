/*
 * Tests Facebook and Google sign-in by handing LoginActivity the result each SDK would return.
 * facebookSignIn sets a current access token and calls onSuccess on the Facebook callback the
 * activity registered, which it reaches through reflection. The Google test instead answers the
 * sign-in activity the button started with an account built from JSON. Both new users are sent to
 * FbLoginActivity with name, email and id extras. The Facebook test then completes that form and
 * checks that a second sign-in, after the stored login is cleared, restores the same account.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.host.AndroidHost;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Facebook and Google sign-in from the point the SDK hands the app its result. */
public class SocialLoginTest extends AppTestBase {

    /** The Facebook SDK reports a sign-in of the seeded Facebook user to the callback LoginActivity registered. */
    @SuppressWarnings("unchecked")
    private static LoginActivity facebookSignIn() throws Exception {
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        // The user id given to the token is what comes back later as the fbId extra.
        AccessToken token = new AccessToken("fb-token-salem", FacebookSdk.getApplicationId(), "10200300400",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        // The token is also made the current one, as it would be after a real sign-in.
        AccessToken.setCurrentAccessToken(token);
        // LoginManager keeps the app's callback in the CallbackManager under the login request code
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // The map is keyed by request code, and its entry under the Facebook login code is a
        // wrapper rather than the app's callback itself, so its fields are searched for the
        // callback.
        Object loginCallback = ((Map<Integer, Object>) callbacks.get(login.callbackManager))
                .get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        for (Field f : loginCallback.getClass().getDeclaredFields()) {
            // Only a field declared exactly as FacebookCallback matches this == check, and each
            // matching field gets onSuccess.
            if (f.getType() == FacebookCallback.class) {
                f.setAccessible(true);
                ((FacebookCallback<LoginResult>) f.get(loginCallback)).onSuccess(
                        new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
            }
        }
        return login;
    }

    @Test
    public void aNewFacebookUserCompletesTheAccountAndIsKnownAfterwards() throws Exception {
        // A Facebook id the server does not know yet leads to the account completion form, with
        // the profile data as extras.
        Intent complete = nextStarted(facebookSignIn());
        assertEquals(FbLoginActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("سالم", complete.getStringExtra("first_name"));
        assertEquals("الحميري", complete.getStringExtra("last_name"));
        assertEquals("salem@mail.example", complete.getStringExtra("email"));
        assertEquals("10200300400", complete.getStringExtra("fbId"));

        // The form prefills the name as first and last name joined by a space, and prefills the
        // email.
        FbLoginActivity form = Robolectric.buildActivity(FbLoginActivity.class, complete).setup().get();
        assertEquals("سالم الحميري", ((EditText) form.findViewById(R.id.fbNameInput)).getText().toString());
        assertEquals("salem@mail.example", ((EditText) form.findViewById(R.id.fbEmailInput)).getText().toString());
        String user = "fb" + System.nanoTime();
        ((EditText) form.findViewById(R.id.fbUsernameInput)).setText(user);
        ((EditText) form.findViewById(R.id.fbPhoneInput)).setText("773000000");
        ((Spinner) form.findViewById(R.id.fbCitySpinner)).setSelection(2);
        // The completed form goes straight to the home list and stores the new login.
        form.findViewById(R.id.fbRegisterBtn).performClick();
        assertEquals(GlobalListActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals(user, prefs().getString("username", null));
        // The stored password and user id are kept so the second sign-in can be compared against
        // them.
        String password = prefs().getString("password", null);
        String userId = prefs().getString("userId", null);

        // signed out of the app, a second Facebook sign-in goes straight to the home list with the same account
        prefs().edit().clear().commit();
        // facebookSignIn launches a new login screen and signs in again with the same Facebook id.
        assertEquals(GlobalListActivity.class.getName(), nextStarted(facebookSignIn()).getComponent().getClassName());
        assertEquals(user, prefs().getString("username", null));
        assertEquals(password, prefs().getString("password", null));
        assertEquals(userId, prefs().getString("userId", null));
    }

    @Test
    public void aNewGoogleUserIsSentToCompleteTheAccount() throws Exception {
        Activity login = AndroidHost.launch();
        ViewGroup signInButton = login.findViewById(R.id.googleSignInBtn);
        // The Google button is a view group, so the click goes to its first child rather than the
        // group itself.
        signInButton.getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();

        // A fresh id on each run keeps this Google user new to the server, so the completion form
        // is expected.
        String id = "g" + System.nanoTime();
        // The account comes from JSON through the library's zaa factory; expirationTime is in
        // seconds and set one hour ahead, as current millis / 1000 + 3600.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"email\":\"huda@mail.example\","
                + "\"givenName\":\"هدى\",\"familyName\":\"سعيد\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"" + id + "\"}");
        // Clearing the started activities drops the sign-in intent, so the next started one is
        // whatever handling the result starts.
        shadowOf(login).clearNextStartedActivities();
        // The result answers the request the button made and carries the account under the
        // googleSignInAccount extra.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        Intent complete = nextStarted(login);
        assertEquals(FbLoginActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("هدى", complete.getStringExtra("first_name"));
        assertEquals("سعيد", complete.getStringExtra("last_name"));
        assertEquals("huda@mail.example", complete.getStringExtra("email"));
        // The Google id travels under the same fbId extra the Facebook flow uses.
        assertEquals(id, complete.getStringExtra("fbId"));
    }
}
