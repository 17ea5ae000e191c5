/*
 * Checks editing a listing from the owner's side. ownerMenu opens the listing's page, waits for
 * its data, picks an owner menu entry and returns the intent that click started; the photo test
 * uses it too. This test checks that the form comes filled with the listing made through AdSteps.
 * It then saves a title and price change and reads them back on the page. Finally it shows that a
 * brand change leaves the sub-model unchosen, so saving is refused.
 */
package com.alvalia.alvalia.MyListings;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The owner edits a listing from its page; the form comes filled, the change reaches the page. */
public class EditListingTest extends AppTestBase {

    /** The listing's page for its owner, loaded, with the owner's menu entry picked. */
    static Intent ownerMenu(String itemId, int menuItem) {
        InnerPageActivity page = Robolectric.buildActivity(InnerPageActivity.class,
                new Intent().putExtra("itemId", itemId)).setup().get();
        TextView ownerName = page.findViewById(R.id.username);
        // Waiting for the owner's name means the listing's data has arrived before the menu is
        // built.
        waitFor(() -> ownerName.getText().length() > 0);
        Menu menu = new RoboMenu(page);
        // The menu is built into a RoboMenu directly, so the entry's presence can be asserted
        // before it is clicked.
        page.onCreateOptionsMenu(menu);
        assertNotNull("owner's menu entry", menu.findItem(menuItem));
        // Clearing first makes getNextStartedActivity return the activity started by this click,
        // or null if the click started none.
        shadowOf(page).clearNextStartedActivities();
        shadowOf(page).clickMenuItem(menuItem);
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Joins the selected item of each given spinner with single spaces, in the order the ids are
     * passed; no ids give an empty string.
     */
    private static String selected(EditListingActivity form, int... spinners) {
        StringBuilder res = new StringBuilder();
        for (int id : spinners) {
            res.append(res.length() > 0 ? " " : "").append(((Spinner) form.findViewById(id)).getSelectedItem());
        }
        return res.toString();
    }

    @Test
    public void formIsFilledAndTheChangeShowsOnThePage() throws Exception {
        String[] owner = AdSteps.newUser("edit");
        String itemId = AdSteps.addListing(owner, "كورولا نظيفة", "2500000", 0xffff0000);

        Intent intent = ownerMenu(itemId, R.id.editListing);
        assertEquals(EditListingActivity.class.getName(), intent.getComponent().getClassName());
        EditListingActivity form = Robolectric.buildActivity(EditListingActivity.class, intent).setup().get();
        EditText title = form.findViewById(R.id.addName);
        EditText price = form.findViewById(R.id.addPrice);
        waitFor(() -> title.getText().toString().equals("كورولا نظيفة"));
        // After the title appears, a further 400 ms of wall-clock time must pass before the
        // spinners are read.
        long quiet = System.currentTimeMillis() + 400;   // the spinners' late callbacks have come
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals("2500000", price.getText().toString());
        // The expected text follows the order of the ids passed: brand, sub-model, year,
        // condition, body, city, currency.
        assertEquals("Toyota|تويوتا Corolla|كورولا 2018 مستعمل سيدان صنعاء ريال يمني", selected(form, R.id.addCarModel,
                R.id.addCarModelIn, R.id.builtYear, R.id.carCondation, R.id.bodyType, R.id.addCity, R.id.currencyType));

        // only the title and price change: no spinner touched
        title.setText("كورولا 2018 فل كامل");
        price.setText("2300000");
        form.findViewById(R.id.editListingBtn).performClick();
        Intent next = nextStarted(form);
        assertEquals("تم تعديل البيانات بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals(itemId, next.getStringExtra("itemId"));
        InnerPageActivity page = Robolectric.buildActivity(InnerPageActivity.class, next).setup().get();
        // The page's title is the listing's name, so a match shows the saved edit reached the
        // server.
        waitFor(() -> "كورولا 2018 فل كامل".equals(String.valueOf(page.getTitle())));
        assertEquals("2300000", ((TextView) page.findViewById(R.id.innerPrice)).getText().toString());

        // another brand brings its own sub-models, none chosen yet: the form is refused until one is
        EditListingActivity again = Robolectric.buildActivity(EditListingActivity.class, ownerMenu(itemId, R.id.editListing)).setup().get();
        waitFor(() -> again.loaded);
        Spinner brand = again.findViewById(R.id.addCarModel);
        Spinner model = again.findViewById(R.id.addCarModelIn);
        brand.setSelection(2);
        // The wait ends once the sub-model spinner holds the new brand's list and sits at position
        // 0, which the submit check treats as no choice.
        waitFor(() -> "Accent|أكسنت".equals(model.getItemAtPosition(1)) && model.getSelectedItemPosition() == 0);
        again.findViewById(R.id.editListingBtn).performClick();
        assertEquals("الرجاء ادخال جميع البيانات المطلوبة", ShadowToast.getTextOfLatestToast());
        // A refused form starts no activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
