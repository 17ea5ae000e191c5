/*
 * Opens the shops page from the home drawer and checks the initial list, the sort and city
 * spinners in the list's header, and a shop card opening that shop's listings. The helpers read
 * the RecyclerView directly. header scrolls to position 0 to reach the spinners, shops reads the
 * shop names on screen, count reads a shop's count from behind the header, and loading reports
 * whether the page's progress view is visible.
 */
package com.alvalia.alvalia.ShopsPage;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.alvalia.alvalia.GlobalList.HomeListTest.LAND_ROVER;
import static com.alvalia.alvalia.GlobalList.HomeListTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shops page, its sort and city spinners, and a shop's listings. */
public class ShopsTest extends AppTestBase {

    static final String AMANA = "معرض الأمانة للسيارات", NOOR = "معرض النور للسيارات";

    @Test
    public void shopsSortFilterAndOpenTheirListings() {
        // The page's sort and city are static fields; they are reset so a previous test's choices
        // do not apply.
        ShopsPageActivity.sortType = 0;
        ShopsPageActivity.city = "";
        GlobalListActivity.currentSelectedPage = null;
        GlobalListActivity home = Robolectric.buildActivity(GlobalListActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.shops, 0);
        ShopsPageActivity a = Robolectric.buildActivity(ShopsPageActivity.class, nextStarted(home)).setup().get();
        RecyclerView rv = a.findViewById(R.id.shopsRecyclerView);
        waitFor(() -> shops(rv).size() == 2);   // latest first
        assertTrue(shops(rv).toString(), shops(rv).contains(AMANA) && shops(rv).contains(NOOR));

        header(rv, R.id.sort_spinner).setSelection(1);   // most ads first
        // The list is read only after the loading view is hidden, so the old order is not mistaken
        // for the new one.
        waitFor(() -> shops(rv).size() == 2 && !loading(a));
        assertEquals(AMANA, shops(rv).get(0));
        // count(rv, 0) reads the first shop card, which sits at adapter position 1 behind the
        // header.
        assertTrue(count(rv, 0) >= 6 && count(rv, 0) >= count(rv, 1));

        header(rv, R.id.sort_city).setSelection(2);   // عدن
        waitFor(() -> shops(rv).size() == 1 && !loading(a));
        assertEquals(NOOR, shops(rv).get(0));

        // the shop opens its own listings
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.shopsItemCard).performClick();
        Intent inner = nextStarted(a);
        assertEquals("102", inner.getStringExtra("shopId"));
        GlobalListActivity list = Robolectric.buildActivity(GlobalListActivity.class, inner).setup().get();
        assertEquals(NOOR, list.getTitle().toString());
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        // The card list is polled until the LAND_ROVER card with price 50350000 appears.
        waitFor(() -> cards(cards).contains(LAND_ROVER + " / 50350000"));
        for (String card : cards(cards)) {
            assertTrue(card, card.startsWith(LAND_ROVER) || card.startsWith("تويوتا هايلوكس 2014"));   // alnoor's two
        }
    }

    static boolean loading(ShopsPageActivity a) {
        return a.findViewById(R.id.shops_page_loading).getVisibility() == View.VISIBLE;
    }

    static int count(RecyclerView rv, int i) {
        // i + 1 skips the header at adapter position 0, so i counts shop cards from zero.
        return Integer.parseInt(((TextView) rv.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.shops_count)).getText().toString());
    }

    static Spinner header(RecyclerView rv, int id) {
        // Scrolling to the top lets the header's view holder be created, since the lookup returns
        // null while the header is off screen.
        rv.scrollToPosition(0);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** The names on the shop cards on screen, in order. */
    static List<String> shops(RecyclerView rv) {
        List<String> res = new ArrayList<>();
        // Only attached children are read, and rows without shops_name, such as the header, are
        // skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.shops_name);
            if (name != null) {
                res.add(name.getText().toString());
            }
        }
        return res;
    }
}
