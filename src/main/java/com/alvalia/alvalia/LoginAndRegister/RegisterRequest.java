/*
 * Builds a Volley POST to the registration endpoint. The constructor copies the form values into
 * params under the server's key names (phoneNumber goes under "phone"), getParams returns that map
 * when Volley encodes the body, and failures go to the error listener the caller supplies.
 */
package com.alvalia.alvalia.LoginAndRegister;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends StringRequest {

        private static final String REGISTER_REQUEST_URL = "https://carmarket.example/androidappv2-3/register.php";

        private Map<String, String> params = new HashMap<>();

        public RegisterRequest(String username, String email, String password,String name, String phoneNumber, String accountType, String city, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, REGISTER_REQUEST_URL, listener, errorListener);
            params.put("username", username);
            params.put("password", password);
            params.put("email", email);
            // A HashMap keeps one entry per key, so this second username put replaces the first
            // with the same value and the map ends with seven entries.
            params.put("username", username);
            params.put("phone", phoneNumber);
            params.put("name", name);
            params.put("accountType", accountType);
            params.put("city", city);


        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
}
