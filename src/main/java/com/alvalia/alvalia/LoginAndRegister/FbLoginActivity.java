/*
 * Lets a user who signed in with a social account finish registering. The form is prefilled from
 * the intent extras, validated when the register button is pressed, and posted to fbRegister.php
 * along with the social id and the stored notification token. On success, the password issued by
 * the server, the user id and the multiPhone flag are saved in the default SharedPreferences and
 * GlobalListActivity is started; if the server refuses, its message is shown. Both the up button
 * and finish close the screen with the slide animation.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes the account of a new Facebook (or Google) user: LoginActivity / GPlusFragment send
 * first_name, last_name, email, fbId (the social id) and image_url.
 */
public class FbLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Forces a right-to-left layout for the whole window, whatever the device locale, to match
        // the Arabic UI text.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        setTitle("اكمال انشاء الحساب");

        Bundle extras = getIntent().getExtras();
        // Declared final so the anonymous getParams below can read it when Volley builds the
        // request body.
        final String fbId = extras.getString("fbId");

        final EditText username = findViewById(R.id.fbUsernameInput);
        final EditText name = findViewById(R.id.fbNameInput);
        final EditText email = findViewById(R.id.fbEmailInput);
        final EditText phoneNumber = findViewById(R.id.fbPhoneInput);
        final Spinner city = findViewById(R.id.fbCitySpinner);
        // Both name parts come from the extras; a missing part is joined in as the text null,
        // because string concatenation turns a null reference into that word.
        name.setText(extras.getString("first_name") + " " + extras.getString("last_name"));
        email.setText(extras.getString("email"));
        // The cities come from R.array.add_cities, and the validation below treats position 0 as
        // no selection, so that entry has to stay a placeholder.
        ArrayAdapter<CharSequence> areaAdapter = ArrayAdapter.createFromResource(this,
                R.array.add_cities, android.R.layout.simple_spinner_item);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(areaAdapter);
        username.requestFocus();

        Button registerButton = findViewById(R.id.fbRegisterBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String username1 = username.getText().toString();
                final String name1 = name.getText().toString();
                final String email1 = email.getText().toString();
                final String phoneNumber1 = phoneNumber.getText().toString();
                // Read from the adapter by position; it is only sent when that position is not 0.
                final String city1 = (String) city.getItemAtPosition(city.getSelectedItemPosition());

                // Checks run in order and stop at the first failure: the required fields
                // (username, name, email and a city past position 0), then the email format, then
                // a non-empty phone. matches("") is true only for an empty string, so input made
                // only of spaces passes.
                if (username1.matches("") || name1.matches("") || email1.matches("")
                        || city.getSelectedItemPosition() == 0) {
                    Toast.makeText(FbLoginActivity.this, "جميع الحقول مطلوبة", Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
                    Toast.makeText(FbLoginActivity.this, "أليميل غير صحيح", Toast.LENGTH_LONG).show();
                    email.requestFocus();
                } else if (phoneNumber1.matches("")) {
                    Toast.makeText(FbLoginActivity.this, " الرجاء التاكد من رقم الموبايل", Toast.LENGTH_LONG).show();
                    phoneNumber.requestFocus();
                } else {
                    // Stays on screen until one of the Volley callbacks dismisses it, so both the
                    // success path and the error path call dismiss.
                    final ProgressDialog progress = new ProgressDialog(FbLoginActivity.this, R.style.MyAlertDialogStyle);
                    progress.setMessage("جاري ادراج البيانات...");
                    progress.setTitle("الرجاء الانتظار");
                    progress.show();
                    StringRequest request = new StringRequest(Request.Method.POST, "https://carmarket.example/androidappv2-3/fbRegister.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String res) {
                                    progress.dismiss();
                                    try {
                                        JSONObject jsonResponSeObject = new JSONObject(res);
                                        // getBoolean throws JSONException when success is missing
                                        // or not boolean-like; control then goes to the catch
                                        // below, which shows the generic error toast.
                                        if (jsonResponSeObject.getBoolean("success")) {
                                            // the server made the password: store the login as LoginActivity does
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                            editor.putString("username", username1);
                                            // Other screens identify the user through these keys;
                                            // MessagesActivity, for example, reads userId and
                                            // password from the same default preferences.
                                            editor.putString("password", jsonResponSeObject.getString("password"));
                                            editor.putString("userId", jsonResponSeObject.getString("id"));
                                            editor.putBoolean("multiPhone", jsonResponSeObject.getBoolean("multi_phone"));
                                            editor.apply();
                                            // This activity is not finished here, so it stays on
                                            // the back stack under the list.
                                            startActivity(new Intent(FbLoginActivity.this, GlobalListActivity.class));
                                        } else {
                                            Toast.makeText(FbLoginActivity.this, jsonResponSeObject.getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(FbLoginActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            Toast.makeText(FbLoginActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Read when Volley builds the body, not at click time; a missing token
                            // is sent as an empty string instead of null.
                            String token = getSharedPreferences("TOKEN_PREF", MODE_PRIVATE).getString("ntoken", null);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("fbId", fbId);
                            params.put("username", username1);
                            params.put("name", name1);
                            params.put("email", email1);
                            params.put("phone", phoneNumber1);
                            params.put("city", city1);
                            params.put("token", token == null ? "" : token);
                            return params;
                        }
                    };
                    // Each valid submit builds its own RequestQueue just for this request.
                    Volley.newRequestQueue(FbLoginActivity.this).add(request);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every exit that goes through finish, the up button included,
        // uses the slide transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
