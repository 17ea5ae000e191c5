/*
 * Lets a user rework the photo set of an existing listing and upload it as base64 JPEG strings. On
 * start it fetches the listing's photo entries and fills a grid with their thumbnails, then
 * downloads and encodes each full photo on a background thread. New picks from the image picker
 * are resized, encoded and appended, and any grid tile can be dragged to a new place, removed, or
 * cropped with UCrop. Three static lists, oldImages, addedImages and readySendImages, hold one
 * entry per grid tile in grid order, so every grid change has to move the matching entry in all
 * three. Submitting posts the encoded list with the listing id and the stored credentials.
 */
package com.alvalia.alvalia.MyListings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Base64;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;
import com.alvalia.alvalia.InnerPage.CustomVolleyRequest;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditListingPhotosActivity extends AppCompatActivity {

    /**
     * The latest picker result; startImagePicker also passes it back to the picker as the
     * preselected set.
     */
    private static ArrayList<Image> images = new ArrayList<>();
    /**
     * One entry per tile: the picker Image for a local pick, or null for a photo loaded from the
     * server. The duplicate check in onActivityResult reads it.
     */
    private static ArrayList<Image> oldImages = new ArrayList<>();
    /**
     * One source path per tile: a server URL, a local file path, or the crop output path once the
     * tile has been cropped. ItemEditClickListener picks the crop source from it.
     */
    private static ArrayList<String> addedImages = new ArrayList<>();
    /**
     * One base64 JPEG per tile, in grid order; this is what submit sends.
     */
    private static ArrayList<String> readySendImages = new ArrayList<>();
    /**
     * Upper bound of 10 tiles. It is used as the picker's selection limit and as the loop bound
     * when the listeners search the grid children.
     */
    private static final int NBR_ITEMS = 10;
    /**
     * Static so the static listener classes can reach the grid.
     */
    private static GridLayout mGrid;
    /**
     * Number of tiles, counting server photos and picks; new picks are accepted only while it is
     * below NBR_ITEMS.
     */
    private static int CurrentNumber = 0;
    /**
     * Index of the tile being dragged. It is set on long press and read when the drop moves the
     * list entries.
     */
    private static int arrangerPosation;
    /**
     * Index of the tile sent to UCrop, read back when the crop result arrives.
     */
    private static int cropImagePosation;
    private ScrollView mScrollView;
    private AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    /**
     * Non-null while an auto-scroll animation runs, so startScrolling will not start a second one.
     */
    private ValueAnimator mAnimator;
    /**
     * Rebuilt from readySendImages each time the request asks for its parameters.
     */
    private JSONArray readyImages = new JSONArray();
    ProgressDialog progressDialog;

    String addImageURL = "https://listings.example/androidappv2-3/editListingPhotosSend.php";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_listing_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);


        // The launching intent must carry an itemId extra; without extras the next line fails.
        Bundle extras = getIntent().getExtras();
        final String itemId = extras.getString("itemId");
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference yields null, and String.valueOf later sends it as the text null.
        final String userId = sharedPreferences.getString("userId", null);
        final String password = sharedPreferences.getString("password", null);
        // The lists and the counter are static and outlive an activity instance, so they are
        // emptied before this listing's photos are loaded.
        addedImages.clear();
        images.clear();
        oldImages.clear();
        readySendImages.clear();
        CurrentNumber = 0;
        mScrollView = findViewById(R.id.scroll_view);
        mScrollView.setSmoothScrollingEnabled(true);
        mGrid = findViewById(R.id.grid_layout);
        mGrid.setOnDragListener(new DragListener());
        Button addImages = findViewById(R.id.addImages);
        Button submitImages = findViewById(R.id.submitImages);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Server photos are loaded first, so their tiles take the first positions and local picks
        // go after them.
        getImages(String.valueOf(itemId));


        addImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startImagePicker();
                Log.d("image","clicked just now");
            }
        });

        submitImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until at least one encoded image exists; otherwise a prompt is
                // shown.
                if(readySendImages.size() > 0) {
                    progressDialog = new ProgressDialog(EditListingPhotosActivity.this);
                    progressDialog.setMessage("جاري الرفع, الرجاء الانتظار...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, addImageURL,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        Log.d("res", response);
                                        // Success requires the response field to equal the string
                                        // true; a JSON boolean true would not match and is treated
                                        // as failure.
                                        if (res.get("response").equals("true")) {
                                            Toast.makeText(EditListingPhotosActivity.this, "تم تعديل الاعلان بنجاح", Toast.LENGTH_LONG).show();
                                            // The listing page opens with the id returned by the
                                            // server, not the id that was sent.
                                            String itemId = String.valueOf(res.get("id"));
                                            Intent localIntent = new Intent(EditListingPhotosActivity.this, InnerPageActivity.class);
                                            localIntent.putExtra("itemId", itemId);
                                            localIntent.putExtra("noBack", true);
                                            startActivity(localIntent);
                                        } else {
                                            Log.d("error", "1");
                                            Toast.makeText(EditListingPhotosActivity.this, "حصل خطاء اثناء تعديل الاعلان  ", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        Log.d("error", response);
                                        e.printStackTrace();
                                        Toast.makeText(EditListingPhotosActivity.this, "حصل خطاء اثناء تعديل الاعلان  ", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            Toast.makeText(EditListingPhotosActivity.this, "حصل خطاء اثناء تعديل الاعلان ", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<String, String>();
                            // Rebuilt on each call so that a repeated call does not append the
                            // images twice.
                            readyImages = new JSONArray();
                            for(int i=0; i<readySendImages.size(); i++)
                            {
                                readyImages.put(readySendImages.get(i));
                            }
                            params.put("itemId", String.valueOf(itemId));
                            // The images travel as one JSON array text of base64 strings, in
                            // current grid order.
                            params.put("images", String.valueOf(readyImages));
                            params.put("userId", String.valueOf(userId));
                            params.put("password", String.valueOf(password));
                            return params;
                        }
                    };

                    // A zero timeout together with zero retries means the upload is sent once and
                    // never resent by Volley.
                    int socketTimeout = 0;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    stringRequest.setRetryPolicy(policy);
                    RequestQueue mRequestQueue = CustomVolleyRequest.getInstance(EditListingPhotosActivity.this).getRequestQueue();
                    mRequestQueue.add(stringRequest);
                }else{
                    Toast.makeText(EditListingPhotosActivity.this, "الرجاء اضافة صور", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Opens the picker in multiple mode with a limit of NBR_ITEMS and the previous selection
     * preselected; its result is handled in onActivityResult under request code 100.
     */
    private void startImagePicker() {
        ImagePicker.with(this)
                .setToolbarColor("#e74c3c")
                .setStatusBarColor("#ba2f1f")
                .setToolbarTextColor("#F0F2F4")
                .setToolbarIconColor("#F0F2F4")
                .setProgressBarColor("#e74c3c")
                .setBackgroundColor("#F0F2F4")
                .setCameraOnly(false)
                .setMultipleMode(true)              // setting to false will only allow a single image to be chosen
                .setFolderMode(true)                // set folder mode
                .setShowCamera(true)                // show camera or not
                .setFolderTitle("الالبومات")               // folder selection title
                .setImageTitle("AlvaLia")               // image selection title
                .setDoneTitle("تم")               // done button text
                .setLimitMessage("الحد الأقصى ١٠ صور") // limit message show after limit reached when selection
                .setMaxSize(NBR_ITEMS)                     // max images can be selected
                .setSavePath("AlvaLia")         // image capture folder name
                .setSelectedImages(images)          // selected images
                .setAlwaysShowDoneButton(true)      // set whether always show done button or not
                .setKeepScreenOn(true)              // keep screen on when selecting images
                .start(); // start image picker activity with request code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        final LayoutInflater inflater = LayoutInflater.from(this);
        Log.d("code", String.valueOf(requestCode));

        // Results with request code 100 are read as picker output.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                // The whole list is replaced by the picker's result, which also contains earlier
                // picks.
                images = data.getParcelableArrayListExtra("ImagePickerImages");
                for (int m = 0; m < images.size(); m++) {
                    // setSelectedImages(images) sends earlier picks back to the picker, so the
                    // result includes them again. Paths already in addedImages, and picks already
                    // in the grid (oldImages keeps a cropped one's original), are skipped so they
                    // are not added twice.
                    if (!addedImages.contains(images.get(m).getPath()) && !oldImages.contains(images.get(m))) {
                        Log.d("image_" + m, String.valueOf(images.get(m).getPath()));
                        // Picks beyond the tenth tile are dropped without notice.
                        if (CurrentNumber < NBR_ITEMS) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Fitted into a 900 by 600 box keeping the aspect ratio, then stored
                            // as JPEG at quality 85; for example a 4000 by 3000 photo becomes 800
                            // by 600.
                            resize(BitmapFactory.decodeFile(images.get(m).getPath()), 900, 600).compress(Bitmap.CompressFormat.JPEG, 85, baos);
                            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            readySendImages.add(encodedImage);

                            CurrentNumber++;
                            View gridItem = inflater.inflate(R.layout.grid_item, mGrid, false);
                            ImageView carImageView = gridItem.findViewById(R.id.carImageView);
                            Button deleteImage = gridItem.findViewById(R.id.deleteImage);
                            Button editImage = gridItem.findViewById(R.id.editImage);
                            TextView countText = gridItem.findViewById(R.id.countText);
                            carImageView.setImageURI(Uri.parse(images.get(m).getPath()));
                            gridItem.setOnLongClickListener(new LongPressListener());
                            deleteImage.setOnClickListener(new ItemClickListener());
                            editImage.setOnClickListener(new ItemEditClickListener());

                            mGrid.addView(gridItem);
                            addedImages.add(images.get(m).getPath());
                            oldImages.add(images.get(m));
                            // x becomes the 1-based position of this pick among the tiles; server
                            // tiles are null and are skipped. With three server photos and this as
                            // the first pick it reads 4.
                            int x = 0;
                            for (int l = 0; l < oldImages.size(); l++) {
                                if (oldImages.get(l) != null) {
                                    if (oldImages.get(l).equals(images.get(m))){
                                        x = l + 1;
                                    }
                                }
                            }
                            countText.setText(String.valueOf(x));
                        }
                    }
                }
        }

        // A crop result replaces the entry of the tile at cropImagePosation in place, so no list
        // changes its length.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri imageUri = UCrop.getOutput(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoded at quality 100 without resize because UCrop was already told to cap the
            // output at 900 by 600.
            BitmapFactory.decodeFile(imageUri.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            readySendImages.set(cropImagePosation, encodedImage);

            ImageView carImageView = mGrid.getChildAt(cropImagePosation).findViewById(R.id.carImageView);
            carImageView.setImageURI(imageUri);
            // Storing the crop output path means a later crop of the same tile starts from the
            // cropped file; oldImages keeps the original pick so the picker duplicate check still
            // recognises it.
            addedImages.set(cropImagePosation, imageUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Log.d("error", cropError.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Up, closes the screen with a slide transition.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        return super.onOptionsItemSelected(item);
    }


    /**
     * Attached to the grid. While a tile is dragged it moves the tile view live and scrolls near
     * the edges; on drop it moves the matching entries in the three lists and renumbers the
     * labels.
     */
    class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The dragged tile, passed as local state by LongPressListener.
            View view = (View) event.getLocalState();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (view == v) {
                        return true;
                    }
                    int width = mGrid.getWidth();

                    // The x position is mirrored because the layout is right to left, so column 0
                    // is the rightmost. With a 900-wide grid of three columns, x 800 becomes 100
                    // and maps to column 0.
                    int pos = calculateNewIndex(width - event.getX(), event.getY());
                    Rect svhit = new Rect();
                    mScrollView.getHitRect(svhit);
                    int scroll_offset = mScrollView.getScrollY();
                    Log.d("pos", String.valueOf(pos));
                    // A finger within 250 px of the bottom or top edge of the visible area starts
                    // an animated scroll toward the grid end or start; anywhere else stops it.
                    if ((event.getY() - scroll_offset) > mScrollView.getBottom() - 250) {
                        startScrolling(scroll_offset, mGrid.getHeight());
                    } else if ((event.getY() - scroll_offset) < mScrollView.getTop() + 250) {
                        startScrolling(scroll_offset, 0);
                    } else {
                        stopScrolling();
                    }
                    // Only the view moves here; the lists change on drop, using arrangerPosation
                    // from the long press.
                    mGrid.removeView(view);
                    mGrid.addView(view, pos);
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;

                case DragEvent.ACTION_DROP:
                    int width1 = mGrid.getWidth();
                    int pos2 = calculateNewIndex(width1 - event.getX(), event.getY());
                    // The entry is copied to its target and the old copy removed. Moving A from 0
                    // to 2 in A B C D: insert at 3 gives A B C A D, remove 0 gives B C A D. Moving
                    // C from 2 to 0: insert at 0 gives C A B C D, remove 3 gives C A B D. Equal
                    // positions leave the lists unchanged.
                    if (pos2 > arrangerPosation) {
                            oldImages.add(pos2+1, oldImages.get(arrangerPosation));
                            readySendImages.add(pos2+1, readySendImages.get(arrangerPosation));
                            addedImages.add(pos2+1, addedImages.get(arrangerPosation));

                            oldImages.remove(arrangerPosation);
                            readySendImages.remove(arrangerPosation);
                            addedImages.remove(arrangerPosation);
                            }else{

                            oldImages.add(pos2, oldImages.get(arrangerPosation));
                            readySendImages.add(pos2, readySendImages.get(arrangerPosation));
                            addedImages.add(pos2, addedImages.get(arrangerPosation));

                            oldImages.remove(arrangerPosation+1);
                            readySendImages.remove(arrangerPosation+1);
                            addedImages.remove(arrangerPosation+1);
                        }

                            Log.d("images", String.valueOf(oldImages));
                            Log.d("readySendImages", String.valueOf(readySendImages));
                            Log.d("addedImages", String.valueOf(addedImages));

                    // The tile was hidden on long press; after the move every label is rewritten
                    // as 1 to n in grid order.
                    view.setVisibility(View.VISIBLE);
                    for (int i= 0; i<mGrid.getChildCount(); i++) {
                        TextView countText = mGrid.getChildAt(i).findViewById(R.id.countText);
                        countText.setText(String.valueOf(i+1));
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // When no drop was handled the hidden tile is shown again; the case then falls
                    // through to default.
                    if (!event.getResult()) {
                        view.setVisibility(View.VISIBLE);
                    }

                default:
                    break;
            }
            return true;
        }

    }

    /**
     * Records the pressed tile's grid index and starts a drag. The tile itself is hidden so only
     * the drag shadow shows.
     */
    static class LongPressListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData data = ClipData.newPlainText("", "");
            for (int i = 0; i < NBR_ITEMS; i++) {
                if (v == mGrid.getChildAt(i)) {
                    arrangerPosation = i;
                }
            }

            // Passing the tile as local state is what lets DragListener move and reveal it.
            v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Finds the tile whose grandparent view matches the pressed edit button and opens UCrop on
     * that tile's current source.
     */
    class ItemEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < NBR_ITEMS; i++) {
                if (v.getParent().getParent() == mGrid.getChildAt(i)) {
                    UCrop.Options options = new UCrop.Options();
                    // Index 3 preselects the 3:2 entry in the aspect ratio list.
                    options.setAspectRatioOptions(3, new AspectRatio("مربع", 1, 1),
                            new AspectRatio("طويل", 3, 4),
                            new AspectRatio("الحالي", 0, 0),
                            new AspectRatio("الافضل", 3, 2),
                            new AspectRatio("اتش دي", 16, 9));
                    options.setAllowedGestures(1, 2, 1);
                    cropImagePosation = i;
                    // A new cache file named by the current time keeps each crop output separate.
                    Uri destiny = Uri.fromFile(new File(v.getContext().getCacheDir(), "ALVALIA_" + System.currentTimeMillis()));
                    String source = addedImages.get(i);
                    // Server photos are passed to UCrop as their URL; local paths are turned into
                    // file URIs first.
                    if (source.contains("http")){
                        UCrop.of(Uri.parse(source), destiny)
                                .withMaxResultSize(900, 600)
                                .withOptions(options)
                                .start(EditListingPhotosActivity.this);
                    }else {
                        Uri source2 = Uri.fromFile(new File(addedImages.get(i)));
                        UCrop.of(source2, destiny)
                                .withMaxResultSize(900, 600)
                                .withOptions(options)
                                .start(EditListingPhotosActivity.this);
                    }
                }
            }

        }
    }

    static class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < NBR_ITEMS; i++) {
                // Removing the child, the three list entries and the counter together keeps the
                // lists aligned with the grid. A removed pick is also no longer preselected in the
                // picker.
                if (v.getParent().getParent() == mGrid.getChildAt(i)) {
                    mGrid.removeView(mGrid.getChildAt(i));
                    images.remove(oldImages.get(i));
                    oldImages.remove(i);
                    readySendImages.remove(i);
                    addedImages.remove(i);
                    CurrentNumber--;
                }
            }

        }
    }


    /**
     * Maps a drag point to a child index from equal-sized cells. With width 900, three columns,
     * height 800 and four rows, the point 450, 250 gives column 1, row 1, index 4. Points past the
     * last tile are clamped to the last index.
     */
    private int calculateNewIndex(float x, float y) {
        int width = mGrid.getWidth();
        int itemWidth = width / mGrid.getColumnCount();
        int itemHeight = mGrid.getHeight() / mGrid.getRowCount();
        int column = (int) (x / itemWidth);
        int row = (int) Math.floor(y / itemHeight);
        int pos = row * mGrid.getColumnCount() + column;
        if (pos >= mGrid.getChildCount()) {
            pos = mGrid.getChildCount() - 1;
        }
        return pos;
    }

    /**
     * Animates the scroll from one offset to another, with a duration of one millisecond per
     * pixel; for example 600 px take 600 ms. It does nothing if the offsets are equal or a scroll
     * is already running.
     */
    private void startScrolling(int from, int to) {
        if (from != to && mAnimator == null) {
            mIsScrolling.set(true);
            mAnimator = new ValueAnimator();
            mAnimator.setInterpolator(new OvershootInterpolator());
            mAnimator.setDuration(Math.abs(to - from));
            mAnimator.setIntValues(from, to);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mScrollView.smoothScrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
            // Animator.cancel also calls onAnimationEnd, so stopScrolling clears mAnimator through
            // this listener and lets the next scroll start.
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsScrolling.set(false);
                    mAnimator = null;
                }
            });
            mAnimator.start();
        }
    }

    private void stopScrolling() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * Scales the bitmap to the largest size that fits the box while keeping its ratio, enlarging
     * small images as well. A 2000 by 3000 portrait in a 900 by 600 box has ratio 0.67, below 1.5,
     * so it becomes 400 by 600; a 450 by 300 image becomes 900 by 600. A non-positive bound
     * returns the bitmap unchanged.
     */
    private static Bitmap resize (final Bitmap originalImage, final int MAX_WIDTH, final int MAX_HEIGHT)
    {
        if (MAX_HEIGHT > 0 && MAX_WIDTH > 0)
        {
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) MAX_WIDTH / (float) MAX_HEIGHT;

            int finalWidth = MAX_WIDTH;
            int finalHeight = MAX_HEIGHT;
            if (ratioMax > ratioBitmap)
            {
                finalWidth = (int) ((float)MAX_HEIGHT * ratioBitmap);
            }
            else
            {
                finalHeight = (int) ((float)MAX_WIDTH / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(originalImage, finalWidth, finalHeight, true);
        }
        else
            return originalImage;
    }

    /**
     * Fetches the listing's photo entries and adds one tile per entry with its thumbnail. It
     * appends the full photo URL to addedImages and a null to oldImages, then encodes every photo
     * into readySendImages on a worker thread.
     */
    private void getImages(String itemId)
    {
        // A separate request queue is created for this call instead of the shared one used for
        // submitting.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        setProgressBarIndeterminateVisibility(true);
        final LayoutInflater inflater = LayoutInflater.from(EditListingPhotosActivity.this);
        String jsonURL = "https://listings.example/androidappv2-3/editListingPhotos.php?id=" + itemId;
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(jsonURL,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        final String baseURL = "https://listings.example";
                        for (int i = 0; i < response.length(); i++) {
                            // Server photos count toward the ten-tile limit that applies to later
                            // picks.
                            CurrentNumber++;
                            View gridItem = inflater.inflate(R.layout.grid_item, mGrid, false);
                            final ImageView carImageView = gridItem.findViewById(R.id.carImageView);
                            Button deleteImage = gridItem.findViewById(R.id.deleteImage);
                            Button editImage = gridItem.findViewById(R.id.editImage);
                            TextView countText = gridItem.findViewById(R.id.countText);
                            int index = 0;
                            try {
                                JSONObject carDetails = response.getJSONObject(i);
                                // The entries carry paths relative to the site root, so the base
                                // URL is prefixed.
                                String thumbnailPath = baseURL + carDetails.get("thumbnail");
                                String photoPath = baseURL + carDetails.get("photo");

                                Picasso.get().load(thumbnailPath).error(R.drawable.logo).into(carImageView);
                                addedImages.add(photoPath);
                                // The null keeps oldImages aligned with the tiles; the picker
                                // duplicate check skips nulls.
                                oldImages.add(null);

                                    // index becomes the 1-based position of this URL in
                                    // addedImages, which is the tile's label; it stays 0 if the
                                    // entry could not be read.
                                    for (int m = 0; m < addedImages.size(); m++) {
                                        if (addedImages.get(i) != null) {
                                            if (addedImages.get(m).equals(photoPath)){
                                                index = m + 1;
                                            }
                                        }
                                    }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            countText.setText(String.valueOf(index));
                            gridItem.setOnLongClickListener(new LongPressListener());
                            deleteImage.setOnClickListener(new ItemClickListener());
                            editImage.setOnClickListener(new ItemEditClickListener());
                            mGrid.addView(gridItem);
                            try {
                                Log.d("photo_" + (i + 1), String.valueOf(response.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The non-cancelable dialog blocks the screen until every server photo has
                        // been encoded, so readySendImages is filled before the user can change
                        // the grid.
                        progressDialog = new ProgressDialog(EditListingPhotosActivity.this);
                        progressDialog.setMessage("الرجاء الانتظار...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Download and encode the existing photos off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Photos are encoded in addedImages order, so readySendImages
                                // lines up with the server tiles added above.
                                for (int m = 0; m < addedImages.size(); m++) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    Bitmap imageBitmap = getBitmapFromURL(addedImages.get(m));
                                    // Without every photo the lists would not match the grid, so
                                    // the screen closes with a message instead.
                                    if (imageBitmap == null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(EditListingPhotosActivity.this, "حصل خطاء اثناء تعديل الاعلان ", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        });
                                        return;
                                    }
                                    // Same fitting and quality as a new pick: at most 900 by 600,
                                    // JPEG quality 85.
                                    resize(imageBitmap, 900, 600).compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                    String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                                    readySendImages.add(encodedImage);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }).start();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown when the photo list request fails; no tiles are added.
                Toast.makeText(EditListingPhotosActivity.this, "لا يوجد المزيد من الاعلانات", Toast.LENGTH_SHORT).show();
            }
        });

        mQueue.add(jsonArrayRequest);
    }
    /**
     * Downloads and decodes an image over HTTP. Returns null on an I/O failure, and decodeStream
     * also gives null for data it cannot decode. It blocks on the network, so it is called from
     * the worker thread in getImages.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
