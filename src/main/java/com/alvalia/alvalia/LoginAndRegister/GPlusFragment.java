/*
 * Runs Google sign-in from a button, then asks the server whether that Google account already has
 * an app account. onCreate builds an auto-managed GoogleApiClient that requests the e-mail, and
 * the button starts the sign-in intent. onActivityResult passes the result to handleSignInResult,
 * which calls checkGoogleUser with the account's id, e-mail, names and photo URL. For an existing
 * account, the credentials are saved to the default preferences and the list opens; a new account
 * is sent to FbLoginActivity to finish registering.
 */
package com.alvalia.alvalia.LoginAndRegister;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in button of LoginActivity (in R.id.fragment_container). A signed-in Google account is
 * checked with googleLoginCheck.php the way LoginActivity checks a Facebook user.
 */
public class GPlusFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * onActivityResult matches this request code to tell the sign-in result apart from other
     * results delivered to this fragment.
     */
    public static final int RC_SIGN_IN = 9001;

    GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage lets the host activity connect and disconnect the client along with its
        // lifecycle; connection failures are reported to onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gplus, container, false);
        SignInButton signInButton = v.findViewById(R.id.googleSignInBtn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // handleSignInResult checks for a null result and treats it like a failed sign-in.
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    public void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // A missing photo becomes an empty string, so the image_url extra passed on later is
            // never null.
            String imageUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            checkGoogleUser(account.getId(), account.getEmail(), account.getGivenName(), account.getFamilyName(), imageUrl);
        } else {
            // The log includes the status when a result exists; the user only sees a short toast.
            Log.d("google", "sign in failed " + (result == null ? "" : result.getStatus()));
            Toast.makeText(getActivity(), "لم يتم تسجيل الدخول بواسطة جوجل", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkGoogleUser(final String id, final String email, final String first_name, final String last_name, final String image_url) {
        final ProgressDialog progress = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progress.setMessage("جاري تسجيل الدخول...");
        progress.setTitle("الرجاء الانتظار");
        progress.show();
        // Read once, before the request is built; if there is no token, an empty string is sent.
        final String token = getActivity().getSharedPreferences("TOKEN_PREF", Context.MODE_PRIVATE).getString("ntoken", null);
        StringRequest request = new StringRequest(Request.Method.POST, "https://carmarket.example/androidappv2-3/googleLoginCheck.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        progress.dismiss();
                        try {
                            JSONObject jsonResponSeObject = new JSONObject(res);
                            // Only the exact value new starts registration. Any other result is
                            // taken as an existing account, so username, password and userId must
                            // then be present; otherwise get throws and the catch shows the error
                            // toast.
                            if (jsonResponSeObject.get("result").equals("new")) {
                                Toast.makeText(getActivity(), "الرجاء أكمال انشاء الحساب", Toast.LENGTH_SHORT).show();
                                Intent fbRegisterIntent = new Intent(getActivity(), FbLoginActivity.class);
                                fbRegisterIntent.putExtra("first_name", first_name);
                                fbRegisterIntent.putExtra("last_name", last_name);
                                fbRegisterIntent.putExtra("email", email);
                                // The Google account id is sent under the fbId key, which
                                // FbLoginActivity posts as the social id.
                                fbRegisterIntent.putExtra("fbId", id);
                                fbRegisterIntent.putExtra("image_url", image_url);
                                startActivity(fbRegisterIntent);
                            } else {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                                // String.valueOf stores numeric ids as text, which suits the
                                // string keys that other screens read.
                                editor.putString("username", String.valueOf(jsonResponSeObject.get("username")));
                                editor.putString("password", String.valueOf(jsonResponSeObject.get("password")));
                                editor.putString("userId", String.valueOf(jsonResponSeObject.get("userId")));
                                // getBoolean accepts a JSON boolean or the strings true and false;
                                // any other value throws into the catch below.
                                editor.putBoolean("multiPhone", jsonResponSeObject.getBoolean("multi_phone"));
                                editor.apply();
                                startActivity(new Intent(getActivity(), GlobalListActivity.class));
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "حصل خطأ اثناء جمع البيانات", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(getActivity(), "حصل خطأ اثناء جمع البيانات", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the id, e-mail and token are sent; the names and photo are used only if the
                // account turns out to be new.
                params.put("gUsername", id);
                params.put("gEmail", email);
                params.put("token", token == null ? "" : token);
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * Required by OnConnectionFailedListener; the body is empty, so a connection failure produces
     * no message here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
