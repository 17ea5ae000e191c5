/*
 * Shows a feedback form inside the app's navigation drawer and posts the chosen message type and
 * text to the server. onCreate forces a right-to-left layout and reads the stored user id,
 * username and password from default shared preferences. It also builds an auto-managed Google
 * sign-in client and hands it, with the navigation view and drawer, to AppMenu. The send button
 * checks the text, then queues a Volley POST whose form fields come from getParams and whose reply
 * decides whether the user moves on to GlobalListActivity. The home button in
 * onOptionsItemSelected opens or closes the drawer.
 */
package com.alvalia.alvalia.Feedback;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvalia.alvalia.AppMenu;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.InnerPage.CustomVolleyRequest;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    private DrawerLayout mDrawerLayout;
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        //direction
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        //user id
        final String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userId", null);
        //user's username
        String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("username", null);
        //user's password
        String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", null);

        // google sign in connection
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        //toolbar
        ActionBar ab = getSupportActionBar();
        //menu item selection
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,
                R.string.drawer_close
        );

        // Registering the toggle as a drawer listener keeps the home indicator in step with the
        // drawer as it opens and closes; syncState below sets its starting state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        //back button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        //animation
        mDrawerToggle.syncState();

        //navigation menu
        NavigationView navigationView = findViewById(R.id.nav_view);


        //item that clicked now
        Menu menu = navigationView.getMenu();
        // Index 7 marks this screen as the current entry, so it depends on the order of items in
        // the navigation menu.
        MenuItem menuItem = menu.getItem(7);
        menuItem.setChecked(true);

        // AppMenu receives the stored credentials and the Google client as arguments, so this call
        // needs them built first.
        AppMenu.AppMenu(this, username, password, navigationView, mDrawerLayout, mGoogleApiClient);

        //spinner
        final SearchableSpinner messageType = findViewById(R.id.messageType);
        // Message types come from a string array resource; the selected label itself, not its
        // index, is what goes to the server.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.message_types, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        messageType.setTitle("");
        messageType.setPositiveButton("أغلاق");
        messageType.setAdapter(adapter);

        //message
        final EditText message = findViewById(R.id.messageInfo);
        Button sendMessage = findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get message type
                String messageTypeReady = messageType.getItemAtPosition(messageType.getSelectedItemPosition()).toString();

                //check if message is empty
                final String messageFinal = message.getText().toString();

                // Empty text stops here with a toast and sends no request; text made only of
                // spaces is not empty and is sent.
                if (messageFinal.isEmpty()) {
                    //there is no message to send
                    Toast.makeText(FeedbackActivity.this, "ألرجاء قم بادخال الرسالة", Toast.LENGTH_LONG).show();
                } else {
                    //send message to server
                    String url = "https://cars.example/androidappv2-3/feedback.php?id=" + userId;
                    // The user id goes both into the query string and into the email form field
                    // set in getParams.
                    StringRequest myReq = new StringRequest(Request.Method.POST,
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String respond) {
                                    Log.d("respond", respond);
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(respond);
                                        // Only a response field holding the string "true" leads to
                                        // the list screen and the success toast; any other value
                                        // leaves the user here with no message. A missing field or
                                        // an unparsable body throws JSONException and shows the
                                        // error toast.
                                        if (json.get("response").equals("true")) {
                                            Intent i = new Intent(FeedbackActivity.this, GlobalListActivity.class);
                                            startActivity(i);
                                            Toast.makeText(FeedbackActivity.this, "تم ألارسال بنجاح", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(FeedbackActivity.this, "حصل خطاء اثناء الارسال", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP failures land here instead of onResponse
                                    // and only show a toast, so the typed message stays in the
                                    // form.
                                    Log.e("VOLLEY", error.toString());
                                    Toast.makeText(FeedbackActivity.this, "حصل خطاء , الرجاء المحاولة لاحقا\u064f", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("email", userId);
                            params.put("messageType", messageTypeReady);
                            params.put("message", messageFinal);
                            return params;
                        }
                    };
                    // Volley allows another attempt only while the retry count is at or below the
                    // maximum, so a maximum of -1 sends the request once with no retry.
                    myReq.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
                    CustomVolleyRequest.getInstance(FeedbackActivity.this).getRequestQueue().add(myReq);
                }
            }
        });
    }

    /**
     * Failures of the auto-managed Google client arrive here; nothing is done with them.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //menu control
        if (id == android.R.id.home) {
            // Gravity.START follows layout direction, so under the right-to-left layout set in
            // onCreate it refers to the right edge.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            // Returning true marks the home tap as handled, so the superclass does not act on it
            // too.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
