/*
 * Shows one listing fetched by the id in the launching intent: a Volley request returns a JSON
 * array, and parseData copies each object's fields into the shared postInfo map and its photo URLs
 * into the shared photos list. parseData then fills the price, detail and extra-info views, the
 * contact bar, the favourite button and the owner flag. ViewPager_Adapter reads that same photos
 * list, so notifyDataSetChanged at the end of parseData is what makes the thumbnails appear. The
 * owner flag is only known after the response, so parseData calls invalidateOptionsMenu to rebuild
 * the menu with edit and remove items. Favourite, remove and report actions each post the stored
 * credentials and item id to their own endpoint.
 */
package com.alvalia.alvalia.InnerPage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.Messages.MessagesActivity;
import com.alvalia.alvalia.MyListings.EditListingActivity;
import com.alvalia.alvalia.MyListings.EditListingPhotosActivity;
import com.alvalia.alvalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerPageActivity extends AppCompatActivity {
    ViewPager_Adapter adapter;
    ViewPager viewPager;
    /**
     * Static and reassigned in onCreate before the adapter is built; the adapter holds this same
     * list object, so URLs appended later by parseData show up once the adapter is notified.
     */
    public static List<String> photos;
    /**
     * LinkedHashMap keeps keys in the order parseData inserts them, so addInfo adds detail rows in
     * the order the keys come from the JSON object's iterator. Every value is stored as a string.
     */
    public static Map<String, String> postInfo;
    String itemId;
    String itemOwnerId;
    String userId;
    /**
     * Static. It is null until parseData reads the "fav" key; until then favListing takes the
     * listing as not a favourite.
     */
    static String fav;
    String ownerUsername;
    private String phone_number;
    PhotoView mainImage;
    private TextView username;
    private String pageTitle;
    private String shareURL;
    private LinearLayout cardViewInfo;
    private LinearLayout cardViewExtraInfo;
    private LinearLayout contactView;
    private ScrollView scrollView;
    /**
     * True makes both back paths (toolbar home and the back key) open GlobalListActivity instead
     * of only closing this screen.
     */
    boolean noBack = false;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Starts false, so the first menu built has no edit or remove items; parseData sets it and
     * then rebuilds the menu.
     */
    private Boolean owner;
    String password;
    /**
     * Fraction of the pager's width given to each page, computed in onCreate and returned by the
     * adapter's getPageWidth.
     */
    private float ViewPagerWidth;
    /**
     * One of these two contact bars is made visible and the other GONE in parseData, depending on
     * the listing owner's id.
     */
    ConstraintLayout contactViewInside;
    ConstraintLayout contactViewInsideOnly;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_page);
        //For Auth
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both values stay null for a user who is not logged in; a null in either hides the
        // favourite button below.
        userId = preferences.getString("userId", null);
        password = preferences.getString("password", null);
        //Layouts
        cardViewInfo = findViewById(R.id.InfoLayout);
        cardViewExtraInfo = findViewById(R.id.extraInfoLayout);

        //For menu edit and delete
        owner=false;

        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //RTL Layout
        View decor = getWindow().getDecorView();
        // Forces right-to-left layout on the whole window regardless of the device locale.
        ViewCompat.setLayoutDirection(decor , ViewCompat.LAYOUT_DIRECTION_RTL);
        //volley
        requestQueue = Volley.newRequestQueue(this);

        //get item photos
        photos = new ArrayList<>();
        // Fresh containers for each activity instance; because both are static, creating a new
        // instance replaces the ones an earlier instance filled.
        postInfo = new LinkedHashMap<>();
        //getting item id from intent
        Bundle extras = getIntent().getExtras();
        // The item id must be present in the intent extras; it is used here for the fetch and read
        // again from the intent by removeListing, favListing and reportListing.
        itemId = extras.getString("itemId");
        // getBoolean returns false when the extra is absent.
        noBack = extras.getBoolean("noBack");

        //get scroll view
        scrollView=findViewById(R.id.InnerScroll);
        //get contact view to hide and show
        contactView=findViewById(R.id.contactView);
        contactViewInside=findViewById(R.id.contactViewInside);
        contactViewInsideOnly=findViewById(R.id.contactViewInsideOnly);
        // Runs on every scroll change and slides the contact bar down by its own height to hide
        // it, or back to 0 to show it.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY(); // For ScrollView
                int max = scrollView.getChildAt(0).getBottom()-50;
                // e is the bottom edge of the visible area. Example: scrollY 300, content bottom
                // 2000 (max 1950), view height 1000 (e 1300): 300 <= 600 and 1950 > 1300, so the
                // bar is hidden. At scrollY 700, or once e reaches max near the end, it is shown.
                int e = scrollView.getHeight() + scrollView.getScrollY();
                Log.d("max",String.valueOf(max));
                //hide the contact bar near the top, show it after scrolling or at the bottom
                if(scrollY<=600&&max>e){
                    Log.d("scrolled not more than ",String.valueOf(scrollY));
                    // Translating by the bar's full height moves it off the bottom without
                    // changing its visibility or layout.
                    contactView.setTranslationY(contactView.getHeight());
                }else {
                    Log.d("scrolled",String.valueOf(scrollY));
                    contactView.setTranslationY(0);
                }

            }
        });
        //set username
        username=findViewById(R.id.username);

        /////call data
        getData(itemId);

        //view pager
        mainImage = findViewById(R.id.mainImage);
        viewPager = findViewById(R.id.viewPager);
        // The pager starts empty because the request fired just above has not answered yet;
        // parseData fills photos and notifies this adapter.
        adapter=new ViewPager_Adapter(InnerPageActivity.this,photos);
        viewPager.setAdapter(adapter);

        //page width so that each photo takes about 90dp
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        // This is the screen width in dp. density is a float, so the
        // division is not truncated.
        float dpWidth = width / this.getResources().getDisplayMetrics().density;
        // Simplifies to 90 / (dpWidth - 10). Example: a 370dp screen gives 100 / (360/90) = 25, so
        // ViewPagerWidth becomes 0.25 and four thumbnails fit across.
        float size =  100 / ((dpWidth - 10)/90);
        ViewPagerWidth=size/100;


        //contact btn
        Button btn = findViewById(R.id.contactBtn);
        // Each of the two contact icons gets its own Animation instance loaded from the same
        // resource.
        Animation blink = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
        ImageView myImage=findViewById(R.id.contactIcon);
        myImage.startAnimation(blink);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. phone_number is set
                // by parseData, so before the response arrives the URI holds the text null.
                Intent dialIntent = new Intent(android.content.Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + phone_number));
                startActivity(dialIntent);
                Log.d("contact", "Clicked");
            }
        });
        //contact btn in display only
        Button btn2 = findViewById(R.id.contactBtnOnly);
        Animation blink2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
        ImageView myImage2=findViewById(R.id.contactIconOnly);
        myImage2.startAnimation(blink2);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent dialIntent = new Intent(android.content.Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + phone_number));
                startActivity(dialIntent);
                Log.d("contact", "Clicked");
            }
        });

        //fav button
        Button favbtn = findViewById(R.id.favButton);
        // INVISIBLE keeps the button's space in the layout; the listener is still attached but
        // cannot be tapped while hidden.
        if(userId==null||password==null)
        {
            favbtn.setVisibility(View.INVISIBLE);
        }
        favbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                favListing();
            }
        });

