package com.alvalia.alvalia.GlobalList;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list. */
public class HomeListTest extends AppTestBase {

    public static final String LAND_ROVER = "لاند روفر رنج روفر 2020 للبيع";   // listing 1007, Aden, 95000 dollars

    @Test
    public void homeListLoadsFiltersRepricesPagesTogglesAndRefreshes() {
        // a fresh process: the list's statics as the app starts them
        GlobalListActivity.currentSelectedPage = null;
        GlobalListActivity.sortType = null;
        GlobalListActivity.cityPosationPublic = 0;
        ActivityController<GlobalListActivity> controller = Robolectric.buildActivity(GlobalListActivity.class).setup();
        GlobalListActivity a = controller.get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        waitFor(() -> cards(rv).contains(LAND_ROVER + " / 50350000"));
        assertEquals("ألصفحة الرئيسية", a.getTitle().toString());
        // the server's appVersion is the app's: no update dialog; AppRate shows nothing on a first launch
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(d.getWindow().getDecorView()).contains("هناك تحديث جديد للتطبيق, الرجاء التحديث"));
        }
        // a card opens its listing's page
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.itemTitle);
            if (title != null && title.getText().toString().equals(LAND_ROVER)) {
                rv.getChildAt(i).findViewById(R.id.itemCard).performClick();
            }
        }
        Intent page = nextStarted(a);
        assertEquals(InnerPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1007", page.getStringExtra("itemId"));

        // the card the server suggests shows the suggested badge, not the featured one
        List<SuperHero> items = ((GlobalCardAdapter) rv.getAdapter()).superHeroes;
        int suggested = 1;
        while (!items.get(suggested - 1).getRandom().equals("true")) {
            suggested++;
        }
        rv.scrollToPosition(suggested);
        int position = suggested;
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View card = rv.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.randomOn).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.featuredOn).getVisibility());

        // the header's city spinner reloads with that city's listings only, the currency spinner re-prices
        header(rv, R.id.sort_spinner).setSelection(2);   // عدن
        waitFor(() -> !swipe.isRefreshing() && !cardCities(rv).isEmpty() && cardCities(rv).stream().allMatch("عدن"::equals));
        assertTrue(rv.getAdapter().getItemCount() >= 3);   // 1007 and 1002 at least
        assertEquals(cardCities(rv).size() + 1, rv.getAdapter().getItemCount());
        header(rv, R.id.currency_spinner).setSelection(2);   // dollar
        waitFor(() -> cards(rv).contains(LAND_ROVER + " / 95000"));

        // all cities again: one page of 6, then scrolling to the end loads the second page, then no more
        header(rv, R.id.currency_spinner).setSelection(0);
        header(rv, R.id.sort_spinner).setSelection(0);
        waitFor(() -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() == 7);
        controller.pause().stop().start().resume();   // another screen opened and closed: the list goes on from page 2
        rv.scrollToPosition(6);
        waitFor(() -> rv.getAdapter().getItemCount() > 7);
        // (other tests may add listings: scroll on until a page past the end adds nothing)
        int shown, scrolls = 0;
        do {
            shown = rv.getAdapter().getItemCount();
            rv.scrollToPosition(shown - 1);
            waitFor(() -> !swipe.isRefreshing());
            assertTrue(++scrolls < 5);
        } while (rv.getAdapter().getItemCount() > shown);
        List<String> ids = new ArrayList<>();
        for (SuperHero item : ((GlobalCardAdapter) rv.getAdapter()).superHeroes) {
            assertFalse(item.getID(), ids.contains(item.getID()));
            ids.add(item.getID());
        }

        // list/grid toggle: cards take the whole row, the icons follow; and back
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        shadowOf(a).clickMenuItem(R.id.listBtn);
        assertEquals(GlobalCardAdapter.TYPE_ITEM_LIST, rv.getAdapter().getItemViewType(1));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(R.drawable.grid_empty, iconOf(a, R.id.gridBtn));
        assertEquals(R.drawable.list, iconOf(a, R.id.listBtn));
        shadowOf(a).clickMenuItem(R.id.gridBtn);
        assertEquals(GlobalCardAdapter.TYPE_ITEM_GRID, rv.getAdapter().getItemViewType(1));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(R.drawable.grid, iconOf(a, R.id.gridBtn));
        assertEquals(R.drawable.list_empty, iconOf(a, R.id.listBtn));

        // pull to refresh: the list starts again from its first page
        rv.scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        assertEquals(1, rv.getAdapter().getItemCount());
        waitFor(() -> !swipe.isRefreshing() && rv.getAdapter().getItemCount() == 7);
        assertTrue(cards(rv).contains(LAND_ROVER + " / 50350000"));
    }

    /** Opens the home list (as after login) and from its drawer the list of that entry. */
    public static GlobalListActivity openFromDrawer(int item) {
        GlobalListActivity.currentSelectedPage = null;
        GlobalListActivity.sortType = null;
        GlobalListActivity.cityPosationPublic = 0;
        GlobalListActivity home = Robolectric.buildActivity(GlobalListActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(GlobalListActivity.class, nextStarted(home)).setup().get();
    }

    static Spinner header(RecyclerView rv, int id) {
        rv.scrollToPosition(0);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    static int iconOf(GlobalListActivity a, int id) {
        return shadowOf(((ActionMenuItemView) a.findViewById(id)).getItemData().getIcon()).getCreatedFromResId();
    }

    /** "title / price" of the cards on screen. */
    public static List<String> cards(RecyclerView rv) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.itemTitle);
            if (title != null) {
                res.add(title.getText() + " / " + ((TextView) rv.getChildAt(i).findViewById(R.id.itemPrice)).getText());
            }
        }
        return res;
    }

    /** The city tag (the second tag, after the price tag in grid mode) of each card on screen. */
    public static List<String> cardCities(RecyclerView rv) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup tags = rv.getChildAt(i).findViewById(R.id.tagsCont);
            if (tags != null) {
                res.add(((TextView) tags.getChildAt(GlobalCardAdapter.GRIDCLICKED == 1 ? 2 : 1)).getText().toString());
            }
        }
        return res;
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
