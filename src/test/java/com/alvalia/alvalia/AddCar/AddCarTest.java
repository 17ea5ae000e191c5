/*
 * Robolectric tests that run the add-car flow against the test server. The first test fills the
 * form through its spinners and fields and checks the 19-entry data list passed to the photos
 * screen. It then picks, crops, deletes and drags photos, uploads, and checks the new listing's
 * page and the colours of the stored photos. The second test checks that a second photos screen in
 * the same session starts from an empty grid. Both register a new account first through
 * AdSteps.newUser.
 */
package com.alvalia.alvalia.AddCar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AdSteps;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.FileImageDecoderShadow;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a car - the form, then its photos, then the upload that opens the new listing's page. */
@Config(shadows = FileImageDecoderShadow.class)
public class AddCarTest extends AppTestBase {

    /** Picks a spinner item and lets its listener run. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // setSelection alone does not wait for the item listener, so this waits until the spinner
        // reports the new position.
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void formPhotosAndUploadOpenTheNewListing() throws Exception {
        AdSteps.newUser("car");
        // Going through the drawer also checks that the add-car entry is wired to AddCarActivity.
        Intent open = AdSteps.fromDrawer(R.id.addCar);
        assertEquals(AddCarActivity.class.getName(), open.getComponent().getClassName());
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class, open).setup().get();

        // nothing chosen: every required field says so, and the photos screen does not open
        form.findViewById(R.id.addCarImagesBtn).performClick();
        // All eight required-field toasts appear after a single tap, so validation reports every
        // missing field instead of stopping at the first one.
        for (String toast : new String[]{"الرجاء اختيار ماركة السيارة", "الرجاء اختيار ماركة السيارة الفرعي",
                "الرجاء اختيار موديل السيارة", "الرجاء اختيار حالة السيارة", "الرجاء اضافة اسم الاعلان",
                "الرجاء اضافة سعر السيارة", "الرجاء اختيار نوع السيارة", "الرجاء اختيار المدينة "}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        assertNull(shadowOf(form).getNextStartedActivity());

        // a brand brings its sub-models; with one and a year the title writes itself
        select(form.findViewById(R.id.addCarModel), 1);
        Spinner model = form.findViewById(R.id.addCarModelIn);
        // Sub-models arrive only after the brand is chosen, so the test waits for the spinner to
        // hold six entries before selecting one.
        waitFor(() -> model.getCount() == 6);
        select(model, 2);
        select(form.findViewById(R.id.builtYear), 3);
        EditText title = form.findViewById(R.id.addName);
        assertEquals("تويوتا كورولا 2018 للبيع", title.getText().toString());

        EditText price = form.findViewById(R.id.addPrice);
        price.setText("1500000");
        // The field shows thousands separators while the user types, yet the data list below
        // carries the plain digits "1500000".
        assertEquals("1,500,000", price.getText().toString());
        select(form.findViewById(R.id.carCondation), 2);
        select(form.findViewById(R.id.bodyType), 3);
        select(form.findViewById(R.id.addCity), 1);

        // optional fields behind the toggle
        View more = form.findViewById(R.id.hiddenInputs);
        assertEquals(View.GONE, more.getVisibility());
        form.findViewById(R.id.showHiddenInput).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        select(form.findViewById(R.id.addTransmation), 1);
        ((EditText) form.findViewById(R.id.addMillage)).setText("42000");

        form.findViewById(R.id.addCarImagesBtn).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(AddCarImagesActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> data = next.getStringArrayListExtra("data");
        // The 19 entries follow the same order that AdSteps.addListing sends. Optional fields left
        // unset travel as the string "null", and the last entry is "0".
        assertEquals(Arrays.asList("Toyota|تويوتا", "Corolla|كورولا", "2018", "2", "عادي", "تويوتا كورولا 2018 للبيع",
                "1500000", "سيدان", "1", "null", "null", "null", "null", "42000", "null", "null", "null", "صنعاء", "0"), data);

        // photos: pick red, green, blue; crop green (to yellow); remove red; drag blue before yellow
        AddCarImagesActivity photos = Robolectric.buildActivity(AddCarImagesActivity.class, next).setup().get();
        AdSteps.placePictures("add", Color.RED, Color.GREEN, Color.BLUE);
        AdSteps.pick(photos, photos.findViewById(R.id.addImages), "add0.jpg", "add1.jpg", "add2.jpg");
        GridLayout grid = photos.findViewById(R.id.grid_layout);
        assertEquals(3, grid.getChildCount());
        // The tips panel hides once the grid holds photos.
        assertEquals(View.GONE, photos.findViewById(R.id.photoTips).getVisibility());
        // red unticked in the picker stays in the grid
        AdSteps.pick(photos, photos.findViewById(R.id.addImages), "add0.jpg");
        assertEquals(3, grid.getChildCount());

        // Child 1 is the green photo; its edit button opens the crop screen on that photo's file.
        grid.getChildAt(1).findViewById(R.id.editImage).performClick();
        Intent crop = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath().endsWith("add1.jpg"));
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test does what the crop screen would do: it writes a yellow image to the output Uri
        // and returns RESULT_OK with that Uri.
        AdSteps.write(new File(cropped.getPath()), Color.YELLOW);
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // Removing red at index 0 leaves yellow, then blue.
        grid.getChildAt(0).findViewById(R.id.deleteImage).performClick();
        assertEquals(2, grid.getChildCount());

        // The drag coordinates depend on the grid's size, so layout has to have run first.
        waitFor(() -> grid.getHeight() > 0);
        View blue = grid.getChildAt(1);
        AdSteps.drag(grid, blue, grid.getWidth() - 10, 10);   // right-to-left: the first cell is on the right
        // Blue moves to the first cell, and its number label is redrawn as "1".
        assertEquals(blue, grid.getChildAt(0));
        assertEquals("1", ((TextView) blue.findViewById(R.id.countText)).getText().toString());

        shadowOf(photos).clearNextStartedActivities();   // the picker and the crop screen
        photos.findViewById(R.id.submitImages).performClick();
        Intent page = nextStarted(photos);
        assertEquals(InnerPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("تم اضافة الاعلان بنجاح", ShadowToast.getTextOfLatestToast());
        InnerPageActivity listing = Robolectric.buildActivity(InnerPageActivity.class, page).setup().get();
        waitFor(() -> "تويوتا كورولا 2018 للبيع".equals(String.valueOf(listing.getTitle())));
        assertEquals("1500000", ((TextView) listing.findViewById(R.id.innerPrice)).getText().toString());
        // "BY" shows that the server received blue then yellow, so both the crop and the reorder
        // reached the upload.
        assertEquals("BY", AdSteps.photoColors(page.getStringExtra("itemId")));
    }

    @Test
    public void everyNewAdTakesItsPhotos() throws Exception {
        AdSteps.newUser("car");
        AdSteps.placePictures("p", Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED, Color.GREEN);
        String[] six = {"p0.jpg", "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg"};
        // Nineteen null entries stand in for the form data, because only the photo handling is
        // under test here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCarImagesActivity.class)
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(new String[19]))).putExtra("extraPhone", "");

        AddCarImagesActivity first = Robolectric.buildActivity(AddCarImagesActivity.class, intent).setup().get();
        first.findViewById(R.id.submitImages).performClick();
        // Submitting with an empty grid shows this toast.
        assertEquals("الرجاء اضافة صور", ShadowToast.getTextOfLatestToast());
        AdSteps.pick(first, first.findViewById(R.id.addImages), six);
        assertEquals(6, ((GridLayout) first.findViewById(R.id.grid_layout)).getChildCount());
        first.finish();

        // the next ad in the same session starts with an empty grid and room for ten photos
        AddCarImagesActivity second = Robolectric.buildActivity(AddCarImagesActivity.class, intent).setup().get();
        AdSteps.pick(second, second.findViewById(R.id.addImages), six);
        // Exactly six again shows that none of the first screen's photos carried over into this
        // one.
        assertEquals(6, ((GridLayout) second.findViewById(R.id.grid_layout)).getChildCount());
    }
}
