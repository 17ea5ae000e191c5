/*
 * Wires a navigation drawer's menu to screen launches: the static AppMenu method takes the host
 * activity, the stored credentials, the drawer views and a Google API client, and installs one
 * click listener that routes every menu item. Items for personal pages check the captured username
 * and password, and send logged-out users to LoginActivity instead. The logout item clears the
 * saved login keys and signs out of Facebook and Google before returning to LoginActivity. The
 * credentials are captured when AppMenu is called, so the listener keeps using those values until
 * AppMenu is called again.
 */
package com.alvalia.alvalia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvalia.alvalia.AddCar.AddCarActivity;
import com.alvalia.alvalia.Feedback.FeedbackActivity;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.LoginAndRegister.LoginActivity;
import com.alvalia.alvalia.Messages.ConversationsActivity;
import com.alvalia.alvalia.Profile.ProfileActivity;
import com.alvalia.alvalia.ShopsPage.ShopsPageActivity;

public class AppMenu {

    /**
     * Must be called after the drawer's menu is inflated, since it reads menu item index 8 and
     * replaces any existing item listener; a null username or password counts as logged out, even
     * if the other is set.
     */
    public static void AppMenu(final Activity activity, final String username, final String password,
                               final NavigationView mNavigationView, final DrawerLayout mDrawerLayout,
                               final GoogleApiClient mGoogleApiClient){

        if (username == null || password == null) {
            // Index 8 is positional, so reordering the menu resource retitles a different item;
            // the title is only changed in the logged-out case and is not restored here when
            // credentials are present.
            mNavigationView.getMenu().getItem(8).setTitle("تسجيل الدخول");
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Mark the clicked item as checked
                menuItem.setChecked(true);

                //Closing drawer on item click
                mDrawerLayout.closeDrawers();

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()){

                    // GlobalListActivity serves the home, own-listings and favourites items; the
                    // only difference between these launches is the static currentSelectedPage
                    // value, which is set before the start so it is already in place when the new
                    // activity runs.
                    case R.id.home:
                        GlobalListActivity.currentSelectedPage = "HomePage";
                        Intent iMain2 = new Intent(activity, GlobalListActivity.class);
                        activity.startActivity(iMain2);
                        return true;
                    case R.id.myListings:
                        // The same guard repeats in each personal item below: if either credential
                        // is null, a toast is shown and LoginActivity opens instead of the
                        // requested page, and the item still reports handled.
                        if (username == null || password == null) {
                            Toast.makeText(activity, "الرجاء تسجيل الدخول", Toast.LENGTH_SHORT).show();
                            Intent iMain = new Intent(activity, LoginActivity.class);
                            activity.startActivity(iMain);
                        } else {
                            GlobalListActivity.currentSelectedPage = "MyListing";
                            Intent iMylisting = new Intent(activity, GlobalListActivity.class);
                            activity.startActivity(iMylisting);
                        }
                        return true;
                    case R.id.myProfile:
                        if (username == null || password == null) {
                            Toast.makeText(activity, "الرجاء تسجيل الدخول", Toast.LENGTH_SHORT).show();
                            Intent iMain = new Intent(activity, LoginActivity.class);
                            activity.startActivity(iMain);
                        } else {
                            Intent iProfile = new Intent(activity, ProfileActivity.class);
                            activity.startActivity(iProfile);
                        }
                        return true;
                    case R.id.myMessages:
                        if (username == null || password == null) {
                            Toast.makeText(activity, "الرجاء تسجيل الدخول", Toast.LENGTH_SHORT).show();
                            Intent iMain = new Intent(activity, LoginActivity.class);
                            activity.startActivity(iMain);
                        } else {
                            Intent iMain = new Intent(activity, ConversationsActivity.class);
                            activity.startActivity(iMain);
                        }
                        return true;
                    case R.id.addCar:
                        if (username == null || password == null) {
                            Toast.makeText(activity, "الرجاء تسجيل الدخول", Toast.LENGTH_SHORT).show();
                            Intent iMain = new Intent(activity, LoginActivity.class);
                            activity.startActivity(iMain);
                        } else {
                            Intent iAddCar = new Intent(activity, AddCarActivity.class);
                            activity.startActivity(iAddCar);
                        }
                        return true;
                    case R.id.favListings:
                        if (username == null || password == null) {
                            Toast.makeText(activity, "الرجاء تسجيل الدخول", Toast.LENGTH_SHORT).show();
                            Intent iMain = new Intent(activity, LoginActivity.class);
                            activity.startActivity(iMain);
                        } else {
                            GlobalListActivity.currentSelectedPage = "FavListing";
                            Intent iFavList = new Intent(activity, GlobalListActivity.class);
                            activity.startActivity(iFavList);
                        }
                        return true;
                    case R.id.shops:
                        activity.startActivity(new Intent(activity, ShopsPageActivity.class));
                        return true;
                    case R.id.contact:
                        Intent iMain3 = new Intent(activity, FeedbackActivity.class);
                        activity.startActivity(iMain3);
                        return true;
                    // Builds a plain-text ACTION_SEND with a subject and body and wraps it in a
                    // chooser so the user picks the sharing app; any exception from this is
                    // caught, so a failed share shows nothing and still returns true.
                    case R.id.share:
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"سيارة اليمن");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "\n"+"انا انصح بتنزيل هذا التطبيق للراغبين في بيع او شراء السيارات في اليمن"+"\n\n" + "https://play.google.com/store/apps/details?id=com.alvalia.alvalia "+"\n\n");
                            activity.startActivity(Intent.createChooser(sendIntent, "اختر"));
                        } catch(Exception e) {
                        }
                        return true;
                    case R.id.logOut:
                        // Only these four keys are removed from the default shared preferences,
                        // and commit writes them synchronously, so the removal is stored before
                        // LoginActivity is started below.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                        //Clear the stored login data
                        editor.remove("username");
                        editor.remove("password");
                        editor.remove("userId");
                        editor.remove("multiPhone");
                        editor.commit();

                        // The Facebook SDK is initialised with the application context before
                        // LoginManager is used, so the logout call does not depend on an earlier
                        // screen having initialised it.
                        FacebookSdk.sdkInitialize(activity.getApplicationContext());
                        LoginManager.getInstance().logOut();

                        //Google logout
                        if(mGoogleApiClient.isConnected()) {
                            // Google sign-out is only attempted on a connected client;
                            // disconnecting and then reconnecting leaves the client connecting
                            // again for the next sign-in, while a client that is not connected is
                            // skipped.
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient.connect();
                        }

                        Intent iMain = new Intent(activity, LoginActivity.class);
                        activity.startActivity(iMain);
                        return true;
                    // Unknown items are also reported handled, so every click on the drawer is
                    // consumed and marked checked.
                    default:
                        return true;
                }
            }
        });
    }
}
