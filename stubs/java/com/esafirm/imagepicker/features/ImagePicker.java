// Stand-in for esafirm android-image-picker (com.github.esafirm.android-image-picker:imagepicker), not served by
// Maven Central: picks through the system's content picker (ACTION_GET_CONTENT) or camera intent.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.esafirm.imagepicker.model.Image;

public class ImagePicker {
    public static final int RC_IMAGE_PICKER = 553;

    private final Activity activity;
    private final Fragment fragment;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
    }

    /**
     * The Image is built from the data Uri's path, with id 0, unlike the library, which reads the
     * picked images from the result extras.
     */
    public static Image getFirstImageOrNull(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        String path = data.getData().getPath();
        return new Image(0, path, path);
    }

    /**
     * These setters ignore their argument and return this, unlike the library, where they
     * configure the picker.
     */
    public ImagePicker language(String language) { return this; }
    public ImagePicker theme(int theme) { return this; }
    public ImagePicker returnMode(ReturnMode mode) { return this; }
    public ImagePicker folderMode(boolean folderMode) { return this; }
    public ImagePicker includeVideo(boolean includeVideo) { return this; }
    public ImagePicker toolbarArrowColor(int color) { return this; }
    public ImagePicker toolbarFolderTitle(String title) { return this; }
    public ImagePicker toolbarImageTitle(String title) { return this; }
    public ImagePicker toolbarDoneButtonText(String text) { return this; }
    public ImagePicker single() { return this; }
    public ImagePicker showCamera(boolean show) { return this; }
    public ImagePicker imageDirectory(String directory) { return this; }
    public ImagePicker imageFullDirectory(String directory) { return this; }

    /**
     * Opens the system content picker instead of the library's own picker screen.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, RC_IMAGE_PICKER);
        } else {
            activity.startActivityForResult(intent, RC_IMAGE_PICKER);
        }
    }

    /** The camera, with the result handled like a picked image. */
    public static class CameraOnly {
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_PICKER);
        }

        public void start(Fragment fragment) {
            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_PICKER);
        }
    }
}
