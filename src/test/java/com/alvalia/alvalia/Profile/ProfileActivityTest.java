/*
 * Runs the profile screens against the server, with a login stored through AppTestBase. open
 * builds ProfileActivity and waits until the shown name matches, which tells each test that the
 * server's answer has arrived. The first test computes a shop's expected counts by paging the
 * shops endpoint itself. The second feeds a picture through the image picker and checks that a
 * fresh profile shows it. The third edits the account and follows the returned intent back to the
 * profile.
 */
package com.alvalia.alvalia.Profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.R;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, changing its photo, and editing the account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tests pass null to open the stored login's profile, or pass a returned intent; the wait ends
     * only on an exact match of the name text.
     */
    private static ProfileActivity open(Intent intent, String name) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor(() -> text(profile, R.id.profileName).equals(name));
        return profile;
    }

    @Test
    public void aShopSeesItsPlanCountsAndName() throws Exception {
        // alamana's listings as the server holds them now (other tests may add some)
        int all = 0, featured = 0;
        // Pages start at 1 and run until the server returns an empty array, so every page is
        // counted whatever its size.
        for (int page = 1; ; page++) {
            // Scanning with the \A delimiter reads the whole response as one string.
            JSONArray cards = new JSONArray(new Scanner(new URL(
                    "https://listings.example/androidappv2-3/shopsInnerPage.php?userId=101&page=" + page).openStream(), "UTF-8")
                    .useDelimiter("\\A").next());
            if (cards.length() == 0) {
                break;
            }
            for (int i = 0; i < cards.length(); i++, all++) {
                // Only the exact string true counts as featured.
                featured += cards.getJSONObject(i).getString("featured").equals("true") ? 1 : 0;
            }
        }
        // The stored user id 101 matches the userId queried above, so both sides describe the same
        // shop.
        storeLogin("alamana", "amana2024", "101");
        ProfileActivity profile = open(null, "معرض الأمانة للسيارات");
        assertEquals("(معرض)", text(profile, R.id.planType));
        assertEquals(String.valueOf(all), text(profile, R.id.activeText));
        assertEquals(String.valueOf(featured), text(profile, R.id.adsFeaturedLeftText));
        // Ads left is all minus featured: with 8 listings of which 3 are featured, the screen must
        // show 8, 3 and 5.
        assertEquals(String.valueOf(all - featured), text(profile, R.id.adsLeftText));
        assertEquals("0", text(profile, R.id.notActiveText));
        assertEquals("0", text(profile, R.id.expiredText));
    }

    @Test
    public void aPickedPhotoIsTheOneTheNextProfileShows() throws Exception {
        // nanoTime gives each run a fresh username, so registration never meets an existing
        // account.
        String user = "ph" + System.nanoTime();
        // registerUser's result is what gets stored as the user id.
        storeLogin(user, "pass1", registerUser(user, "pass1", user + "@mail.example"));
        ProfileActivity profile = open(null, "مستخدم تجريبي");

        // A 600 by 600 blue JPEG is written to the public pictures folder, so the picker's list
        // has a row to pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap blue = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.jpg"))) {
            blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.addProfileImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        ListView rows = picker.findViewById(ImagePickerActivity.ID_LIST);
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        picker.findViewById(ImagePickerActivity.ID_DONE).performClick();
        // The count is taken before the result is delivered, so the wait below ends only on a
        // toast raised after this upload.
        int toasts = ShadowToast.shownToastCount();
        // The picker's own result code and data are handed back as the profile's activity result.
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("تم تعديل الصورة بنجاح", ShadowToast.getTextOfLatestToast());

        // A new ProfileActivity has to load the photo from the server again.
        ProfileActivity again = open(null, "مستخدم تجريبي");
        ImageView photo = again.findViewById(R.id.profileImage);
        waitFor(() -> {
            // Picasso batches its answers with a delay on the (fake) clock: let time pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = photo.getDrawable();
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // The centre pixel is tested with loose thresholds because JPEG compression does not
            // keep pure blue exactly.
            int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Color.blue(c) > 200 && Color.red(c) < 50 && Color.green(c) < 50;
        });
    }

    @Test
    public void editingTheAccountChangesTheNameTheProfileShows() throws Exception {
        String user = "ed" + System.nanoTime();
        storeLogin(user, "pass1", registerUser(user, "pass1", user + "@mail.example"));
        ProfileActivity profile = open(null, "مستخدم تجريبي");
        profile.findViewById(R.id.editProfileBtn).performClick();
        // nextStarted returns the intent the edit button started, and the edit screen is built
        // from it.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, nextStarted(profile)).setup().get();
        EditText name = edit.findViewById(R.id.editProfileName);
        waitFor(() -> name.getText().toString().equals("مستخدم تجريبي"));
        assertEquals(user + "@mail.example", ((EditText) edit.findViewById(R.id.editProfileEmail)).getText().toString());
        assertEquals("770000000", ((EditText) edit.findViewById(R.id.editProfilePhone)).getText().toString());
        // For this freshly registered account, the edit screen must select city position 1.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.editProfileCity)).getSelectedItemPosition());

        name.setText("اسم جديد");
        edit.findViewById(R.id.editProfileSaveBtn).performClick();
        Intent back = nextStarted(edit);
        // Saving starts ProfileActivity again, and open on that intent waits for the new name.
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        open(back, "اسم جديد");
    }
}