//Messaging
        Log.d("user",""+userId);
        // itemOwnerId and ownerUsername are set by parseData, so a tap before the response arrives
        // passes null values to MessagesActivity.
        Button chatBtn = findViewById(R.id.contactBtnChat);
        chatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                Intent chat =  new Intent(InnerPageActivity.this,MessagesActivity.class);
                // The conversation id joins the prefix item| with the owner's user id, e.g.
                // item|57 for owner 57.
                chat.putExtra("convId", "item|"+ itemOwnerId);
                chat.putExtra("username", ownerUsername);
                chat.putExtra("itemId", itemId);
                startActivity(chat);

            }
        });

    }

    //adding additional car info
    private  void addInfo(Map<String, String> postInfo) {
        // Turns the known car fields of the listing into label/value rows. Entries with an empty
        // value, and keys already shown elsewhere or used internally, are skipped.
        for (Map.Entry<String, String> entry : postInfo.entrySet()) {
            if(!entry.getValue().isEmpty()&&
                    !entry.getKey().equals("photosCount")
                    &&!entry.getKey().equals("userId")
                    &&!entry.getKey().equals("price")
                    &&!entry.getKey().equals("name")
                    &&!entry.getKey().equals("additionalInfo")
                    &&!entry.getKey().equals("id")
                    &&!entry.getKey().equals("username")
                    &&!entry.getKey().equals("price2")
                    &&!entry.getKey().equals("title"))
            {
                // Only the keys listed here produce a row, each with a fixed Arabic label; any
                // other key that passes the filter, such as url or phone, is only logged.
                switch (entry.getKey()) {
                    case "date":
                        addDetailsLayout("تاريخ الاضافة",(entry.getValue()));
                        break;
                    case "condition":
                        addDetailsLayout("الحالة",(entry.getValue()));
                        break;
                    case "bodyStyle":
                        addDetailsLayout("نمط الجسم",(entry.getValue()));
                        break;
                    case "transmission":
                        addDetailsLayout("الجير",(entry.getValue()));
                        break;
                    case "engineCylinders":
                        // A cylinder count of "0" is treated as not given and gets no row.
                        if(!((entry.getValue()).equals("0"))) {
                            addDetailsLayout("البستون", (entry.getValue()));
                        }
                        break;
                    case "mileage":
                        addDetailsLayout("عدد الاميال",(entry.getValue()));
                        break;
                    case "adNumber":
                        addDetailsLayout("رقم الاعلان",(entry.getValue()));
                        break;
                    case "built":
                        addDetailsLayout("الموديل",(entry.getValue()));
                        break;
                    case "interiorColor":
                        addDetailsLayout("اللون الداخلي",(entry.getValue()));
                        break;
                    case "driveTrain":
                        addDetailsLayout("نوع المحرك",(entry.getValue()));
                        break;
                    case "fuel":
                        addDetailsLayout("الوقود",(entry.getValue()));
                        break;
                    case "exteriorColor":
                        addDetailsLayout("اللون الخارجي",(entry.getValue()));
                        break;
                    case "city":
                        addDetailsLayout("المدينة",(entry.getValue()));
                        break;
                    case "doors":
                        addDetailsLayout("الأبواب",(entry.getValue()));
                        break;
                }

                // Logged for every entry that passes the filter, whether or not the switch added a
                // row.
                Log.d(entry.getKey(), entry.getValue());
            }
        }
    }
    /**
     * Adds one key/value row to the info card; called once per displayed field, so rows pile up in
     * call order.
     */
    private void addDetailsLayout(String key, String value) {
        // Inflating with attachToRoot false takes the layout params from cardViewInfo without
        // attaching; the explicit addView below attaches it.
        View newView = LayoutInflater.from(this).inflate(R.layout.inner_info_layout,
                cardViewInfo, false);
        TextView textView = newView.findViewById(R.id.infoKey);
        TextView textViewValue = newView.findViewById(R.id.infoValue);
        textView.setText(key);
        textViewValue.setText(value);
        cardViewInfo.addView(newView);
    }
    /**
     * Adds the free-text additional info as a single view in the extra-info card.
     */
    private void addExtraInfoLayout(String addInfo) {
        View newView2 = LayoutInflater.from(this).inflate(R.layout.add_info_layout,
                cardViewExtraInfo, false);
        TextView textView = newView2.findViewById(R.id.addInfoValue);
        textView.setText(addInfo);
        cardViewExtraInfo.addView(newView2);
    }

    //photo slide show adapter
    public class ViewPager_Adapter extends PagerAdapter {

        // Context object
        Context context;

        // Array of images
        List<String> images;



        /**
         * Keeps a reference to the list passed in rather than a copy, which is how photos added by
         * parseData reach the pager.
         */
        public ViewPager_Adapter(Context context, List<String> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            // Zero before the data arrives, so the pager draws no pages until
            // notifyDataSetChanged.
            return images.size();
        }

        /**
         * Every page gets the same fraction, so about 1 / ViewPagerWidth pages are visible at
         * once.
         */
        public float getPageWidth(int position) {
            return ViewPagerWidth;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view matches its key
            // only when they are the same object.
            return view.equals(object);
        }



        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // inflating the custom_layout.xml
            final View itemView = getLayoutInflater().inflate(R.layout.custom_layout,
                    container, false);
            // Each thumbnail image is requested through both the Volley ImageLoader and Picasso,
            // with the logo drawable as the placeholder or error image.
            ImageView imageView=itemView.findViewById(R.id.innerImage);

            //Load iamge volley
            imageLoader=CustomVolleyRequest.getInstance(context).getImageLoader();
            imageLoader.get(images.get(position), ImageLoader.getImageListener(imageView,
                    R.drawable.logo, android.R.drawable.ic_dialog_alert));
            //Picasso loader
            Picasso.get().load((images.get(position)))
            .error(R.drawable.logo)
            .into(imageView);

            // Adding the View
            ((ViewPager) container).addView(itemView);


            //set main img as default
            if (position==0){
                // Position 0 also fills the large image and dims its card to mark it as selected.
                Picasso.get().load((images.get(position)))
                        .error(R.drawable.logo)
                        .into(mainImage);
                CardView innerCard;
                innerCard=itemView.findViewById(R.id.innerImageCardview);
                // Alpha 0.25 marks the selected thumbnail; the click handler below moves this
                // mark.
                innerCard.setAlpha((float)0.25);
            }

            //set images on click
            imageView.setOnClickListener(new View.OnClickListener() {
                // Loads the tapped photo into the large image, then resets every card to full
                // opacity before dimming the tapped one, so only one card stays dimmed.
                public void onClick(View view) {
                    //Picasso loader
                    Picasso.get().load((images.get(position)))
                            .error(R.drawable.logo)
                            .into(mainImage);
                    //change opacity
                    int i = 0 ;
                    CardView innerCard;
                    // Only pages the ViewPager currently holds as children are reset; pages it has
                    // destroyed are rebuilt later by instantiateItem, where only position 0 is
                    // dimmed.
                    int childCount=viewPager.getChildCount();
                    //remove opacity from all
                    while (i<childCount){
                        // Each child is a custom_layout view from instantiateItem, which is why
                        // the card id is found in every one.
                        innerCard=viewPager.getChildAt(i).findViewById(R.id.innerImageCardview);
                        innerCard.setAlpha((float)1);
                        i=i+1;
                    }
                    //set opacity for current img
                    innerCard=itemView.findViewById(R.id.innerImageCardview);
                    // itemView is captured from the enclosing instantiateItem call, so this dims
                    // the card of the page that was tapped.
                    innerCard.setAlpha((float)0.25);

                }
            });

            return itemView;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem for this position.
            container.removeView((View) object);

        }
    }

    //get Json Data
    private JsonArrayRequest getDataFromServer(String requestId)
    {
        // Builds the request for one listing; it does not send it, getData adds it to the queue.
        setProgressBarIndeterminateVisibility(true);
        // The id and the logged-in user id are sent as query parameters; the user id is
        // concatenated as-is, so a logged-out user sends the text null.
        String url = "https://listings.example/androidappv2-3/innerpage.php?id="+requestId+"&userId="+userId;
        // The array reply is handed whole to parseData on the main thread.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse failure of the fetch ends here with a toast and no retry of
                // its own; the page keeps its empty views.
                Toast toast = Toast.makeText(InnerPageActivity.this,
                        "لا يوجد المزيد من الاعلانات",
                    Toast.LENGTH_SHORT);
                toast.show();
            }
      });
        return jsonArrayRequest;
    }
    public void getData(String requestId)
    {
        // Sending is asynchronous: onCreate goes on building the pager and buttons before
        // parseData runs.
        requestQueue.add(getDataFromServer(requestId));
    }
    /**
     * Expects an array of listing objects, each with a photos array plus flat fields. Every object
     * is copied into the shared map and list and the views are refreshed per object, so with
     * several objects later keys overwrite earlier ones while photos accumulate.
     */
    private void parseData(JSONArray array) throws RuntimeException {
        TextView innerPrice = findViewById(R.id.innerPrice);
        TextView innerCurrency = findViewById(R.id.innerCarency);
        TextView selectedCurrency = findViewById((R.id.selectedCurrncy));
        TextView selectedPrice = findViewById((R.id.selectedPrice));
        TextView aboutSign = findViewById((R.id.aboutSign));
        // The five text views are found once before the loop and rewritten on every pass.
        for(int i = 0; i < array.length(); i++) {
            //get the all data
            JSONArray SinglePostPhotos = new JSONArray();
            try {
                // A missing photos key throws here, skipping the copy of this object's fields; the
                // catch lets the view updates below run on whatever postInfo already holds.
                JSONObject SinglePostInfo = array.getJSONObject(i);
                //get photos array
                SinglePostPhotos = SinglePostInfo.getJSONArray("photos");

                //get post info to map
                final Iterator<String> iter = SinglePostInfo.keys();
                // Copies every field except photos into postInfo as a string.
                while (iter.hasNext()) {
                    //Get Key
                    final String key = iter.next();
                    //if not array then add to map
                    if(!key.equals("photos")) {
                        //Get Value
                        final Object value = SinglePostInfo.get(key);
                        // toString flattens nested values to their JSON text; a JSON null becomes
                        // the string null.
                        postInfo.put(key, value.toString());
                    }
                }
                //add photos to the list
                for(int pi = 0; pi < SinglePostPhotos.length(); pi++) {
                    // Photo URLs are appended, not replacing earlier ones.
                    photos.add(SinglePostPhotos.getString(pi));

                }
            } catch (JSONException e) {
                // The exception is only printed; the UI updates after the catch still run.
                e.printStackTrace();

            }
            // The title becomes the action bar title and, with the url field, the text shared from
            // the menu.
            pageTitle=postInfo.get("title");
            setTitle(pageTitle);
            username.setText(postInfo.get("name"));
            shareURL=postInfo.get("url");
            //select to show price
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The currency preference selects the viewer's currency: 0 for yer, 1 for sar, 2 for
            // dollar, with 0 as the default.
            int currency = preferences.getInt("currency", 0);
            String priceCurrency = postInfo.get("currency");
            // The converted price row is filled only when the viewer's currency differs from the
            // listing's. Example: preference 1 and listing currency yer give selectedPrice from
            // priceSAR with the SAR label and aboutSign shown, while innerPrice below shows price
            // in yer.
            if (currency==0&&!priceCurrency.equals("yer")) {
                selectedPrice.setText(postInfo.get("price"));
                selectedCurrency.setText("ريال يمني");
                aboutSign.setVisibility(View.VISIBLE);
            }
            if (currency==1&&!priceCurrency.equals("sar")) {
                selectedPrice.setText(postInfo.get("priceSAR"));
                selectedCurrency.setText(" ريال سعودي");
                aboutSign.setVisibility(View.VISIBLE);
            }
            if (currency==2&&!priceCurrency.equals("dollar")) {
                selectedPrice.setText(postInfo.get("priceUSD"));
                selectedCurrency.setText(" دولار");
                aboutSign.setVisibility(View.VISIBLE);
            }
            //set listing currency
            if (priceCurrency.equals("yer")){
                // The main price always uses the listing's own currency, picking price, priceSAR
                // or priceUSD to match.
                innerCurrency.setText("ريال يمني");
                innerPrice.setText(postInfo.get("price"));
            }
            if (priceCurrency.equals("sar")){
                innerCurrency.setText(" ريال سعودي");
                innerPrice.setText(postInfo.get("priceSAR"));
            }
            if (priceCurrency.equals("dollar")){
                innerCurrency.setText(" دولار");
                innerPrice.setText(postInfo.get("priceUSD"));
            }

            // Called once per JSON object, so several objects would add duplicate rows to the info
            // card.
            addInfo(postInfo);
            // additionalInfo must be present in the reply; an empty value adds no extra-info view.
            if(!postInfo.get("additionalInfo").isEmpty()){
                addExtraInfoLayout(postInfo.get("additionalInfo"));
            }
            // Used by both dial buttons built in onCreate.
            phone_number=postInfo.get("phone");
            //CHECK OWNER
            SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // When the multiPhone preference is true the owner menu is shown for any listing, not
            // only when the listing's userId matches the stored one.
            Boolean multiPhone = preferences2.getBoolean("multiPhone", false);
            // Compares the listing's userId with the stored login id; a logged-out user (null
            // userId) matches only through multiPhone.
            if(postInfo.get("userId").equals(userId) || multiPhone){
                owner=true;
            }else {
                owner=false;
            }
            // Saved for the chat intent in onCreate.
            itemOwnerId = postInfo.get("userId");
            ownerUsername=postInfo.get("name");
            //check for faviourt
            fav=postInfo.get("fav");
            // The button background shows the server's favourite state; only the value on selects
            // the filled drawable, anything else the empty one.
            Button favBtn = findViewById(R.id.favButton);
            if(fav.equals("on")){
                favBtn.setBackgroundResource(R.drawable.fav_on);
            }else {
                favBtn.setBackgroundResource(R.drawable.fav_off);
            }

            //this owner gets the single contact layout
            if (itemOwnerId.equals("2388"))
            {
                // The owner id compared above gets the single contact bar; every other owner gets
                // the bar with chat as well as call.
                contactViewInside.setVisibility(View.GONE);
                contactViewInsideOnly.setVisibility(View.VISIBLE);
            }else {
                contactViewInside.setVisibility(View.VISIBLE);
                contactViewInsideOnly.setVisibility(View.GONE);
            }

        }

        // Makes the pager call getCount again and build pages for the photos just added.
        adapter.notifyDataSetChanged();
        // Forces onCreateOptionsMenu to run again now that owner is known.
        invalidateOptionsMenu();
    }

    //handling menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true at the end; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.editListing:
                // Both edit screens receive only the item id and load the rest themselves.
                Intent editItem = new Intent(this,EditListingActivity.class);
                editItem.putExtra("itemId",itemId);
                startActivity(editItem);

                break;
            case R.id.editListingPhotos:
                Intent editItemPhotos = new Intent(this,EditListingPhotosActivity.class);
                editItemPhotos.putExtra("itemId",itemId);
                startActivity(editItemPhotos);

                break;
            case R.id.removeListing:
                // The remove request is sent at once, without a confirmation dialog.
                removeListing();
                Log.d("remove","clicked");
                break;
            case R.id.reportListing:
                showDialog();
                break;
            case R.id.shareListing:
                try {
                    // Shares the title inside a fixed Arabic phrase followed by the listing url;
                    // any exception while building or starting the chooser is silently dropped.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareSub = "معرض المركبات | "+pageTitle+" للبيع";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    String shareBody = "معرض المركبات | "+pageTitle+" للبيع \n\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody+shareURL+"\n");
                    startActivity(Intent.createChooser(sharingIntent, "اختر"));
                } catch(Exception e) {
                }

                break;
            case android.R.id.home:
                // With noBack the list screen is started and this activity stays in the back
                // stack; otherwise it closes with the slide animation.
                if (noBack==true){
                    Intent news =  new Intent(this,GlobalListActivity.class);
                    startActivity(news);
                }else {
                    // Calls super.finish directly and applies the same transition the overridden
                    // finish would.
                    super.finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached by every handled case except home, which already returned.
        return true;
    }
