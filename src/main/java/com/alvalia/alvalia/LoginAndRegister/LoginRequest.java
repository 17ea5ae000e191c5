/*
 * Builds a Volley POST to the login endpoint: the constructor puts username, password and FCM
 * token into a form map, and getParams hands that map over when the body is encoded. Because the
 * error listener is null, only successful responses reach the caller's listener.
 */
package com.alvalia.alvalia.LoginAndRegister;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {

    private static final String LOGIN_REQUEST_URL = "https://carmarket.example/androidappv2-3/login.php";

    private Map<String, String> params;

    public LoginRequest(String username, String password, String token, Response.Listener<String> listener) {
        super(Method.POST, LOGIN_REQUEST_URL, listener, null);
        params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("token",token);

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
