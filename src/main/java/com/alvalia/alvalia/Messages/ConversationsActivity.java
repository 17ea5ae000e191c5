/*
 * Shows the user's conversations as a paged, single-column list and hosts the app's navigation
 * drawer. onCreate reads the stored user id, requests the first page and attaches a scroll
 * listener that asks for more as the list nears its end. Each page is fetched with Volley. The
 * success callback parses the JSON array into ConversationObject entries, appends them to the
 * static list and notifies the static adapter; ConversationViewHolders reads the same list on a
 * tap. A page counter and a loading flag keep a second request from starting while one is pending.
 */
package com.alvalia.alvalia.Messages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvalia.alvalia.AppMenu;
import com.alvalia.alvalia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static so the view holders can look up the tapped row; onCreate replaces it with a new list
     * each time the activity is created.
     */
    public static List<ConversationObject> conversationsList;
    private RequestQueue requestQueue;
    private GridLayoutManager gridLayoutManager;

    /**
     * Page number for the next request. getData sends the current value and then increments it, so
     * after the first call it is 2.
     */
    public static int requestCount = 1;

    /**
     * True from the moment a page request is queued until its success or error callback runs; the
     * scroll listener requests nothing while it is set.
     */
    private boolean loading;

    public static ConversationRecyclerViewAdapter adapter;

    private DrawerLayout mDrawerLayout;

    GoogleApiClient mGoogleApiClient;

    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);

        // Forces right-to-left layout for the whole window, so Gravity.START in the drawer
        // handling below refers to the right edge.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(),
                ViewCompat.LAYOUT_DIRECTION_RTL);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String username = prefs.getString("username", null);
        String password = prefs.getString("password", null);
        userId = prefs.getString("userId",null);

        setTitle("الرسائل");

        requestQueue = Volley.newRequestQueue(this);

        // Reset because the counter is static and would otherwise keep the page reached by an
        // earlier instance.
        requestCount = 1;

        conversationsList = new ArrayList<ConversationObject>();
        //RecyclerView for grid view :
        final RecyclerView conRecyclerView =  findViewById(R.id.conversation_recycler_view);

        // A span count of 1 gives a single column; isLastItemDisplaying casts the layout manager
        // back to GridLayoutManager.
        gridLayoutManager =new GridLayoutManager(this, 1);

        conRecyclerView.setLayoutManager(gridLayoutManager);

        // The first page is requested before the scroll listener exists. getData advances
        // requestCount to 2, which satisfies the listener's requestCount != 1 check.
        getData(userId);

        conRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads another page only when one of the last three rows is visible and no
                // request is pending; scroll events during a pending request are ignored.
                if(isLastItemDisplaying(conRecyclerView) && requestCount != 1 && !loading){

                    getData(userId);

                }
            }
        });

        // The adapter keeps this same list reference. It is created after the first request is
        // queued, but Volley delivers responses on the main thread after onCreate returns, so the
        // adapter exists by the time parseData notifies it.
        adapter = new ConversationRecyclerViewAdapter(conversationsList,this);
        conRecyclerView.setAdapter(adapter);

        //===== Google Api Client, Menu Navigation View
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // routes connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage( this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        ActionBar toolbar = getSupportActionBar();

        mDrawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        );

        mDrawerLayout.addDrawerListener(drawerToggle);

        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        // Draws the toggle indicator to match the drawer's current open or closed state.
        drawerToggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(4).setChecked(true);

        AppMenu.AppMenu(this,username,password,navigationView,mDrawerLayout,mGoogleApiClient);

    }

    @Override
    public void onResume(){


        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens or closes the drawer itself here rather than passing the click to
        // the toggle.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds, but does not queue, the request for one page. The progress bar is shown at once and
     * hidden again by either callback.
     */
    private JsonArrayRequest getDataFromServer(int requestCount, String userId) {

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        this.setProgressBarIndeterminateVisibility(true);

        JsonArrayRequest jsonArrayRequest = null;

        // The query string carries the user id and the requested page number.
        String conversationLink = "https://app-server.example/androidappv2-3/conversations.php?id=" + userId + "&page=" + requestCount;

        Log.d("url", conversationLink);

        jsonArrayRequest = new JsonArrayRequest(conversationLink,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Cleared before parsing so the scroll listener can request the following
                        // page once the new rows appear.
                        loading = false;
                        parseData(response);

                        progressBar.setVisibility(View.INVISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loading = false;
                        progressBar.setVisibility(View.INVISIBLE);

                        // Any Volley error shows this same toast. loading is cleared, so further
                        // scrolling can start another request.
                        Toast.makeText(ConversationsActivity.this, "No More Messages Available", Toast.LENGTH_SHORT).show();


                    }
                });
        return jsonArrayRequest;
    }

    public void getData(String userId) {
        // Adding request to request queue:

        requestQueue.add(getDataFromServer(requestCount, userId));
        // Set after queuing but before any callback can run, because Volley posts responses to the
        // main thread only after this method returns.
        loading = true;

        // Incrementing the request counter:
        requestCount++;
    }

    /**
     * Appends one ConversationObject per array element in server order, then refreshes the whole
     * adapter once. An empty array adds nothing but still notifies.
     */
    private void parseData(JSONArray array) throws RuntimeException {
        for (int i = 0; i < array.length(); i++) {

            ConversationObject conversationObject = new ConversationObject();

            JSONObject conversationParam = null;

            try {

                conversationParam = array.getJSONObject(i);

                // get throws JSONException for a missing key. The catch prints it, and the object
                // is still added with only the fields set before that key.
                conversationObject.setConversationUsername(conversationParam.get("username").toString());
                conversationObject.setConversationLastMessage(conversationParam.get("lastMessage").toString());
                conversationObject.setConversationDate(conversationParam.get("date").toString());
                conversationObject.setConversationId(conversationParam.get("convId").toString());
                conversationObject.setConversationImage(conversationParam.get("image").toString());
                conversationObject.setConversationSeen(conversationParam.get("seen").toString());
                conversationObject.setConversationItemId(conversationParam.get("itemId").toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            conversationsList.add(conversationObject);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports whether the last visible row is among the last three positions. With 20 rows, a last
     * visible position of 17 gives 17 > 16 and returns true, while 16 returns false. An empty
     * adapter or NO_POSITION returns false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition =
                    ((GridLayoutManager) recyclerView.getLayoutManager())
                            .findLastVisibleItemPosition();

            Log.d("reached bottom", String.valueOf(lastVisibleItemPosition) + " of total : " + recyclerView.getAdapter().getItemCount());

            if(lastVisibleItemPosition != RecyclerView.NO_POSITION){

                if (lastVisibleItemPosition > recyclerView.getAdapter().getItemCount() - 4) {
                    return true;
                }
            }
        }
        return false;
    }

}
