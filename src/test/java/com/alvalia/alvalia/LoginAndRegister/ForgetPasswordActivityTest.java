/*
 * Drives the password reset flow end to end, with reset opening the launcher screen, following its
 * reset button and returning the toast the reset request produces for a typed email. The first
 * test registers a fresh user and reads the new password out of the mail file in the stub server's
 * outbox. It then checks that the old password is refused and that the mailed one reaches the home
 * list. The second test checks the message shown for an email that was never registered.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.widget.EditText;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.host.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.logIn;
import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.nextToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten password from the login screen's reset button. */
public class ForgetPasswordActivityTest extends AppTestBase {

    private String reset(String email) throws Exception {
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        login.findViewById(R.id.resetPassword).performClick();
        // The reset screen is built from the intent the login screen recorded as started, because
        // Robolectric records started activities rather than running them.
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(login)).setup().get();
        ((EditText) forget.findViewById(R.id.forgetEmailInput)).setText(email);
        return nextToast(() -> forget.findViewById(R.id.forgetPasswordBtn).performClick());
    }

    @Test
    public void theMailedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // nanoTime keeps the username, and the email built from it, distinct on every run.
        String user = "fp" + System.nanoTime();
        String email = user + "@mail.example";
        registerUser(user, "old-pass", email);

        assertEquals("تم ارسال كلمة المرور الجديدة الى بريدك الالكتروني", reset(email));
        String mail = new String(Files.readAllBytes(Paths.get("target/stub-server/outbox", email + ".txt")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("كلمة المرور الجديدة: (\\S+)").matcher(mail);
        assertTrue(mail, m.find());

        logIn(user, "old-pass");
        // the answer's toast shows once nextToast runs the main looper
        assertEquals("كلمة المرور غير صحيحة", nextToast(() -> { }));
        // group(1) is the password captured by the find above, which must have succeeded for the
        // test to get this far.
        LoginActivity login = logIn(user, m.group(1));
        assertEquals(GlobalListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void anUnknownEmailShowsTheMessage() throws Exception {
        assertEquals("البريد الالكتروني غير مسجل", reset("nobody" + System.nanoTime() + "@mail.example"));
    }
}
