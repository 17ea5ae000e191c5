/*
 * Collects registration details, checks them locally, and submits them through RegisterRequest on
 * the shared queue from CustomVolleyRequest. The checks run in a fixed order (required fields and
 * city, matching passwords, email format, phone), and only the first failure is reported. For the
 * last three checks the matching field also gets an error, focus and a scroll. A success reply
 * sends the user to LoginActivity to sign in; otherwise the server's message or a generic error is
 * shown. Leaving through Up or Back plays a slide transition, and Back also opens LoginActivity
 * again.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvalia.alvalia.InnerPage.CustomVolleyRequest;
import com.alvalia.alvalia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        final ScrollView scrollViewRegister = findViewById(R.id.registerScrollView);
        final TextInputLayout emailInputLayout = findViewById(R.id.emailTextInput_layout);
        // This layout wraps the repeat-password field and is where the mismatch error is shown.
        final TextInputLayout passwordInputLayout = findViewById(R.id.repeatPasswordTextInput_layout);
        final TextInputLayout phoneNumberLayout = findViewById(R.id.phoneNumberInput_layout);
        // fields
        final EditText username = findViewById(R.id.usernameTextInput);
        final EditText email = findViewById(R.id.emailTextInput);
        final EditText password = findViewById(R.id.passwordTextInput);
        final EditText repeatPassword = findViewById(R.id.repeatPasswordTextInput);
        final EditText name = findViewById(R.id.nameTextInput);
        final EditText phoneNumber = findViewById(R.id.phoneNumberInput);
        final Spinner city = findViewById(R.id.city);
        //set spinner items
        ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(this,
                R.array.add_cities, R.layout.spinner_item);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Position 0 of the city list counts as "nothing chosen" in the required-fields check
        // below.
        city.setAdapter(areaAdapter);
        //make the user name Edit text focus
        username.requestFocus();
        // Register the user into Db (submit button)
        final Button registerButton = findViewById(R.id.registerBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on every click, but it is shown only after all checks
                // pass.
                final ProgressDialog progress = new ProgressDialog(RegisterActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage("جاري ادراج البيانات...");
                progress.setTitle("الرجاء الانتظار");
                final String username1 = username.getText().toString();
                String email1 = email.getText().toString();
                String password1 = password.getText().toString();
                String repeatedPassword1 = repeatPassword.getText().toString();
                String name1 = name.getText().toString();
                // Every account created from this screen gets account type "1".
                String accountType1 = String.valueOf(1);
                // The city is sent as the display text of the selected item, not as its position.
                String city1 = (String) city.getItemAtPosition(city.getSelectedItemPosition());
                String phoneNumber1 = phoneNumber.getText().toString();

                // matches("") is true only for an empty string, so whitespace-only input passes.
                // Phone is not part of this check; it is tested last, on its own.
                if (username1.matches("") || email1.matches("")
                        || password1.matches("") || repeatedPassword1.matches("") || name1.matches("")
                        || city.getSelectedItemPosition() == 0) {

                    Toast.makeText(RegisterActivity.this, "جميع الحقول مطلوبة", Toast.LENGTH_LONG).show();
                } else if (!password1.equals(repeatedPassword1)) {
                    Toast.makeText(RegisterActivity.this, "كلمة المرور وتاكيد كلمة المرور مختلفة", Toast.LENGTH_LONG).show();
                    passwordInputLayout.setError("كلمة المرور مختلفة");
                    password.requestFocus();

                    scrollViewRegister.scrollTo(0, (int)passwordInputLayout.getY());
                } else if (!isEmailValid(email1)) {
                    Toast.makeText(RegisterActivity.this, "أليميل غير صحيح", Toast.LENGTH_LONG).show();
                    emailInputLayout.setError("أليميل غير صحيح");
                    email.requestFocus();
                    scrollViewRegister.scrollTo(0, (int)emailInputLayout.getY());
                }else if(phoneNumber1.matches("")){
                    phoneNumberLayout.setError(" الرجاء التاكد من رقم الموبايل");
                    phoneNumber.requestFocus();
                    scrollViewRegister.scrollTo(0, (int)phoneNumberLayout.getY());
                   Toast.makeText(RegisterActivity.this, " الرجاء التاكد من رقم الموبايل", Toast.LENGTH_LONG).show();

                }else {
                    progress.show();

                    // A success reply sends the user to LoginActivity; a failure reply shows the
                    // server's "message". If that key is missing, getString throws and the generic
                    // catch toast appears instead.
                    Response.Listener<String> registerListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responSeBody) {
                            try {
                                JSONObject jsonResponSeObject = new JSONObject(responSeBody);
                                boolean success = jsonResponSeObject.getBoolean("success");
                                if (success) {
                                    // Every path dismisses the dialog before its toast, so no
                                    // outcome leaves it on screen.
                                    progress.dismiss();
                                    //go to login screen
                                    Toast.makeText(RegisterActivity.this, "تم انشاء حساب بنجاح, قم بتسجيل الدخول", Toast.LENGTH_LONG).show();
                                    final Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                } else {
                                    String messageByServer = jsonResponSeObject.getString("message");
                                    progress.dismiss();
                                        Toast.makeText(RegisterActivity.this, messageByServer, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                progress.dismiss();
                                Toast.makeText(RegisterActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    };
                    // Network and HTTP errors go here and get the same generic message as an
                    // unreadable reply.
                    Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            Toast.makeText(RegisterActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                        }
                    };
                    RegisterRequest registerRequest = new RegisterRequest(username1, email1,
                            password1, name1, phoneNumber1, accountType1, city1, registerListener, registerErrorListener);
                    // Uses the app-wide queue from the CustomVolleyRequest singleton instead of
                    // building a new one for each click.
                    RequestQueue queue = CustomVolleyRequest.getInstance(RegisterActivity.this).getRequestQueue();
                    queue.add(registerRequest);
                }

            }

            // Lives inside the click listener, so only onClick can use it.
            boolean isEmailValid(CharSequence email) {
                return Patterns.EMAIL_ADDRESS.matcher(email).matches();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen with the slide transition. super.finish() is called directly, and
        // the transition is applied here as well.
        if (id == android.R.id.home) {
           super.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the slide transition to every finish, including the one from onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    @Override
    public void onBackPressed() {
        // Back closes this screen and starts a new LoginActivity, which stacks on any login screen
        // already open.
        finish();
        final Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(loginIntent);
    }
}
