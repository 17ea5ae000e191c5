/*
 * Opens My listings from the drawer for two stored logins. The owner with seeded ads sees only
 * their own cards, with the empty notice and the add-car button hidden. The user with no ads sees
 * the notice and a button that opens the add-car screen.
 */
package com.alvalia.alvalia.GlobalList;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvalia.alvalia.AddCar.AddCarActivity;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.R;

import org.junit.Test;

import java.util.List;

import static com.alvalia.alvalia.GlobalList.HomeListTest.cards;
import static com.alvalia.alvalia.GlobalList.HomeListTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My listings, from the drawer. */
public class MyListingsTest extends AppTestBase {

    @Test
    public void myListingsShowsOwnAdsAndForNoneTheAddCarButton() {
        storeLogin("alamana", "amana2024", "101");
        GlobalListActivity mine = openFromDrawer(R.id.myListings);
        assertEquals("أعلاناتي", mine.getTitle().toString());
        RecyclerView rv = mine.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipe_container);
        // The adapter counts a header row at position 0, so six ads give at least 7 items.
        waitFor(() -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() >= 7);   // its six seed ads
        List<String> shown = cards(rv);
        assertTrue(shown.toString(), shown.contains("كيا سبورتاج 2017 للبيع / 8460000"));
        assertFalse(shown.toString().contains(HomeListTest.LAND_ROVER));   // alnoor's
        assertEquals(View.GONE, mine.findViewById(R.id.noAdsText).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.addCarBtn).getVisibility());

        storeLogin("ahmed", "ahmed123", "103");
        GlobalListActivity none = openFromDrawer(R.id.myListings);
        waitFor(() -> none.findViewById(R.id.noAdsText).getVisibility() == View.VISIBLE);
        // A count of 1 is the header row alone, with no cards.
        assertEquals(1, ((RecyclerView) none.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View addCar = none.findViewById(R.id.addCarBtn);
        assertEquals(View.VISIBLE, addCar.getVisibility());
        addCar.performClick();
        assertEquals(AddCarActivity.class.getName(), nextStarted(none).getComponent().getClassName());
    }
}
