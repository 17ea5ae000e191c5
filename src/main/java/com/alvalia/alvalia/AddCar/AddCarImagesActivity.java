/*
 * Collects up to ten car photos for a listing, shows them as numbered tiles in a right-to-left
 * grid, and uploads them with the listing data passed in by the previous screen. Picked photos are
 * downscaled, JPEG-compressed and Base64-encoded when they arrive in onActivityResult, so each
 * tile has an encoded copy ready before upload. Three static lists (picker images, source paths
 * and encoded strings) share one index with the grid's children. Removing, cropping or dragging a
 * tile must update all three at that index to keep them aligned. The submit button posts the
 * encoded images, the listing data and the stored credentials in one form request, then opens the
 * new item's page on success.
 */
package com.alvalia.alvalia.AddCar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.view.CropImageView;
import com.alvalia.alvalia.InnerPage.CustomVolleyRequest;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarImagesActivity extends AppCompatActivity {
    /**
     * Not read anywhere in this class; the cap of ten is written out as literals in the picker
     * setup, in onActivityResult and in the tile-scanning loops.
     */
    private static final int NBR_ITEMS = 10;
    /**
     * Static so the static listener classes can find a tile's index by comparing views with the
     * grid's children.
     */
    private static GridLayout mGrid;
    private ScrollView mScrollView;
    private ValueAnimator mAnimator;
    /**
     * Set while an auto-scroll animation runs and cleared when it ends.
     */
    private AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    /**
     * Kept index-aligned with the grid children, with addedImages and with readySendImages; every
     * add, remove or move must touch all three at the same index.
     */
    private static ArrayList<Image> images = new ArrayList<>();
    /**
     * Source path of each tile. It is used to skip photos already shown and as the crop input, and
     * is replaced by the cropped file's path after a crop.
     */
    private static ArrayList<String> addedImages = new ArrayList<>();
    /**
     * Base64 JPEG for each tile in grid order, exactly what getParams sends as the images array.
     */
    private static ArrayList<String> readySendImages = new ArrayList<>();
    /**
     * Number of tiles added; onActivityResult stops adding at ten, and removal decrements it.
     */
    private static int CurrentNumber;
    /**
     * Index of the tile being dragged, set on long press and read on drop to move list entries.
     */
    private static int arrangerPosation;
    /**
     * Index of the tile being cropped, set before the crop screen starts and read when its result
     * returns.
     */
    private static int cropImagePosation;
    /**
     * Rebuilt on each getParams call, so a repeated call does not append duplicates.
     */
    private JSONArray readyImages = new JSONArray();
    private JSONArray readyData = new JSONArray();
    String addImageURL = "https://api.example/androidappv2-3/addcar.php";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static lists outlive the activity, so they are cleared here to drop photos from an
        // earlier session.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Either value may be null; getParams sends them through String.valueOf, so a missing
        // value goes out as the text "null".
        final String username = sp.getString("username", null);
        final String password = sp.getString("password", null);
        Bundle bundle = getIntent().getExtras();
        // Listing fields gathered by the previous screen; each entry becomes one element of the
        // posted data array.
        final ArrayList<String> dataList = bundle.getStringArrayList("data");
        final String extraPhone = bundle.getString("extraPhone");
        addedImages.clear();
        images.clear();
        readySendImages.clear();
        CurrentNumber = 0;
        mScrollView = findViewById(R.id.scroll_view);
        mScrollView.setSmoothScrollingEnabled(true);
        mGrid = findViewById(R.id.grid_layout);
        mGrid.setOnDragListener(new DragListener());
        Button addImages = findViewById(R.id.addImages);
        Button submitImages = findViewById(R.id.submitImages);
        final LayoutInflater layoutInflater = LayoutInflater.from(this);

        addImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImagePicker();
                Log.d("image", "clicked just now");
            }
        });
        submitImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only when at least one photo has been encoded; otherwise a toast asks
                // the user to add photos.
                if (readySendImages.size() > 0) {
                    progressDialog = new ProgressDialog(AddCarImagesActivity.this);
                    progressDialog.setMessage("جاري الرفع, الرجاء الانتظار...");
                    progressDialog.setCancelable(false);
                    // The negative button only closes the dialog; the queued request keeps running
                    // and its callbacks still fire.
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    progressDialog.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, addImageURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            JSONObject responseObj;
                            try {
                                responseObj = new JSONObject(response);
                                // Success only when the response field equals the string "true";
                                // any other value is shown to the user as the server's message.
                                if (responseObj.get("response").equals("true")) {
                                    Toast.makeText(AddCarImagesActivity.this, "تم اضافة الاعلان بنجاح", Toast.LENGTH_LONG).show();
                                    // The new listing's id is opened in the item page; the noBack
                                    // extra is passed along with it.
                                    String ID = String.valueOf(responseObj.get("id"));
                                    Intent intent = new Intent(AddCarImagesActivity.this, InnerPageActivity.class);
                                    intent.putExtra("itemId", ID);
                                    intent.putExtra("noBack", true);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(AddCarImagesActivity.this, responseObj.get("response").toString(), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException error) {
                                // A body that is not JSON is logged raw to help diagnose server
                                // output, then a generic error toast is shown.
                                Log.d("error", response);
                                error.printStackTrace();
                                Toast.makeText(AddCarImagesActivity.this, "حصل خطاء اثناء اضافة الاعلان , الرجاء تبليغ الادارة", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            Toast.makeText(AddCarImagesActivity.this, "حصل خطاء اثناء اضافة الاعلان , الرجاء تبليغ الادارة", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // Both arrays are built from the current list contents at send time,
                            // so reorders, crops and removals made before tapping submit are
                            // included.
                            readyImages = new JSONArray();
                            readyData = new JSONArray();
                            for (int i = 0; i < readySendImages.size(); i++) {
                                readyImages.put(readySendImages.get(i));
                            }
                            for (int i = 0; i < dataList.size(); i++) {
                                readyData.put(dataList.get(i).toString());
                            }
                            // The images travel as one JSON array string of Base64 strings, in
                            // grid order.
                            params.put("images", String.valueOf(readyImages));
                            params.put("data", String.valueOf(readyData));
                            params.put("extraPhone", extraPhone);
                            params.put("username", String.valueOf(username));
                            params.put("password", String.valueOf(password));
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(12500,
                            0,
                            0));
                    // This call replaces the policy set just above, so the request goes out with a
                    // zero timeout and zero retries.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0));
                    // Uses the shared request queue from CustomVolleyRequest rather than creating
                    // one per upload.
                    RequestQueue requestQueue = CustomVolleyRequest.getInstance(AddCarImagesActivity.this).getRequestQueue();
                    requestQueue.add(stringRequest);
                } else {
                    Toast.makeText(AddCarImagesActivity.this, "الرجاء اضافة صور", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    private void startImagePicker() {
        // Passing the images list pre-ticks the photos already in the grid, so the picker shows
        // the current selection.
        ImagePicker.with(this)                         //  Initialize ImagePicker with this activity
                .setToolbarColor("#e74c3c")         //  Toolbar color
                .setStatusBarColor("#ba2f1f")       //  StatusBar color
                .setToolbarTextColor("#F0F2F4")     //  Toolbar text color
                .setToolbarIconColor("#F0F2F4")     //  Toolbar icon color
                .setProgressBarColor("#e74c3c")     //  ProgressBar color
                .setBackgroundColor("#F0F2F4")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(true)              //  Select multiple images or single image
                .setFolderMode(true)                //  Folder mode
                .setShowCamera(true)                //  Show camera button
                .setFolderTitle("الالبومات")        //  Folder title
                .setImageTitle("AlvaLia")          //  Image title
                .setDoneTitle("تم")                 //  Done button title
                .setLimitMessage("الحد الأقصى ١٠ صور")    // Selection limit message
                .setMaxSize(10)                     //  Max images can be selected
                .setSavePath("AlvaLia")         //  Image capture folder name
                .setSelectedImages(images)          //  Selected images
                .setAlwaysShowDoneButton(true)      //  Set always show done button in multiple mode
                .setKeepScreenOn(true)              //  Keep screen on when selecting images
                .start();                           //  Start ImagePicker
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Request code 100 is handled as the picker's result, carrying the full selection under
        // the ImagePickerImages extra.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // images keeps the picked photos in grid order, so a photo unticked in the picker stays
            // with its grid tile, and a cropped one is still known by its original path
            ArrayList<Image> picked = data.getParcelableArrayListExtra("ImagePickerImages");
            for (int i = 0; i < picked.size(); i++) {
                // Photos already present, by path or by Image, are skipped, so re-opening the
                // picker only adds newly ticked photos.
                if (!addedImages.contains(picked.get(i).getPath()) && !images.contains(picked.get(i))) {
                    // Photos past the tenth are silently ignored.
                    if (CurrentNumber < 10) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        BitmapFactory.Options decodeOptions;
                        // Pick a sample size according to the original image dimensions
                        if (getImageSize(picked.get(i).getPath())[0] > 7200 || getImageSize(picked.get(i).getPath())[1] > 4800) {
                            decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = 8;
                            Log.d("imageresizer", "8");
                        } else if (getImageSize(picked.get(i).getPath())[0] > 3600 || getImageSize(picked.get(i).getPath())[1] > 2400) {
                            decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = 4;
                            Log.d("imageresizer", "4");
                        } else if (getImageSize(picked.get(i).getPath())[0] > 1800 || getImageSize(picked.get(i).getPath())[1] > 1200) {
                            decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = 2;
                            Log.d("imageresizer", "2");
                        } else {
                            decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = 1;
                            Log.d("imageresizer", "1");
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // resize fits the decoded bitmap inside 900x600 keeping its shape:
                        // 1000x750 has ratio 1.33, below the box's 1.5, so it becomes 800x600.
                        Bitmap bitmap = resize(BitmapFactory.decodeFile(picked.get(i).getPath(), decodeOptions), 900, 600);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        // JPEG at quality 85, then Base64 text, is the form sent to the server;
                        // the bitmap itself only feeds the preview.
                        String img_str = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                        readySendImages.add(img_str);
                        CurrentNumber++;
                        View v = layoutInflater.inflate(R.layout.grid_item, mGrid, false);
                        ImageView imageView = v.findViewById(R.id.carImageView);
                        Button removeImageBtn = v.findViewById(R.id.deleteImage);
                        Button editImageBtn = v.findViewById(R.id.editImage);
                        TextView countText = v.findViewById(R.id.countText);
                        imageView.setImageBitmap(bitmap);
                        v.setOnLongClickListener(new LongPressListener());
                        removeImageBtn.setOnClickListener(new ItemClickListener());
                        editImageBtn.setOnClickListener(new ItemEditClickListener());
                        // Child count is read before addView, so the new tile is labelled with its
                        // one-based position.
                        countText.setText(String.valueOf(mGrid.getChildCount() + 1));
                        mGrid.addView(v);
                        // Path and Image are appended after the encoded string and the tile,
                        // keeping all four at the same index.
                        addedImages.add(picked.get(i).getPath());
                        images.add(picked.get(i));
                        // After a tile is added the grid always has at least one child, so the
                        // photo tips image is hidden.
                        if (mGrid.getChildCount() > 0) {
                            ImageView img = findViewById(R.id.photoTips);
                            img.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // A crop result replaces both the encoded image and the preview at the saved index, so its
        // grid position is kept.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap bmp = BitmapFactory.decodeFile(resultUri.getPath());
            // Cropped output is re-encoded at quality 100 rather than 85, and it is not passed
            // through resize because the crop screen already limited it to 900x600.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            String img_str = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            readySendImages.set(cropImagePosation, img_str);
            ImageView imagePreview = mGrid.getChildAt(cropImagePosation).findViewById(R.id.carImageView);
            imagePreview.setImageURI(resultUri);
            // Storing the crop's file path means a later crop of this tile starts from the cropped
            // image, not the original photo.
            addedImages.set(cropImagePosation, resultUri.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Log.d("error",cropError.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the crop screen for the tile whose edit button was tapped and remembers its index for
     * onActivityResult.
     */
    class ItemEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 10; i++) {
                // The button sits two levels below the tile's root view, so its grandparent is
                // compared with each of the first ten grid children.
                if (v.getParent().getParent() == mGrid.getChildAt(i)) {
                    UCrop.Options options = new UCrop.Options();
                    // The first argument selects the fourth ratio in the list, 3:2, as the one
                    // shown first.
                    options.setAspectRatioOptions(3,
                            new AspectRatio("مربع", 1, 1),
                            new AspectRatio("طويل", 3, 4),
                            new AspectRatio("الحالي", CropImageView.DEFAULT_ASPECT_RATIO, CropImageView.DEFAULT_ASPECT_RATIO),
                            new AspectRatio("الافضل", 3, 2),
                            new AspectRatio("اتش دي", 16, 9));
                    options.setAllowedGestures(
                            UCropActivity.SCALE,
                            UCropActivity.ROTATE,
                            UCropActivity.SCALE);
                    cropImagePosation = i;
                    // A timestamped name in the cache directory gives each crop its own output
                    // file.
                    Uri destinationUri = Uri.fromFile(new File(v.getContext().getCacheDir(), "ALVALIA_" + System.currentTimeMillis()));
                    String URI = addedImages.get(i);
                    // Paths containing http are parsed as URIs; anything else is treated as a
                    // local file path.
                    if (URI.contains("http")) {
                        UCrop.of(Uri.parse(addedImages.get(i)), destinationUri)
                                .withMaxResultSize(900, 600)
                                .withOptions(options)
                                .start(AddCarImagesActivity.this);
                    } else {
                        UCrop.of(Uri.fromFile(new File(addedImages.get(i))), destinationUri)
                                .withMaxResultSize(900, 600)
                                .withOptions(options)
                                .start(AddCarImagesActivity.this);
                    }
                }
            }
        }
    }

    //region File Size

    private int[] getImageSize(String filePath) {
        // With inJustDecodeBounds set, decodeFile only reads the header into options and allocates
        // no pixels. Returns width first, then height.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        return new int[]{imageWidth, imageHeight};
    }


    //endregion

    static class LongPressListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The clip data is empty because the drop handler works from the dragged view, passed
            // as local state.
            ClipData clipData = ClipData.newPlainText("", "");


            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            // Records the tile's index at drag start; the drop handler moves list entries from
            // this index.
            for (int i = 0; i < 10; i++) {
                if (v == mGrid.getChildAt(i)) {
                    arrangerPosation = i;
                }
            }
            v.startDrag(clipData, shadowBuilder, v, 0);
            // The dragged tile is hidden so only its shadow shows; the drop or drag-ended handler
            // makes it visible again.
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Attached to the grid. While dragging it moves the tile view live; on drop it moves the
     * matching entries in the three lists to the same index.
     */
    class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            View view = (View) event.getLocalState();

            switch (action) {
                case DragEvent.ACTION_DROP:
                    int width = mGrid.getWidth();
                    // The grid is laid out right-to-left, so mirror the x coordinate
                    float x_pos = width - event.getX();
                    float y_pos = event.getY();
                    int pos = calculateNewIndex(x_pos, y_pos);
                    // Moving forward: a copy is inserted after the target, then the original is
                    // removed. From 1 to 3, the copy goes in at 4 and removing index 1 shifts it
                    // back to 3.
                    if (pos > arrangerPosation) {
                        images.add(pos + 1, images.get(arrangerPosation));
                        readySendImages.add(pos + 1, readySendImages.get(arrangerPosation));
                        addedImages.add(pos + 1, addedImages.get(arrangerPosation));
                        images.remove(arrangerPosation);
                        readySendImages.remove(arrangerPosation);
                        addedImages.remove(arrangerPosation);
                    } else {
                        images.add(pos, images.get(arrangerPosation));
                        readySendImages.add(pos, readySendImages.get(arrangerPosation));
                        addedImages.add(pos, addedImages.get(arrangerPosation));
                        images.remove(arrangerPosation + 1);
                        readySendImages.remove(arrangerPosation + 1);
                        addedImages.remove(arrangerPosation + 1);
                    }
                    Log.d("images", String.valueOf(images));
                    Log.d("readySendImages", String.valueOf(readySendImages));
                    Log.d("addedImages", String.valueOf(addedImages));
                    int childCount = mGrid.getChildCount();
                    // Labels are renumbered from the grid's current child order, which the
                    // drag-location handler has already rearranged.
                    for(int i = 0; i < childCount; i++) {
                        TextView countText = mGrid.getChildAt(i).findViewById(R.id.countText);
                        countText.setText(String.valueOf(i+1));
                    }
                    view.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A drag dropped outside any target still needs its hidden tile shown again.
                    if (!event.getResult()) {
                        view.setVisibility(View.VISIBLE);
                    }

                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Returns early when the dragged tile is the view receiving the event,
                    // skipping the move and scroll handling below.
                    if (view == v) {
                        return true;
                    }
                    int width_ = mGrid.getWidth();
                    float x_pos_ = width_ - event.getX();
                    float y_pos_ = event.getY();
                    int pos_ = calculateNewIndex(x_pos_, y_pos_);
                    Rect hitRect = new Rect();
                    mScrollView.getHitRect(hitRect);
                    int currentScroll = mScrollView.getScrollY();
                    Log.d("pos", String.valueOf(pos_));
                    // Auto-scroll when dragging near the top or bottom edge
                    if (event.getY() - currentScroll > mScrollView.getBottom() - 250) {
                        startScrolling(currentScroll, mGrid.getHeight());
                    } else if (event.getY() - currentScroll < mScrollView.getTop() + 250) {
                        startScrolling(currentScroll, 0);
                    } else stopScrolling();
                    // Re-inserting the tile at the index under the finger makes the other tiles
                    // shift live during the drag.
                    mGrid.removeView(view);
                    mGrid.addView(view, pos_);
                    break;
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen with a slide transition.
        super.finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        return super.onOptionsItemSelected(item);
    }

    private void startScrolling(int startFrom, int to) {
        // Does nothing when already at the target or when an animation is running, so repeated
        // drag events do not stack animators.
        if (startFrom != to) {
            if (mAnimator == null) {
                mIsScrolling.set(true);
                mAnimator = new ValueAnimator();
                mAnimator.setInterpolator(new OvershootInterpolator());
                // Duration in milliseconds equals the scroll distance in pixels: scrolling from
                // 300 to 0 takes 300 ms.
                mAnimator.setDuration(Math.abs(to - startFrom));
                mAnimator.setIntValues(startFrom, to);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mScrollView.smoothScrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                });
                mAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing mAnimator when the animation ends lets the next call start a
                        // new one; cancelling an animator also fires onAnimationEnd, so
                        // stopScrolling clears it too.
                        mIsScrolling.set(false);
                        mAnimator = null;
                    }
                });
                mAnimator.start();
            }
        }
    }

    private void stopScrolling() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    private int calculateNewIndex(float x, float y) {

        // Cell width and height use integer division. With a width of 1000 and 2 columns, each
        // cell is 500, so x = 700 gives column 1. With a height of 1200 and 4 rows, y = 650 gives
        // row 2, and the index is 2*2+1 = 5.
        int col = (int) (x / (mGrid.getWidth() / mGrid.getColumnCount()));
        int row = (int) Math.floor(y
                / (mGrid.getHeight() / mGrid.getRowCount()));
        int pos = row * mGrid.getColumnCount() + col;

        // Points past the last tile map to the last tile, so a drop in empty space moves the tile
        // to the end.
        if (pos >= mGrid.getChildCount()) {
            pos = mGrid.getChildCount() - 1;
        }
        return pos;
    }

    /**
     * Scales to fit within maxWidth by maxHeight, keeping the aspect ratio; the side that limits
     * the fit gets the full maximum. A non-positive maximum returns the bitmap unchanged.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;
            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box wider than the image fixes the height: 600x800 in 900x600 gives ratio 0.75,
            // width 450, height 600.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return bitmap;
        } else {
            return image;
        }
    }

    /**
     * Deletes the tile whose remove button was tapped, with its entries at the same index in all
     * three lists, then renumbers the remaining tiles.
     */
    static class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 10; i++) {
                if (v.getParent().getParent() == mGrid.getChildAt(i)) {
                    // The tile and its list entries are removed at the same index to keep them
                    // aligned; the scan continues, but a given button belongs to only one tile.
                    mGrid.removeView(mGrid.getChildAt(i));
                    images.remove(i);
                    readySendImages.remove(i);
                    addedImages.remove(i);
                    CurrentNumber--;
                }
            }
            // Labels after the removed tile shift down by one so they stay one-based and gap-free.
            for (int i = 0; i < mGrid.getChildCount(); i++) {
                ((TextView) mGrid.getChildAt(i).findViewById(R.id.countText)).setText(String.valueOf(i + 1));
            }
        }
    }
}
