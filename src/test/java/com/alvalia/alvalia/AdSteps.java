package com.alvalia.alvalia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the ad, listing-edit and message tests: a fresh account, a listing, photos, the picker, a drag. */
public final class AdSteps {

    private AdSteps() {
    }

    /** Opens the home list (as after login) and picks a drawer entry; returns the screen it starts. */
    public static Intent fromDrawer(int item) {
        GlobalListActivity.currentSelectedPage = "HomePage";
        GlobalListActivity home = Robolectric.buildActivity(GlobalListActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return AppTestBase.nextStarted(home);
    }

    /** Asks the app's server directly (setup, and what it holds); a POST when form fields are given. */
    public static String http(String url, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a new account and stores its login; returns {username, password, id, name}. */
    public static String[] newUser(String prefix) throws Exception {
        String user = prefix + System.nanoTime() % 1000000000L;
        String name = "مستخدم " + user;
        http("https://carmarket.example/androidappv2-3/register.php", "username", user, "password", "pw" + user,
                "email", user + "@mail.example", "phone", "770000000", "name", name, "accountType", "1", "city", "صنعاء");
        String id = new JSONObject(http("https://carmarket.example/androidappv2-3/login.php",
                "username", user, "password", "pw" + user, "token", "t")).getString("id");
        AppTestBase.storeLogin(user, "pw" + user, id);
        return new String[]{user, "pw" + user, id, name};
    }

    /** Writes a small one-colour JPEG. */
    public static void write(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Puts pictures <prefix>0.jpg, <prefix>1.jpg... on the device's Pictures storage, where the picker finds them. */
    public static void placePictures(String prefix, int... colors) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < colors.length; i++) {
            write(new File(dir, prefix + i + ".jpg"), colors[i]);
        }
    }

    /** Adds a used Toyota Corolla 2018 in Sanaa (YER price) with photos of the given colours for the user. */
    public static String addListing(String[] user, String title, String price, int... colors) throws Exception {
        JSONArray images = new JSONArray();
        File file = File.createTempFile("photo", ".jpg");
        for (int color : colors) {
            write(file, color);
            images.put(Base64.encodeToString(java.nio.file.Files.readAllBytes(file.toPath()), Base64.DEFAULT));
        }
        JSONArray data = new JSONArray(Arrays.asList("Toyota|تويوتا", "Corolla|كورولا", "2018", "2", "عادي", title, price,
                "سيدان", "null", "null", "null", "null", "null", "null", "null", "null", "null", "صنعاء", "0"));
        return new JSONObject(http("http://api.example/androidappv2-3/addcar.php", "images", images.toString(),
                "data", data.toString(), "extraPhone", "", "username", user[0], "password", user[1])).getString("id");
    }

    /** The colours of a listing's photos as the server holds them, in order: R, G, B or Y each. */
    public static String photoColors(String itemId) throws Exception {
        JSONArray photos = new JSONArray(http("https://listings.example/androidappv2-3/innerpage.php?id=" + itemId + "&userId="))
                .getJSONObject(0).getJSONArray("photos");
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < photos.length(); i++) {
            String url = photos.getString(i);
            Bitmap b = BitmapFactory.decodeFile("target/stub-server/photos/" + url.substring(url.lastIndexOf('/') + 1));
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            boolean r = Color.red(p) > 128, g = Color.green(p) > 128;
            res.append(r && g ? 'Y' : r ? 'R' : g ? 'G' : 'B');
        }
        return res.toString();
    }

    /** Taps the add-photos button, ticks the named files in the picker, presses done and hands the result back. */
    public static void pick(Activity caller, View addButton, String... names) {
        addButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(ImagePickerActivity.ID_LIST);
        for (String name : names) {
            int i = 0;
            while (!((TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(2)).getText().toString().equals(name)) {
                i++;
            }
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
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

    /** A user's drag in a photo grid, as the system delivers it: long press on item, move to (x, y) of the grid, drop. */
    public static void drag(ViewGroup grid, View item, float x, float y) {
        item.performLongClick();
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            grid.dispatchDragEvent(dragEvent(action, x, y, item));
        }
    }
}