//report listing
    public void showDialog() {
        // Lets the user pick a report reason from R.array.report_types and sends its index to
        // reportListing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("الابلاغ عن الاعلان");
        // Item 0 starts checked, so confirming without a choice reports reason 0; the empty
        // listener is enough because the checked position is read when confirming.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.report_types), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("أبلاغ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked position is the index into R.array.report_types and becomes the
                // reportKey sent to the server.
                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                Log.d("clicked",String.valueOf(selectedPosition));
                reportListing(selectedPosition);

            }
        });

        builder.setNegativeButton("ألغاء",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        // The window exists after create, so the dialog is set right-to-left before it is shown.
        View decor = alert.getWindow().getDecorView();
        decor.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);

        alert.show();

    }

    //activity out flow
    @Override
    public void finish() {
        // Every finish plays the slide transition, including the one from onBackPressed.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //back button
    @Override
    public void onBackPressed() {
        // Closes this screen first; with noBack the list screen is then started in its place.
        finish();
        if (noBack==true){
            Intent news =  new Intent(this,GlobalListActivity.class);
            startActivity(news);
        }

    }
    //menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // owner is false on the first call and is updated by parseData before
        // invalidateOptionsMenu triggers this again.
        if(owner){
            inflater.inflate(R.menu.listing_edit_remove, menu);
        }
        // Report and share are added for everyone, after the owner-only items.
        inflater.inflate(R.menu.report, menu);
        inflater.inflate(R.menu.share, menu);
        return true;
    }
