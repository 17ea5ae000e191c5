package com.alvalia.alvalia.MyListings;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the owner changes a listing's photos: server photos in the grid, one added, one removed, reordered, sent. */
public class EditListingPhotosTest extends AppTestBase {

    @Test
    public void serverPhotosAreEditedAndSent() throws Exception {
        String[] owner = AdSteps.newUser("photos");
        String itemId = AdSteps.addListing(owner, "كورولا للبيع", "1800000", Color.RED, Color.GREEN);

        Intent intent = EditListingTest.ownerMenu(itemId, R.id.editListingPhotos);
        assertEquals(EditListingPhotosActivity.class.getName(), intent.getComponent().getClassName());
        EditListingPhotosActivity screen = Robolectric.buildActivity(EditListingPhotosActivity.class, intent).setup().get();
        GridLayout grid = screen.findViewById(R.id.grid_layout);
        // the server's photos fill the grid, then are fetched for sending while a dialog waits
        waitFor(() -> grid.getChildCount() == 2 && screen.progressDialog != null && !screen.progressDialog.isShowing());
        assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.countText)).getText().toString());

        AdSteps.placePictures("edit", Color.BLUE);
        AdSteps.pick(screen, screen.findViewById(R.id.addImages), "edit0.jpg");
        assertEquals(3, grid.getChildCount());
        assertEquals("3", ((TextView) grid.getChildAt(2).findViewById(R.id.countText)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.deleteImage).performClick();
        waitFor(() -> grid.getChildCount() == 2 && grid.getHeight() > 0);
        View blue = grid.getChildAt(1);
        AdSteps.drag(grid, blue, grid.getWidth() - 10, 10);   // right-to-left: the first cell is on the right
        assertEquals(blue, grid.getChildAt(0));

        shadowOf(screen).clearNextStartedActivities();   // the picker
        screen.findViewById(R.id.submitImages).performClick();
        Intent next = nextStarted(screen);
        assertEquals("تم تعديل الاعلان بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals(itemId, next.getStringExtra("itemId"));
        InnerPageActivity page = Robolectric.buildActivity(InnerPageActivity.class, next).setup().get();
        ViewPager strip = page.findViewById(R.id.viewPager);
        waitFor(() -> strip.getAdapter().getCount() > 0);
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals("BG", AdSteps.photoColors(itemId));
    }
}
