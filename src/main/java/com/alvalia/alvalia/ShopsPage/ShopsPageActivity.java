/*
 * Shows a two-column grid of shops loaded page by page from a JSON endpoint, with a navigation
 * drawer and a Google sign-in client handed to the app menu. Paging and sorting state lives in
 * public static fields (list, adapter, sortType, city, requestCount, sortDataOn) that the header
 * spinners in ShopsCardAdapter also write. Scrolling until the last item is fully visible calls
 * getData, which queues a Volley request for page requestCount and advances the counter. parseData
 * appends the result and re-enables loading, while an error steps the counter back. sortDataOn
 * works as a pending-request guard so scrolling does not queue another page while one is
 * outstanding.
 */
package com.alvalia.alvalia.ShopsPage;

import android.content.SharedPreferences;
import android.net.Uri;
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

import com.android.volley.DefaultRetryPolicy;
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

public class ShopsPageActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {


    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static so the adapter's click handler and header spinners can reach it; the adapter is built
     * with this same list instance.
     */
    public static List<ShopsItem> listShopsItems;
    public RecyclerView recyclerView;
    private DrawerLayout mDrawerLayout;
    GoogleApiClient mGoogleApiClient;
    String userId;
    public static ShopsCardAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * Sort index from the header spinner: 0 orders by latest, 1 by count, any other value falls
     * back to latest.
     */
    public static int sortType;
    /**
     * Next page number to request; getData raises it after queueing and the error handler lowers
     * it again.
     */
    public static int requestCount;
    /**
     * True while a new page may be requested; set false when a load starts and back to true in
     * parseData or on error.
     */
    public static Boolean sortDataOn = true;
    /**
     * Empty means no city filter is added to the request.
     */
    public static String city = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_page);
        View decorView = getWindow().getDecorView();
        ViewCompat.setLayoutDirection(decorView, ViewCompat.LAYOUT_DIRECTION_RTL);

        // initialize googleApiClient
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        //  google Api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // instance of sharedPreference
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userId = sharedPref.getString("userId", null);
        String username = sharedPref.getString("username", null);
        String password = sharedPref.getString("password", null);

        // Static fields outlive the activity, so the page counter is reset on every creation.
        requestCount = 0;
        final ActionBar ab;
        ab = getSupportActionBar();

        //  Set up home screen menu
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Marks the menu entry at index 5 as the current page.
        navigationView.getMenu().getItem(5).setChecked(true);
        AppMenu.AppMenu(this, username, password, navigationView, mDrawerLayout, mGoogleApiClient);

        recyclerView = findViewById(R.id.shopsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Position 0 spans both columns so the header is full width; every other position takes
        // one column, so positions 1 and 2 share a row.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);


        // Created before the adapter is built, since the adapter keeps this list by reference.
        listShopsItems = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Clearing sortDataOn before getData stops the many scroll events of one gesture
                // from queueing duplicate pages until the response or error sets it back.
                if (isLastItemDisplaying(recyclerView) && sortDataOn) {
                    Log.d("here", "yes");
                    sortDataOn = false;
                    getData(sortType, city);
                }
            }
        });

        adapter=new ShopsCardAdapter(getShopsHeader(),listShopsItems,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * True only when the last adapter position, header included, is completely visible; with 20
     * shops the count is 21, so position 20 must be fully shown, and NO_POSITION (nothing fully
     * visible) gives false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                    return true;
            }
        }
        return false;
    }

    public ShopsHeader getShopsHeader() {
        ShopsHeader header = new ShopsHeader();
        header.setHeader("I'm header");
        return header;
    }

    /**
     * Builds the page URL from the counter, the order and an optional city; requestCount 2 with
     * sortType 1 gives page=2&order=count, plus &city= and the encoded name when city is
     * non-empty.
     */
    private JsonArrayRequest getDataFromServer(int requestCount, int sortType, String city) {

        final ProgressBar progressBar = findViewById(R.id.shops_page_loading);
        progressBar.setVisibility(View.VISIBLE);
        this.setProgressBarIndeterminateVisibility(true);
        String url = "";
        if (sortType == 0) {
            url = "http://api.example/androidappv2-3/shopsPage.php?page=" + String.valueOf(requestCount) + "&order=latest";
        } else if (sortType == 1) {
            url = "http://api.example/androidappv2-3/shopsPage.php?page=" + String.valueOf(requestCount) + "&order=count";
        } else {
            url = "http://api.example/androidappv2-3/shopsPage.php?page=" + String.valueOf(requestCount) + "&order=latest";

        }
        // city must not be null here; it starts as an empty string and the city spinner stores the
        // entry's toString.
        if (!city.equals(""))
        {
            url = url+"&city="+Uri.encode(city);
        }

        JsonArrayRequest jArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("respond", "got!");
                        parseData(response);
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // the page is asked for again on the next scroll
                        ShopsPageActivity.requestCount--;
                        sortDataOn = true;
                        Log.d("homeError", String.valueOf(error));
                        Toast.makeText(ShopsPageActivity.this, "لا يوجد", Toast.LENGTH_SHORT).show();

                    }

                }
        );
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        jArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        return jArrayRequest;
    }


    /**
     * Queues the request with the current counter and then advances it: counter 0 requests page 0
     * and leaves the counter at 1.
     */
    public void getData(int sortType, String city) {
        Log.d("here", String.valueOf(requestCount));
        requestQueue.add(getDataFromServer(requestCount, sortType, city));
        requestCount++;
    }

    private void parseData(JSONArray array) throws RuntimeException {
        // Each element needs id, name, photo, count and url; an element missing any of them is
        // skipped by continue while the rest are still added, and an empty array adds nothing.
        for (int i = 0; i < array.length(); i++) {
            ShopsItem guide = new ShopsItem();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                guide.setID(json.getString("id"));
                guide.setName(json.getString("name"));
                guide.setPhoto(json.getString("photo"));
                guide.setCount(json.getString("count"));
                guide.setShopUrl(json.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            listShopsItems.add(guide);
        }
        // Loading is re-enabled even when nothing was added, so the next scroll to the end asks
        // for the following page.
        sortDataOn = true;
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not processed after the activity is
        // destroyed.
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer at the start edge and consumes the event.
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
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        ;
    }
}