//remove listing
    public void removeListing() {

        //get auth
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Credentials and item id are read again here rather than taken from the fields set in
        // onCreate.
        final String userIdFinal = preferences.getString("userId", null);
        final String passwordFinal = preferences.getString("password", null);
        //getting item id from intent
        Bundle extras = getIntent().getExtras();
        final String itemIdFinal = extras.getString("itemId");

        String url = "https://listings.example/androidappv2-3/removeListing.php";
        // Reuses the activity's queue created in onCreate.
        RequestQueue queue = requestQueue;

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response

                        try {

                            // The reply must be a JSON object with a response key; a missing key
                            // or invalid JSON lands in the catch with the same failure toast.
                            JSONObject jsonObject = new JSONObject(response);

                            Object responseText = jsonObject.get("response");
                            // Only a string value "true" counts as success; a JSON boolean true
                            // comes back as a Boolean, which does not equal the string.
                            if(responseText.equals("true"))
                            {
                                Toast toast = Toast.makeText(InnerPageActivity.this,"تم حذف الاعلان بنجاح",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                //redirect to list
                                Intent Main = new Intent(InnerPageActivity.this,GlobalListActivity.class);
                                // After a successful delete the list screen is started; this
                                // activity is not finished here.
                                startActivity(Main);
                            }
                            else{
                                Toast toast = Toast.makeText(InnerPageActivity.this,"لا يمكنك حذف هذا الاعلان",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            // JSON failures and a refused delete show the same message.
                            Toast toast = Toast.makeText(InnerPageActivity.this,"لا يمكنك حذف هذا الاعلان",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast toast = Toast.makeText(InnerPageActivity.this,"لا يمكنك حذف هذا الاعلان",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        ) {

            //post parameters
            @Override
            protected Map<String, String> getParams() {
                // Sent form-encoded; String.valueOf turns a missing credential into the text null.
                Map<String, String> params = new HashMap<String, String>();
                //passing values to the remove listing api
                params.put("userId", String.valueOf(userIdFinal));
                params.put("password", String.valueOf(passwordFinal));
                params.put("itemId",String.valueOf(itemIdFinal));
                Log.d("userIdFinal", userIdFinal);

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as form data in UTF-8, matching the parameter map above.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A retry count of -1 leaves no attempt after the first failure, so a failed delete is
        // never sent twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    //Fav Listing
    public void favListing() {

        //get auth
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same credential lookup as removeListing; the favourite button is hidden in onCreate when
        // either value is null.
        final String userIdFinal = preferences.getString("userId", null);
        final String passwordFinal = preferences.getString("password", null);

        // The button's look and the static fav are changed before the server answers; the reply
        // handlers only show toasts.
        Button favButton = findViewById(R.id.favButton);
        //getting item id from intent
        Bundle extras = getIntent().getExtras();
        final String itemIdFinal = extras.getString("itemId");
        //adding and removing fav
        String url;

        RequestQueue queue = requestQueue;

        // Constant-first equals treats a null fav, before parseData has run, as not a favourite
        // and takes the add path.
        if("on".equals(fav)){
            favButton.setBackgroundResource(R.drawable.fav_off);
            Toast toast = Toast.makeText(InnerPageActivity.this,"تم الازالة من المفضلة",
                    Toast.LENGTH_SHORT);
            toast.show();
            // fav is flipped here so a second tap sends the opposite request even before the first
            // reply arrives.
            fav="off";
            //url to post data
            url = "https://listings.example/androidappv2-3/removefavorite.php";
        }else {
            favButton.setBackgroundResource(R.drawable.fav_on);

            Toast toast = Toast.makeText(InnerPageActivity.this,"تم الاضافة الى المفضلة",
                    Toast.LENGTH_SHORT);
            toast.show();
            // The add endpoint is chosen in this branch and the remove endpoint in the other; both
            // take the same parameters.
            fav="on";
            //url to post data
            url = "https://listings.example/androidappv2-3/addfavorite.php";
        }

        // Posts to whichever endpoint the toggle above picked.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,



                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Object responseText = jsonObject.get("response");


                            // Any response other than the string "true" shows an error toast;
                            // success shows nothing more, since the toast was shown before
                            // sending.
                            if(!responseText.equals("true"))
                            {
                                // The trailing digit on the three error toasts tells apart a
                                // refused reply, unreadable JSON and a network error.
                                Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الاضافة الى المفضلة ١",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }


                        } catch (JSONException e) {
                            Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الاضافة الى المفضلة ٢",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الاضافة الى المفضلة ٣",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        ) {

            //post parameters
            @Override
            protected Map<String, String> getParams() {
                // Same three parameters for adding and removing; the endpoint URL alone picks the
                // action.
                Map<String, String> params = new HashMap<String, String>();
                //passing values to the favorite api
                params.put("userId", String.valueOf(userIdFinal));
                params.put("password", String.valueOf(passwordFinal));
                params.put("itemId",String.valueOf(itemIdFinal));

                return params;
            }


        };
        // No retry, as with the other posts, so a toggle is sent at most once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }
    //report listing
    public void reportListing(final int reportPosation) {
        //get auth
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Credentials come from preferences and the item id from the intent, as in the other post
        // methods.
        final String userIdFinal = preferences.getString("userId", null);
        final String passwordFinal = preferences.getString("password", null);
        //getting item id from intent
        Bundle extras = getIntent().getExtras();
        final String itemIdFinal = extras.getString("itemId");
        //url to post data
        String url = "https://listings.example/androidappv2-3/report.php";
        RequestQueue queue = requestQueue;

        // The dialog stays up until one of the two listeners dismisses it.
        final ProgressDialog progress = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progress.setMessage("جاري التبليغ عن الاعلان ...");
        progress.setTitle("الرجاء الانتظار");
        progress.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,



                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        progress.dismiss();
                        // The dialog is dismissed first, so it closes even when the reply cannot
                        // be parsed.
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Object responseText = jsonObject.get("response");


                            // As with removal, only a string "true" in the response key counts as
                            // a successful report.
                            if(responseText.equals("true"))
                            {
                               Log.d("response",response);
                                Toast toast = Toast.makeText(InnerPageActivity.this,"تم الابلاغ عن الاعلان بنجاح. شكرا",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }else{
                                Log.d("response",response);
                                Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الابلاغ عن الاعلان ١",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }


                        } catch (JSONException e) {
                            Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الابلاغ عن الاعلان ٢",
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progress.dismiss();
                        Toast toast = Toast.makeText(InnerPageActivity.this,"حصل خطاء اثناء الابلاغ عن الاعلان ٣",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        ) {

            //post parameters
            @Override
            protected Map<String, String> getParams() {
                // reportKey carries the index chosen in showDialog.
                Map<String, String> params = new HashMap<String, String>();
                //passing values to the report api
                params.put("userId", String.valueOf(userIdFinal));
                params.put("password", String.valueOf(passwordFinal));
                params.put("itemId",String.valueOf(itemIdFinal));
                params.put("reportKey",String.valueOf(reportPosation));

                return params;
            }


        };
        // Disables retries, so a report that fails is not posted again automatically.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }
}
