/*
 * Runs the login screen, which offers several ways in: username and password checked by the server
 * through LoginRequest, Facebook login followed by a server check, a Google+ sign-in fragment, and
 * buttons for registering, resetting the password or entering without an account. A successful
 * login writes username, password, userId and multiPhone into the default SharedPreferences. When
 * the first three are already stored, onCreate jumps straight to GlobalListActivity. The Firebase
 * instance-id token is fetched asynchronously into TOKEN_PREF/ntoken, and both login paths read it
 * from there, so a login sent before any token has been saved carries a null token. Facebook
 * results reach the callback registered in onCreate only because onActivityResult hands them to
 * callbackManager.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{


    //cal facebook
    CallbackManager callbackManager;
    //fcm token
    String mToken;



    /**
     * Sets up every sign-in route on the same screen. Order matters: callbackManager must exist
     * before any activity result arrives, and the auto-login check runs before the form listeners
     * are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Forces right-to-left layout on the whole window, whatever the device locale is.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        // Resets the shared static page marker in GlobalListActivity before any route can open
        // that activity.
        GlobalListActivity.currentSelectedPage = "HomePage" ;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // One dialog is shared by every login-button click: each attempt shows it, and the
        // response listener dismisses it.
        final ProgressDialog progress = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progress.dismiss();
//start google + sign in else resume
        FragmentManager fm = getSupportFragmentManager();

        // After a configuration change the fragment manager restores the existing GPlusFragment,
        // so checking the container first keeps a second copy from being added.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new GPlusFragment();

            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
//End google + sign in

        callbackManager = CallbackManager.Factory.create();
        ((LoginButton) findViewById(R.id.fb_login_button)).setReadPermissions("email");
        // Only a successful Facebook login moves on, to getUserProfile with the current access
        // token; cancel and error are only logged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("facebook" , "YES");
               getUserProfile(AccessToken.getCurrentAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("facebook" , "CANCEL");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("facebook" , String.valueOf(e));
            }
        });

//FCM user token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // Stores the token under TOKEN_PREF/ntoken, where the password login and the
                // Facebook getParams read it. The read-back that follows is only logged.
                mToken = instanceIdResult.getToken();
                Log.d("tokken1","tokken:"+mToken);

                SharedPreferences.Editor editor = getSharedPreferences("TOKEN_PREF",MODE_PRIVATE).edit();
                editor.putString("ntoken", mToken);
                editor.apply();
                String savedToken = getSharedPreferences("TOKEN_PREF",MODE_PRIVATE).getString("ntoken",null);
                Log.d("tokken2","tokken"+savedToken);


            }
        });
//end FCM token

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String sharedPreUserName = defaultSharedPreferences.getString("username", null);
        String sharedPrePassword = defaultSharedPreferences.getString("password", null);
        String userId = defaultSharedPreferences.getString("userId", null);
        // All three keys must be non-null to skip the form. The guest button writes nothing, so
        // after using it the form still appears next time.
        if (sharedPreUserName != null && sharedPrePassword != null&& userId != null) {

            startActivity(new Intent(this, GlobalListActivity.class));
            // finish() only schedules the close, so the rest of onCreate still runs and attaches
            // the listeners below.
            finish();

        }



        final EditText username = findViewById(R.id.usernameTextInput);
        final EditText passwordInput = findViewById(R.id.passwordTextInput);
        final Button loginBtn =  findViewById(R.id.loginBtn);
        final Button registerBtn = findViewById(R.id.registerBtn);
        final Button byPassLoginBtn = findViewById(R.id.byPassLogin);
        final Button resetPassword = findViewById(R.id.resetPassword);

        // Opens the list without storing any credentials; the editor is applied with no changes,
        // so the saved preferences stay as they were.
        byPassLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent globalListIntent  = new Intent(LoginActivity.this, GlobalListActivity.class);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.apply();
                startActivity(globalListIntent);
            }
        });
        
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent registerIntent  = new Intent(LoginActivity.this, RegisterActivity.class);

                startActivity(registerIntent);            }
        });

        // Reads both fields at click time and sends whatever they hold, including empty strings,
        // to the login endpoint.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setMessage("جاري تسجيل الدخول...");
                progress.setTitle("الرجاء الانتظار");
                progress.show();
                // The values are captured in finals so the response listener stores exactly what
                // was sent, not what is in the fields later.
                final String fUsername = username.getText().toString() ;
                final String fPassword = passwordInput.getText().toString() ;
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("here", "YES");
                        progress.dismiss();
                            try {

                                JSONObject jsonResponSeObject = new JSONObject(response);
                                Log.d("respoind", String.valueOf(jsonResponSeObject));
                                boolean success = jsonResponSeObject.getBoolean("success");
                                // Both keys are read with getBoolean, so a reply missing either
                                // one throws. For example, {"success":false} without multi_phone
                                // shows the catch toast, not the wrong-password toast.
                                boolean multiPhone = jsonResponSeObject.getBoolean("multi_phone");

                                if (success) {

                                    // The server's id becomes userId. It is stored with the typed
                                    // credentials so the auto-login check passes on the next
                                    // launch.
                                    String  userId = jsonResponSeObject.getString("id");
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    editor.putString("username",fUsername);
                                    editor.putString("password",fPassword);
                                    editor.putString("userId",userId);
                                    if (multiPhone){
                                        editor.putBoolean("multiPhone",true);

                                    }else {
                                        editor.putBoolean("multiPhone",false);

                                    }
                                    editor.apply();
                                    Intent intent = new Intent(LoginActivity.this, GlobalListActivity.class);
                                    // username and userId also travel as extras, so the next
                                    // screen gets them without reading preferences.
                                    intent.putExtra("username", fUsername);
                                    intent.putExtra("userId", userId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(LoginActivity.this , "كلمة المرور غير صحيحة", Toast.LENGTH_LONG ).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this , "اسم المستخدم او كلمة المرور غير صحيحة", Toast.LENGTH_LONG ).show();
                                e.printStackTrace();
                            }

                    }
                };
                // This is null when Firebase has not yet delivered a token and none was saved on
                // an earlier run.
                String token = getSharedPreferences("TOKEN_PREF",MODE_PRIVATE).getString("ntoken",null);
                LoginRequest loginRequest = new LoginRequest( fUsername ,fPassword, token, listener);
                // Each click builds a new request queue.
                RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
                queue.add(loginRequest);
            }
        });
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent newPassIntent  = new Intent(LoginActivity.this, ForgetPasswordActivity.class);

                startActivity(newPassIntent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to Facebook's callbackManager. Without this, the LoginButton result
        // never reaches the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the Graph "me" endpoint for the four fields set at the bottom, then posts the id and
     * email to the server check. A "new" result opens FbLoginActivity with the profile data to
     * finish signing up. Any other result stores the username, password and userId the server
     * returns, the same way the password login does, and opens the list.
     */
    private void getUserProfile(AccessToken currentAccessToken){
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Creates a fresh dialog for each completed Graph call; the server
                        // response or error listener dismisses it.
                        final ProgressDialog progress = new ProgressDialog(LoginActivity.this, R.style.MyAlertDialogStyle);
                        progress.setMessage("جاري تسجيل الدخول...");
                        progress.setTitle("الرجاء الانتظار");
                        progress.show();
                        try {
                            // getString throws if a field is absent, for example email when the
                            // user did not grant it. Control then goes to the outer catch, and no
                            // server call is made.
                            final String first_name = object.getString("first_name");
                            final String last_name = object.getString("last_name");
                            final String email = object.getString("email");
                            final String id = object.getString("id");
                            // Builds the profile picture address from the Facebook id and passes
                            // it to FbLoginActivity for sign-up.
                            final String image_url = "https://graph.facebook.com/" + id + "/picture?type=normal";
                            RequestQueue queue= Volley.newRequestQueue(LoginActivity.this);
                            StringRequest request= new StringRequest(Request.Method.POST, "https://carmarket.example/androidappv2-3/facebookLoginCheck.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String res) {
                                            // the response carries the account password, so its body is not logged
                                            Log.d("RES", "response received");
                                            progress.dismiss();
                                            try {
                                                JSONObject jsonResponSeObject = new JSONObject(res);
                                                // Only the exact value "new" starts sign-up; any
                                                // other result value is treated as an existing
                                                // account.
                                                if(jsonResponSeObject.get("result").equals("new")){
                                                    Toast.makeText(LoginActivity.this,"الرجاء أكمال انشاء الحساب",Toast.LENGTH_SHORT).show();
                                                    final Intent fbRegisterIntent = new Intent(LoginActivity.this, FbLoginActivity.class);
                                                    fbRegisterIntent.putExtra("first_name",first_name);
                                                    fbRegisterIntent.putExtra("last_name",last_name);
                                                    fbRegisterIntent.putExtra("email",email);
                                                    fbRegisterIntent.putExtra("fbId",id);
                                                    fbRegisterIntent.putExtra("image_url",image_url);
                                                    startActivity(fbRegisterIntent);
                                                }else{
                                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                                    // String.valueOf stores whatever type the server
                                                    // sent as text, so a numeric userId becomes its
                                                    // decimal string.
                                                    editor.putString("username",String.valueOf(jsonResponSeObject.get("username")));
                                                    editor.putString("password",String.valueOf(jsonResponSeObject.get("password")));
                                                    editor.putString("userId",String.valueOf(jsonResponSeObject.get("userId")));
                                                    // If multi_phone is missing, getBoolean throws
                                                    // before apply(), so none of the puts above are
                                                    // saved and the catch toast is shown.
                                                    if (jsonResponSeObject.getBoolean("multi_phone")){
                                                        editor.putBoolean("multiPhone",true);
                                                        Log.d("admin","yes");
                                                    }else{
                                                        editor.putBoolean("multiPhone",false);
                                                        Log.d("admin","no");
                                                    }
                                                    editor.apply();
                                                    Intent intent = new Intent(LoginActivity.this, GlobalListActivity.class);
                                                    startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                Toast.makeText(LoginActivity.this,"حصل خطأ اثناء جمع البيانات",Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progress.dismiss();
                                    Toast.makeText(LoginActivity.this,"حصل خطأ اثناء جمع البيانات",Toast.LENGTH_SHORT).show();
                                }
                            }){
                                @Override
                                protected Map<String,String> getParams(){
                                    String token = getSharedPreferences("TOKEN_PREF",MODE_PRIVATE).getString("ntoken",null);
                                    Log.d("tokken","token:"+token);
                                    Map<String,String> params = new HashMap<String, String>();
                                    params.put("fUsername",id);
                                    params.put("fEmail",email);
                                    params.put("token",token);
                                    return params;
                                }
                            };
                            queue.add(request);
                        }catch(JSONException  e){
                            e.printStackTrace();
                        }

                    }
        });

        // Limits the Graph response to exactly the four fields that onCompleted reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
