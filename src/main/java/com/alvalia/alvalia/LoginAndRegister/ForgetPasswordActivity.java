/*
 * Asks the server to reset a forgotten password. The trimmed e-mail is posted to
 * forgetPassword.php, and whatever message the server returns is shown as a toast, whether or not
 * the reset worked. Network errors and replies that cannot be parsed both show one generic error
 * toast, and leaving the screen uses the slide animation.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvalia.alvalia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        setTitle("استعادة كلمة المرور");

        final EditText emailInput = findViewById(R.id.forgetEmailInput);
        Button resetBtn = findViewById(R.id.forgetPasswordBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that surrounding spaces neither pass the empty check nor reach the
                // server; unlike the registration form, no format check is made here.
                final String email = emailInput.getText().toString().trim();
                // Returns early, so empty input creates no dialog and no request.
                if (email.isEmpty()) {
                    Toast.makeText(ForgetPasswordActivity.this, "الرجاء ادخال البريد الالكتروني", Toast.LENGTH_LONG).show();
                    return;
                }
                // Dismissed in both callbacks, and a reply that fails to parse dismisses it before
                // the parse is attempted.
                final ProgressDialog progress = new ProgressDialog(ForgetPasswordActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage("جاري ارسال كلمة المرور الجديدة...");
                progress.setTitle("الرجاء الانتظار");
                progress.show();
                // the server sets a new password on the account with this e-mail and mails it
                StringRequest request = new StringRequest(Request.Method.POST, "https://carmarket.example/androidappv2-3/forgetPassword.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                try {
                                    JSONObject jsonResponSeObject = new JSONObject(response);
                                    // The server's message is shown as it is; no success flag is
                                    // read, so the code treats a success and a refusal the same
                                    // way.
                                    Toast.makeText(ForgetPasswordActivity.this, jsonResponSeObject.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(ForgetPasswordActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(ForgetPasswordActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                    }
                }) {
                    // Volley calls this when it encodes the POST body, using the email captured
                    // when the button was tapped.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", email);
                        return params;
                    }
                };
                // Each tap builds its own RequestQueue just for this one request.
                Volley.newRequestQueue(ForgetPasswordActivity.this).add(request);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action-bar up arrow enabled in onCreate by closing this screen; any other
        // item gets the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so both the up button and back leave with the slide transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
