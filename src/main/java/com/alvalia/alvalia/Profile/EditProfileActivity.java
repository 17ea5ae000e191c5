/*
 * Edit-profile screen. On create it posts the stored userId and password to the server and fills
 * the name, email, phone and city fields from the reply. On save it posts the same credentials
 * together with the edited values. Both replies are JSON objects whose "response" field is the
 * string "true" on success; any other value is shown as a toast. After a successful save it opens
 * ProfileActivity with CLEAR_TOP and finishes, and every exit plays the slide animation set in
 * finish.
 */
package com.alvalia.alvalia.Profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvalia.alvalia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Forces right-to-left layout for the whole window, whatever the device locale.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        setTitle("تعديل الحساب");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both values are null when nothing is stored under these keys, and they are put into
        // every request as read here.
        final String userId = sharedPreferences.getString("userId", null);
        final String password = sharedPreferences.getString("password", null);

        final EditText name = findViewById(R.id.editProfileName);
        final EditText email = findViewById(R.id.editProfileEmail);
        final EditText phone = findViewById(R.id.editProfilePhone);
        final Spinner city = findViewById(R.id.editProfileCity);
        // The city entries come from R.array.add_cities, and this same adapter is later used to
        // find the server's city among them.
        final ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(this,
                R.array.add_cities, android.R.layout.simple_spinner_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(cityAdapter);

        // This queue serves only the load request; the save button builds its own queue on each
        // tap.
        RequestQueue queue = Volley.newRequestQueue(this);

        // fill the form with the account's current values
        StringRequest loadRequest = new StringRequest(Request.Method.POST, "https://carsite.example/androidappv2-3/editProfile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the string "true" passes, because a JSON boolean true is a
                            // Boolean and is not equal to it. A missing "response" key throws
                            // JSONException, which the catch below turns into the generic error
                            // toast.
                            if (jsonObject.get("response").equals("true")) {
                                name.setText(jsonObject.getString("name"));
                                email.setText(jsonObject.getString("email"));
                                phone.setText(jsonObject.getString("phone"));
                                // getPosition returns -1 when the server's city is not among the
                                // entries, and then the spinner keeps its current selection.
                                int cityPosition = cityAdapter.getPosition(jsonObject.getString("city"));
                                if (cityPosition >= 0) {
                                    city.setSelection(cityPosition);
                                }
                            } else {
                                // Any value other than "true" is the message itself and is shown
                                // as it is.
                                Toast.makeText(EditProfileActivity.this, String.valueOf(jsonObject.get("response")), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(EditProfileActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditProfileActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("password", password);
                return params;
            }
        };
        queue.add(loadRequest);

        Button saveBtn = findViewById(R.id.editProfileSaveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time into final locals so that the request's getParams
                // can capture them.
                final String name1 = name.getText().toString();
                final String email1 = email.getText().toString();
                final String phone1 = phone.getText().toString();
                final String city1 = (String) city.getItemAtPosition(city.getSelectedItemPosition());
                // The dialog opens before the request is sent, and each listener dismisses it
                // first so that it closes on every outcome, including a reply that fails to parse.
                final ProgressDialog progress = new ProgressDialog(EditProfileActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage("جاري حفظ التعديلات...");
                progress.setTitle("الرجاء الانتظار");
                progress.show();
                StringRequest sendRequest = new StringRequest(Request.Method.POST, "https://carsite.example/androidappv2-3/editProfileSend.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.get("response").equals("true")) {
                                        Toast.makeText(EditProfileActivity.this, "تم تعديل الحساب بنجاح", Toast.LENGTH_LONG).show();
                                        // ProfileActivity loads profile.php only in onCreate: CLEAR_TOP recreates it so the new name shows
                                        Intent profileIntent = new Intent(EditProfileActivity.this, ProfileActivity.class);
                                        profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(profileIntent);
                                        // Removes the edit screen so that going back from the
                                        // profile does not return to it.
                                        finish();
                                    } else {
                                        Toast.makeText(EditProfileActivity.this, String.valueOf(jsonObject.get("response")), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(EditProfileActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(EditProfileActivity.this, "حصل خطاء الرجاء المحاولة لاحقا", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("password", password);
                        params.put("name", name1);
                        params.put("email", email1);
                        params.put("phone", phone1);
                        params.put("city", city1);
                        return params;
                    }
                };
                // Each tap sends a new request and opens its own progress dialog.
                Volley.newRequestQueue(EditProfileActivity.this).add(sendRequest);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it closes the screen through finish,
        // so the slide animation plays.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The transition is set right after super.finish so that every close, including the one
        // after a successful save, slides the same way.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
