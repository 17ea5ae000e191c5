/*
 * Shows the stored user's profile screen. onCreate reads the user id and credentials from the
 * default shared preferences, wires the navigation drawer through AppMenu, and POSTs to the server
 * for name, photo, ad counts and plan, filling the text views when the JSON reply reports success.
 * The add-image button opens a picker whose result comes back through onActivityResult. There each
 * chosen image is decoded, scaled and center-cropped into a small and a larger square, shown at
 * once in profileImage, Base64-encoded and uploaded as two form fields. The userId field set in
 * onCreate feeds both the fetch and the upload URL, and the edit button opens EditProfileActivity.
 */
package com.alvalia.alvalia.Profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.alvalia.alvalia.AppMenu;
import com.alvalia.alvalia.InnerPage.CustomVolleyRequest;
import com.alvalia.alvalia.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate registers this
 * activity as the failure callback for the Google client; that callback has an empty body, so a
 * failed connection leaves the screen unchanged.
 */
public class ProfileActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener  {

    /**
     * Kept as a field because onOptionsItemSelected opens and closes the drawer long after
     * onCreate has returned.
     */
    private DrawerLayout mDrawerLayout;
    GoogleApiClient mGoogleApiClient;
    /**
     * A field because two paths write into it: Picasso in the fetch response and the local preview
     * in onActivityResult.
     */
    ImageView profileImage;
    /**
     * Read once in onCreate and reused later for the upload URL; when the preference is absent it
     * stays null, and string concatenation then puts the text "null" into both URLs.
     */
    String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Forces right-to-left layout on the whole window, whatever the device locale is.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        /*---------------------------------------- Start Google ---------------------------------------------*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties this client's connect and disconnect to the activity lifecycle and
        // routes failures to onConnectionFailed; the built client is then handed to AppMenu.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /*FragmentActivity*/, this /*OnConnectionFailedListener*/)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        /*------------------------------------- END Google ---------------------------------------------*/


        /*---------------------------------------- Start SharedPreference ---------------------------------------------*/
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        userId = sharedPreferences.getString("userId",null);
        String username = sharedPreferences.getString("username",null);
        // username and password are not used on this screen except for being passed on to AppMenu.
        String password = sharedPreferences.getString("password",null);
        /* ---------------------------------------- END SharedPreference ---------------------------------------------*/

        /* Main Views */
        final TextView nameText = findViewById(R.id.profileName);
        final TextView expiredText = findViewById(R.id.expiredText);
        final TextView notActiveText = findViewById(R.id.notActiveText);
        final TextView activeText = findViewById(R.id.activeText);
        final TextView adsLeftText = findViewById(R.id.adsLeftText);
        final TextView adsFeaturedLeftText = findViewById(R.id.adsFeaturedLeftText);
        final TextView planTypeText = findViewById(R.id.planType);
        profileImage = findViewById(R.id.profileImage);
        Button addImageButton = findViewById(R.id.addProfileImage);
        Button editButton = findViewById(R.id.editProfileBtn);
        /* ---------------------------------------- END Main Views ---------------------------------------------*/

        /* Main Menu */
        ActionBar actionBar = getSupportActionBar();

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // syncState makes the toggle's home indicator match the drawer's current open or closed
        // state; it runs after the listener is registered.
        actionBarDrawerToggle.syncState();

        NavigationView navView = findViewById(R.id.nav_view);
        // Marks the navigation item at index 6 as checked; the menu must have at least seven items
        // or getItem throws.
        navView.getMenu().getItem(6).setChecked(true);
        /*------------------------------------------- END Main Menu ---------------------------------------------*/

        /*---------------------------------------- Start nav menu action  ---------------------------------------------*/
        AppMenu.AppMenu(ProfileActivity.this,username,password,navView,mDrawerLayout,mGoogleApiClient);
        /* ---------------------------------------- END nav menu action ---------------------------------------------*/

        /*---------------------------------------- Start fetch profile info  ---------------------------------------------*/
        String fetchInfoUrl = "https://carsite.example/androidappv2-3/profile.php?id="+userId;

        // Request a string response from the provided URL.
        StringRequest getOwnerProfileInfo = new StringRequest(Request.Method.POST , fetchInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Success means the "response" value equals the string "true"; get
                            // returns the stored object, so only a JSON string passes, and a
                            // missing key throws JSONException, which the catch below turns into
                            // an error toast.
                            if(jsonObject.get("response").equals("true")) {
                                // String.valueOf turns any JSON type into text, so a numeric count
                                // of 5 shows as "5" and a JSON null shows as "null".
                                String name = String.valueOf(jsonObject.get("name"));
                                String photo = String.valueOf(jsonObject.get("photo"));
                                String stander = String.valueOf(jsonObject.get("stander"));
                                String featured = String.valueOf(jsonObject.get("featured"));
                                String active = String.valueOf(jsonObject.get("active"));
                                String notActive = String.valueOf(jsonObject.get("notActive"));
                                String expired = String.valueOf(jsonObject.get("expired"));
                                String plan = String.valueOf(jsonObject.get("plan"));
                                String color = String.valueOf(jsonObject.get("color"));

                                nameText.setText(name);
                                expiredText.setText(expired);
                                notActiveText.setText(notActive);
                                activeText.setText(active);
                                adsLeftText.setText(stander);
                                adsFeaturedLeftText.setText(featured);
                                // The plan is wrapped in parentheses, so "Gold" becomes "(Gold)".
                                // The next line needs color in a form Color.parseColor accepts,
                                // such as #RRGGBB; any other value makes it throw
                                // IllegalArgumentException, which is not a JSONException.
                                planTypeText.setText("(" + plan + ")");
                                // change plan color depend on color value
                                planTypeText.setTextColor(Color.parseColor(color));
                                // load profile image
                                Picasso.get().load(photo).error(R.drawable.profile).into(profileImage);

                            }else{
                                // Reached for any "response" other than the string "true"; the
                                // views keep their layout defaults.
                                Toast.makeText(ProfileActivity.this, "خطاء", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileActivity.this, "خطاء", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here; the error is logged under the tag VOLLEY,
                // and its toString is appended to the toast.
                Log.e("VOLLEY", error.toString());
                Toast.makeText(ProfileActivity.this,"خطاء -> " + error , Toast.LENGTH_LONG).show();
            }
        }) ;

        // A max retry count of 0 means a single attempt, so any failure goes straight to
        // onErrorResponse.
        getOwnerProfileInfo.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        CustomVolleyRequest.getInstance(this).getRequestQueue().add(getOwnerProfileInfo);
        /* ---------------------------------------- END fetch profile info ---------------------------------------------*/

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is returned here; the picked images arrive later in onActivityResult.
                startImagePicker();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are put on the intent.
                Intent i = new Intent(ProfileActivity.this, EditProfileActivity.class);
                startActivity(i);
            }
        });

    }

    /*--------------------------------- Open Drawer ---------------------------------------------*/
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled, toggling the drawer on each press; every other item
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /* --------------------------------- END Open Drawer ---------------------------------------------*/


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /*--------------------------------- Start Upload Image ---------------------------------------------*/

    private static ArrayList<Image> images = new ArrayList<>();

    /**
     * Preselects the list returned last time. Because images is static, that preselection outlives
     * a single instance of this activity within the process. Multiple mode is on while the max
     * size is set to 1.
     */
    private void startImagePicker() {
        ImagePicker.with(this)
                .setToolbarColor("#e74c3c")
                .setStatusBarColor("#ba2f1f")
                .setToolbarTextColor("#F0F2F4")
                .setToolbarIconColor("#F0F2F4")
                .setProgressBarColor("#e74c3c")
                .setBackgroundColor("#F0F2F4")
                .setCameraOnly(false)
                .setMultipleMode(true)
                .setFolderMode(true)
                .setShowCamera(true)
                .setFolderTitle("الالبومات")
                .setImageTitle("AlvaLia")
                .setDoneTitle("تم")
                .setLimitMessage("الحد الأقصى صورة فقط")
                .setMaxSize(1)
                .setSavePath("AlvaLia")
                .setSelectedImages(images)
                .setAlwaysShowDoneButton(true)
                .setKeepScreenOn(true)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 100 with RESULT_OK and non-null data; every other result skips
        // straight to the super call.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Replaces the static list, so the next picker opening preselects these same images.
            images = data.getParcelableArrayListExtra("ImagePickerImages");

            // Each returned image yields its own pair of bitmaps and its own upload request, and
            // all of them are queued without waiting for earlier replies.
            for(int i = 0; i< images.size(); i++){
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                ByteArrayOutputStream outStream2 = new ByteArrayOutputStream();

                // decode the selected image from its path, then send it to the resize fun
                Bitmap bmp = BitmapFactory.decodeFile(images.get(i).getPath());
                // The file is decoded twice, so each resize below starts from its own
                // full-resolution bitmap.
                Bitmap bmp2 = BitmapFactory.decodeFile(images.get(i).getPath());
                // resize image got from device then sent it to cropCenter fun
                Bitmap mbmp = resize(bmp,100,100);
                // A 400x200 photo becomes a 50x50 square for the small version and a 250x250
                // square for the larger one; see resize for the trace.
                Bitmap mbmp2 = resize(bmp2,500,500);

                // Both versions are written as JPEG at quality 85 into their own in-memory stream.
                mbmp.compress(Bitmap.CompressFormat.JPEG,85, outStream);
                mbmp2.compress(Bitmap.CompressFormat.JPEG,85, outStream2);

                byte [] bytearray = outStream.toByteArray();
                byte [] bytearray2 = outStream2.toByteArray();

                // Base64.DEFAULT inserts line breaks every 76 characters. The strings are final so
                // the anonymous request below can read them in getParams.
                final String imageString = Base64.encodeToString(bytearray, Base64.DEFAULT);
                final String imageOrginalString = Base64.encodeToString(bytearray2, Base64.DEFAULT);

                // The preview is set before the server answers, so the new picture shows even if
                // the upload later fails.
                profileImage.setImageBitmap(mbmp);

                // The user id goes in a profileId query parameter here, while the image data
                // travels in the POST body.
                String url = "https://carsite.example/androidappv2-3/profile.php?profileId=" + userId ;
                Log.d("url",url);

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Uses the same rule as the profile fetch: only the JSON
                                    // string "true" counts as success.
                                    if (jsonObject.get("response").equals("true")) {
                                        Toast.makeText(ProfileActivity.this,"تم تعديل الصورة بنجاح", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(ProfileActivity.this,"حصل خطاء اثناء رفع الصورة", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ProfileActivity.this,"حصل خطاء اثناء رفع الصورة", Toast.LENGTH_LONG).show();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error shows the same upload-failure toast as a reply
                                // that is not "true", so the user cannot tell the two cases apart.
                                Toast.makeText(ProfileActivity.this,"حصل خطاء اثناء رفع الصورة", Toast.LENGTH_LONG).show();

                            }
                        }
                ) {
                    // Volley calls getParams when building the POST body and form-encodes the map.
                    // profileImg carries the small square and profileOrignalImg carries the larger
                    // one.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("profileImg",String.valueOf(imageString));
                        params.put("profileOrignalImg",String.valueOf(imageOrginalString));
                        return params;
                    }


                };
                // Uses the same single-attempt policy as the profile fetch.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Uses the same queue as the profile fetch, taken from the CustomVolleyRequest
                // instance.
                CustomVolleyRequest.getInstance(this).getRequestQueue().add(postRequest);


                }
            }

            // Called for every result, including ones that the branch above ignores.
            super.onActivityResult(requestCode, resultCode, data);
        }


    /**
     * If either bound is zero or negative, the bitmap is returned as is and is not cropped.
     * Otherwise it is scaled to fit inside maxWidth x maxHeight, keeping its aspect, and then
     * center-cropped. For a 400x200 image in a 100x100 box, the ratio is 2.0 and ratioMax is 1.0,
     * so the else branch gives 100x50, and cropCenter gives 50x50.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;
            int finalWidth;
            int finalHeight;

            // A larger ratioMax means the image is relatively taller than the box, so the height
            // is pinned. A 200x400 image has a ratio of 0.5, which is less than 1.0, so it becomes
            // (int)(100*0.5)=50 by 100.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
                finalHeight = maxHeight;
            } else {
                finalWidth = maxWidth;
                finalHeight = (int)((float)maxWidth / ratioBitmap);
            }
            // Filtering is on, and small images are scaled up too: a 400x200 image in the 500x500
            // box becomes 500x250.
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return cropCenter(image);
        } else {
            return image;
        }
    }

    /**
     * The square side is the shorter dimension, so extractThumbnail only trims the longer side
     * equally from both ends. A 100x50 bitmap keeps its middle 50x50 region, columns 25 to 74.
     */
    public static Bitmap cropCenter(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        final int sq = Math.min(w, h);

        // get the center thumbnail image
        Bitmap center = ThumbnailUtils.extractThumbnail(source, sq, sq);

        return center;
    }


    /* --------------------------------- End Upload Image ---------------------------------------------*/

}
