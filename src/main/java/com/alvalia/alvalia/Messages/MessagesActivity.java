/*
 * Shows one conversation page by page and posts new messages to it. getData fetches page number
 * requestCount from messages.php, parseData appends its entries to messagesList, and scrolling to
 * the last shown message asks for the next page. The loading and lastPage flags allow one request
 * at a time and stop paging after an empty page. sendMessage posts the text with the stored userId
 * and password; on success it adopts the convId the server returns, cancels any pending page load
 * and reloads from page 0.
 */
package com.alvalia.alvalia.Messages;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvalia.alvalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity {

    // from a conversation: its id; from a listing's chat button: "item|<owner id>" until the first send
    String convId;
    String itemId;
    String userId;
    String password;

    List<MessageObject> messagesList;
    MessagesAdapter adapter;
    RequestQueue requestQueue;
    // next page of messages.php to ask for (pages start at 0, oldest messages first)
    int requestCount = 0;
    /**
     * True while a page request is in flight, so that repeated scroll events do not ask for the
     * same page twice.
     */
    boolean loading = false;
    /**
     * Set once a page comes back empty; from then on getData does nothing until a successful send
     * resets it.
     */
    boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        Bundle extras = getIntent().getExtras();
        convId = extras.getString("convId");
        itemId = extras.getString("itemId");
        setTitle(extras.getString("username"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read before the adapter is created because the adapter receives it; both values are null
        // when no login is stored.
        userId = prefs.getString("userId", null);
        password = prefs.getString("password", null);

        requestQueue = Volley.newRequestQueue(this);

        messagesList = new ArrayList<MessageObject>();
        final RecyclerView recyclerView = findViewById(R.id.messagesRecyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Receives messagesList, which parseData later fills and sendMessage clears, each time
        // followed by notifyDataSetChanged.
        adapter = new MessagesAdapter(messagesList, userId);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The size check matters: with an empty list findLastVisibleItemPosition returns
                // -1, which equals size - 1 (0 - 1), so without the check every scroll would ask
                // for another page.
                super.onScrolled(recyclerView, dx, dy);
                // next page when the last message is shown
                if (messagesList.size() != 0
                        && layoutManager.findLastVisibleItemPosition() == messagesList.size() - 1) {
                    // Called on every scroll event while the last item is visible; the loading and
                    // lastPage guards in getData turn the repeated calls into no-ops.
                    getData();
                }
            }
        });

        // Loads page 0 straight away; later pages come only from scrolling.
        getData();

        final EditText messageInput = findViewById(R.id.messageInput);
        Button sendBtn = findViewById(R.id.sendMessageBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageInput.getText().toString();
                // Input made only of spaces is refused, but a valid message is sent without
                // trimming.
                if (message.trim().isEmpty()) {
                    Toast.makeText(MessagesActivity.this, "الرجاء كتابة الرسالة", Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared before the request is sent, not after the server
                    // replies.
                    messageInput.setText("");
                    sendMessage(message);
                }
            }
        });
    }

    public void getData() {
        // Blocks a second request while one is pending, and blocks paging past the end.
        if (loading || lastPage) {
            return;
        }
        loading = true;
        // convId is URI-encoded because before the first send it can hold the item|<owner id>
        // form; userId and itemId are appended as they are.
        String messagesLink = "https://app-server.example/androidappv2-3/messages.php?convId=" + Uri.encode(convId)
                + "&id=" + userId + "&itemId=" + itemId + "&page=" + requestCount;
        Log.d("url", messagesLink);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(messagesLink,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loading = false;
                        // The page counter advances only on success, so a page that failed is
                        // asked for again on the next scroll.
                        requestCount++;
                        if (response.length() == 0) {
                            // An empty page marks the end; parseData still runs but adds nothing.
                            lastPage = true;
                        }
                        parseData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        Toast.makeText(MessagesActivity.this, "حصل خطاء اثناء جلب الرسائل", Toast.LENGTH_SHORT).show();
                    }
                });
        // The tag lets sendMessage cancel a page load that is still in flight before it resets the
        // list.
        jsonArrayRequest.setTag("messages");
        requestQueue.add(jsonArrayRequest);
    }

    private void parseData(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            MessageObject messageObject = new MessageObject();
            try {
                JSONObject messageParam = array.getJSONObject(i);
                // If any of the three keys is missing, the remaining ones are skipped, but the
                // partly filled object is still added to the list.
                messageObject.setMessage(messageParam.get("message").toString());
                messageObject.setSenderId(messageParam.get("senderId").toString());
                messageObject.setDate(messageParam.get("date").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messagesList.add(messageObject);
        }
        adapter.notifyDataSetChanged();
    }

    private void sendMessage(final String message) {
        StringRequest sendRequest = new StringRequest(Request.Method.POST, "https://app-server.example/androidappv2-3/sendMessage.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server must send response as the string true; a JSON boolean
                            // true is not equal to that String and falls through to the error
                            // toast.
                            if (jsonObject.get("response").equals("true")) {
                                // a first message from a listing starts the conversation: use its real id from now on
                                convId = jsonObject.getString("convId");
                                // reload from the first page so the sent message shows
                                requestQueue.cancelAll("messages");
                                // Reset by hand because Volley does not deliver callbacks for a
                                // cancelled request, and getData would otherwise return early.
                                loading = false;
                                messagesList.clear();
                                adapter.notifyDataSetChanged();
                                // Reset together with lastPage so paging starts again at page 0
                                // under the new convId.
                                requestCount = 0;
                                lastPage = false;
                                getData();
                            } else {
                                Toast.makeText(MessagesActivity.this, "حصل خطاء اثناء ارسال الرسالة", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MessagesActivity.this, "حصل خطاء اثناء ارسال الرسالة", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MessagesActivity.this, "حصل خطاء اثناء ارسال الرسالة", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Values are read when Volley builds the body, so convId is whatever it holds at
                // that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("password", password);
                params.put("convId", convId);
                params.put("itemId", itemId);
                params.put("message", message);
                return params;
            }
        };
        requestQueue.add(sendRequest);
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
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
