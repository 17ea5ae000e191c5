// Stand-in for the image picker library's ImagePicker builder (com.nguyenhoanglam.imagepicker, not served
// by any registry reachable here). Collects the settings the app chains and starts ImagePickerActivity
// with them as extras; the activity returns the picked images under "ImagePickerImages" (request code 100).
// Camera settings (camera only, show camera, save path) are accepted but there is no camera screen.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {

    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";
    static final String EXTRA_STATUS_BAR_COLOR = "statusBarColor";
    static final String EXTRA_TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    static final String EXTRA_TOOLBAR_ICON_COLOR = "toolbarIconColor";
    static final String EXTRA_PROGRESS_BAR_COLOR = "progressBarColor";
    static final String EXTRA_BACKGROUND_COLOR = "backgroundColor";
    static final String EXTRA_MULTIPLE_MODE = "multipleMode";
    static final String EXTRA_FOLDER_MODE = "folderMode";
    static final String EXTRA_FOLDER_TITLE = "folderTitle";
    static final String EXTRA_IMAGE_TITLE = "imageTitle";
    static final String EXTRA_DONE_TITLE = "doneTitle";
    static final String EXTRA_LIMIT_MESSAGE = "limitMessage";
    static final String EXTRA_MAX_SIZE = "maxSize";
    static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    static final String EXTRA_ALWAYS_SHOW_DONE = "alwaysShowDoneButton";
    static final String EXTRA_KEEP_SCREEN_ON = "keepScreenOn";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) {
        intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
        return this;
    }

    public ImagePicker setStatusBarColor(String color) {
        intent.putExtra(EXTRA_STATUS_BAR_COLOR, color);
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        intent.putExtra(EXTRA_TOOLBAR_TEXT_COLOR, color);
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        intent.putExtra(EXTRA_TOOLBAR_ICON_COLOR, color);
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        intent.putExtra(EXTRA_PROGRESS_BAR_COLOR, color);
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        intent.putExtra(EXTRA_BACKGROUND_COLOR, color);
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        intent.putExtra(EXTRA_MULTIPLE_MODE, multipleMode);
        return this;
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        intent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        intent.putExtra(EXTRA_FOLDER_TITLE, title);
        return this;
    }

    public ImagePicker setImageTitle(String title) {
        intent.putExtra(EXTRA_IMAGE_TITLE, title);
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        intent.putExtra(EXTRA_DONE_TITLE, title);
        return this;
    }

    public ImagePicker setLimitMessage(String message) {
        intent.putExtra(EXTRA_LIMIT_MESSAGE, message);
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    public ImagePicker setSavePath(String path) {
        return this;
    }

    public ImagePicker setSelectedImages(ArrayList<Image> images) {
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, images);
        return this;
    }

    public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
        intent.putExtra(EXTRA_ALWAYS_SHOW_DONE, alwaysShowDoneButton);
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
