/*
 * Shows a paged, two-column grid of listings fetched from one of several server endpoints, chosen
 * by the static currentSelectedPage value: home, own listings, favorites, a shop's page or search
 * results. onCreate picks the endpoint and title, builds the adapter and posts the first page
 * load. getData enqueues a Volley POST built by getDataFromServer and advances requestCount, and
 * each reply goes through parseData into the shared listSuperHeroes list. The static sortDataOn
 * flag gates scroll-triggered loading, so one page request is issued until the previous one is
 * parsed or fails. Pull-to-refresh cancels pending requests and restarts from page 1, and on the
 * home page the first parsed reply after RanBefore is cleared triggers an update check against a
 * version the server sends.
 */
package com.alvalia.alvalia.GlobalList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vorlonsoft.android.rate.AppRate;
import com.alvalia.alvalia.AddCar.AddCarActivity;
import com.alvalia.alvalia.AppMenu;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.Search.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalListActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rows shown by the adapter; static, so it outlives a single activity instance within the
     * process, and onCreate replaces it with a fresh list each time.
     */
    public static List<SuperHero> listSuperHeroes;
    private RequestQueue requestQueue;
    public static GlobalCardAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Selects the endpoint, title, checked drawer item and POST parameters; onCreate treats null
     * or empty as HomePage.
     */
    public static String currentSelectedPage;
    /**
     * Next page number to request; getData sends the current value and then increments it, so
     * after the first load it holds 2.
     */
    public static int requestCount = 1;
    /**
     * Load gate: false while a page request is in flight or a refresh is starting, true again once
     * a reply is parsed or fails, so scrolling at the bottom does not queue the same page
     * repeatedly.
     */
    public static Boolean sortDataOn = true;
    public static int cityPosationPublic;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    GoogleApiClient mGoogleApiClient;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    /**
     * Endpoint prefix ending in page=; getDataFromServer appends the page number and the order
     * parameter.
     */
    public static String DATAURL;
    private Menu menu;
    public static InterstitialAd mInterstitialAd;
    private String appVersion;
    /**
     * Sent as the order parameter; when it has never been assigned, string concatenation sends the
     * literal text null.
     */
    public static String sortType;
    public static String userId,username,password;

    /**
     * Sets up ads, stored credentials, the rate prompt, the sign-in client, the drawer, the
     * endpoint and the grid, then schedules the first load. The endpoint branches must run before
     * the posted load, since getDataFromServer reads DATAURL and currentSelectedPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_list);
        ButterKnife.bind(this);
        // Forces right-to-left layout for the whole window regardless of the device locale.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        MobileAds.initialize(this,getString(R.string.admob_account_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_ad_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());




        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Only warns with a toast; setup and the first request still go ahead without a network.
        if (activeNetwork == null){
            Toast.makeText(this,"لا يمكن الاتصال بالانترنت",Toast.LENGTH_SHORT).show();

        }


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Credentials are read once here into static fields; getParams later sends userId and
        // password only when both are non-null.
        userId = sharedPref.getString("userId",null);
        username = sharedPref.getString("username", null);
        password = sharedPref.getString("password", null);

        Bundle bundle = getIntent().getExtras();

        Map<String,?> keys = sharedPref.getAll();

        // Logs every stored preference key for debugging; values are not logged.
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values",entry.getKey());
        }
        if(currentSelectedPage==null || currentSelectedPage.isEmpty()){
            currentSelectedPage="HomePage";
        }
        // The rate prompt is configured only on the home page: the library shows it after 5 days
        // since install and 5 launches, and asks again 2 days after Later.
        if(currentSelectedPage.equals("HomePage")) {
            AppRate.with(this)
                    .setInstallDays((byte) 5)
                    .setLaunchTimes((byte) 5)
                    .setRemindInterval((byte) 2)
                    .setTitle(R.string.rate_dialog_title_new)
                    .setMessage(R.string.rate_dialog_message_new)
                    .setTextRateNow(R.string.rate_dialog_ok_new) // set "Rate Now" button text
                    .setTextNever(R.string.rate_dialog_no_new) // set "Never" button text
                    .setTextLater(R.string.rate_dialog_cancel_new) // set "Later" button text
                    .monitor();

            // Show a dialog if meets conditions
            AppRate.showRateDialogIfMeetsConditions(this);

            // Records the first home-page open once; updateCheck measures its 10-day update
            // reminder from this timestamp.
            Long firstTimeOpened = sharedPref.getLong("firstOpen", 0);
            if (firstTimeOpened==0) {
                editor.putLong("firstOpen", System.currentTimeMillis());
                editor.apply();
            }
        }


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and routes failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Restarts paging so the first request of this instance asks for page 1.
        requestCount = 1;
        ActionBar actionBar = getSupportActionBar();
        mDrawerLayout=findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(GlobalListActivity.this,mDrawerLayout,R.string.drawer_open,R.string.drawer_close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeButtonEnabled(true);

        // syncState aligns the drawer icon with the drawer's current open state after the listener
        // is attached.
        actionBarDrawerToggle.syncState();
        // Default endpoint; each matching branch below replaces it with a prefix that has no
        // number, so getDataFromServer can append the page.
        DATAURL = "https://listings.example/androidappv2-3/home.php?page="+String.valueOf(requestCount);

        navigationView = findViewById(R.id.nav_view);


        //SET TITLES
        if (currentSelectedPage.equals("HomePage")){
            navigationView.getMenu().getItem(0).setChecked(true);
            DATAURL = "https://listings.example/androidappv2-3/home.php?page=";
            setTitle("ألصفحة الرئيسية");
        }


        if (currentSelectedPage.equals("MyListing")){
            navigationView.getMenu().getItem(2).setChecked(true);
            DATAURL = "https://listings.example/androidappv2-3/mylistings.php?page=";
            setTitle("أعلاناتي");
        }

        if (currentSelectedPage.equals("FavListing")){
            navigationView.getMenu().getItem(3).setChecked(true);
            DATAURL = "https://listings.example/androidappv2-3/favorite.php?page=";
            setTitle("المفضلة");
        }

        // The shop page title comes from the shopName extra, so this page needs extras to be
        // present.
        if (currentSelectedPage.equals("ShopsInner")){
            navigationView.getMenu().getItem(5).setChecked(true);
            DATAURL = "https://listings.example/androidappv2-3/shopsInnerPage.php?page=";
            setTitle(bundle.getString("shopName"));

        }
        // Search reuses the first drawer item and builds its title from the model, sub-model and
        // city extras.
        if (currentSelectedPage.equals("Search")){
            navigationView.getMenu().getItem(0).setChecked(true);
            DATAURL = "https://listings.example/androidappv2-3/search.php?page=";
             String model="";
             String modelInside="";
             String city="";
                if (bundle!=null){
                    if (bundle.containsKey("model")) {
                        model = bundle.getString("model");
                    }
                    if (bundle.containsKey("modelInside")) {
                        modelInside = bundle.getString("modelInside");
                    }
                    // The city is added to the title only when non-empty, with a leading space and
                    // connecting word.
                    if (bundle.containsKey("city") && !bundle.getString("city").isEmpty()) {
                        city = " في " + bundle.getString("city");

                    }
                }

                setTitle(autoName(model,modelInside,city));


        }
        // Wires drawer menu handling with the stored credentials, the navigation view and the
        // sign-in client.
        AppMenu.AppMenu(this,username,password,navigationView,mDrawerLayout, mGoogleApiClient);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two spans per row; the span lookup below widens some view types to the full row.
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // A new list each creation; the adapter built below holds this same list, so parseData
        // adding to it and then calling notifyDataSetChanged updates the screen.
        listSuperHeroes = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page only when the last item is fully visible and no load is
                // pending; clearing the flag first stops later scroll events from queueing
                // duplicates.
                if(isLastItemDisplaying(recyclerView) && sortDataOn){
                    sortDataOn = false;
                    getData(sortType);

                }
            }
        });

        //For header
        adapter = new GlobalCardAdapter(getHeader(), listSuperHeroes, GlobalListActivity.this);
        ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Called by the grid for every position; with 2 columns, a return of 2 puts the item
            // alone on its row, while 1 pairs it with its neighbour.
            @Override
            public int getSpanSize(int position) {
                Log.d("spanis",": "+adapter.getItemViewType(position));
                // view types 0 and 2 take the full row, everything else one column
                int viewType = adapter.getItemViewType(position);
                if (viewType == 0 || viewType == 2) {
                    return 2;
                }
                return 1;
            }

        });
        // The layout manager is set again after its span lookup is installed, before the adapter
        // is attached.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting defers the first load until the swipe layout is attached, so the refresh spinner
        // turned on here is visible during the request.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getData(sortType);

            }
        });
        // Stores the cityPosation extra in a static field when present; otherwise the previous
        // value is kept.
        if (bundle!=null) {
            if (bundle.containsKey("cityPosation")) {
                cityPosationPublic = bundle.getInt("cityPosation");
            }
        }





    }

    /**
     * Runs on every return to the foreground, not only after creation.
     */
    @Override
    protected void onStart(){
        super.onStart();
        // a list that already holds pages goes on from the next one
        if (listSuperHeroes.isEmpty()) {
            requestCount=1;
        }
    }

    /**
     * Stops the request queue's dispatchers, then clears RanBefore with a synchronous commit, so
     * the next creation's first home-page parse runs updateCheck again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();

        // getPreferences opens this activity's private file, separate from the default preferences
        // used for credentials and update state; isFirstTime reads the same file.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("RanBefore", false);
        editor.commit();
    }

    /**
     * Every item is reported as handled, including unknown ones, so nothing falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home button toggles the start drawer instead of navigating up.
            case android.R.id.home:
                if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
                else{
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                return true;
            case R.id.search:
                Intent intent = new Intent(GlobalListActivity.this, SearchActivity.class);
                startActivity(intent);
                return true;
            // The list and grid buttons set the adapter's static GRIDCLICKED mode, swap the filled
            // and empty icons of the first two menu items, toggle the view type and redraw; menu
            // must already be set by onCreateOptionsMenu.
            case R.id.listBtn:
                GlobalCardAdapter.GRIDCLICKED=0;
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.grid_empty));
                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.list));
                GlobalCardAdapter.toggleItemViewType();
                adapter.notifyDataSetChanged();
                return true;
            case R.id.gridBtn:
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.grid));
                menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.list_empty));
                GlobalCardAdapter.GRIDCLICKED=1;
                GlobalCardAdapter.toggleItemViewType();
                adapter.notifyDataSetChanged();
                return true;
            default:
                return true;
        }
    }

    /**
     * Builds the header item passed as the adapter's first argument, with fixed text.
     */
    public Header getHeader(){
        Header header = new Header();
        header.setHeader("I'm header");
        return header;
    }


    /**
     * Builds, but does not enqueue, a POST request for one page. The URL is DATAURL plus the page
     * number and the order; for example, page 3 ordered by price ends in page=3&order=price.
     * Search adds every filter extra URI-encoded, using empty strings for missing ones.
     */
    private StringRequest getDataFromServer(final int requestCount , String order){
        // The separate progress bar is hidden; progress is shown by the swipe spinner instead.
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);
        String orderValue="&order="+order;
        Log.d("order",orderValue);
        String url=DATAURL+String.valueOf(requestCount)+orderValue;
        // Search filters go in the query string, while getParams sends no body fields for this
        // page.
        if (currentSelectedPage.equals("Search")) {
            Bundle bundle = getIntent().getExtras();
            String model="",modelInside="",priceFrom="",priceTo="",builtFrom="",builtTo="",city="",bodyStyle="";
            if(bundle != null){
                model = bundle.getString("model", "");
                modelInside = bundle.getString("modelInside", "");
                priceFrom = bundle.getString("priceFrom", "");
                priceTo = bundle.getString("priceTo", "");
                builtFrom = bundle.getString("builtFrom", "");
                builtTo = bundle.getString("builtTo", "");
                city= bundle.getString("city", "");
                bodyStyle = bundle.getString("bodyStyle", "");


            }
            url=url+"&model="+Uri.encode(model)+"&modelInside="+Uri.encode(modelInside)+"&priceFrom="+
                    Uri.encode(priceFrom)+"&priceTo="+Uri.encode(priceTo)+"&builtFrom="+Uri.encode(builtFrom)+"&builtTo="+Uri.encode(builtTo)+"&city="+Uri.encode(city)+"&bodyStyle="+Uri.encode(bodyStyle);


        }

        Log.d("url",url);

        StringRequest sr = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner stops on every reply, whether or not it parses.
                        mSwipeRefreshLayout.setRefreshing(false);
                        final JSONArray jsonArray ;
                        try {
                            jsonArray = new JSONArray(response);
                            // An empty first page of the user's own listings shows the add-car
                            // button and a message; later empty pages add nothing.
                            if(currentSelectedPage.equals("MyListing") && jsonArray.length()<1 && requestCount == 1){
                                Button addCarBtn = findViewById(R.id.addCarBtn);
                                TextView noAdsText = findViewById(R.id.noAdsText);
                                addCarBtn.setVisibility(View.VISIBLE);
                                noAdsText.setVisibility(View.VISIBLE);
                                addCarBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(GlobalListActivity.this, AddCarActivity.class));
                                    }
                                });
                            }
                            // parseData re-enables sortDataOn; the catch below does the same when
                            // the reply is not a JSON array, so loading can be tried again by
                            // scrolling.
                            parseData(jsonArray);
                        } catch (JSONException e) {
                            Log.d("error",response);
                            e.printStackTrace();
                            sortDataOn = true;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Re-enabling the gate lets the next bottom scroll issue another request.
                        sortDataOn = true;
                        Log.d("homeError",String.valueOf(error));
                    }
                }){
            // Body fields for the POST. The shop page sends the shopId extra under the userId key;
            // home, own listings and favorites send the stored credentials only when both are
            // present; search sends an empty map.
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                if (currentSelectedPage.equals("ShopsInner")){
                    Bundle bundle = getIntent().getExtras();
                    String shopId = bundle.getString("shopId");
                    params.put("userId",shopId);
                }
                if (currentSelectedPage.equals("HomePage")||currentSelectedPage.equals("MyListing")||currentSelectedPage.equals("FavListing")){
                    if(userId!=null && password!=null){
                        params.put("userId",userId);
                        params.put("password",password);
                    }
                }
                return params;
            }
        };

        // 30000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return sr;
    }

    /**
     * Enqueues the request for the current page, then advances the counter; callers reset
     * requestCount to 1 before a fresh load.
     */
    public void getData(String sortType) {

        requestQueue.add(getDataFromServer(requestCount,sortType));
        requestCount++;
    }

    /**
     * Turns each array element into a SuperHero and appends it. A missing or mistyped field throws
     * JSONException inside the loop, which is caught, so the item is still added with the fields
     * set before the failure. An empty array adds nothing but still re-enables loading.
     */
    private void parseData(JSONArray array) throws RuntimeException{
        for(int i = 0; i<array.length(); i++) {
            SuperHero superHero = new SuperHero();
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                superHero.setID(json.getString("id"));
                superHero.setImageUrl(json.getString("image"));
                superHero.setPrice(json.getString("price"));
                superHero.setTitle(json.getString("title"));
                superHero.setTags(json.getJSONObject("tags"));
                superHero.setFeatured(json.getString("featured"));
                superHero.setPriceUSD(json.getString("priceUSD"));
                superHero.setPriceSAR(json.getString("priceSAR"));
                // Every home-page item carries appVersion; the field ends up holding the last
                // item's value, which updateCheck compares.
                if(currentSelectedPage.equals("HomePage")){
                    this.appVersion = json.getString("appVersion");
                    superHero.setRandom(json.getString("random"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            listSuperHeroes.add(superHero);
        }
        sortDataOn = true;

        adapter.notifyDataSetChanged();
        // updateCheck runs only for the home page, and only when isFirstTime reports the first
        // parse since RanBefore was cleared.
        if(currentSelectedPage.equals("HomePage")){
            boolean firstTime = isFirstTime();
            Log.d("firsttime",String.valueOf(firstTime));
            if(firstTime){
                updateCheck();
            }
        }
    }

    /**
     * True when the adapter's last position is completely visible; for example, with 21 items,
     * position 20 must be fully on screen. An empty adapter or NO_POSITION gives false. The cast
     * works because GridLayoutManager extends LinearLayoutManager.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Back sends the whole task to the background instead of finishing this activity, so the list
     * and its static state remain.
     */
    @Override
    public void onBackPressed(){
            moveTaskToBack(true);
    }

    /**
     * Connection failures of the auto-managed sign-in client are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the list and grid handlers can swap the icons of the first two items.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    /**
     * Compares the version reported by the server with the installed versionName. When they
     * differ, it shows the update dialog under one of two rules: a new server version not yet
     * recorded in oldVersion, or a 10-day reminder counted from firstOpen.
     */
    public void updateCheck(){



        // Stays empty if the package lookup fails, which makes any server version count as
        // different.
        String versionName ="";
        try {
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("appV",appVersion);
        if (!this.appVersion.equals(versionName)) {
            boolean needUpdate = false;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // oldVersion defaults to 1.1.0 when never stored; a server version other than the
            // stored one is saved and sets needUpdate, so each new version prompts once by this
            // rule.
            String updateVersion = sharedPref.getString("oldVersion", "1.1.0");
            if (!updateVersion.equals(this.appVersion)) {
                editor.putString("oldVersion", this.appVersion);
                editor.apply();
                needUpdate = true;
            }

            //// update after 10 days
            Long firstTimeOpened = sharedPref.getLong("firstOpen", 0);
            Long extraDays = sharedPref.getLong("extra_days",0);
            // The product 10*24*60*60*1000 is computed as an int and equals 864,000,000, within
            // int range, before being added to the long values.
            if (System.currentTimeMillis() >= (firstTimeOpened + 10 * 24 * 60 * 60 * 1000) + extraDays) {
                showUpdateDialog();
                editor.putLong("extra_days",extraDays+10 * 24 * 60 * 60 * 1000);
                editor.apply();
            } else if (needUpdate) {
                showUpdateDialog();
            }
        } else {
            Log.d("UPDATE", "IS NOT NEEDED");
        }
    }



    /**
     * Builds a dialog with a right-aligned custom title; the neutral button only dismisses, while
     * the negative button opens the app's store page via ACTION_VIEW and then dismisses.
     */
    @SuppressLint("ResourceAsColor")
    public void showUpdateDialog() {
        Log.d("ShowDailog", "YES");
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        TextView title = new TextView(this);
        title.setText("تحديث");
        title.setPadding(40, 20, 40, 20);
        title.setGravity(Gravity.RIGHT);
        title.setTextSize(22);
        alertDialog.setCustomTitle(title);
        alertDialog.setMessage("هناك تحديث جديد للتطبيق, الرجاء التحديث");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "تجاهل",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "تحديث",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alvalia.alvalia")));
                        dialog.dismiss();

                    }
                });
        alertDialog.show();
    }

    /**
     * Returns true when RanBefore is false or absent in this activity's private preferences, and
     * sets it to true with a synchronous commit, so later calls return false until onDestroy sets
     * it back to false.
     */
    private boolean isFirstTime()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }
    /**
     * Pull-to-refresh: the gate is closed so scrolling cannot queue a page while the list is
     * rebuilt; clearing and notifying empties the screen before page 1 is requested, and getData
     * then leaves requestCount at 2.
     */
    @Override
    public void onRefresh() {
        sortDataOn=false;
        // replies of pages asked for before the refresh must not land in the cleared list
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // The filter accepts every request, so all queued or in-flight requests in this
                // activity's queue are cancelled.
                return true;
            }
        });
        listSuperHeroes.clear();
        adapter.notifyDataSetChanged();
        requestCount=1;
        getData(sortType);
    }

    /**
     * Builds the search title from pipe-separated values, taking the second part of each; for
     * example, model a|Name and modelInside b|Sub with an empty city give "Name Sub". The city
     * text is appended as given, and empty inputs add nothing.
     */
    public String autoName (String model,String modelInside,String city){
        String modelWords="",modelInsideWords="",cityWords="";

        if(!model.isEmpty()){
            String modelSplit[] = model.split("\\|");
            modelWords = modelSplit[1];
        }
        if(!modelInside.isEmpty()){
            String modelSplit[] = modelInside.split("\\|");
            modelInsideWords = " " + modelSplit[1];
        }
        if(!city.isEmpty()){
            cityWords = city;

        }
        return modelWords+modelInsideWords+cityWords;
    }
}
