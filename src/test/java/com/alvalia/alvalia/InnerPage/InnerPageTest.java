/*
 * Drives a listing's page, InnerPageActivity, through three scenarios. Visitor and logged-in views
 * of listing 1001 exercise call, chat, share, report and favourite. The owner of 1008 edits,
 * re-photographs and removes it. A new ten-photo listing gets its favourite tapped before its data
 * arrives. open() waits for the price text, and results are read back through the Favourites and
 * My listings screens opened with openFromDrawer.
 */
package com.alvalia.alvalia.InnerPage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.Messages.MessagesActivity;
import com.alvalia.alvalia.MyListings.EditListingActivity;
import com.alvalia.alvalia.MyListings.EditListingPhotosActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alvalia.alvalia.GlobalList.HomeListTest.LAND_ROVER;
import static com.alvalia.alvalia.GlobalList.HomeListTest.cards;
import static com.alvalia.alvalia.GlobalList.HomeListTest.openFromDrawer;
import static com.alvalia.alvalia.GlobalList.HomeListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A listing's page, and favourites. */
public class InnerPageTest extends AppTestBase {

    static final String LAND_CRUISER = "تويوتا لاند كروزر 2016 للبيع";   // 1001, alamana's, 42000 dollars

    @Test
    public void visitorSeesTheListingCallsChatsSharesReportsAndFavourites() {
        // logged out: no favourite button
        InnerPageActivity out = open("1001");
        // This is checked before storeLogin, so it covers the logged-out case: the favourite
        // button is hidden.
        assertEquals(View.INVISIBLE, out.findViewById(R.id.favButton).getVisibility());

        storeLogin("ahmed", "ahmed123", "103");
        InnerPageActivity a = open("1001");
        assertEquals(LAND_CRUISER, a.getTitle().toString());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        waitFor(() -> ((ImageView) a.findViewById(R.id.mainImage)).getDrawable() != null);
        // A resource id of -1 means the drawable was not created from a resource, so it is the
        // downloaded photo rather than the error logo.
        assertEquals(-1, shadowOf(((ImageView) a.findViewById(R.id.mainImage)).getDrawable()).getCreatedFromResId());   // the photo, not the error logo
        // the listing's currency and, about, the preferred one (Yemeni rial by default)
        assertEquals("42000", text(a, R.id.innerPrice));
        assertEquals(" دولار", text(a, R.id.innerCarency));
        // The preferred-currency price is the listing's 42000 dollars in rials: 42000 × 530 =
        // 22260000. The home list's 95000 → 50350000 uses the same ratio.
        assertEquals("22260000", text(a, R.id.selectedPrice));
        assertEquals("ريال يمني", text(a, R.id.selectedCurrncy));
        assertEquals(View.VISIBLE, a.findViewById(R.id.aboutSign).getVisibility());
        String page = texts(a.getWindow().getDecorView());
        // Details are matched as label, newline, value, because texts() joins every TextView's
        // text with newlines.
        assertTrue(page, page.contains("الحالة\nمستعمل\n") && page.contains("المدينة\nصنعاء\n") && page.contains("رقم الاعلان\n1001\n")
                && page.contains("الموديل\n2016\n") && page.contains("صيانة دورية في الوكالة، السيارة نظيفة جدا"));
        assertEquals("معرض الأمانة للسيارات", text(a, R.id.username));
        // The remove item is only on the owner's menu. ownerEditsAndRemoves uses it.
        assertNull(menu(a).findItem(R.id.removeListing));   // not the owner

        a.findViewById(R.id.contactBtn).performClick();
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777100200", dial.getDataString());
        a.findViewById(R.id.contactBtnChat).performClick();
        Intent chat = nextStarted(a);
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation id joins "item" with the owner's user id, 101, while the listing id
        // travels in its own extra.
        assertEquals("item|101", chat.getStringExtra("convId"));
        assertEquals("1001", chat.getStringExtra("itemId"));
        menu(a).performIdentifierAction(R.id.shareListing, 0);
        Intent share = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LAND_CRUISER + " للبيع \n\nhttps://carmarket.example/car/1001"));

        menu(a).performIdentifierAction(R.id.reportListing, 0);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third report reason before confirming. The success toast arrives only after
        // the network reply, hence the waitFor.
        report.getListView().performItemClick(null, 2, 2);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "تم الابلاغ عن الاعلان بنجاح. شكرا".equals(ShadowToast.getTextOfLatestToast()));

        // favourite on: the icon turns on, and Favourites (drawer) lists it
        assertEquals(R.drawable.fav_off, shadowOf(a.findViewById(R.id.favButton).getBackground()).getCreatedFromResId());
        // The icon and the toast change at once on the click, before Favourites is reloaded.
        a.findViewById(R.id.favButton).performClick();
        assertEquals(R.drawable.fav_on, shadowOf(a.findViewById(R.id.favButton).getBackground()).getCreatedFromResId());
        assertEquals("تم الاضافة الى المفضلة", ShadowToast.getTextOfLatestToast());
        GlobalListActivity favs = openFromDrawer(R.id.favListings);
        assertEquals("المفضلة", favs.getTitle().toString());
        // In Favourites the card shows the rial price, 22260000, because the default currency
        // applies there too.
        waitFor(() -> cards(favs.findViewById(R.id.recyclerView)).contains(LAND_CRUISER + " / 22260000"));

        // the page shows the server's favourite; off again removes it from Favourites
        InnerPageActivity again = open("1001");
        assertEquals(R.drawable.fav_on, shadowOf(again.findViewById(R.id.favButton).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.favButton).performClick();
        assertEquals(R.drawable.fav_off, shadowOf(again.findViewById(R.id.favButton).getBackground()).getCreatedFromResId());
        assertEquals("تم الازالة من المفضلة", ShadowToast.getTextOfLatestToast());
        GlobalListActivity favs2 = openFromDrawer(R.id.favListings);
        RecyclerView rv2 = favs2.findViewById(R.id.recyclerView);
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) favs2.findViewById(R.id.swipe_container)).isRefreshing());
        assertFalse(cards(rv2).toString().contains(LAND_CRUISER));
    }

    @Test
    public void ownerEditsAndRemoves() {
        // listing 1008 (alnoor's, 3500000 rials) is removed at the end: other tests don't rely on it
        storeLogin("alnoor", "noor2024", "102");
        // Currency preference 1 makes Saudi riyal the preferred currency, so the rial price
        // 3500000 is also shown as 24823.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("currency", 1).commit();
        InnerPageActivity a = open("1008");
        assertEquals("3500000", text(a, R.id.innerPrice));
        assertEquals("ريال يمني", text(a, R.id.innerCarency));
        assertEquals("24823", text(a, R.id.selectedPrice));
        assertEquals(" ريال سعودي", text(a, R.id.selectedCurrncy));

        menu(a).performIdentifierAction(R.id.editListing, 0);
        Intent edit = nextStarted(a);
        assertEquals(EditListingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1008", edit.getStringExtra("itemId"));
        menu(a).performIdentifierAction(R.id.editListingPhotos, 0);
        Intent photos = nextStarted(a);
        assertEquals(EditListingPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("1008", photos.getStringExtra("itemId"));

        menu(a).performIdentifierAction(R.id.removeListing, 0);
        // Removing the listing sends the owner back to the home list with a success toast. My
        // listings then still shows alnoor's Land Rover but no longer the removed Hilux.
        assertEquals(GlobalListActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("تم حذف الاعلان بنجاح", ShadowToast.getTextOfLatestToast());
        GlobalListActivity mine = openFromDrawer(R.id.myListings);
        waitFor(() -> cards(mine.findViewById(R.id.recyclerView)).toString().contains(LAND_ROVER));
        assertFalse(cards(mine.findViewById(R.id.recyclerView)).toString().contains("تويوتا هايلوكس 2014"));
    }

    @Test
    public void aListingWithManyPhotosKeepsItsOwnStrip() throws Exception {
        String[] owner = AdSteps.newUser("strip");
        // Ten colours make a ten-photo listing, matching the strip count awaited below.
        String itemId = AdSteps.addListing(owner, "كورولا بعشر صور", "1500000", Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED, Color.GREEN);
        // in a fresh process, the favourite tapped before the page's answer arrives
        InnerPageActivity.fav = null;
        ActivityController<InnerPageActivity> controller =
                Robolectric.buildActivity(InnerPageActivity.class, new Intent().putExtra("itemId", itemId)).create();
        InnerPageActivity a = controller.get();
        a.findViewById(R.id.favButton).performClick();
        controller.start().resume().visible();
        // The add-favourite toast still appears, although the click came before the answer.
        assertEquals("تم الاضافة الى المفضلة", ShadowToast.getTextOfLatestToast());
        ViewPager strip = a.findViewById(R.id.viewPager);
        waitFor(() -> strip.getAdapter().getCount() == 10);

        // another listing's page opens; back on this one, its strip goes to its last photo, which is tapped
        open("1001");
        strip.setCurrentItem(9, false);
        // waitFor idles the main looper before testing its condition, so an always-true condition
        // just runs pending work once, letting the pager settle on page 9.
        waitFor(() -> true);
        View last = strip.getChildAt(0);
        for (int i = 1; i < strip.getChildCount(); i++) {
            // ViewPager children are not ordered by page, so the child furthest to the right is
            // taken as the last photo.
            last = strip.getChildAt(i).getLeft() > last.getLeft() ? strip.getChildAt(i) : last;
        }
        last.findViewById(R.id.innerImage).performClick();
        // A tapped photo dims its card to a quarter alpha.
        assertEquals(0.25f, last.findViewById(R.id.innerImageCardview).getAlpha(), 0f);
        // Removing the new listing keeps the home list's page counts as other tests expect them.
        AdSteps.http("https://listings.example/androidappv2-3/removeListing.php", "userId", owner[2], "password", owner[1], "itemId", itemId);   // off the home list again
    }

    /** Opens a listing's page as a card does, once the server's answer is shown. */
    static InnerPageActivity open(String itemId) {
        InnerPageActivity a = Robolectric.buildActivity(InnerPageActivity.class, new Intent().putExtra("itemId", itemId)).setup().get();
        // An empty price means the server's answer has not been applied to the page yet.
        waitFor(() -> ((TextView) a.findViewById(R.id.innerPrice)).getText().length() > 0);
        return a;
    }

    /** The action bar's menu as the user sees it. */
    static Menu menu(InnerPageActivity a) {
        // The menu sits on the appcompat action-bar toolbar, so items are fired as they would be
        // from the bar.
        return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static String text(InnerPageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
