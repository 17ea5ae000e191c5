/*
 * Opens search from the home list's menu and checks both of its tabs. The first tab searches by
 * brand, sub-model, price range and city; the second searches by body style. Each search starts
 * GlobalListActivity. waitForList waits for that list's cards and returns their texts through
 * HomeListTest.cards, so every card can be checked against the filters.
 */
package com.alvalia.alvalia.Search;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static com.alvalia.alvalia.GlobalList.HomeListTest.cardCities;
import static com.alvalia.alvalia.GlobalList.HomeListTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search by filters and by body style. */
public class SearchTest extends AppTestBase {

    @Test
    public void filtersAndBodyStyleOpenTheSearchList() {
        // These static fields of GlobalListActivity outlive any one activity, so they are reset to
        // keep earlier tests from changing the home list.
        GlobalListActivity.currentSelectedPage = null;
        GlobalListActivity.sortType = null;
        GlobalListActivity.cityPosationPublic = 0;
        GlobalListActivity home = Robolectric.buildActivity(GlobalListActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.search);
        Intent next = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        TabLayout tabs = s.findViewById(R.id.searchTabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("بحث", tabs.getTabAt(0).getText().toString());
        assertEquals("حسب النوع", tabs.getTabAt(1).getText().toString());

        // Toyota Land Cruiser, 4 to 30 million rials, in Sanaa: the list shows only such cards (1001 among them)
        ((Spinner) s.findViewById(R.id.carModel)).setSelection(1);
        // The sub-model spinner is filled only after a brand is chosen, so position 3 can be
        // selected only once it holds more than one item.
        waitFor(() -> ((Spinner) s.findViewById(R.id.carModelIn)).getCount() > 1);
        ((Spinner) s.findViewById(R.id.carModelIn)).setSelection(3);
        ((EditText) s.findViewById(R.id.priceFrom)).setText("4000000");
        ((EditText) s.findViewById(R.id.priceTo)).setText("30000000");
        ((Spinner) s.findViewById(R.id.citySpinner)).setSelection(1);
        waitFor(() -> true);
        s.findViewById(R.id.searchBtn).performClick();
        GlobalListActivity found = Robolectric.buildActivity(GlobalListActivity.class, nextStarted(s)).setup().get();
        assertEquals("تويوتا لاند كروزر في صنعاء", found.getTitle().toString());
        List<String> shown = waitForList(found);
        assertTrue(shown.toString(), shown.contains("تويوتا لاند كروزر 2016 للبيع / 22260000"));
        for (String card : shown) {
            // Each card text ends in a space, a slash, a space and the price: for text ending in /
            // 22260000, the substring from indexOf plus 3 parses to 22260000.
            long price = Long.parseLong(card.substring(card.indexOf(" / ") + 3));
            assertTrue(card, card.startsWith("تويوتا لاند كروزر") && price >= 4000000 && price <= 30000000);
        }
        // cardCities reads the city of each card, and every one must be the chosen city.
        for (String city : cardCities(found.findViewById(R.id.recyclerView))) {
            assertEquals("صنعاء", city);
        }

        // a body style: the jeeps (1001 and 1003)
        tabs.getTabAt(1).select();
        // The style buttons are on the second tab, so the click waits until the button is shown.
        waitFor(() -> s.findViewById(R.id.searchStyle5).isShown());
        s.findViewById(R.id.searchStyle5).performClick();
        GlobalListActivity style = Robolectric.buildActivity(GlobalListActivity.class, nextStarted(s)).setup().get();
        shown = waitForList(style);
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.contains("تويوتا لاند كروزر 2016 للبيع / 22260000"));
    }

    /**
     * Waits until the swipe refresh has stopped and the adapter holds more than one item, then
     * returns the card texts.
     */
    static List<String> waitForList(GlobalListActivity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        waitFor(() -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() > 1);
        return cards(rv);
    }
}
