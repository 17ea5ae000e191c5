package com.alvalia.alvalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the ad, listing-edit and message tests: a fresh account, a listing, photos, the picker, a drag. */
public final class AdSteps {

    private AdSteps() {
    }

    /** The app's server, asked directly (setup and checking what it holds). */
    public static String http(String url, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toString("UTF-8");
        }
    }

    /** Registers a new account (unique username) and stores its login; returns {username, password, id, name}. */
    public static String[] newUser(String prefix) throws Exception {
        String user = prefix + System.nanoTime() % 1000000000L;
        String name = "مستخدم " + user;
        http("https://carmarket.example/androidappv2-3/register.php", "username", user, "password", "pw-" + user,
                "email", user + "@mail.example", "phone", "770000000", "name", name, "accountType", "1", "city", "صنعاء");
        String id = new JSONObject(http("https://carmarket.example/androidappv2-3/login.php",
                "username", user, "password", "pw-" + user, "token", "t")).getString("id");
        AppTestBase.storeLogin(user, "pw-" + user, id);
        return new String[]{user, "pw-" + user, id, name};
    }

    /** A small one-colour JPEG. */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void write(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        }
    }

    /** Puts one-colour pictures on the device's Pictures storage, where the image picker finds them. */
    public static void placePictures(String prefix, int... colors) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < colors.length; i++) {
            write(new File(dir, prefix + i + ".jpg"), colors[i]);
        }
    }

    /** Adds a Toyota Corolla 2018 listing (YER price) with the given photo colours for the stored user. */
    public static String addListing(String[] user, String title, String price, int... colors) throws Exception {
        JSONArray images = new JSONArray();
        for (int color : colors) {
            images.put(Base64.encodeToString(jpeg(color), Base64.DEFAULT));
        }
        JSONArray data = new JSONArray(Arrays.asList("Toyota|تويوتا", "Corolla|كورولا", "2018", "2", "عادي", title, price,
                "سيدان", "null", "null", "null", "null", "null", "null", "null", "null", "null", "صنعاء", "0"));
        JSONObject res = new JSONObject(http("http://api.example/androidappv2-3/addcar.php", "images", images.toString(),
                "data", data.toString(), "extraPhone", "", "username", user[0], "password", user[1]));
        return res.getString("id");
    }

    /** The colours of a listing's photos on the server, in order: 'R', 'G', 'B' or 'Y' each. */
    public static String photoColors(String itemId) throws Exception {
        JSONArray photos = new JSONArray(http("https://listings.example/androidappv2-3/innerpage.php?id=" + itemId + "&userId="))
                .getJSONObject(0).getJSONArray("photos");
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < photos.length(); i++) {
            String url = photos.getString(i);
            Bitmap b = BitmapFactory.decodeFile("target/stub-server/photos/" + url.substring(url.lastIndexOf('/') + 1));
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            int r = Color.red(p) > 128 ? 1 : 0, g = Color.green(p) > 128 ? 1 : 0, bl = Color.blue(p) > 128 ? 1 : 0;
            res.append(r == 1 && g == 1 ? 'Y' : r == 1 ? 'R' : g == 1 ? 'G' : bl == 1 ? 'B' : '?');
        }
        return res.toString();
    }

    /** Taps the caller's add-photos button, ticks the named files in the picker, presses done and hands the result back. */
    public static void pick(Activity caller, View addButton, String... names) {
        addButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue(request.intent.getComponent().getClassName().equals(ImagePickerActivity.class.getName()));
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(ImagePickerActivity.ID_LIST);
        for (String name : names) {
            boolean found = false;
            for (int i = 0; i < list.getAdapter().getCount() && !found; i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) ((ViewGroup) row).getChildAt(2)).getText().toString().equals(name)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    found = true;
                }
            }
            assertTrue(name, found);
        }
        picker.findViewById(ImagePickerActivity.ID_DONE).performClick();
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static DragEvent dragEvent(int action, float x, float y, Object localState) {
        DragEvent e = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(e, "mAction", action);
        ReflectionHelpers.setField(e, "mX", x);
        ReflectionHelpers.setField(e, "mY", y);
        ReflectionHelpers.setField(e, "mLocalState", localState);
        ReflectionHelpers.setField(e, "mDragResult", true);
        return e;
    }

    /** A user's drag in a photo grid: long press on item, move to (x, y) of the grid, drop there. */
    public static void drag(ViewGroup grid, View item, float x, float y) {
        item.performLongClick();
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, x, y, item));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, x, y, item));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y, item));
        grid.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, x, y, item));
    }

    /** The intent an activity started for a result, checked by class. */
    public static Intent startedForResult(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }
}
