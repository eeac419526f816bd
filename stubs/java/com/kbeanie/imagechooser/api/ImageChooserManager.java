// Stand-in for image-chooser-library (com.kbeanie:image-chooser-library, not served by any
// registry): opens the gallery (type 291) or the camera (type 294) for a fragment's result, then
// copies the picture into the app's files and makes a thumbnail of it.
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    public static final int CHOOSE_IMAGE = 291;
    public static final int TAKE_PICTURE = 294;
    private static final String FOLDER = "imagechooser";
    private static final int THUMBNAIL_SIZE = 256;

    private final Fragment fragment;
    private final int type;
    private final boolean shouldCreateThumbnails;
    private Bundle extras;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    private File folder() {
        File dir = new File(fragment.getActivity().getFilesDir(), FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** Deletes the pictures of earlier choices. */
    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }

    /** Starts the gallery or camera; returns the file a captured picture will be written to. */
    public String choose() throws Exception {
        Intent intent;
        if (type == TAKE_PICTURE) {
            filePath = new File(folder(), "capture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else if (type == CHOOSE_IMAGE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            throw new IllegalArgumentException("Cannot choose a picture for type " + type);
        }
        if (extras != null)
            intent.putExtras(extras);
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    /** Brings back the state of a chooser whose fragment was recreated. */
    public void reinitialize(String path) {
        filePath = path;
    }

    /** Takes the result of choose(): reports the picture (with its thumbnail) to the listener. */
    public void submit(int requestCode, final Intent data) {
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String original = filePath;
                    if (type == CHOOSE_IMAGE) {
                        if (data == null || data.getData() == null) {
                            listener.onError("No picture was chosen");
                            return;
                        }
                        original = new File(folder(), "chosen_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(original)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; )
                                out.write(buffer, 0, n);
                        }
                    }
                    String thumbnail = shouldCreateThumbnails ? thumbnail(original) : original;
                    listener.onImageChosen(new ChosenImage(original, thumbnail));
                } catch (Exception e) {
                    listener.onError(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private String thumbnail(String original) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(original, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(original, options);
        if (bitmap == null)
            throw new Exception("Not a picture: " + original);
        String path = original.replace(".jpg", "_thumb.jpg");
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }
}
