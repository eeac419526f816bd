/*
 * Backs a ViewPager of image pages. Each page is inflated from row_media with a delete button and
 * a bitmap scaled from the file at the entry's media path. Entries are maps with media_type, media
 * and media_size, built by prepForMediaPager and appended through addData, which also records them
 * in added_datas so callers can read them back through getAddedDatas. Deleting a page removes its
 * entry from both lists. Because getItemPosition returns POSITION_NONE, the pager rebuilds every
 * page on each notifyDataSetChanged, which rebinds the delete listeners with current positions.
 */
package com.evveria.adapter;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galterio.cagapp.R;
import com.evveria.helpers.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Package-visible list of page entries; getDatas returns this same list object.
     */
    ArrayList<HashMap<String, String>> datas;
    private List<String> deleted_datas;
    /**
     * Entries appended through addData, removed again when their page is deleted; clearAll leaves
     * this list untouched.
     */
    private List<HashMap<String, String>> added_datas;


    public MediaPagerAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<HashMap<String, String>>();
        deleted_datas = new ArrayList<String>();
        added_datas = new ArrayList<HashMap<String, String>>();


    }

    @Override
    public int getCount() {

        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are the RelativeLayout roots that instantiateItem returns, so the row_media root
        // must be a RelativeLayout for this cast and the one in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_media, container, false);

        ImageView imgMedia = (ImageView) itemView.findViewById(R.id.imgMedia);
        ImageView imgMediaDelete = (ImageView) itemView.findViewById(R.id.imgMediaDelete);

        // The delete button is made visible on every page.
        imgMediaDelete.setVisibility(View.VISIBLE);

        String media = datas.get(position).get("media");
        String media_size = datas.get(position).get("media_size");


        imgMediaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the entry at the position captured when the page was built, then removes
                // an equal map from added_datas; if no such map was added through addData,
                // added_datas stays unchanged.
                HashMap<String, String> removed = datas.remove(position);
                added_datas.remove(removed);
                MediaPagerAdapter.this.notifyDataSetChanged();

            }
        });

        // A missing file leaves the page without an image. An existing file is decoded and scaled
        // against 512 by 384. A null result shows an alert and an empty image, and running out of
        // memory only logs the memory class and the heap limit.
        File file = new File(media);
        if (file.exists()) {
            try {
                Bitmap bMap = Helpers.getScaledBitmap(file.getAbsolutePath(), 512, 384);
                if (bMap == null)
                    Helpers.showSimpleDialogAlert(mContext, "Failed to load the image.");
                imgMedia.setImageBitmap(bMap);

            } catch (java.lang.OutOfMemoryError e) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                Log.e("MediaPagerAdapter2", "Memory class: " + Integer.toString(activityManager.getMemoryClass()));
                Log.e("MediaPagerAdapter2", "maxMemory: " + Long.toString(Runtime.getRuntime().maxMemory()));
            }
        }
        // The page must be attached to the container before it is returned as the key object.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }


    public void addData(HashMap<String, String> datas) {
        added_datas.add(datas);
        this.datas.add(datas);
    }

    public HashMap<String, String> getData(int index) {
        return this.datas.get(index);
    }

    public List<String> getDeletedDatas() {
        return deleted_datas;
    }

    public List<HashMap<String, String>> getAddedDatas() {
        return added_datas;
    }

    public List<HashMap<String, String>> getDatas() {
        return datas;
    }

    /**
     * Only datas is cleared; added_datas and deleted_datas keep their contents.
     */
    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so the pager destroys and re-creates all pages after
        // each data change.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the full width of the pager.
        return 1.f;
    }


    /**
     * ClipData items are added first, each resolved through MediaStore. Then either the single
     * data URI is resolved through MediaStore, or, when there is neither a data URI nor ClipData
     * (including a null intent), the file at Helpers.LAST_IMAGE_FILE is added.
     */
    public void fillPhoto(Intent data) {

        if (data != null && data.getClipData() != null) {


            ClipData clip = data.getClipData();
            ArrayList<Uri> files = new ArrayList<>();


            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                try {
                    addData(prepForMediaPager(new File(getRealPathFromURI(uri)), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();

        }
        // Because this check follows the ClipData loop, an intent with both ClipData and a data
        // URI produces the clip entries plus one more entry.
        if (data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                String mediaPath = getRealPathFromURI(uri);
                addData(prepForMediaPager(new File(mediaPath), true));
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (data == null || data.getClipData() == null) {
            File imgFile = null;

            try {
                // This only wraps the path, so a missing file still produces an entry with
                // media_size "0".
                imgFile = new File(Helpers.LAST_IMAGE_FILE);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            } catch (java.lang.OutOfMemoryError e) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                Log.e("onActivityResult-1", "maxMemory: " + Long.toString(Runtime.getRuntime().maxMemory()));
            }
            addData(prepForMediaPager(imgFile, true));
            notifyDataSetChanged();
        }
    }

    /**
     * Queries the URI with no projection and reads the MediaStore DATA column of the first row. A
     * URI with no rows or no such column makes the read fail, and fillPhoto catches that failure
     * for each item.
     */
    public String getRealPathFromURI(Uri contentUri) {

        Cursor cursor = mContext.getContentResolver().query(contentUri,
                null,
                null,
                null,
                null);
        try {
            cursor.moveToFirst();

            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void fillPhotoByCustomisedGallery(final Intent data) {
        // A missing URI_PATHS extra returns without any change; otherwise each listed path becomes
        // an entry, and the pager is refreshed after each one.
        ArrayList<String> mMediaSelected= data.getStringArrayListExtra("URI_PATHS");
        if (mMediaSelected == null) {
            return;
        }
        if (mMediaSelected != null) {

            for (String media : mMediaSelected) {
                try {
                    addData(prepForMediaPager(new File(media), true));
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * media_size is File.length() as text, for example "204800" for a 204800-byte file and "0" for
     * a missing one.
     */
    private HashMap<String, String> prepForMediaPager(File media, boolean is_delete) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("media_type", "image");
        data.put("media", media.getAbsolutePath());
        data.put("media_size", "" + media.length());


        return data;
    }


}
