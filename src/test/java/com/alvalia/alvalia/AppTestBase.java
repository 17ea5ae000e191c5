package com.alvalia.alvalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alvalia.alvalia.LoginAndRegister.LoginRequest;
import com.alvalia.alvalia.LoginAndRegister.RegisterRequest;
import com.alvalia.host.AndroidHost;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the host booted against the stand-in server, and waiting on its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void bootHost() throws Exception {
        AndroidHost.boot();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Stores a login the way LoginActivity does. */
    public static void storeLogin(String username, String password, String userId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", username).putString("password", password)
                .putString("userId", userId).putBoolean("multiPhone", false).commit();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Registers a new ordinary account (name "مستخدم تجريبي", phone 770000000, the first city) through the
     *  app's own register request and returns its id, read from a login. */
    public static String registerUser(String username, String password, String email) throws Exception {
        final String[] body = new String[1];
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        String city = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.add_cities)[1];
        queue.add(new RegisterRequest(username, email, password, "مستخدم تجريبي", "770000000", "1", city, r -> body[0] = r, null));
        waitFor(() -> body[0] != null);
        body[0] = null;
        queue.add(new LoginRequest(username, password, "test-token", r -> body[0] = r));
        waitFor(() -> body[0] != null);
        return new JSONObject(body[0]).getString("id");
    }
}
