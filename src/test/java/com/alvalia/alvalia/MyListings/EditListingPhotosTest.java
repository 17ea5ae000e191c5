/*
 * Drives the owner's photo editor through Robolectric. AdSteps creates a listing with two server
 * photos, and ownerMenu from EditListingTest opens EditListingPhotosActivity from the listing's
 * page. The first test then adds, crops, deletes and drags grid cells, submits, and reads back
 * what the server stored. The second test deletes one stored photo file so that the screen's load
 * fails. Each step waits for asynchronous work through AppTestBase.waitFor, and
 * FileImageDecoderShadow is installed for the whole class.
 */
package com.alvalia.alvalia.MyListings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.FileImageDecoderShadow;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner changes a listing's photos: server photos in the grid, one added and cropped, one removed, reordered, sent. */
@Config(shadows = FileImageDecoderShadow.class)
public class EditListingPhotosTest extends AppTestBase {

    @Test
    public void serverPhotosAreEditedAndSent() throws Exception {
        String[] owner = AdSteps.newUser("photos");
        // Red and green become the two server photos; photoColors at the end reads the stored
        // photos back as one letter each.
        String itemId = AdSteps.addListing(owner, "كورولا للبيع", "1800000", Color.RED, Color.GREEN);

        Intent intent = EditListingTest.ownerMenu(itemId, R.id.editListingPhotos);
        assertEquals(EditListingPhotosActivity.class.getName(), intent.getComponent().getClassName());
        EditListingPhotosActivity screen = Robolectric.buildActivity(EditListingPhotosActivity.class, intent).setup().get();
        GridLayout grid = screen.findViewById(R.id.grid_layout);
        // the server's photos fill the grid, then are fetched for sending while a dialog waits
        waitFor(() -> grid.getChildCount() == 2 && screen.progressDialog != null && !screen.progressDialog.isShowing());
        // Each cell's countText is its 1-based position, so child 1 shows 2.
        assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.countText)).getText().toString());

        AdSteps.placePictures("edit", Color.BLUE, Color.RED);
        // Given a file name, pick selects that picture and confirms; the later calls without one
        // only confirm the picker again.
        AdSteps.pick(screen, screen.findViewById(R.id.addImages), "edit0.jpg");
        assertEquals(3, grid.getChildCount());
        assertEquals("3", ((TextView) grid.getChildAt(2).findViewById(R.id.countText)).getText().toString());

        // the picked photo cropped (to yellow), then the picker confirmed again: no second copy
        grid.getChildAt(2).findViewById(R.id.editImage).performClick();
        // Clicking the cell's editImage starts the crop screen for a result, and its intent
        // carries the output URI the result must use.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes the cropped picture itself in yellow and then returns RESULT_OK with
        // that URI, so cell 3 now holds yellow.
        AdSteps.write(new File(cropped.getPath()), Color.YELLOW);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        AdSteps.pick(screen, screen.findViewById(R.id.addImages));
        assertEquals(3, grid.getChildCount());
        // a picked photo removed is not brought back by the next confirm
        AdSteps.pick(screen, screen.findViewById(R.id.addImages), "edit1.jpg");
        // Child 3 is the fourth cell, the red edit1.jpg just picked.
        grid.getChildAt(3).findViewById(R.id.deleteImage).performClick();
        AdSteps.pick(screen, screen.findViewById(R.id.addImages));
        assertEquals(3, grid.getChildCount());

        // Deleting child 0 drops the red server photo, which leaves green then yellow.
        grid.getChildAt(0).findViewById(R.id.deleteImage).performClick();
        // A positive height means the grid has been laid out, and the drag coordinates depend on
        // that.
        waitFor(() -> grid.getChildCount() == 2 && grid.getHeight() > 0);
        View yellow = grid.getChildAt(1);
        AdSteps.drag(grid, yellow, grid.getWidth() - 10, 10);   // right-to-left: the first cell is on the right
        assertEquals(yellow, grid.getChildAt(0));

        // Without clearing, nextStarted could return the picker's intent instead of the screen
        // that submit opens.
        shadowOf(screen).clearNextStartedActivities();   // the picker
        screen.findViewById(R.id.submitImages).performClick();
        Intent next = nextStarted(screen);
        assertEquals("تم تعديل الاعلان بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals(itemId, next.getStringExtra("itemId"));
        InnerPageActivity page = Robolectric.buildActivity(InnerPageActivity.class, next).setup().get();
        ViewPager strip = page.findViewById(R.id.viewPager);
        waitFor(() -> strip.getAdapter().getCount() > 0);
        assertEquals(2, strip.getAdapter().getCount());
        // Yellow first and green second shows that both the crop and the drag reached the server.
        assertEquals("YG", AdSteps.photoColors(itemId));
    }

    @Test
    public void aServerPhotoThatFailsToLoadClosesTheScreenWithAMessage() throws Exception {
        String[] owner = AdSteps.newUser("photos");
        String itemId = AdSteps.addListing(owner, "كورولا للبيع", "1800000", Color.RED, Color.GREEN);
        String url = new JSONArray(AdSteps.http("https://listings.example/androidappv2-3/innerpage.php?id=" + itemId + "&userId="))
                .getJSONObject(0).getJSONArray("photos").getString(1);
        // The delete must succeed, which proves the file named by the URL's last path segment
        // existed.
        assertTrue(new File("target/stub-server/photos/" + url.substring(url.lastIndexOf('/') + 1)).delete());

        EditListingPhotosActivity screen = Robolectric.buildActivity(EditListingPhotosActivity.class,
                EditListingTest.ownerMenu(itemId, R.id.editListingPhotos)).setup().get();
        // The missing photo makes the load fail, and the screen then calls finish.
        waitFor(screen::isFinishing);
        assertEquals("حصل خطاء اثناء تعديل الاعلان ", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
        // owner[2] and owner[1] are sent as the userId and password.
        AdSteps.http("https://listings.example/androidappv2-3/removeListing.php", "userId", owner[2], "password", owner[1], "itemId", itemId);   // off the home list again
    }
}
