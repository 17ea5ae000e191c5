/*
 * Tests the registration screen reached from the login screen's register button. open builds that
 * screen from the intent the login screen started, fill sets all seven inputs including the city
 * spinner position, and submit clicks register and returns the next toast. One test registers a
 * unique user, expects a return to the login screen and then logs in with the new account. The
 * other walks the form's checks in turn on one screen and ends with the server's answer for a
 * username already taken.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.host.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.logIn;
import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.nextToast;
import static com.alvalia.alvalia.LoginAndRegister.LoginActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, and the form's checks. */
public class RegisterActivityTest extends AppTestBase {

    private RegisterActivity open() throws Exception {
        LoginActivity login = (LoginActivity) AndroidHost.launch();
        login.findViewById(R.id.registerBtn).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
    }

    /**
     * fill overwrites every field on each call, so repeated calls on one screen carry no value
     * over from an earlier case.
     */
    private static void fill(RegisterActivity a, String username, String email, String password, String repeat,
                             String name, String phone, int city) {
        ((EditText) a.findViewById(R.id.usernameTextInput)).setText(username);
        ((EditText) a.findViewById(R.id.emailTextInput)).setText(email);
        ((EditText) a.findViewById(R.id.passwordTextInput)).setText(password);
        ((EditText) a.findViewById(R.id.repeatPasswordTextInput)).setText(repeat);
        ((EditText) a.findViewById(R.id.nameTextInput)).setText(name);
        ((EditText) a.findViewById(R.id.phoneNumberInput)).setText(phone);
        ((Spinner) a.findViewById(R.id.city)).setSelection(city);
    }

    private static String submit(RegisterActivity a) {
        // Because nextToast waits for the count to rise past its value before the click, each
        // submit in a row returns its own message.
        return nextToast(() -> a.findViewById(R.id.registerBtn).performClick());
    }

    @Test
    public void aNewUserRegistersAndCanThenLogIn() throws Exception {
        String user = "reg" + System.nanoTime();
        RegisterActivity register = open();
        fill(register, user, user + "@mail.example", "secret1", "secret1", "مستخدم جديد", "771000000", 1);
        assertEquals("تم انشاء حساب بنجاح, قم بتسجيل الدخول", submit(register));
        // A successful registration returns to the login screen, not the home list.
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        LoginActivity login = logIn(user, "secret1");
        Intent next = nextStarted(login);
        assertEquals(GlobalListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user, prefs().getString("username", null));
    }

    @Test
    public void theFormChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        RegisterActivity a = open();
        String all = "جميع الحقول مطلوبة";
        // An empty username fails the all-fields check.
        fill(a, "", "x@mail.example", "p1", "p1", "اسم", "771000000", 1);
        assertEquals(all, submit(a));
        fill(a, "someone", "x@mail.example", "p1", "p1", "اسم", "771000000", 0);
        assertEquals(all, submit(a));
        // Mismatched passwords give both a toast and an error on the repeat password layout.
        fill(a, "someone", "x@mail.example", "p1", "p2", "اسم", "771000000", 1);
        assertEquals("كلمة المرور وتاكيد كلمة المرور مختلفة", submit(a));
        assertEquals("كلمة المرور مختلفة",
                ((TextInputLayout) a.findViewById(R.id.repeatPasswordTextInput_layout)).getError().toString());
        fill(a, "someone", "not-an-email", "p1", "p1", "اسم", "771000000", 1);
        assertEquals("أليميل غير صحيح", submit(a));
        // An empty phone number gets its own phone message rather than the all-fields one, and the
        // expected text starts with a space that must match exactly.
        fill(a, "someone", "x@mail.example", "p1", "p1", "اسم", "", 1);
        assertEquals(" الرجاء التاكد من رقم الموبايل", submit(a));
        // None of the local failures started another screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Every local check passes here, so the request reaches the server, which refuses the
        // seeded username already in use.
        fill(a, "ahmed", "x@mail.example", "p1", "p1", "اسم", "771000000", 1);
        assertEquals("اسم المستخدم مستخدم من قبل، الرجاء اختيار اسم آخر", submit(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
